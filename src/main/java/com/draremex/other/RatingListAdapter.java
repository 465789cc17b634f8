/*
 * Turns two parallel string arrays into list rows, each showing a name and its value from the same
 * index. getView reuses a recycled row or inflates rating_list_item, then styles both texts from
 * Global_vars: black under the light style, and a 16 sp base size scaled by the text size
 * percentage. The row count comes from names alone, so params must be at least as long.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import taxi_905.drive.R;

/**
 * One row per rating line: the name and its value, taken from the same index of the two arrays.
 */
public class RatingListAdapter extends BaseAdapter {

    private final String[] names;
    private final String[] params;
    private final LayoutInflater inflater;
    private final Global_vars gv;

    public RatingListAdapter(Context context, String[] names, String[] params) {
        this.names = names;
        this.params = params;
        inflater = LayoutInflater.from(context);
        // The application object must be Global_vars for this cast.
        gv = (Global_vars) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the name only, not its value.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.rating_list_item, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.rating_item_name);
        TextView value = (TextView) view.findViewById(R.id.rating_item_value);
        name.setText(names[position]);
        value.setText(params[position]);
        // As RatingActivity does for its own texts: black on the light style's white background.
        if (gv.getStyle_light() == 1) {
            name.setTextColor(Color.BLACK);
            value.setTextColor(Color.BLACK);
        }
        // The text size setting is a percentage: 150 gives 16 * 150 / 100 = 24 sp.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * gv.getTextSize() / 100);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * gv.getTextSize() / 100);
        return view;
    }
}
