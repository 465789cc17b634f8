/*
 * Shows one offered order to the driver for about 20 seconds and lets them take it or dismiss it.
 * onCreate picks the order row from the global order list or the preliminary order list, using the
 * "order_id" index and the "is_advanced" flag. It then fills the views from fixed columns of that
 * string array: comment, addresses, distance, area, cost with bonus percentage, tariff, payment
 * type and time. Rows with more than 25 columns, when the order-view setting is on, show their
 * addresses as a list parsed from JSON, and other rows use single text views. button_get writes a
 * set-order query into the shared URL list, and a background thread closes the dialog after 20
 * seconds.
 */
package com.draremex.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.pojo.classes.NewJsonOrder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import taxi_905.drive.R;

public class Dialog_new_order extends ActivityDialog {
    RecyclerView list;
    TextView textArea;
    TextView textDistance;
    TextView comentary_;
    LinearLayout comentary_layoutt;
    TextView commentView;
    ImageView img_com;
    String[] new_order;
    Global_vars gv;
    int id = 0;
    int seconds = 0;
    boolean is_advanced = false;
    /**
     * Keeps the timeout thread looping. Only that thread reads it and clears it.
     */
    boolean active = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_order);
        list = (RecyclerView) findViewById(R.id.list_adress);
        TextView address = findViewById(R.id.order_address);
        textArea = findViewById(R.id.order_area);
        textDistance = findViewById(R.id.order_distance);
        comentary_ = findViewById(R.id.comentary_);
        commentView = findViewById(R.id.order_comment);
        comentary_layoutt = findViewById(R.id.comentary_layoutt);
        img_com = findViewById(R.id.imageViewComm);
        Log.e("TEST", "----------> Dialog_new_order");
        gv = (Global_vars) getApplicationContext();
        MenuActivity.writeLastActivity(getBaseContext(), Dialog_new_order.class);
        Bundle bundle = getIntent().getExtras();
        // Any failure while reading the index or the list, such as an index outside the array,
        // closes the screen. Together with the null check below, this means nothing is drawn when
        // no order row is found.
        if (bundle != null) {
            try {
                id = bundle.getInt("order_id");
                is_advanced = bundle.getBoolean("is_advanced");
                if (is_advanced) new_order = gv.getPr_order_list()[id];
                else new_order = gv.getOrder_list()[id];
            } catch (Exception e) {
                finish();
            }
        }
        if (new_order == null) {
            finish();
            return;
        }
        gv = (Global_vars) getApplicationContext();
        TextView order_comment = findViewById(R.id.order_comment);
        // Columns 4 and 5 make up the comment: "Call me" and "entrance 2" become "Call
        // me\nentrance 2", and an empty column 5 adds no newline.
        String out = new_order[4];
        if (!new_order[5].equals("")) {
            out += "\n";
            out += new_order[5];
        }
        if (!out.equals("")) {
            order_comment.setVisibility(View.VISIBLE);
            order_comment.setText(out);
            comentary_.setText(out);
        } else {
            order_comment.setVisibility(View.GONE);
        }
        order_comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);
        String s_distance = "";
        try {
            // gps2m returns metres. Dividing by 100, rounding and then dividing by 10.0 gives
            // kilometres with one decimal: 2345 m gives 23.45, which rounds to 23 and is shown as
            // 2.3. Missing or non-numeric coordinates leave this text empty.
            long tmp = Math.round(gps2m(Double.parseDouble(new_order[8]), Double.parseDouble(new_order[9]), gv.getLatitude_last(), gv.getLongitude_last()) / 100);
            s_distance = String.valueOf(tmp / 10.0);
        } catch (Exception e) {
        }
        // All three layout branches treat the comment the same way: when the trimmed comment is
        // empty, both comment views are hidden and the comment row is removed. The address-list
        // layout is used only for rows with more than 25 columns while the order-view setting is
        // on.
        if (new_order.length > 25) {
            if (gv.getOrder_View()) {
                try {
                    Gson gson = new Gson();
                    String text = new_order[25];
                    // Column 25 holds a JSON array of address points. The parsed list and the
                    // distance text go to Adapter_NewAdress, and the single address, area,
                    // distance and comment views are hidden in favour of the list and the comment
                    // row.
                    java.lang.reflect.Type type = new TypeToken<List<NewJsonOrder>>() {
                    }.getType();
                    List<NewJsonOrder> addressPoints = gson.fromJson(text, type);
                    Adapter_NewAdress adapter = new Adapter_NewAdress(Dialog_new_order.this, addressPoints, gv, null, s_distance);

                    LinearLayoutManager lm = new LinearLayoutManager(Dialog_new_order.this);
                    lm.setOrientation(RecyclerView.VERTICAL);

                    list.setLayoutManager(lm);
                    list.setAdapter(adapter);

                    address.setVisibility(View.GONE);
                    textArea.setVisibility(View.GONE);
                    textDistance.setVisibility(View.GONE);
                    commentView.setVisibility(View.GONE);
                    comentary_layoutt.setVisibility(View.VISIBLE);
                    if (!out.trim().equals("")) {
                        order_comment.setText(out);
                        comentary_.setText(out);
                    } else {
                        comentary_.setVisibility(View.INVISIBLE);
                        comentary_layoutt.setVisibility(View.GONE);
                        order_comment.setVisibility(View.INVISIBLE);
                    }
                    if (gv.getStyle_light() == 1){
                        Glide.with(this).load(R.drawable.ic_mdi_message_l).into(img_com);
                        comentary_.setTextColor(Color.parseColor("#686a6b"));
                    }
                    else Glide.with(this).load(R.drawable.ic_mdi_message).into(img_com);
                } catch (Exception e) {
                    // Any failure while parsing or binding the list, including bad JSON, falls
                    // back to the plain layout with the list hidden.
                    address.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    textDistance.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                    comentary_layoutt.setVisibility(View.GONE);
                    if (!out.trim().equals("")) {
                        order_comment.setText(out);
                        comentary_.setText(out);
                    } else {
                        comentary_.setVisibility(View.INVISIBLE);
                        comentary_layoutt.setVisibility(View.GONE);
                        order_comment.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                address.setVisibility(View.VISIBLE);
                textArea.setVisibility(View.VISIBLE);
                textDistance.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                comentary_layoutt.setVisibility(View.GONE);
                if (!out.trim().equals("")) {
                    order_comment.setText(out);
                    comentary_.setText(out);
                } else {
                    comentary_.setVisibility(View.INVISIBLE);
                    comentary_layoutt.setVisibility(View.GONE);
                    order_comment.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            address.setVisibility(View.VISIBLE);
            textArea.setVisibility(View.VISIBLE);
            textDistance.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);
            comentary_layoutt.setVisibility(View.GONE);
            if (!out.trim().equals("")) {
                order_comment.setText(out);
                comentary_.setText(out);
            } else {
                comentary_.setVisibility(View.INVISIBLE);
                comentary_layoutt.setVisibility(View.GONE);
                order_comment.setVisibility(View.INVISIBLE);
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A light style value of 1 swaps the background, text colours and button drawables; any
        // other value keeps the layout defaults.
        if (gv.getStyle_light() == 1) {
            ((LinearLayout) findViewById(R.id.LL_Dialog)).setBackgroundResource(R.drawable.background_white);
            ((TextView) findViewById(R.id.order_address)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.order_comment)).setTextColor(Color.parseColor("#282828"));
            ((TextView) findViewById(R.id.order_area)).setTextColor(Color.parseColor("#686a6b"));
            ((TextView) findViewById(R.id.order_car_type)).setTextColor(Color.parseColor("#686a6b"));
            ((TextView) findViewById(R.id.order_distance)).setTextColor(Color.parseColor("#686a6b"));
            ((TextView) findViewById(R.id.order_summ)).setTextColor(Color.parseColor("#686a6b"));
            Button b = findViewById(R.id.button_get);
            b.setBackgroundResource(R.drawable.button_style_w_yes);
            b.setTextColor(Color.parseColor("#686a6b"));
            b = findViewById(R.id.button_hide);
            b.setBackgroundResource(R.drawable.button_style_w_no);
            b.setTextColor(Color.parseColor("#686a6b"));
        }
        setTitle(R.string.t_new_order);
        try {
            // The area is shown only when more than one sector is known and column 12 exists.
            // get_area_name turns the id in column 12 into a sector name.
            if (gv.getSectors_list() != null && gv.getSectors_list().length > 1 && new_order.length > 12 && new_order[12] != null)
                textArea.setText(get_area_name(new_order[12]));
            else textArea.setVisibility(View.GONE);
            TextView order_distance = findViewById(R.id.order_distance);
            // Distance is shown only when column 13 is "4" or "5" and both the order and the
            // driver coordinates are non-zero. Empty or bad coordinates hide it too.
            try {
                if (new_order.length > 13 && new_order[13] != null && (new_order[13].equals("5") || new_order[13].equals("4")) && Double.parseDouble(new_order[8]) != 0 && Double.parseDouble(new_order[9]) != 0 && gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
                    double lat_to = Double.parseDouble(new_order[8]);
                    double lon_to = Double.parseDouble(new_order[9]);
                    if ((lat_to == 0) || (lon_to == 0))
                        order_distance.setText("");
                    else {
                        long tmp = Math.round(gps2m(lat_to, lon_to, gv.getLatitude_last(), gv.getLongitude_last()) / 100);
                        order_distance.setText((tmp / 10.0) + " " + getString(R.string.t_km));
                    }
                } else order_distance.setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                order_distance.setVisibility(View.GONE);
            }
            TextView order_summ = findViewById(R.id.order_summ);
            // The cost in column 11 is shown with the unit only when cost display is enabled and
            // the value is non-zero. Column 24 is shown negated as a red percentage, so "-10"
            // appears as "(+10.0%)" and "5" appears as "(-5.0%)".
            if (new_order.length > 11 && new_order[11] != null && gv.getS_display_cost()) {
                if (Double.parseDouble(new_order[11]) != 0) {
                    order_summ.setText(new_order[11] + " " + gv.getS_unit());
                    if (new_order.length > 24 && !new_order[24].equals("") && !new_order[24].equals("0") && !new_order[24].equals("0.0") && gv.isVisBonDis()) {
                        if ((Double.parseDouble(new_order[24]) * -1) > 0)
                            order_summ.setText(Html.fromHtml(order_summ.getText().toString() + "  <font color=red>(+" + Double.parseDouble(new_order[24]) * -1 + "%)"));
                        else
                            order_summ.setText(Html.fromHtml(order_summ.getText().toString() + "  <font color=red>(" + Double.parseDouble(new_order[24]) * -1 + "%)"));
                    }
                } else order_summ.setText("");
            } else order_summ.setText("");
            // A value of "1" or "2" in column 18 turns the cost text red.
            if (new_order.length > 18 && new_order[18] != null)
                if (new_order[18].equals("1") || new_order[18].equals("2"))
                    order_summ.setTextColor(Color.RED);
            String car_type;
            TextView order_carType = findViewById(R.id.order_car_type);
            // Column 6 indexes the tariff list to get the car-type name, but only when more than
            // one tariff exists. The loop then applies the colour in column 9 of every tariff row
            // whose name matches, ignoring case, so the last match wins. Any error keeps the
            // default colour.
            if (gv.getTarif_list() != null && gv.getTarif_list().length > 1)
                car_type = gv.getTarif_list()[Integer.parseInt(new_order[6])][0];
            else car_type = "";
            try {
                if (gv.getTarif_list() != null) {
                    for (int i = 0; i < gv.getTarif_list().length; i++) {
                        if(gv.getTarif_list()[i].length > 9 && !gv.getTarif_list()[i][9].equals("")) {
                            if (gv.getTarif_list()[i][0].equalsIgnoreCase(car_type)) {
                                order_carType.setTextColor(Color.parseColor(gv.getTarif_list()[i][9]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            order_carType.setText(car_type);
            TextView order_type = findViewById(R.id.order_type);
            // Column 10 equal to "1" shows the t_bn label; any other value leaves the view blank.
            order_type.setText(new_order[10].equals("1") ? getString(R.string.t_bn) : "");
            TextView order_time = findViewById(R.id.order_time);
            // Column 14 is parsed as "yyyy-MM-dd HH:mm:ss" and shown as hours and minutes, so a
            // time part of 14:05:30 is shown as 14:05. An unparsable value shows nothing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            String date_order = "";
            if (new_order[14] != null && new_order[14].length() > 0) {
                try {
                    date_order = sdf2.format(sdf.parse(new_order[14]));
                } catch (Exception e) {
                    e.printStackTrace();
                    date_order = "";
                }
            }
            order_time.setText(date_order);
            // Column 2 is the address line, with column 3 appended after " - " when it is
            // non-empty.
            out = new_order[2];
            if (new_order[3].length() > 0) {
                out += " - ";
                out += new_order[3];
            }
            address.setText(out);
        } catch (NullPointerException n) {
            // A null column or view anywhere in the block above closes the screen instead of
            // showing a partly filled order.
            finish();
        }
        // The thread adds one to seconds after each one-second sleep. When seconds reaches 20 it
        // clears active, which ends the loop, and closes the dialog.
        new Thread(new Runnable() {
            public void run() {
                while (active) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                        seconds++;
                        if (seconds >= 20) {
                            active = false;
                            finish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes "&set_order=1&id_order=" plus the order id from column 0 into the first null slot of
     * the global URL list, leaving the earlier slots as they are, and then closes the dialog.
     */
    public void button_get(View w) {
        int i = 0;
        while (gv.getURL_set_order_list()[i] != null) i++;
        gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + new_order[0];
        finish();
    }

    public void button_hide(View w) {
        finish();
    }

    /**
     * Returns column 1 of the last sector row whose column 0 equals id, or "-" when no row
     * matches.
     */
    private String get_area_name(String id) {
        String out = "-";
        for (int i = 0; i < gv.getSectors_list().length; i++) {
            if (gv.getSectors_list()[i][0].equals(id)) out = gv.getSectors_list()[i][1];
        }
        return out;
    }

    /**
     * Great-circle distance in metres, found with the spherical law of cosines using a radius of
     * 6366000 m. The coordinates are converted from degrees to radians, and the three terms add up
     * to the cosine of the central angle, since t1 plus t2 equals cos a1 times cos b1 times cos(a2
     * - b2). acos then gives the angle.
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        return 6366000 * tt;
    }
}
