package com.draremex.other;

import com.draremex.data.Global_vars;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Turns the trip state kept in Global_vars into the taximeter's display strings and its sum, for
 * the tracker screen and the tracker layout of the order screen.
 */
public class Calc {

    public interface OnTrackerCalcListener {
        void showTimeWait(String v);

        void showDistance(String v);

        void showSatellites(String v);

        void showFinishSum(String v);

        void showSum(String v);

        /**
         * v is the sum less the order's discount, d the discount ("10%" or "50"); both are empty
         * when the trip has no discount.
         */
        void showDiscount(String v, String d);
    }

    OnTrackerCalcListener listener;
    double sum;
    double finish_sum;

    public Calc(OnTrackerCalcListener listener) {
        this.listener = listener;
    }

    /**
     * The start price is the tariff's minimum price (tarif [2]). ServiceAction spreads that same
     * minimum over the tariff's minimum km into Summ_dist_min, so the two are not added up: the
     * larger counts. Distance, zone entries, waiting and the driver's correction come on top.
     */
    public void getCalculation(Global_vars gv) {
        sum = Math.max(gv.getPrice_start(), gv.getSumm_dist_min()) + gv.getSumm_dist() + gv.getSumm_area_add()
                + gv.getSumm_wait() + gv.getSumm_correct();
        finish_sum = round(gv, sum);
        listener.showTimeWait(time(gv.getTime_wait()));
        listener.showDistance(String.format(Locale.US, "%.2f", gv.getDistance() / 1000));
        listener.showSatellites(String.valueOf(gv.getSatelit_fix()));
        listener.showSum(String.format(Locale.US, "%.2f", sum));
        listener.showFinishSum(price(finish_sum));
        // Own-order row: [12] discount, [13] "1" when it is a percentage.
        String[] order = gv.getMy_order_active();
        double discount = 0;
        try {
            if (!Global_vars.isLeftOrder && order != null && order.length > 13) {
                discount = Double.parseDouble(order[12]);
            }
        } catch (NumberFormatException e) {
            discount = 0;
        }
        if (discount > 0) {
            boolean percent = order[13].equals("1");
            double rest = Math.max(0, percent ? sum - sum * discount / 100 : sum - discount);
            listener.showDiscount(String.format(Locale.US, "%.2f", rest), price(discount) + (percent ? "%" : ""));
        } else {
            listener.showDiscount("", "");
        }
    }

    public double getFinishSum() {
        return finish_sum;
    }

    /**
     * The final price: T_round is the step it is rounded to in money units (5 makes 123.40 into
     * 125 or 120; 0 or less keeps cents), Round_type the direction: 1 up, 2 down, else nearest.
     */
    static double round(Global_vars gv, double sum) {
        if (gv.getT_round() <= 0) {
            return Math.round(sum * 100) / 100.0;
        }
        double steps = sum / gv.getT_round();
        switch (gv.getRound_type()) {
            case 1:
                steps = Math.ceil(steps - 1e-9);
                break;
            case 2:
                steps = Math.floor(steps + 1e-9);
                break;
            default:
                steps = Math.rint(steps);
        }
        return steps * gv.getT_round();
    }

    /**
     * A price as plain text without trailing zeros: 120 or 12.3.
     */
    public static String price(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /**
     * Seconds as mm:ss.
     */
    public static String time(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
