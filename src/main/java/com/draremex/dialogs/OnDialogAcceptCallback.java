package com.draremex.dialogs;

import com.draremex.data.Global_vars;

/**
 * Answers of DialogAccept: the driver accepted or rejected.
 */
public interface OnDialogAcceptCallback {
    void onAccept(DialogAccept dialog, Global_vars gv);

    void onReject(DialogAccept dialog);
}
