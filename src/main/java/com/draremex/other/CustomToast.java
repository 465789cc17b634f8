/*
 * Builds a toast in the app's custom_toast layout: makeText creates a standard toast, puts the
 * text into the layout's TextView and installs the layout with setView.
 */
package com.draremex.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import taxi_905.drive.R;

public class CustomToast extends Toast {


    public CustomToast(Context context) {
        super(context);
    }


    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast result = Toast.makeText(context, text, duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);

        // The layout must contain a TextView whose id is androidx.media's text id; otherwise tv is
        // null.
        TextView tv = view.findViewById(androidx.media.R.id.text);
        tv.setText(text);

        result.setView(view);

        return result;
    }
}
