package com.draremex.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_Money_Bonus;
import com.draremex.other.Calc;
import com.draremex.other.OrderContentUtil;
import com.draremex.other.dialogs.TrackerSumCorrect;

import java.util.Calendar;

/**
 * The taximeter screen for the active order or, with none, a street order: it starts the trip,
 * shows time, distance, waiting and sum every second, and sends the final price at the finish.
 */
public class TrackerActivity extends BaseActivity {
    /**
     * The current price per km, written by ServiceAction while it prices the distance.
     */
    public static double cost_km;

    public static class TypeCostKm {
        public int type;
        public double price;
    }

    Global_vars gv;
    Calc calc;
    Handler handler = new Handler();
    /**
     * True between "waiting" and the client's getting in: the meter counts the waiting before
     * the trip, and the start button asks ClientInActivity instead.
     */
    boolean wait_client = false;
    TextView textTime, textDistance, textWait, textSum, textSatellites, textDiscount;
    Button btnStart, btnWaiting, btnPause, btnCorrect, btnBonus, btnFinish, btnCancel;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            show();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_layout);
        gv = (Global_vars) getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (gv.getStyle_light() == 1) findViewById(R.id.tracker_root).setBackgroundResource(R.drawable.background_white);

        Typeface digital = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGIB.TTF");
        textTime = findViewById(R.id.tracker_time);
        textDistance = findViewById(R.id.tracker_distance);
        textWait = findViewById(R.id.tracker_wait);
        textSum = findViewById(R.id.tracker_sum);
        textSatellites = findViewById(R.id.tracker_satellites);
        textDiscount = findViewById(R.id.tracker_discount);
        for (TextView t : new TextView[]{textTime, textDistance, textWait, textSum}) t.setTypeface(digital);
        btnStart = findViewById(R.id.tracker_btn_start);
        btnWaiting = findViewById(R.id.tracker_btn_waiting);
        btnPause = findViewById(R.id.tracker_btn_pause);
        btnCorrect = findViewById(R.id.tracker_btn_correct);
        btnBonus = findViewById(R.id.tracker_btn_bonus);
        btnFinish = findViewById(R.id.tracker_btn_finish);
        btnCancel = findViewById(R.id.tracker_btn_cancel);

        calc = new Calc(new Calc.OnTrackerCalcListener() {
            @Override
            public void showTimeWait(String v) {
                textWait.setText(v);
            }

            @Override
            public void showDistance(String v) {
                textDistance.setText(v);
            }

            @Override
            public void showSatellites(String v) {
                textSatellites.setText(v);
            }

            @Override
            public void showFinishSum(String v) {
            }

            @Override
            public void showSum(String v) {
                textSum.setText(v);
            }

            @Override
            public void showDiscount(String v, String d) {
                textDiscount.setVisibility(d.isEmpty() ? View.GONE : View.VISIBLE);
                textDiscount.setText(getString(R.string.tracker_discount, d, v));
            }
        });

        if (gv.getWork_service() == 0) startService(new Intent(this, ServiceAction.class));
    }

    boolean started() {
        return gv.isTracker_on() || !gv.isFirst_start();
    }

    /**
     * Shows the figures and the buttons the trip state and the server's settings allow ("f"
     * hides pause and cancel; the correction needs "t").
     */
    void show() {
        calc.getCalculation(gv);
        textTime.setText(Calc.time(gv.getTime_order_wait()));
        boolean order = gv.getMy_order_active() != null;
        btnStart.setVisibility(!started() || wait_client ? View.VISIBLE : View.GONE);
        btnStart.setText(wait_client ? R.string.tracker_client_in : R.string.tracker_start);
        btnWaiting.setVisibility(!started() && order ? View.VISIBLE : View.GONE);
        btnPause.setVisibility(started() && !"f".equals(gv.getBtn_pause()) ? View.VISIBLE : View.GONE);
        btnPause.setText(gv.isTracker_on() ? R.string.tracker_pause : R.string.tracker_continue);
        btnCorrect.setVisibility(started() && "t".equals(gv.getCorrect_summ()) ? View.VISIBLE : View.GONE);
        btnBonus.setVisibility(started() && order && gv.getUse_mon_to_bonus() ? View.VISIBLE : View.GONE);
        btnFinish.setVisibility(started() ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(started() && !"f".equals(gv.getBtn_cancel()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the trip going from zero: the order's tariff (own-order [5] is a tarif row) or the
     * selected one for a street order, its minimum price [2] as the start price, and for a street
     * order its start as seconds of the day, which ServiceAction compares with zone hours.
     */
    void startTrip() {
        clearTrip();
        String[] order = gv.getMy_order_active();
        Global_vars.isLeftOrder = order == null;
        try {
            if (order != null && Integer.parseInt(order[5]) > 0 && Integer.parseInt(order[5]) < gv.getTarif_list().length)
                gv.setTarif_select(Integer.parseInt(order[5]) - 1);
        } catch (Exception e) {
            // No usable tariff in the order: the selected one stays.
        }
        try {
            gv.setPrice_start(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][2]));
        } catch (Exception e) {
            gv.setPrice_start(0);
        }
        if (Global_vars.isLeftOrder) gv.set_time_start_left_order(secondsOfDay());
        gv.setFirst_start(false);
        gv.setTracker_on(true);
    }

    /**
     * Ends the trip without a price and clears its state.
     */
    void clearTrip() {
        gv.setTracker_on(false);
        gv.setFirst_start(true);
        gv.setDistance(0);
        gv.setSumm_dist(0);
        gv.setSumm_dist_min(0);
        gv.setSumm_area_add(0);
        gv.setArea_in(null);
        gv.setSumm_wait(0);
        gv.setSumm_correct(0);
        gv.setPrice_start(0);
        gv.setPrice_finish(0);
        gv.setSumm_finish_with_bonuses(0);
        gv.setSumm_bonus_fact(0);
        gv.setTime_wait(0);
        gv.setTime_wait_to_wait(0);
        gv.setTime_waiting(false);
        gv.setTime_order_wait(0);
        gv.set_time_start_left_order(0);
        Global_vars.isLeftOrder = false;
        wait_client = false;
    }

    public void btn_start_Click(View v) {
        if (wait_client) {
            startActivityForResult(new Intent(this, ClientInActivity.class), ClientInActivity.REQUEST_CODE_OK);
        } else {
            startTrip();
        }
        show();
    }

    /**
     * Starts the meter while the driver waits for the client, so the waiting counts at once.
     */
    public void btn_waiting_Click(View v) {
        startTrip();
        gv.setTime_waiting(true);
        wait_client = true;
        show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ClientInActivity.REQUEST_CODE_OK && resultCode == RESULT_OK) {
            wait_client = false;
            show();
        }
    }

    /**
     * Pause stops counting time and distance; the trip itself stays.
     */
    public void btn_pause_Click(View v) {
        gv.setTracker_on(!gv.isTracker_on());
        show();
    }

    public void btn_correct_Click(View v) {
        startActivity(new Intent(this, TrackerSumCorrect.class));
    }

    public void btn_bonus_Click(View v) {
        startActivity(new Intent(this, Dialog_Money_Bonus.class).putExtra("order_id", gv.getMy_order_active()[0]));
    }

    public void btn_cancel_Click(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.tracker_cancel_ask)
                .setPositiveButton(R.string.tracker_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrip();
                        show();
                    }
                })
                .setNegativeButton(R.string.tracker_no, null)
                .show();
    }

    /**
     * Sends the rounded final price (an order through the take-order queue, a street order
     * through the left-order queue), clears the trip and leaves for the order screen, or offers
     * the next sector when the server asks for it.
     */
    public void btn_finish_Click(View v) {
        calc.getCalculation(gv);
        String price = Calc.price(calc.getFinishSum());
        String request = "&price=" + price + "&distance=" + Math.round(gv.getDistance()) + "&tzt=" + gv.getTZtimeEncode();
        String[] order = gv.getMy_order_active();
        boolean left = Global_vars.isLeftOrder || order == null;
        boolean queued = left
                ? OrderContentUtil.queue(gv.getURL_left_order(), gv.getURL_left_order_id(), "&set_left_order=1" + request)
                : OrderContentUtil.queue(gv.getURL_take_order_list(), gv.getURL_take_order_id_list(), "&take_order=4&id_order=" + order[0] + request);
        if (!queued) {
            Toast.makeText(this, R.string.tracker_queue_full, Toast.LENGTH_LONG).show();
            return;
        }
        if (!left && gv.get_isRatings()) {
            getSharedPreferences("StarDialog", MODE_PRIVATE).edit()
                    .putString("id_star_order", order[0])
                    .putBoolean("isComments", true)
                    .putString("id_star_order_name", order.length > 1 ? order[1] : "")
                    .apply();
        }
        clearTrip();
        gv.setMy_order_active(null);
        Toast.makeText(this, getString(R.string.tracker_price_sent, price), Toast.LENGTH_LONG).show();

        // OrderActivity opens this screen with false; other openers leave the offer on.
        if (getIntent().getBooleanExtra("try_switch_to_next_sector", true) && gv.isNextSectorRequired()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setMessage(R.string.tracker_next_sector)
                    .setCancelable(gv.isNextSectorDialogCancelable())
                    .setPositiveButton(R.string.tracker_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(TrackerActivity.this, SectorsActivity.class));
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.tracker_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btn_close_Click(null);
                        }
                    });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    btn_close_Click(null);
                }
            });
            b.show();
        } else {
            btn_close_Click(null);
        }
    }

    public void btn_close_Click(View v) {
        startActivity(new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), TrackerActivity.class);
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    static int secondsOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /**
     * Picks the tarif_time row of the selected tariff whose hours hold the current time. Row:
     * [0] tariff number (tarif_select + 1), [1] start and [2] end "HH:mm:ss" (or "HH:mm"), end
     * excluded, an end not after the start running past midnight; [3] type (0 km price, 1 amount
     * added, 2 percent added), [4] price. type is -1 when no row applies.
     */
    public static TypeCostKm getCalcPriceByTimeTariff(Global_vars gv) {
        TypeCostKm cost = new TypeCostKm();
        cost.type = -1;
        if (gv.getTarif_time() == null) return cost;
        int now = secondsOfDay();
        String tariff = String.valueOf(gv.getTarif_select() + 1);
        for (String[] row : gv.getTarif_time()) {
            if (row.length < 5 || !row[0].equals(tariff)) continue;
            try {
                int start = seconds(row[1]);
                int end = seconds(row[2]);
                if (start < end ? now >= start && now < end : now >= start || now < end) {
                    cost.type = Integer.parseInt(row[3].trim());
                    cost.price = Double.parseDouble(row[4]);
                    return cost;
                }
            } catch (RuntimeException e) {
                // A row with bad figures or times does not apply.
            }
        }
        return cost;
    }

    static int seconds(String hms) {
        String[] p = hms.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }
}
