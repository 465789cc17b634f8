package com.draremex.dialogs;

/**
 * The assigned-order window for orders whose arrival time is computed: instead of asking, it
 * proposes the minutes the driver needs to reach the client at CITY_SPEED_KMH (at least one);
 * the driver confirms or refuses. Without both positions it offers the usual choices.
 */
public class Dialog_order_accept_adv extends Dialog_order_accept {
    /**
     * Assumed average speed in town, km/h.
     */
    static final double CITY_SPEED_KMH = 30;

    @Override
    String[] getMinuteChoices() {
        double km = getDistanceToClientKm();
        if (km < 0) return super.getMinuteChoices();
        return new String[]{String.valueOf(Math.max(1, (int) Math.ceil(km * 60 / CITY_SPEED_KMH)))};
    }
}
