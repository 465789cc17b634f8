/*
 * Turns a list of per-day order totals into rows for a list view. Each Response supplies a day
 * string, a job count, a distance, a commission and a price. getView writes these as labelled
 * text, and labels the day as today, yesterday or the raw date. OrderHistory pairs a status flag
 * with such a list. The row layout (light or dark) and the text sizes come from the Global_vars
 * application object, which getView reads on every call. Every adapter method reads the list
 * passed to the constructor directly.
 */
package com.draremex.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import taxi_905.drive.R;

public class AdapterOrderHistory_perDay extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * Assigned inside getView, not in the constructor, so it is null until the first row is drawn.
     */
    Global_vars gv;
    /**
     * Held as passed, not copied, so the caller's later changes appear after notifyDataSetChanged;
     * a null list fails in getCount.
     */
    List<Response> objects;

    public AdapterOrderHistory_perDay(Context context, List<Response> responses) {
        ctx = context;
        objects = responses;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow position rather than content and change
        // when items are inserted or reordered.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The cast throws ClassCastException unless the application object is a Global_vars. The
        // same object gives the base text size, and each label gets a fixed percent of it by
        // integer division: a size of 90 gives 90*16/100 = 14 for the date.
        gv = (Global_vars) ctx.getApplicationContext();


        // Inflates only when no recycled row is given. The theme is read only at inflation, so a
        // reused row keeps the layout it was first built with.
        if (view == null) {
            if (gv.getStyle_light() == 1) {
                view = lInflater.inflate(R.layout.list_item_orders_per_day_white, parent, false);
            } else {
                view = lInflater.inflate(R.layout.list_item_orders_per_day, parent, false);
            }
        }

        ((TextView)view.findViewById(R.id.order_his_date_per_day)).setTextSize(gv.getTextSize()*16/100);
        ((TextView)view.findViewById(R.id.order_his_orders_per_day)).setTextSize(gv.getTextSize()*18/100);
        ((TextView)view.findViewById(R.id.order_his_comission_per_day)).setTextSize(gv.getTextSize()*18/100);

        ((TextView)view.findViewById(R.id.orders_his_distance_per_day)).setTextSize(gv.getTextSize()*18/100);
        ((TextView)view.findViewById(R.id.order_his_sumtext_per_day)).setTextSize(gv.getTextSize()*14/100);
        ((TextView)view.findViewById(R.id.order_his_sum_per_day)).setTextSize(gv.getTextSize()*32/100);

        // Expects the day as year-month-day, numeric and dash-separated in that order. Fewer than
        // three parts, or non-numeric ones, throw while daysAgo is computed.
        String[] separated = objects.get(position).getDay().split("-"); // Разделяем дату

        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd", Locale.getDefault()); // день
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM", Locale.getDefault()); // месяц
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault()); // год

        Date date = new Date(); // текущая дата
        String date_day = dateFormatDay.format(date);
        String date_month = dateFormatMonth.format(date);
        String date_year = dateFormatYear.format(date);

        // Calendar days from the order day to today (both taken as UTC midnights), so the 1st
        // after the 31st of the month before gives 1.
        int daysAgo = (int) ((Date.UTC(Integer.parseInt(date_year) - 1900, Integer.parseInt(date_month) - 1, Integer.parseInt(date_day), 0, 0, 0)
                - Date.UTC(Integer.parseInt(separated[0]) - 1900, Integer.parseInt(separated[1]) - 1, Integer.parseInt(separated[2]), 0, 0, 0))
                / (24 * 60 * 60 * 1000L));

        // Future days give a negative count. Like days two or more back, they fall to the default,
        // which prints the day string as received; a day three calendar days ago gives 3.
        switch (daysAgo) {
            case 0:
                ((TextView)view.findViewById(R.id.order_his_date_per_day)).setText(ctx.getResources().getString(R.string.today)); // Сегодня
                break;
            case 1:
                ((TextView)view.findViewById(R.id.order_his_date_per_day)).setText(ctx.getResources().getString(R.string.yesterday)); // Вчера
                break;
            default:
                ((TextView)view.findViewById(R.id.order_his_date_per_day)).setText(objects.get(position).getDay()); // Дата
                break;
        }

        ((TextView)view.findViewById(R.id.order_his_orders_per_day)).setText(String.format(ctx.getResources().getString(R.string.jobs) + " - %s", Integer.toString(objects.get(position).getCount())));
        ((TextView)view.findViewById(R.id.orders_his_distance_per_day)).setText(String.format(ctx.getResources().getString(R.string.t_distance) + " - %s km", Double.toString(objects.get(position).getDistance())));
        ((TextView)view.findViewById(R.id.order_his_comission_per_day)).setText(String.format(ctx.getResources().getString(R.string.сommission) + " - %s " + gv.getS_unit(), Double.toString(objects.get(position).getCommission())));
        ((TextView)view.findViewById(R.id.order_his_sumtext_per_day)).setText(ctx.getResources().getString(R.string.t_order_price));

        // priceText starts as Double.toString and is kept only for amounts of 100 or more in
        // magnitude that have a fraction, so 150.5 stays "150.5".
        double price = objects.get(position).getPrice();
        String priceText = Double.toString(objects.get(position).getPrice());

        // German symbols are taken and only the decimal separator is replaced. Neither pattern
        // below uses grouping, so the output has a point and no thousands marks.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN); // Обозначение запятыми
        otherSymbols.setDecimalSeparator('.'); // десятичный разделитель - точка

        if(price==0){
            priceText = "0";
        }

        // For example, 7.5 becomes "7.50" and -42 becomes "-42.00".
        if(Math.abs(price) < 100){ // Normaly จำนวนไม่ถึง 100 มักจะมีทศนิยม
            DecimalFormat df = new DecimalFormat("#0.00", otherSymbols);
            priceText = df.format(price);

        } else if (price % 1 == 0) { // ตัวแปรไม่มีทศนิยม
            priceText = new DecimalFormat("#0", otherSymbols).format(price);
        }

        ((TextView)view.findViewById(R.id.order_his_sum_per_day)).setSelected(true);
        ((TextView)view.findViewById(R.id.order_his_sum_per_day)).setText(priceText);


        return view;
    }

    /**
     * A status flag plus the per-day list; response stays null until set. As an inner class, each
     * instance needs an enclosing adapter instance.
     */
    public class OrderHistory {
        private Boolean status;
        private List<Response> response = null;
        /**
         * Keeps name-value pairs beyond the declared fields; a repeated name replaces the earlier
         * value.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        /**
         * @return The status
         */
        public Boolean getStatus() {
            return status;
        }

        /**
         * @param status The status
         */
        public void setStatus(Boolean status) {
            this.status = status;
        }

        /**
         * @return The response
         */
        public List<Response> getResponse() {
            return response;
        }

        /**
         * @param response The response
         */
        public void setResponse(List<Response> response) {
            this.response = response;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }


    }

    /**
     * One day's totals as read by getView. count and day must be set before display, since getView
     * unboxes count and splits day; unset doubles show as zero.
     */
    public class Response {

        private Integer count;
        private String day;
        private double commission;
        private double distance;
        private double price;

        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        /**
         * @return The day
         */
        public String getDay() {
            return day;
        }

        /**
         * @param day The day
         */
        public void setDay(String day) {
            this.day = day;
        }


        /**
         * @return The Integer count
         */
        public Integer getCount() {
            return count;
        }

        /**
         * @param count The Integer count
         */
        public void setCount(Integer count) {
            this.count = count;
        }

        /**
         * @return The price
         */

        public double getPrice() {
            return price;
        }

        /**
         * Takes an Integer and widens it to double, so fractional prices cannot be set here; a
         * null argument throws on unboxing.
         */
        public void setPrice(Integer price) {
            this.price = price;
        }

        /**
         * @return The distance
         */
        public double getDistance() {
            return distance;
        }

        /**
         * @param distance The distance
         */
        public void setDistance(Integer distance) {
            // Widens from Integer like setPrice, so distances set here are whole numbers.
            this.distance = distance;
        }

        /**
         * @return The commission
         */

        public double getCommission() {
            return commission;
        }

        /**
         * Also widened from Integer, so only whole commissions can be set.
         */
        public void setCommission(Integer commission) {
            this.commission = commission;
        }


        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }


    }
}
