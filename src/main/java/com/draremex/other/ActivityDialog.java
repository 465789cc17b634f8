package com.draremex.other;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Base of the dialog-styled screens (Dialog_new_order, Dialog_Money_Bonus, TrackerSumCorrect):
 * once the content is set, the window takes the full width and the height of its content.
 */
public class ActivityDialog extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
