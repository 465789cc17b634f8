/*
 * Shows a yes/no confirmation dialog built from the client_in_message layout and passes the
 * driver's choice to the hosting context, which must implement OnDialogAcceptCallback. onAttach
 * stores the global state, an inflater and the callback before onCreateDialog runs, and
 * onCreateDialog scales text sizes from the global text-size setting. The yes button calls
 * onAccept with this dialog and the global state, and the no button calls onReject with the dialog
 * alone.
 */
package com.draremex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draremex.data.Global_vars;

import taxi_905.drive.R;

public class DialogAccept extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogAccept";
    private OnDialogAcceptCallback mCallback;
    private LayoutInflater mLayoutInflater;
    private String mMessage;
    private Global_vars gv;

    /**
     * Arguments start empty, so init finds no "MSG" key and mMessage stays null unless a caller
     * adds that key before the dialog is created.
     */
    public static DialogAccept newInstance() {
        Bundle args = new Bundle();
        DialogAccept fragment = new DialogAccept();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing is skipped when the manager is null or a fragment is already registered under
        // the same tag, so repeated calls with one tag do not stack dialogs.
        if ((manager != null) && ((DialogAccept) manager.findFragmentByTag(tag)) == null) {
            super.show(manager, tag);
        }
    }

    private void init() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("MSG")) {
            mMessage = args.getString("MSG");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gv = (Global_vars) context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(context);
        // A host that does not implement the callback fails at attach time with a message naming
        // the host, instead of failing later on a click.
        try {
            mCallback = (OnDialogAcceptCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDialogAcceptCallback");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();
        View view = mLayoutInflater.inflate(R.layout.client_in_message, null);
        TextView text = view.findViewById(R.id.text_client_in_message);
        // Sizes are percentages of the global text size: with a setting of 100 the message is 20sp
        // and each button is 14sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100.0f);

        Button btn_yes = view.findViewById(R.id.btn_yes);
        btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100.0f);
        Button btn_no = view.findViewById(R.id.btn_no);
        btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100.0f);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        return new AlertDialog.Builder(getContext()).setView(view).create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                if (mCallback != null) {
                    mCallback.onAccept(this, gv);
                }
                break;
            case R.id.btn_no:
                if (mCallback != null) {
                    mCallback.onReject(this);
                }
                break;
        }
    }
}
