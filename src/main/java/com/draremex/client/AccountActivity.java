/*
 * Shows the account balance and a list of account entries, and refreshes them once a second from
 * values held in the Global_vars application object. A background thread sleeps one second and
 * posts an empty message; the Handler, created in onCreate on the UI thread, then runs
 * checkAndUpdate and check_service there. Each refresh takes the account info and balance from
 * Global_vars and sets them to null, so each snapshot is drawn only once. It also opens the
 * order-accept dialog when an assigned order is flagged for update, and restarts ServiceAction
 * when its last recorded time is over ten seconds old. onDestroy stops the loop by clearing active
 * and interrupting the thread.
 */
package com.draremex.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Dimension;

import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_order_accept;
import com.draremex.dialogs.Dialog_order_accept_adv;
import com.draremex.other.PayLink;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import taxi_905.drive.R;

public class AccountActivity extends BaseActivity {

    Global_vars gv;
    Handler handler;
    Thread timer;
    /**
     * Loop condition for the timer thread; onDestroy sets it to false to end the loop.
     */
    boolean active = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_layout);
        gv = (Global_vars) getApplicationContext();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        findViewById(R.id.pay_sys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentSystems(view.getContext(), gv).show();
            }
        });

        if (gv.getStyle_light() == 1) {
            ((LinearLayout) findViewById(R.id.LL_Account)).setBackgroundResource(R.drawable.background_white);
            ((TextView) findViewById(R.id.textAccount)).setTextColor(Color.BLACK);
        }

        final ListView listAccount = (ListView) findViewById(R.id.listAccount);
        listAccount.setAdapter(new LocalAdapter(this));

        clearOrderHideSet();



        // The no-argument Handler is bound to the thread that creates it, here the UI thread, so
        // view updates in handleMessage are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                checkAndUpdate(listAccount);
                check_service();
            }
        };

        timer = new Thread(new Runnable() {

            @Override
            public void run() {
                while (active) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        });

        timer.start();


        // Stores this query fragment in Global_vars, where other code can use it to request
        // account info.
        gv.setURL_get_account_info("&get_account_info=1");

        if (gv.getWork_service() == 0) {
            Intent intent = new Intent(this, ServiceAction.class);
            this.startService(intent);
        }

        ((TextView) findViewById(R.id.textAccount)).setTextSize(Dimension.SP, gv.getTextSize() * 22 / 100);
    }

    /**
     * Removes the stored "ordersHide" entry each time this screen is created; commit writes it
     * synchronously.
     */
    private void clearOrderHideSet() {
        SharedPreferences pref = getSharedPreferences("ORDERS_HIDE_PREF_NAME", MODE_PRIVATE);
        pref.edit().remove("ordersHide").commit();
    }

    private void check_service() {
        if (gv.getWork_application() == 1) {
            // Restarts the service only when more than 10000 ms have passed since the recorded
            // time, then records now, so with a one-second tick a restart happens at most about
            // every ten seconds.
            if (System.currentTimeMillis() - gv.getTime_service() > 10000) {
                Intent intent = new Intent(this, ServiceAction.class);
                stopService(intent);
                this.startService(intent);
                gv.setTime_service(System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), AccountActivity.class);
        super.onResume();
    }

    private void checkAndUpdate(ListView listAccount) {
        // The payment-systems button is shown only while at least one pay service is configured.
        findViewById(R.id.pay_sys).setVisibility(gv.getTaxiPayService().isEmpty() ? View.GONE : View.VISIBLE);
        updateAccountList(listAccount, gv.getAccount_info());
        // Clearing the shared value after use means the list is rebuilt only when new data has
        // been stored since the last tick.
        gv.setAccount_info(null);
        if (gv.getAccount_balance() != null) {
            TextView balance = (TextView) findViewById(R.id.textAccount);
            DecimalFormat df = new DecimalFormat("#.##");
            // Element [0][0] is parsed as a double and formatted to at most two decimals, e.g.
            // "123.456" becomes "123.46" and "5.0" becomes "5". Commas from locales that use them
            // as the decimal separator are then turned into dots.
            String balanceStr = df.format(Double.parseDouble(gv.getAccount_balance()[0][0]));
            balance.setText(String.format("%s  %s", getString(R.string.t_account), balanceStr.replace(",", ".")));
            gv.setAccount_balance(null);
        }
        check_my_order();
    }

    private void check_my_order() {
        if (gv.getOrder_assigned() != null) {

            if (gv.getUpdate_http()) {
                if (gv.getAssign_order_dialog_type() == 0) {
                    // The flag is cleared before starting the dialog, so an assigned order opens
                    // the dialog only once per update rather than on every one-second tick.
                    gv.setUpdate_http(false);

                    // Rows with 13 or fewer fields, or no value at index 13, always get the basic
                    // dialog. The advanced dialog is chosen when index 13 is "1" or auto
                    // arrival-time calculation is "t".
                    if (gv.getOrder_assigned()[0].length <= 13 || gv.getOrder_assigned()[0][13] == null) {
                        startActivity( new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else {
                        if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")) {
                            startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        } else {
                            startActivity( new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row needs at least three fields, e.g. {"Fee","10","desc","note"} gives "Fee  [10]" and
     * "desc\n[note]". The bracketed fourth line is added only when a non-empty fourth field
     * exists. A null input leaves the list as it was.
     */
    private void updateAccountList(ListView listAccount, String[][] mParsedData) {
        if (mParsedData == null) {
            return;
        }
        List<Model> data = new ArrayList<>();
        for (String[] strings : mParsedData) {
            String first = String.format("%s  [%s]", strings[0], strings[1]);
            StringBuilder second = new StringBuilder(strings[2]);
            if (strings.length > 3 && strings[3] != null && strings[3].length() > 0) {
                second.append(String.format("\n[%s]", strings[3]));
            }
            data.add(new Model(first, second.toString()));
        }
        int resId = gv.getStyle_light() == 1 ? R.layout.list_item_pay_white : R.layout.list_item_pay;
        ((LocalAdapter) listAccount.getAdapter()).setDataChanged(data, resId);
        listAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onDestroy() {
        active = false;
        // Interrupting cuts the one-second sleep short, so the loop sees active == false without
        // waiting out the sleep.
        if (timer != null && !timer.isInterrupted()) {
            timer.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Returns a builder rather than a dialog, so the caller must call show(). The dialog lists the
     * configured pay services under the taxi service name.
     */
    private AlertDialog.Builder showPaymentSystems(Context context, Global_vars gv) {

        int layout = gv.getStyle_light() == 1 ? R.layout.list_pay_item : R.layout.list_pay_item_black;

        final ArrayAdapter<PayLink> adapter = new PayLink.Adapter(this, gv.getTaxiPayService(), layout);
        return new AlertDialog.Builder(context)
                .setTitle(gv.getTaxiServiceName())
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setAdapter(adapter, (dialogInterface, i) -> {
                    final PayLink item = adapter.getItem(i);
                    // Tapping an entry without a link does nothing and leaves the dialog open.
                    if (item != null && item.getLink() != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, item.getLink()));
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * mList stays null until the first setDataChanged, and getCount reports 0 until then. The row
     * layout mRes arrives together with the data, so getView always inflates the layout chosen for
     * the current style.
     */
    private class LocalAdapter extends BaseAdapter {

        private List<Model> mList;
        private int mRes;

        private LayoutInflater mInflater;

        LocalAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void setDataChanged(List<Model> data, int res) {
            // Copying the list keeps later changes to the caller's list from altering what the
            // adapter shows.
            mList = new ArrayList<>(data);
            mRes = res;
            notifyDataSetChanged();
        }

        void setDataChanged() {
            mList = new ArrayList<>();
            notifyDataSetChanged();
        }

        public List<Model> getData() {
            return mList;
        }

        public boolean isNull() {
            return mList == null || mList.isEmpty();
        }

        @Override
        public int getCount() {
            return mList != null && !mList.isEmpty() ? mList.size() : 0;
        }

        @Override
        public Model getItem(int position) {
            int count = getCount();
            if (count > 0 && position < count) {
                return mList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            if (view == null) {
                view = mInflater.inflate(mRes, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Model mo = mList.get(i);
            if (holder != null && mo != null) {
                setViewText(holder.mFirstLine, mo);
                setViewText(holder.mSecondLine, mo);
            }
            return view;
        }

        /**
         * Text is chosen by the view's id. Font sizes are 23% and 20% of the global text size,
         * e.g. 23 sp and 20 sp when it is 100.
         */
        private void setViewText(TextView view, Model mo) {
            switch (view.getId()) {
                case R.id.text11: {
                    view.setText(mo.getFirst());
                    view.setTextSize(Dimension.SP, gv.getTextSize() * 23 / 100);
                    break;
                }
                case R.id.text22: {
                    view.setText(mo.getSecond());
                    view.setTextSize(Dimension.SP, gv.getTextSize() * 20 / 100);
                    break;
                }
                default:
                    break;
            }
        }

        class ViewHolder {
            TextView mFirstLine;
            TextView mSecondLine;

            ViewHolder(View v) {
                mFirstLine = (TextView) v.findViewById(R.id.text11);
                mSecondLine = (TextView) v.findViewById(R.id.text22);
            }
        }
    }

    private class Model {

        private String firstLine;
        private String secondLine;

        /**
         * Only the first two arguments are used, as first and second line.
         */
        Model(String... res) {
            this.firstLine = res[0];
            this.secondLine = res[1];
        }

        String getFirst() {
            return firstLine;
        }

        String getSecond() {
            return secondLine;
        }
    }
}
