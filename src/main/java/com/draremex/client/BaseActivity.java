package com.draremex.client;

import android.app.Activity;

/**
 * Base of the app's full screens. It adds nothing to Activity and touches no window, so the
 * screens may still call requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {
}
