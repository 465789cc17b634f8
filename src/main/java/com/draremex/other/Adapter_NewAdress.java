/*
 * Shows the stops of one order's route as RecyclerView rows. Each NewJsonOrder gives a main
 * address line and an optional secondary zone line. The first row also shows the trip distance and
 * a start pin, the last row a finish icon and the rows between a circle, with sizes and colors
 * taken from Global_vars. A tap or a right swipe on any row hands the whole
 * OrderActivity.OrderModel, not the touched stop, to the listeners set through the two setter
 * methods.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draremex.client.OrderActivity;
import com.draremex.data.Global_vars;
import com.draremex.pojo.classes.NewJsonOrder;

import java.util.ArrayList;
import java.util.List;

import taxi_905.drive.R;

public class Adapter_NewAdress extends RecyclerView.Adapter<Adapter_NewAdress.ViewItemHolder> {

    private OnItemClickListener mItemClickListener;
    private final LayoutInflater mInflater;
    Global_vars gv;
    private Swipe mItemSwipeListener;
    /**
     * The order whose route is shown. It may be null: the first row then falls back to dist, and
     * the route coloring step ends in its catch.
     */
    OrderActivity.OrderModel order_item;
    /**
     * Used only when order_item is null, and must then be non-null, because it is trimmed without
     * a check.
     */
    String dist;
    /**
     * The initial empty list is replaced by the constructor argument, which is used as given.
     */
    List<NewJsonOrder> newJsonOrderList = new ArrayList<>();
    Context ctx;

    public Adapter_NewAdress(Context context, List<NewJsonOrder> newJsonOrderList, Global_vars gv, OrderActivity.OrderModel order_item, String dist ){
        this.mInflater = LayoutInflater.from(context);
        this.newJsonOrderList = newJsonOrderList;
        ctx = context;
        this.gv = gv;
        this.order_item = order_item;
        this.dist = dist;
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = mInflater.inflate(R.layout.item_newadress, parent, false);
        return new ViewItemHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(ViewItemHolder holder, int position) {
        // A right swipe calls mItemSwipeListener without a null check, so setOnItemSwipeListener must
        // be called before rows can be swiped.
        holder.itemView.setOnTouchListener(new OnSwipeTouchListener(ctx) {
            @Override
            public void onSwipeRight() {
                mItemSwipeListener.onItemSwipe(order_item);
            }

            public void onSwipeLeft() {

            }
            public void onSwipeTop() {

            }
            public void onSwipeBottom() {

            }
        });

        // Without a listener, a tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(order_item );
                }
            }
        });


        boolean light_theme = gv.getStyle_light() == 1;
        int pos = position;
        // The first row shows the order's distance if there is an order; otherwise it shows dist
        // plus the km unit, and stays unset when dist is blank.
        if (pos == 0){
                if (order_item!=null){
                    holder.order_info_distance.setText(order_item.getDistanceKM());
                } else {
                    if (!dist.trim().equals(""))
                        holder.order_info_distance.setText(dist + " " + ctx.getString(R.string.t_km));
                }

            // A secondary text that is null, blank or the literal "null" hides only zone_name on
            // the first row, so the distance in that line stays visible.
            if (newJsonOrderList.get(0).getSecondary()!=null) {
                if (newJsonOrderList.get(0).getSecondary().trim().equals("") || newJsonOrderList.get(0).getSecondary().trim().equals("null")) {
                    holder.zone_name.setVisibility(View.GONE);
                } else {
                    holder.zone_name.setText(newJsonOrderList.get(pos).getSecondary());
                }
            } else holder.zone_name.setVisibility(View.GONE);
        }

        // Other rows show no distance, so a missing secondary hides the whole line_add_info
        // container.
        if (pos!=0) {
            if (newJsonOrderList.get(pos).getSecondary()!=null) {
                if (newJsonOrderList.get(pos).getSecondary().trim().equals("") || newJsonOrderList.get(pos).getSecondary().trim().equals("null")) {
                    holder.line_add_info.setVisibility(View.GONE);
                } else {
                    holder.zone_name.setText(newJsonOrderList.get(pos).getSecondary());
                }
            } else {
                holder.line_add_info.setVisibility(View.GONE);
            }
        }
        holder.adress_info_orders.setText(newJsonOrderList.get(pos).getMain());
        // Position 0 always gets the start pin, even in a one-stop list where it is also last. A
        // three-stop list gets pin, circle, finish.
        int last_position = newJsonOrderList.size() - 1;

        if (pos == 0) Glide.with(ctx).load(R.drawable.ic_mdi_location_on).into(holder.adress_image);
        if (pos == last_position && pos!=0) Glide.with(ctx).load(R.drawable.ic_location_finish_new).into(holder.adress_image);
        if (pos != last_position && pos!=0) Glide.with(ctx).load(R.drawable.ic_white_circle).into(holder.adress_image);

        // Only the light theme overrides colors; the dark theme keeps the layout's colors. The
        // address color is set again further down.
        if (light_theme){
            holder.zone_name.setTextColor(Color.BLACK);
            holder.zone_name.setBackgroundResource(R.drawable.baloon_l);
            holder.order_info_distance.setTextColor(Color.BLACK);
            holder.adress_info_orders.setTextColor(Color.BLACK);
        }

        // Integer division against the user text size: a size of 100 gives a 34sp icon and labels
        // of 14sp and 24sp.
        int im_scale = gv.getTextSize()*34/100;
        if (holder.zone_name != null) holder.zone_name.setTextSize(gv.getTextSize()*14/100);
        if (holder.order_info_distance != null) holder.order_info_distance.setTextSize(gv.getTextSize()*14/100);
        if (holder.adress_info_orders != null) holder.adress_info_orders.setTextSize(gv.getTextSize()*24/100);

        // Width and height are converted from sp, so the icon also follows the system font scale.
        if (holder.adress_image != null) holder.adress_image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, im_scale, ctx.getResources().getDisplayMetrics());
        if (holder.adress_image != null) holder.adress_image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, im_scale, ctx.getResources().getDisplayMetrics());

        // A route longer than two characters that starts with "+" colors the address with
        // secondColor; any other route uses firstColor, which any style value other than 0
        // replaces. A null order_item or route throws here and leaves the color set above.
        try{
            String firstColor = "#dde2e6", secondColor = "#00a8ff";
            if (gv.getStyle_light() != 0)
                firstColor = "#000000";
            if (order_item.getRoute().length()>2) {
                String firstSymbol = order_item.getRoute().substring(0,1);
                if (firstSymbol.equals("+")) holder.adress_info_orders.setTextColor(Color.parseColor(secondColor));
                else holder.adress_info_orders.setTextColor(Color.parseColor(firstColor));
            } else holder.adress_info_orders.setTextColor(Color.parseColor(firstColor));
        } catch (Exception ignored){}
    }

    class ViewItemHolder extends RecyclerView.ViewHolder {
        private final TextView adress_info_orders, zone_name, order_info_distance;
        private final ImageView adress_image;
        private final LinearLayout line_add_info, adress_item_layout;

        ViewItemHolder(View itemView) {
            super(itemView);
            adress_info_orders = itemView.findViewById(R.id.adress_info_orders);
            zone_name = itemView.findViewById(R.id.zone_name);
            order_info_distance = itemView.findViewById(R.id.order_info_distance);
            adress_image = itemView.findViewById(R.id.adress_image);
            line_add_info = itemView.findViewById(R.id.line_add_info);

            adress_item_layout = itemView.findViewById(R.id.adress_item_layout);
            // Holders are never returned to the reuse pool, so GONE visibility and listeners set
            // for one position are not carried over to another.
            setIsRecyclable(false);
        }
    }
    @Override
    public int getItemCount() {
        // A null list gives no rows.
        if (newJsonOrderList != null)
            return newJsonOrderList.size();
        else return 0;
    }

    /**
     * Receives the adapter's single order, the same object for every row.
     */
    public interface OnItemClickListener {
        void onItemClick( OrderActivity.OrderModel order_item);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    public void setOnItemSwipeListener(final Swipe itemSwipeListener) {
        this.mItemSwipeListener = itemSwipeListener;
    }

    public interface Swipe {
        void onItemSwipe(OrderActivity.OrderModel order_item);
    }


    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double degPerRad = 57.294003F;
        lat_a /= degPerRad;
        lng_a /= degPerRad;
        lat_b /= degPerRad;
        lng_b /= degPerRad;

        double x = lat_a
                , y = lng_a
                , a = lat_b
                , b = lng_b
                , earth_radius = 6366000
                , distance = earth_radius * Math.acos(Math.cos(x) * Math.cos(y) * Math.cos(a) * Math.cos(b) + Math.cos(x) * Math.sin(y) * Math.cos(a) * Math.sin(b) + Math.sin(x) * Math.sin(a))
        ;
        return distance;
    }

