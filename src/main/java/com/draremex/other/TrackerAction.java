package com.draremex.other;

import android.os.Handler;
import android.os.Looper;

import com.draremex.data.Global_vars;

/**
 * The service's second worker: once a second, while a trip runs, it counts the trip time and,
 * while the car stands, the waiting time and its cost. ServiceAction adds the distance.
 */
public class TrackerAction extends Thread {
    /**
     * Seconds without counted movement after which the car stands. ServiceAction counts a fix
     * only at T_speed_wait or faster and then resets Time_wait_to_wait, so a slower car or no fix
     * at all lets this counter grow.
     */
    static final int STAND_SECONDS = 5;

    Global_vars gv;
    private volatile boolean do_action = true;
    // The count runs on the main thread, where ServiceAction's location listener also writes.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable second = new Runnable() {
        @Override
        public void run() {
            count();
        }
    };

    public TrackerAction(Global_vars gv) {
        this.gv = gv;
    }

    public void set_do_action(boolean do_action) {
        this.do_action = do_action;
    }

    @Override
    public void run() {
        while (do_action) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (do_action) {
                handler.post(second);
            }
        }
    }

    /**
     * One second of the trip. Waiting counts while Time_waiting is set (by standing, or by the
     * tracker screen while the driver waits for the client) or, when the server asks for it,
     * while no satellite is in the fix. Waiting beyond the free T_time_wait minutes costs
     * T_downtime_add per minute, by the second.
     */
    public void count() {
        if (!gv.isTracker_on()) {
            return;
        }
        gv.setTime_order_wait(gv.getTime_order_wait() + 1);
        gv.setTime_wait_to_wait(gv.getTime_wait_to_wait() + 1);
        if (gv.isTime_waiting() || gv.getTime_wait_to_wait() >= STAND_SECONDS
                || gv.getCalc_time_waite_if_no_sattelites() && gv.getSatelit_fix() == 0) {
            gv.setTime_waiting(true);
            gv.setTime_wait(gv.getTime_wait() + 1);
        }
        int paid = gv.getTime_wait() - gv.getT_time_wait() * 60;
        gv.setSumm_wait(paid > 0 ? paid * gv.getT_downtime_add() / 60.0 : 0);
    }
}
