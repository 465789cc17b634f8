package com.draremex.dialogs;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;
import com.draremex.other.OrderContentUtil;

import taxi_905.drive.R;

/**
 * Shows the order the dispatcher assigned to the driver (gv.getOrder_assigned()). The driver
 * accepts it with one of the arrival-time choices (gv.getButton()) or refuses it; the answer is
 * queued for the server. Unanswered, it clears the assignment after gv.getReset_order() seconds
 * when that is positive, as the service's own window does. Every way out sets Update_http back to true.
 */
public class Dialog_order_accept extends ActivityDialog {
    static final int[] MINUTE_BUTTONS = {R.id.btn_minutes_0, R.id.btn_minutes_1, R.id.btn_minutes_2, R.id.btn_minutes_3};

    Global_vars gv;
    /**
     * Row 0 of the assigned order: [0] id, [1] address, [2] second address, [3] text,
     * [4] pre-order time, [8] "1" cashless, [10]/[11] client lat/lon, [12] price.
     */
    String[] order;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable reset = this::answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_accept);
        gv = (Global_vars) getApplicationContext();
        if (gv.getOrder_assigned() == null) {
            finish();
            return;
        }
        order = gv.getOrder_assigned()[0];
        setTitle(R.string.t_you_assing_to_order);
        ((TextView) findViewById(R.id.text_order_accept)).setText(getOrderInfo());
        String[] choices = getMinuteChoices();
        for (int i = 0; i < MINUTE_BUTTONS.length; i++) {
            Button button = findViewById(MINUTE_BUTTONS[i]);
            if (i < choices.length && choices[i].trim().matches("\\d+")) {
                button.setTag(choices[i].trim());
                button.setText(choices[i].trim() + " " + getString(R.string.btn_ok_min));
            } else button.setVisibility(View.GONE);
        }
        if (gv.getReset_order() > 0) handler.postDelayed(reset, gv.getReset_order() * 1000L);
    }

    /**
     * The arrival times offered, in minutes.
     */
    String[] getMinuteChoices() {
        return gv.getButton() != null ? gv.getButton() : new String[0];
    }

    /**
     * Accepts the order with the minutes of the pressed button; the arrival deadline is now plus
     * those minutes.
     */
    public void btn_minutes_Click(View view) {
        int minutes = Integer.parseInt((String) view.getTag());
        OrderContentUtil.queueTakeOrder(gv, "&take_order=1&minutes=" + minutes + "&id_order=" + order[0] + "&tzt=" + gv.getTZtimeEncode());
        gv.setNew_order(true);
        gv.setTime_go_to_client(System.currentTimeMillis() + minutes * 60000L);
        answered();
    }

    public void btn_refuse_Click(View view) {
        refuse();
    }

    void refuse() {
        OrderContentUtil.queueTakeOrder(gv, "&take_order=5&id_order=" + order[0] + "&tzt=" + gv.getTZtimeEncode());
        answered();
    }

    /**
     * Clears the assignment, so the window does not open again, and lets the poll go on.
     */
    void answered() {
        gv.setOrder_assigned(null);
        gv.setUpdate_http(true);
        finish();
    }

    /**
     * Back closes without an answer; OrderActivity opens the window again while the order stays
     * assigned.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reset);
        gv.setUpdate_http(true);
        super.onDestroy();
    }

    String getOrderInfo() {
        String info = order[1];
        if (order.length > 2 && !order[2].isEmpty()) info += " - " + order[2];
        double km = getDistanceToClientKm();
        if (km >= 0)
            info += "\n" + getString(R.string.t_distance) + ":" + Math.round(km * 10) / 10.0 + " " + getString(R.string.t_km);
        if (gv.getS_display_my_cost() && number(order, 12) != 0)
            info += "\n" + getString(R.string.t_order_price) + ":" + order[12] + " " + gv.getS_unit();
        if (order.length > 8 && order[8].equals("1")) info += "\n" + getString(R.string.t_bn);
        if (order.length > 4 && !order[4].isEmpty())
            info += "\n" + getString(R.string.t_predication) + ":" + order[4];
        if (order.length > 3 && !order[3].isEmpty()) info += "\n" + order[3];
        return info;
    }

    /**
     * Straight distance in km from the driver to the client, or -1 when either position is
     * unknown.
     */
    double getDistanceToClientKm() {
        double lat = number(order, 10), lon = number(order, 11);
        if (lat == 0 || lon == 0 || gv.getLatitude() == 0 || gv.getLongitude() == 0) return -1;
        float[] meters = new float[1];
        Location.distanceBetween(gv.getLatitude(), gv.getLongitude(), lat, lon, meters);
        return meters[0] / 1000.0;
    }

    /**
     * Column col of row as a number; 0 when it is missing or not a number.
     */
    static double number(String[] row, int col) {
        try {
            return Double.parseDouble(row[col]);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
