package com.draremex.other;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import taxi_905.drive.R;

/** Day labels of the per-day order history: only today and the calendar day before get a word. */
@RunWith(RobolectricTestRunner.class)
public class AdapterOrderHistoryPerDayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String day(int field, int amount) {
        Calendar day = Calendar.getInstance();
        day.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private String label(String day) {
        List<AdapterOrderHistory_perDay.Response> rows = new ArrayList<>();
        AdapterOrderHistory_perDay adapter = new AdapterOrderHistory_perDay(app, rows);
        AdapterOrderHistory_perDay.Response row = adapter.new Response();
        row.setDay(day);
        row.setCount(1);
        row.setPrice(100);
        row.setDistance(5);
        row.setCommission(10);
        rows.add(row);
        TextView date = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.order_his_date_per_day);
        return date.getText().toString();
    }

    @Test
    public void onlyTodayAndYesterdayAreNamed() {
        assertEquals(app.getString(R.string.today), label(day(Calendar.DATE, 0)));
        assertEquals(app.getString(R.string.yesterday), label(day(Calendar.DATE, -1)));
        String monthsAgo = day(Calendar.MONTH, -11); // the same day of another month is not today
        assertEquals(monthsAgo, label(monthsAgo));
    }
}
