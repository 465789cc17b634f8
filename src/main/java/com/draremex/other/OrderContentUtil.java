package com.draremex.other;

import android.content.Context;
import android.content.Intent;

import com.draremex.client.TrackerActivity;
import com.draremex.data.Global_vars;

import java.util.Random;

/**
 * Queues the driver's status steps for an own order (on position, client in car) in the
 * take-order queue of Global_vars, so that the next poll carries them to the server. On position
 * and client in make that order the active one and open the taximeter for it.
 */
public class OrderContentUtil {
    Context context;

    public OrderContentUtil(Context context) {
        this.context = context;
    }

    /**
     * The driver has arrived at the pickup of order id_order_select.
     */
    public void setOnPosition(Global_vars gv, int id_list, String id_order_select) {
        queueTakeOrder(gv, "&take_order=2&id_order=" + id_order_select + "&tzt=" + gv.getTZtimeEncode());
        openTrip(gv, id_list, id_order_select);
    }

    /**
     * The client of order id_order_select is in the car.
     */
    public void setClientIn(Global_vars gv, int id_list, String id_order_select) {
        queueTakeOrder(gv, "&take_order=3&id_order=" + id_order_select + "&tzt=" + gv.getTZtimeEncode());
        openTrip(gv, id_list, id_order_select);
    }

    /**
     * The client of the active order is in the car. Without an active order nothing is queued.
     */
    public void setClientInAfterWait(Global_vars gv) {
        if (gv.getMy_order_active() != null)
            queueTakeOrder(gv, "&take_order=3&id_order=" + gv.getMy_order_active()[0] + "&tzt=" + gv.getTZtimeEncode());
    }

    /**
     * Makes own order id_order_select the active order, unless a trip is running, and opens the taximeter.
     */
    private void openTrip(Global_vars gv, int id_list, String id_order_select) {
        String[][] list = gv.getMy_order_list();
        if (!gv.isTracker_on() && list != null)
            for (String[] row : list) if (row[0].equals(id_order_select)) gv.setMy_order_active(row);
        context.startActivity(new Intent(context, TrackerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Puts request at the first free slot of the take-order queue with a random echo id (0-998)
     * that the server's reply returns. A full queue drops the request.
     */
    public static void queueTakeOrder(Global_vars gv, String request) {
        queue(gv.getURL_take_order_list(), gv.getURL_take_order_id_list(), request);
    }

    /**
     * Puts request at the first free slot of a request queue and, where the queue has echo ids
     * (ids not null), a random one (0-998) beside it. False when the queue is full.
     */
    public static boolean queue(String[] list, String[] ids, String request) {
        int j = 0;
        while (j < list.length && list[j] != null) j++;
        if (j == list.length) return false;
        list[j] = request;
        if (ids != null) ids[j] = String.valueOf(new Random().nextInt(999));
        return true;
    }
}
