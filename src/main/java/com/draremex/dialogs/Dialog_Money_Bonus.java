/*
 * Lets the driver enter an amount and asks the server to turn that much of an order's money into
 * bonuses. onCreate reads the order id from the launching intent and sets up the amount field with
 * a filter that removes plus and minus signs. It also wires two buttons: one checks the amount and
 * calls MoneyToBonusQuery, and the other just closes the screen. MoneyToBonusQuery posts the
 * amount as JSON to the order's changeForBonuses endpoint on the host held in the global state,
 * and the screen closes once the request finishes.
 */
package com.draremex.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.draremex.client.BuildConfig;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.ActivityDialog;

import org.json.JSONException;
import org.json.JSONObject;

import taxi_905.drive.R;

public class Dialog_Money_Bonus extends ActivityDialog {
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
    boolean active = true;
    /**
     * The order whose money is converted. It is parsed from the "order_id" string extra, and the
     * screen closes if that extra is missing or is not an integer.
     */
    int id_order;
    EditText sumatext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_money_to_bonus);
        gv = (Global_vars) getApplicationContext();
        // Records this screen as the last activity, keeps the display on and opens the soft
        // keyboard for typing the amount. Touches outside are ignored, so the screen closes only
        // through its buttons or the request callbacks.
        MenuActivity.writeLastActivity(getBaseContext(), Dialog_Money_Bonus.class);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setFinishOnTouchOutside(false);
        sumatext = findViewById(R.id.sumatext);
        sumatext.setFilters(new InputFilter[]{filter});
        sumatext.setLongClickable(false);
        Button ok = findViewById(R.id.super_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive number starts the request, so "12.5" is sent. "0" and a
                // non-numeric value such as "abc", which throws NumberFormatException, show the
                // cancel toast instead.
                try {
                    float amount = 0;
                    amount = Float.parseFloat(sumatext.getText().toString());
                    if (amount > 0) {
                        MoneyToBonusQuery(Float.parseFloat(sumatext.getText().toString()));
                    } else {
                        Toast.makeText(getApplicationContext(), android.R.string.cancel, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), android.R.string.cancel, Toast.LENGTH_LONG).show();
                }
            }
        });
        ok = findViewById(R.id.ok_action);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        try {
            id_order = Integer.parseInt(intent.getStringExtra("order_id"));
        } catch (Exception e) {
            finish();
        }
    }

    private String blockCharacterSet = "+-";

    /**
     * An insertion whose text is contained in "+-", such as a typed "+" or "-", is replaced by
     * nothing. Returning null keeps any other input as typed.
     */
    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {

            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    public void MoneyToBonusQuery(float _sum) {
        String url = String.format("https://%s/taxi/api/v2/driver/order/" + id_order + "/changeForBonuses", gv.getS_ip_address());
        OkAsyncPost post = new OkAsyncPost(getApplicationContext(), url);
        JSONObject json = new JSONObject();
        try {
            // The float is converted through its decimal string before widening, so 0.1f is sent
            // as 0.1 and not as the 0.10000000149011612 that a direct float-to-double cast would
            // give.
            json.put("amount", Double.parseDouble(String.valueOf(_sum)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request sends JSON and is authorised with the bearer token from the global state. It
        // also carries a Device header of -1 and the app's version name.
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Device", "-1");
        post.addHeader("AppVersion", BuildConfig.VERSION_NAME);
        post.addHeader("Authorization", "Bearer " + gv.getAuthKey());
        post.addBodyString(json.toString());
        // Success and failure both close the dialog, and a failure also shows a toast. The
        // response is not shown.
        post.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(String response) {
                finish();
            }

            @Override
            public void onFailure(String response) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.t_bonus_error, Toast.LENGTH_LONG).show());
                finish();
            }
        });
    }

}