private double distance(double lat1, double lon1, double lat2, double lon2) {
    double theta = lon1 - lon2;
    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
            * Math.cos(deg2rad(theta));
    dist = Math.acos(dist);
    dist = radians2degrees(dist);
    dist = dist * 60 * 1.1515;
    return (dist);
}

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double radians2degrees(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Feeds each touch event to a GestureDetector and reports horizontal drags through
     * onSwipeRight and onSwipe, which callers override. Nothing in this class calls the other
     * swipe methods written in the anonymous subclass.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener (Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns whether the detector handled the event. Once a drag passes the threshold
            // this is true, and the view's own touch handling then misses those events.
            return gestureDetector.onTouchEvent(event);
        }

        public void onSwipeRight() {
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Horizontal travel in raw pixels from the down event; it is not scaled by screen
             * density.
             */
            private static final int SWIPE_THRESHOLD = 60;

            /** Set by the first right swipe of a gesture and cleared by its down event. */
            private boolean swiped;

            @Override
            public boolean onDown(MotionEvent e) {
                // Resetting per gesture lets the next right drag fire onSwipeRight again. The
                // super call returns false, leaving the down event to the view.
                swiped = false;
                return super.onDown(e);
            }

            /**
             * Scroll events repeat during one drag and onFling may follow when the gesture ends,
             * but onSwipeRight fires once per gesture, at the first one past the threshold.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result = false;
                try {
                    // Measured from the gesture's down event rather than the previous step, so a
                    // slow drag fires once its total passes 60. A 61-pixel drag right fires; a
                    // 61-pixel drag left calls only onSwipe(false).
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                            if (!swiped) onSwipeRight();
                            swiped = true;
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                boolean result = false;
                try {
                    // Same test as onScroll. swiped is still set from a drag that already fired,
                    // so a fling ending that drag does not fire again.
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                            if (!swiped) onSwipeRight();
                            swiped = true;
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }

        /**
         * Hook called on every scroll or fling event past the threshold, possibly many times per
         * gesture; it does nothing unless overridden.
         */
        public void onSwipe(boolean isRightSwipe) {

        }
    }
}
