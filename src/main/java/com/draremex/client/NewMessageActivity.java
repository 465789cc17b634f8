package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import taxi_905.drive.R;

/**
 * Shows one server message from the message file that ServiceAction keeps (newest first, lines
 * "dd.MM.yy HH:mm|text"). Extra "CURRENT_MESSAGE_FLAG" picks the message, 0 = the newest; Next
 * steps to an older one, Prev to a newer one. An answer is queued in URL_message.
 */
public class NewMessageActivity extends Activity {

    Global_vars gv;
    List<String[]> messages = new ArrayList<>();
    int current = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_message_layout);
        gv = (Global_vars) getApplicationContext();

        current = getIntent().getIntExtra("CURRENT_MESSAGE_FLAG", 0);
        readMessages();
        ((TextView) findViewById(R.id.text_message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);
        showMessage();
    }

    /**
     * Splits each line at its first "|", so a "|" inside the text stays in the text.
     */
    private void readMessages() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_message())));
            String line;
            while ((line = reader.readLine()) != null) {
                int i = line.indexOf('|');
                if (i >= 0) {
                    messages.add(new String[]{line.substring(0, i), line.substring(i + 1)});
                }
            }
            reader.close();
        } catch (IOException e) {
        }
    }

    private void showMessage() {
        if (current >= messages.size()) current = messages.size() - 1;
        if (current < 0) current = 0;
        TextView date = (TextView) findViewById(R.id.text_message_date);
        TextView text = (TextView) findViewById(R.id.text_message);
        if (messages.isEmpty()) {
            date.setText("");
            text.setText(R.string.t_no_messages);
        } else {
            date.setText(String.format("%s  (%d/%d)", messages.get(current)[0], current + 1, messages.size()));
            text.setText(messages.get(current)[1]);
        }
        findViewById(R.id.btn_next).setEnabled(current < messages.size() - 1);
        findViewById(R.id.btn_prev).setEnabled(current > 0);
    }

    /** Older message. */
    public void btn_next(View v) {
        current++;
        showMessage();
    }

    /** Newer message. */
    public void btn_prev(View v) {
        current--;
        showMessage();
    }

    /**
     * An empty answer sends nothing. ServiceAction clears URL_message when the server replies
     * with set_message.
     */
    public void btn_answer(View v) {
        String text = ((EditText) findViewById(R.id.edit_answer)).getText().toString().trim();
        if (text.length() > 0) {
            try {
                gv.setURL_message("&set_message=1&text=" + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            finish();
        }
    }

    public void btn_close(View v) {
        finish();
    }
}
