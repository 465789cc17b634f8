/*
 * Shows a driver's order board in three tabs: free orders, pre-orders and the driver's own orders.
 * The tabs are built from the string-array rows that the application object gv holds. In
 * landscape, with the map setting on, the activity also shows an osmdroid map with the driver's
 * arrow, order points and routes. A thread started in onStart posts to a main-thread Handler once
 * a second, and each tick filters swiped-away ids out of the free list, rebuilds the three
 * OrderAdapter lists, restarts a stale service, reruns the tracker calculation and moves the map.
 * Row taps either write request strings into the first empty slot of gv's string arrays or open
 * dialogs and activities for taking, arriving at, boarding or cancelling an order.
 */
package com.draremex.client;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_order_accept;
import com.draremex.dialogs.Dialog_order_accept_adv;
import com.draremex.dialogs.Dialog_order_cancel_reason;
import com.draremex.dialogs.Dialogstar;
import com.draremex.map.MyTileSource;
import com.draremex.map.TileSourceMap;
import com.draremex.map.YandexTilesOverlay;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.other.Calc;
import com.draremex.other.MockLocationUtils;
import com.draremex.other.NavigationApps;
import com.draremex.other.OrderContentUtil;
import com.draremex.other.Utilities;
import com.draremex.other.map.PointsAddress;
import com.draremex.pojo.classes.NewJsonOrder;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

/**
 * Вкладки заказов, окно "Заказы"
 */
public class OrderActivity extends BaseActivity {
    /**
     * Name of the SharedPreferences file whose "ordersHide" string set keeps the ids of free
     * orders the driver swiped away. filterHiddenOrders reads that set on every tick and drops
     * those rows from gv's order list, so a hidden order stays hidden across restarts.
     */
    public final static String ORDERS_HIDE_PREF_NAME = "ORDERS_HIDE_PREF_NAME";
    /**
     * Static flag that is true between onStart and onStop, so other classes can ask whether the
     * order board is in the foreground without holding an instance.
     */
    public static boolean activity_is_active;
    /**
     * Static so that listeners created inside OrderAdapter can read the current tab. Tab index 2
     * is the own-orders tab, and many tap handlers switch from "take this order" to "arrived at
     * this order" when it is current.
     */
    public static TabHost mTabHost;
    /**
     * The application object, cast from the application context in onCreate. The cast throws
     * ClassCastException unless the application class is Global_vars. Every order list, setting
     * and position this activity reads comes from it.
     */
    static Global_vars gv;
    /**
     * Null when the layout has no map_order view. It is configured only when onCreate decides to
     * show the map; in other cases it may exist but stays hidden and unconfigured.
     */
    public MapView mMapView;
    /* для определения активности */
    boolean active = true;
    /**
     * Order-point overlays that update_positions added to the map, kept beside points so that a
     * point removed for a vanished order is also dropped from this list.
     */
    List<Overlay> overlayList = new ArrayList<>();
    /**
     * One entry per own-order row, rebuilt on every updateMyOrderList: a formatted "HH:mm:ss"
     * timer with a leading "-" when the time in column 26 has passed, or null when that column is
     * too short.
     */
    ArrayList<String> waitTime = new ArrayList<>();
    /**
     * The one-second ticker created in onStart and dropped in onStop; it loops while active is
     * true and only posts messages, leaving all view work to handler.
     */
    Thread timer;
    /**
     * These three digital-font views exist only in the tracker layout; with the plain layout they
     * stay null, which is why the calculate callbacks check them before writing.
     */
    TextView textTimeWaitOrder;
    TextView textDistanceOrder;
    TextView textSummOrder;
    /**
     * The driver's arrow on the map. update_positions swaps its icon for a rotated copy as the
     * heading changes, and the route code removes and re-adds it so it is drawn above newly added
     * overlays.
     */
    Marker startMarker;
    /**
     * Created only when the map is set up. It holds one map point per order id, and
     * update_positions adds, updates and removes entries as orders come and go.
     */
    PointsAddress points;
    /* обновление данных окна */
    Handler handler;
    /**
     * The text views inside the three tab indicators, found once in onCreate. checkAndUpdate
     * rewrites them each tick as "<tab name> (<count>)".
     */
    TextView tab;
    TextView tab2;
    TextView tab3;
    /**
     * Rewritten by setViewText for every distance view it binds, as distance_to_start_someorder
     * formatted to one decimal with a dot separator.
     */
    String order_distance;
    /**
     * Scratch value for updateMyOrderList: the distance() result from the current position to an
     * own order's pickup, multiplied by 1000 before it is stored as that row's lock threshold.
     */
    double distance_to_start_order;
    /**
     * Set by setViewText for each bound distance view from the last known position to the row's
     * $lat/$lon; free-order rows carry 0 for both, since only own rows get coordinates.
     */
    double distance_to_start_someorder = 0.0;
    /**
     * Id of the order that the most recent tap, dialog preparation or button acted on. The
     * take-order dialog's positive button sends this value, so whatever set it last wins.
     */
    String id_order_select;
    /* для идентификации диалогов */
    final int DIALOG_TAKE_ORDER = 1;
    /**
     * Per own-order row, the distance threshold that gv.getdist_strt_order() must reach before the
     * arrival controls work; unlocked rows hold 0.0, so the check always passes for them when the
     * value is not negative.
     */
    List<Double> is_locked_list_distance = new ArrayList<>();
    /**
     * Per own-order row, true when column 29 is "t". getView reads it by position to decide
     * whether the arrival and boarding buttons may be greyed out.
     */
    List<Boolean> is_locked_list = new ArrayList<>();
    /**
     * Which list the take-order dialog describes: 0 reads gv.getOrder_list(), 1 reads
     * gv.getPr_order_list(). Tap handlers set it before calling showDialog.
     */
    int list_type;
    /**
     * Row position of the last tapped row. onPrepareDialog uses it as an index into the gv list
     * chosen by list_type, and the arrival flows pass it on as "id_list".
     */
    int id_list = 0;
    /**
     * Set to ORIENTATION_LANDSCAPE only when the map is shown. update_positions runs only then.
     */
    int orientation = 0;
    /**
     * Previous driver position, used by update_positions to compute a heading. Both start at 0, so
     * the first heading is measured from latitude 0, longitude 0.
     */
    double last_Lat = 0;
    double last_Lon = 0;
    /**
     * Set by the My Location button and cleared by any map scroll; while true, update_positions
     * recentres the map on the driver every tick.
     */
    boolean set_center = false;
    /**
     * Cleared after update_positions first centres the map on a non-zero position, so that
     * centring happens once per activity instance.
     */
    boolean first_launch = true;
    /**
     * Taken from the launching intent's "multi_driver" extra; when true, onCreate opens the
     * own-orders tab after the other tab choices have run.
     */
    boolean open_my_orders = false;
    private ListView listOrder;
    private ListView listPrOrder;
    private ListView listMyOrder;
    /**
     * Opened by initHideOrdersPrefsAndRead. It must be set before filterHiddenOrders runs, which
     * is why onCreate reads the preferences before its first checkAndUpdate.
     */
    private SharedPreferences shPrefsOrdersHide;
    /**
     * In-memory set of hidden order ids, replaced with a copy of the saved set on each read and
     * written back whole when an order is hidden.
     */
    private Set<String> ordersHide = new HashSet<>();
    /**
     * Ids whose swipe-away animation has started but whose hide is not yet saved. Set.add returns
     * false for an id already here, which stops a second animation for the same order.
     */
    private Set<String> tempOrdersHide = new HashSet<>();
    /**
     * Reused for each route request: waypoints is driver position then pickup, and waypoints2
     * starts at the pickup and gains the intermediate and final stops inside the route thread.
     */
    ArrayList waypoints = new ArrayList<GeoPoint>();
    ArrayList waypoints2 = new ArrayList<GeoPoint>();
    /**
     * True until the map is touched. While true, each tick animates the camera to the driver;
     * onClickMyLocation sets it back.
     */
    boolean autoCamera = true;
    Map<Integer, Polyline> pathOverlay = new ConcurrentHashMap<>(); // the route thread puts, the UI thread reads and clears

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // osmdroid takes its base path and tile cache from this global configuration, so it is set
        // before setContentView inflates the layout that holds the map view; tiles then go under
        // the app's cache directory.
        IConfigurationProvider provider = Configuration.getInstance();
        File basePath = new File(this.getCacheDir().getAbsolutePath(), "osmdroid");
        provider.setOsmdroidBasePath(basePath);
        File tileCache = new File(provider.getOsmdroidBasePath().getAbsolutePath(), "tile");
        provider.setOsmdroidTileCache(tileCache);

        // The screen stays on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every step below reads gv, so it is assigned before anything else uses it.
        gv = (Global_vars) getApplicationContext();
        super.onCreate(savedInstanceState);

        /* Проверяем вид окна */
        Bundle extras = getIntent().getExtras();
        // A launch without extras is treated like "multi_driver" being false.
        if (extras == null) open_my_orders = false;
        else open_my_orders = extras.getBoolean("multi_driver");

        /* указываем view окна */
        initHideOrdersPrefsAndRead();
        // The tracker layout, with three digital-font read-outs, is used whenever the tracker is
        // on or active. Only that layout has these views, so the three fields stay null otherwise.
        if (gv.isTracker_on() || gv.isTrackerActive()) {
            setContentView(R.layout.order_tracker_layout);
            Typeface digital = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGIB.TTF");

            textTimeWaitOrder = findViewById(R.id.textTimeWaitOrder);
            textDistanceOrder = findViewById(R.id.textDistanceOrder);
            textSummOrder = findViewById(R.id.textSummOrder);

            textTimeWaitOrder.setTypeface(digital);
            textDistanceOrder.setTypeface(digital);
            textSummOrder.setTypeface(digital);
        } else setContentView(R.layout.order_layout);


        // The light style swaps in a white background for the order layout.
        if (gv.getStyle_light() == 1)
            ((LinearLayout) findViewById(R.id.ll_order)).setBackgroundResource(R.drawable.background_white);

        // Each of the three lists gets its own OrderAdapter, and every adapter reads the swipe
        // setting once in its constructor.
        listOrder = findViewById(R.id.listOrder);
        listOrder.setAdapter(new OrderAdapter(this));
        listOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listPrOrder = findViewById(R.id.listPrOrder);
        listPrOrder.setAdapter(new OrderAdapter(this));
        listPrOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listMyOrder = findViewById(R.id.listMyOrder);
        listMyOrder.setAdapter(new OrderAdapter(this));
        listMyOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        /* Инициализация TabHost */
        mTabHost = findViewById(android.R.id.tabhost);
        // The tab id is the tab's label string (see setupTab), so switching tabs sets the window
        // title to that label; check_my_order may later replace it.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                setTitle(tabId);
            }
        });


        // TabHost.setup() must run before addTab when the TabHost is found with findViewById. The
        // tabs are added in a fixed order, so index 0 is free orders, 1 pre-orders and 2 own
        // orders, and code elsewhere tests index 2.
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        setupTab(mTabHost, getString(R.string.tab_order), R.id.tab1, R.drawable.ic_tab_order);
        setupTab(mTabHost, getString(R.string.tab_pr_order), R.id.tab2, R.drawable.ic_tab_prorder);
        setupTab(mTabHost, getString(R.string.tab_my_order), R.id.tab3, R.drawable.ic_tab_myorder);

        // The label text views are fetched after the tabs exist; checkAndUpdate, called below,
        // writes counts into them and would fail if they were still null.
        tab = mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabsText);
        tab2 = mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabsText);
        tab3 = mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tabsText);

        // Opens the own-orders tab when gv already has own orders or a new-order flag, and clears
        // that flag so the jump happens only once.
        if (gv.getMy_order_list() != null || gv.getTab_new_order()) {
            mTabHost.setCurrentTab(2);
            gv.setTab_new_order(false);
        }


        // Fills the lists and tab counts at once instead of waiting a second for the first tick.
        // orientation is still 0 here, so update_positions does not run on this first pass.
        checkAndUpdate();

        // Tab text size scales with the app setting: a text size of 100 gives 12 sp.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 12 / 100);
            tv.setText(tv.getText(), TextView.BufferType.SPANNABLE);
        }


        /* 2 - альбомная ориентация */
        if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            // In landscape the tab icons are hidden, leaving only the text labels.
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                ImageView tv = mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsImage);
                tv.setVisibility(View.GONE);
            }
        }

        // The "multi_driver" extra has the last word on the starting tab.
        if (open_my_orders) mTabHost.setCurrentTab(2);

        mMapView = findViewById(R.id.map_order);

        // The map is shown only in landscape, with the map setting "t" and a non-zero position.
        // This is the only place orientation is set, and that is what lets checkAndUpdate call
        // update_positions on later ticks.
        if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE && gv.getT_show_map_in_orders().equals("t")
                && gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            orientation = ORIENTATION_LANDSCAPE;
            /* указываем view карты */
            if (mMapView != null) {
                // Built-in zoom buttons and pinch zoom are both enabled.
                mMapView.setBuiltInZoomControls(true);
                mMapView.setMultiTouchControls(true);
                mMapView.setVisibility(View.VISIBLE);

                // osmdroid sends this value as the user agent of its tile requests.
                Configuration.getInstance().setUserAgentValue("taxi_905.drive");
                // The map is rotated by the degree value that gv holds.
                mMapView.setMapOrientation(gv.getDegrees());

                // Map type 2 builds its own tile provider from MyTileSource and draws it through
                // YandexTilesOverlay in place of the default tiles overlay; every other type takes
                // its tile source from TileSourceMap.
                if (gv.getMap_type() == 2) {
                    MyTileSource source = new MyTileSource("YandexMap", 0, 23, 256, ".png",
                            "http://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x={x}&y={y}&z={z}&lang=ru-RU",
                            "https://vec02.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec03.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                            "https://vec04.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}");
                    MapTileProviderBasic tileProvider = new MapTileProviderBasic(getApplicationContext());
                    tileProvider.setTileSource(source);
                    YandexTilesOverlay tilesOverlay = new YandexTilesOverlay(tileProvider, getApplicationContext());
                    mMapView.getOverlayManager().setTilesOverlay(tilesOverlay);
                } else {
                    mMapView.setTileSource(new TileSourceMap(gv).getTileSourceMap());
                }

                // Any touch on the map stops auto-follow and shows the My Location button. The
                // listener returns the activity's onTouchEvent result; while that result is false,
                // the map view still handles the gesture itself.
                mMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        autoCamera = false;
                        findViewById(R.id.my_location).setVisibility(View.VISIBLE);
                        return onTouchEvent(event);
                    }
                });
                // The map opens at zoom 15, centred on the driver.
                MapController mapController = (MapController) mMapView.getController();
                mapController.setZoom(15);

                GeoPoint gPt = new GeoPoint(gv.getLatitude(), gv.getLongitude());
                mapController.setCenter(gPt);

                // The arrow marker is anchored at its centre so that rotating the icon keeps it on
                // the position. A null info window means taps on it open nothing.
                startMarker = new Marker(mMapView);

                Drawable d = getResources().getDrawable(R.drawable.direction);
                startMarker.setIcon(d);
                startMarker.setPosition(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                startMarker.setAnchor(0.5f, 0.5f);
                startMarker.setInfoWindow(null);
                mMapView.getOverlays().add(startMarker);
                mMapView.invalidate();
                if (gv.getLatitude() != 0 && gv.getLongitude() != 0) mapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

                // Created only here, so any code that calls points must run only when the map was
                // set up.
                points = new PointsAddress(gv);

                // Scroll events, delayed and merged over 100 ms, clear set_center, so panning by
                // hand stops the per-tick recentring; zoom events change nothing.
                DelayedMapListener listener = new DelayedMapListener(new MapListener() {
                    @Override
                    public boolean onZoom(ZoomEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(ScrollEvent e) {
                        set_center = false;
                        return true;
                    }
                }, 100);
                mMapView.addMapListener(listener);


            }
        } else if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            // In landscape without the map, both the map and its container are hidden, leaving the
            // lists the full width.
            if (mMapView != null) mMapView.setVisibility(View.GONE);
            RelativeLayout layout = findViewById(R.id.layout_map_order);
            if (layout != null) layout.setVisibility(View.GONE);
        }

        /* Оконный обработчик */
        handler = new Handler() {
            // The Handler is created on the main thread in onCreate, so this runs on that thread
            // for each message the ticker posts. Each tick rebuilds all lists, checks the service
            // heartbeat, reruns the tracker calculation and, while auto-follow is on, animates the
            // camera to the driver.
            public void handleMessage(Message msg) {
                checkAndUpdate();
                check_service();
                calculate();
                if (autoCamera && mMapView != null) {
                    mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                }
            }
        };

        // Item clicks on the pre-order list take that row's order. The rows' own click listeners
        // in getView do the same for rows whose layout sets them.
        listPrOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_type = 1;
                id_list = position;
                OrderModel orderModel = ((OrderAdapter) listPrOrder.getAdapter()).getItem(position);
                // With confirmation off ("f"), the request is written at once without a dialog.
                // The loop finds the first null slot in gv.getURL_set_order_list(); for order 77
                // that slot gets "&set_order=1&id_order=77".
                if (gv.getD_take_order_confirm().equals("f")) {
                    int i = 0;
                    id_order_select = orderModel.getIdOrder();
                    while (gv.getURL_set_order_list()[i] != null) i++;
                    gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + id_order_select;

                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.t_responded_order) + "\n" + orderModel.getNameOrder(),
                            Toast.LENGTH_LONG);

                    // Toast.getView() can return null, so the message text is enlarged to 23 only
                    // when a view is present. The toast is shown either way.
                    ViewGroup group = (ViewGroup) toast.getView();
                    if (group != null) {
                        TextView messageTextView = (TextView) group.getChildAt(0);
                        messageTextView.setTextSize(23);
                    }
                    toast.show();

                } else showDialog(DIALOG_TAKE_ORDER);
            }
        });

        // Starts ServiceAction when gv reports the work-service flag as 0.
        if (gv.getWork_service() == 0) startService(new Intent(this, ServiceAction.class));

        /* Начало расчета поездки */
        if (gv.isTracker_on()) calculate();


        // The "StarDialog" preferences hold a pending rating: "id_star_order" and its name, plus
        // "isComments". The value "-1" means no pending order.
        SharedPreferences prefss = getSharedPreferences("StarDialog", MODE_PRIVATE);
        String id_star_order = prefss.getString("id_star_order", "-1");
        boolean isComments = prefss.getBoolean("isComments", false);
        gv.set_last_order_adress(prefss.getString("id_star_order_name", "-1"));
        // Without an active order, a pending rating opens Dialogstar straight away.
        if (gv.getMy_order_active() == null) {
            if (isComments && !id_star_order.equals("-1")) {
                gv.set_last_order(id_star_order);
                startActivity(new Intent(this, Dialogstar.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        } else {
            // With an active order, the rating dialog opens only if the first entry of the active
            // order differs from the last order gv recorded. gv's last order is set first so the
            // dialog can read it.
            if (isComments && !id_star_order.equals("-1") && !gv.getMy_order_active()[0].equals(gv.get_last_order())) {
                gv.set_last_order(id_star_order);
                startActivity(new Intent(this, Dialogstar.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        }
    }

    /**
     * Handles results from the arrival and boarding confirmation activities and from the
     * cancel-reason dialog, which uses request code 444.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of any of these screens changes
        // nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // finish() only schedules closing, so both request codes still go on to read the
                // extras, the same way as 444.
                case ClientInActivityMyOrder.REQUEST_CODE_OK:
                case OnPositionActivity.REQUEST_CODE_OK:
                    finish();
                    // далее обрабатывается как 444
                case 444: {

                    // A null result intent is treated as an empty bundle, so the REASON_VALUE
                    // check below simply finds no key.
                    Bundle extras;
                    if (data != null) extras = data.getExtras();
                    else extras = new Bundle();

                    if (extras != null) {
                        if (extras.containsKey("REASON_VALUE")) {

                            // The reason string is appended directly after "&take_order=5" with no
                            // separator.
                            String reasonValue = extras.getString("REASON_VALUE");

                            // The slot index is taken from the take-order list and reused for the
                            // id list, so a request and its random id share one index across the
                            // two arrays.
                            int i = 0;
                            while (gv.getURL_take_order_list()[i] != null) i++;
                            gv.getURL_take_order_list()[i] = "&take_order=5" + reasonValue;
                            Random r = new Random();
                            // nextInt(999) yields 0 to 998, written as a decimal string.
                            String unique_id = String.valueOf(r.nextInt(999));
                            gv.getURL_take_order_id_list()[i] = unique_id;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs from onCreate and again on every onResume, so hidden ids saved elsewhere while the
     * activity was paused are picked up.
     */
    private void initHideOrdersPrefsAndRead() {
        shPrefsOrdersHide = getSharedPreferences(ORDERS_HIDE_PREF_NAME, MODE_PRIVATE);
        // When the key is absent the in-memory set stays as it is, which is empty on a fresh
        // start. The saved set is copied: preferences must not see it change before it is put back.
        if (shPrefsOrdersHide.contains("ordersHide")) {
            ordersHide = new HashSet<>(shPrefsOrdersHide.getStringSet("ordersHide", null));
        }
    }

    /**
     * Saves one swiped-away order id for good and refreshes the lists at once.
     */
    private void saveHideOrdersToPrefsAndUpdateOrderList(String orderId) {
        // Guards calls that come before the preferences were opened.
        if (shPrefsOrdersHide == null) initHideOrdersPrefsAndRead();
        ordersHide.add(orderId);
        tempOrdersHide.remove(orderId);
        // commit() writes synchronously, so the filterHiddenOrders call inside checkAndUpdate
        // below already reads the new id from the preferences.
        shPrefsOrdersHide.edit().putStringSet("ordersHide", ordersHide).commit();
        // Refreshing straight away removes the row as soon as its slide-out animation ends,
        // instead of a second later.
        checkAndUpdate();
    }

    /**
     * Removes hidden free orders by replacing gv's order list with a filtered copy; other code
     * reading gv.getOrder_list() afterwards sees the shorter list. Pre-order and own lists are not
     * filtered.
     */
    public void filterHiddenOrders() {
        ArrayList<String[]> temp = new ArrayList<>();
        String[][] orders = gv.getOrder_list();
        // The saved set is read straight from the preferences rather than from ordersHide, so only
        // ids that were committed are filtered. With no saved set, the list is left untouched.
        Set<String> ordersHideSaved = shPrefsOrdersHide.getStringSet("ordersHide", null);
        if (orders != null && orders.length != 0) {
            if (ordersHideSaved != null) {
                // Row order is kept. For example, rows with ids 10, 11 and 12 and a saved set {11}
                // leave rows 10 and 12, in that order.
                for (int i = 0; i < orders.length; i++) {
                    if (!ordersHideSaved.contains(orders[i][0]))
                        temp.add(orders[i]);
                }
                // A typed array is rebuilt from the list because gv stores String[][].
                String[][] result = new String[temp.size()][];
                for (int i = 0; i < result.length; i++) {
                    result[i] = temp.get(i);
                }
                gv.setOrder_list(result);
            }
        }
    }

    /**
     * перезапуск сервиса, если он давно не отзывался
     */
    private void check_service() {
        // Only when gv's work-application flag is 1 is the service heartbeat checked.
        if (gv.getWork_application() == 1) {
            // If gv's service timestamp is more than 10 000 ms old, the service is stopped and
            // started again. The timestamp is then reset, so the next restart needs another 10 s
            // of silence; a stamp 12 s old restarts it, one 8 s old does not.
            if ((System.currentTimeMillis() - gv.getTime_service()) > 10000) {
                stopService(new Intent(this, ServiceAction.class));
                startService(new Intent(this, ServiceAction.class));
                gv.setTime_service(System.currentTimeMillis());
            }
        }
    }

    /**
     * возврат в центр экрана
     */
    public void onClickMyLocation(View v) {
        // set_center is raised even without a position, but the button hides and auto-follow
        // resumes only once gv has a non-zero position.
        set_center = true;
        if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
            findViewById(R.id.my_location).setVisibility(View.INVISIBLE);
            autoCamera = true;
        }
    }

    /**
     * установка Tab
     */
    private void setupTab(TabHost mTabHost, final String tag, int content, int indicator) {
        // The tag is the tab's label text and also becomes the tab id that onTabChanged passes to
        // setTitle.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(createTabView(mTabHost.getContext(), tag, indicator));
        tabSpec.setContent(content);
        mTabHost.addTab(tabSpec);
    }

    /**
     * прорисовка текста и картинки на Tab
     */
    private View createTabView(final Context context, String text, int image) {
        // Each indicator is inflated from tabs_bg, with the label in tabsText and the icon in
        // tabsImage; onCreate later reads both views back by these ids.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = view.findViewById(R.id.tabsText);
        ImageView im = view.findViewById(R.id.tabsImage);
        tv.setText(text);
        im.setImageResource(image);
        // On the dark style the tab icons are tinted white.
        if (gv.getStyle_light() != 1) im.setColorFilter(Color.WHITE);
        return view;
    }

    /**
     * Returns the application object stored by onCreate; it is null until an OrderActivity has
     * been created at least once.
     */
    public static Context getContext() {
        return gv;
    }

    /**
     * Managed dialogs are built once per id and reused. The message starts empty, and
     * onPrepareDialog fills it for the chosen row each time the dialog is shown.
     */
    protected Dialog onCreateDialog(int id) {

        if (id == DIALOG_TAKE_ORDER) {
            // функция показа диалога
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // заголовок
            adb.setTitle(R.string.t_ask_get_order);
            // сообщение
            adb.setMessage("");
            // иконка
            adb.setIcon(android.R.drawable.ic_dialog_info);
            // кнопка положительного ответа
            adb.setPositiveButton(R.string.btn_yes, myClickListener);
            // кнопка отрицательного ответа
            adb.setNegativeButton(R.string.btn_no, myClickListener);
            // создаем диалог
            return adb.create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Fills the take-order dialog from row id_list of the list that list_type selects and sets
     * id_order_select to that row's column 0, which the positive button then sends.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TAKE_ORDER) {
            try {
                // Free-order message: column 2, then " - " and column 3 when that is non-empty,
                // then a new line and column 4. Row ["77","","Main 1","Park 2","note"] gives "Main
                // 1 - Park 2" and "note" on the next line.
                if (list_type == 0) {
                    String message = "";
                    String[][] orders = gv.getOrder_list();
                    // нужно переустановить
                    dialog.setTitle(R.string.t_ask_get_order);
                    if (orders != null) {
                        if (orders.length != 0)
                            if (orders[id_list] != null) {
                                if (orders[id_list].length >= 3) {
                                    if (orders[id_list][2] != null) {
                                        message = orders[id_list][2];
                                        if (orders[id_list][3].length() > 0)
                                            message += " - " + orders[id_list][3];

                                        if (orders[id_list][4].length() > 0)
                                            message += "\n" + orders[id_list][4];

                                        ((AlertDialog) dialog).setMessage(message);

                                        // The order id comes from the row, so a tap that set
                                        // id_order_select from a model is overwritten here
                                        // whenever the row has the columns read above.
                                        id_order_select = orders[id_list][0];
                                    }
                                }
                            }
                    }
                } else if (list_type == 1) {
                    // Pre-orders build the same message and add column 5 on one more line.
                    String message = "";
                    String[][] orders = gv.getPr_order_list();

                    // нужно переустановить
                    dialog.setTitle(R.string.t_ask_get_order);
                    if (orders != null) {
                        if (orders.length != 0)
                            if (orders[id_list] != null) {
                                if (orders[id_list].length >= 3) {
                                    if (orders[id_list][2] != null) {
                                        message = orders[id_list][2];
                                        if (orders[id_list][3].length() > 0)
                                            message += " - " + orders[id_list][3];

                                        if (orders[id_list][4].length() > 0)
                                            message += "\n" + orders[id_list][4];

                                        // A row shorter than the columns read throws; the catch
                                        // below logs it, and the dialog keeps its earlier message
                                        // and id.
                                        if (orders[id_list][5].length() > 0)
                                            message += "\n" + orders[id_list][5];

                                        ((AlertDialog) dialog).setMessage(message);

                                        id_order_select = orders[id_list][0];
                                    }
                                }
                            }
                    }

                }
            } catch (Exception e) {
                // Any failure here only goes to the log; the dialog still opens.
                Log.e("OrderActivity", "Error: " + e.getMessage());
            }
        }
    }

    /* Старт Activity OrderActivity */
    @Override
    public void onStart() {

        // active must be true before the thread starts, or its loop would end at once.
        active = true;
        activity_is_active = true;

        /* Запускаем поток и обработчик времени */
        timer = new Thread(new Runnable() {
            // Sleeps first, then posts, so the first tick arrives about a second after onStart.
            // The loop re-reads active before each sleep.
            public void run() {
                while (active) {
                    try {
                        // An interrupt during the sleep only prints a trace. The loop still posts
                        // one message and then checks active.
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An empty message with what = 0; handleMessage does not look at the code.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        timer.start();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Clearing active ends the loop after the current pass, and the interrupt wakes the thread
        // from its sleep early. It may still post one last message, which runs checkAndUpdate once
        // more.
        active = false;
        activity_is_active = false;
        // The interrupt is skipped only when the thread's interrupt flag is already set.
        if (timer != null) if (!timer.isInterrupted()) timer.interrupt();
        timer = null;
        super.onStop();
    }

    /**
     * Each resume re-reads hidden ids, records this activity as the last one shown, and, when gv's
     * fake-GPS flag is set, checks that GPS is on and that no mock location is in use.
     */
    public void onResume() {


        // Picks up ids hidden while the activity was away.
        initHideOrdersPrefsAndRead();
        // MenuActivity records OrderActivity as the last screen opened.
        MenuActivity.writeLastActivity(getBaseContext(), OrderActivity.class);
        // Проверка включенного GPS и фиктивного местоположения
        if (gv.get_my_fake_gps()) {
            // The location manager may be null; the checks below treat that as GPS being off.
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (gv.need_check_work_with_gps) {
                // Above Android 11 only the GPS provider state is checked. Older versions also
                // require the secure LOCATION_PROVIDERS_ALLOWED setting to contain "gps".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    // gpsEnabled first gets a null-safe value. When the manager is null, the
                    // repeat call inside the try throws, and the catch keeps false, so the dialog
                    // below appears.
                    boolean gpsEnabled = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    try {
                        gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog cannot be dismissed by back or an outside tap; the driver must
                    // choose either the location settings or cancel.
                    if (!gpsEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.t_turn_on_gps)).setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        // Cancel closes the order board unless gv's work-with-GPS setting is "t".
                        // In that case it only stops this check for later resumes.
                        builder.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!gv.getWork_with_gps().equals("t")) finish();
                                else gv.need_check_work_with_gps = false;
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    // The old-style check asks the secure settings for the allowed providers
                    // string; a null or a string without "gps" counts as GPS being off.
                    String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    boolean gpsEnabled = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    try {
                        gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!gpsEnabled || provider == null || !provider.contains("gps")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.t_turn_on_gps)).setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!gv.getWork_with_gps().equals("t")) finish();
                                else gv.need_check_work_with_gps = false;
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
            // Runs only when gv allows the fake-GPS check. A device with mock locations enabled,
            // or whose last GPS fix is marked as mock, gets a blocking dialog.
            if (gv.isFakeGpsAllowed(this) && (MockLocationUtils.isMockLocationEnabled(this) || MockLocationUtils.isMockLocation(manager != null ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null))) {
                // Clearing update_http here also keeps check_my_order from opening an assignment
                // dialog, since that needs getUpdate_http() to be true.
                gv.setUpdate_http(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.mock_location_message);
                builder.setCancelable(false);

                builder.setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        super.onResume();
    }

    /**
     * обработчик нажатий на кнопки
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        // Positive writes "&set_order=1&id_order=<id>" into the first null slot of
        // gv.getURL_set_order_list(), using the id onPrepareDialog set; negative only closes the
        // dialog.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    if (list_type == 0 || list_type == 1) {
                        int i = 0;
                        while (gv.getURL_set_order_list()[i] != null) i++;
                        gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + id_order_select;
                    }
                    break;
                // негативная кнопка - кнопка выхода
                case Dialog.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    public void btn_close_Click(View view) {
        finish();
    }

    /**
     * Opens the tracker screen with "try_switch_to_next_sector" set to false and closes this one.
     */
    public void openTrackerClick(View v) {
        startActivity(new Intent(this, TrackerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("try_switch_to_next_sector", false)
        );
        finish();
    }


    /**
     * заполнение формы и проверка тригеров
     */
    private void checkAndUpdate() {
        // Filtering runs first so that hidden free orders never reach the adapters on this pass.
        filterHiddenOrders();

        // Each label reads as "<tab name> (<count>)", for example "<tab name> (3)", using the
        // adapter's current count.
        tab.setText(getString(R.string.tab_order) + " (" + Integer.toString(listOrder.getCount()) + ")");
        tab2.setText(getString(R.string.tab_pr_order) + " (" + Integer.toString(listPrOrder.getCount()) + ")");
        tab3.setText(getString(R.string.tab_my_order) + " (" + Integer.toString(listMyOrder.getCount()) + ")");

        // The free and pre-order lists share one builder; the flag picks the pre-order column (17
        // or 18) and tells the adapter which tap action to wire.
        updateOrderList(listOrder, gv.getOrder_list(), false);
        updateOrderList(listPrOrder, gv.getPr_order_list(), true);
        updateMyOrderList(listMyOrder, gv.getMy_order_list());

        // Runs every tick: it updates the title from gv's shift info and may open the
        // assigned-order dialog.
        check_my_order();
        // A new own order switches to the own-orders tab once, then the flag is cleared.
        if (gv.getNew_order() && gv.getMy_order_list() != null) {
            gv.setNew_order(false);
            mTabHost.setCurrentTab(2);
        }

        // Map work runs only when onCreate configured the map.
        if (orientation == ORIENTATION_LANDSCAPE) {
            update_positions();
        }
    }


    /**
     * Heading from the previous point to the current one, in degrees clockwise from north, in the
     * range 0 to below 360. Degree differences are used as flat x and y.
     */
    public double getAngle(double lati, double loni, double lastLat, double lastLon) {
        // atan2 takes the longitude change as x and the latitude change as y. Moving north gives
        // 0, moving east 90, and a move with both changes negative gives -135.
        double angle = Math.atan2(loni - lastLon, lati - lastLat);
        angle = Math.toDegrees(angle);
        // Negative angles are shifted into range, so -135 becomes 225.
        if (angle < 0) angle = angle + 360;
        return angle;
    }

    /**
     * Returns a new bitmap drawn through the rotation matrix with filtering on. For angles other
     * than multiples of 90 it is larger than the source, sized to the rotated bounding box.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /**
     * Moves the driver's arrow, recentres the camera when asked, and keeps the order points and
     * own-order routes on the map in step with gv's lists.
     */
    private void update_positions() {
        if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            // The heading is measured from the stored previous point, which is then replaced by
            // the current one.
            double angle = getAngle(gv.getLatitude(), gv.getLongitude(), last_Lat, last_Lon);
            last_Lat = gv.getLatitude();
            last_Lon = gv.getLongitude();

            // Only a positive angle rotates the arrow. A heading of exactly 0, which includes
            // standing still since atan2(0, 0) is 0, keeps the previous icon.
            if (angle > 0) {
                Bitmap bmp = rotateBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.direction), (float) angle);
                BitmapDrawable icon = new BitmapDrawable(getResources(), bmp);
                if (startMarker != null) startMarker.setIcon(icon);
            }
            // The marker moves to the new position even when its icon is kept.
            if (startMarker != null) startMarker.setPosition(new GeoPoint(last_Lat, last_Lon));
            mMapView.invalidate();
        }

        // While set_center is on, the camera follows every tick; first_launch centres once, when
        // the first valid position arrives.
        if (set_center && gv.getLatitude() != 0 && gv.getLongitude() != 0) if (mMapView != null)
            mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
        // first_launch is cleared only when the map exists, so without a map this check repeats
        // each tick.
        if (first_launch && gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            if (mMapView != null) {
                mMapView.getController().animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                first_launch = false;
            }
        }

        // With no free and no own orders, every point is removed from the last index down to the
        // first.
        if (gv.getOrder_list() == null && gv.getMy_order_list() == null) {

            // points is null when the map was never set up, in which case nothing is removed.
            int count = points != null ? points.size() : 0;
            for (int i = 0; i < count; i++) {
                points.remove(count - i - 1, mMapView);
            }

        } else {

            // Local references: if gv swaps in new arrays during this pass, the loops below still
            // walk the arrays read here.
            String[][] order_list_dupl = gv.getOrder_list();
            final String[][] my_order_list_dupl = gv.getMy_order_list();

            // Points whose id is no longer in either order list are taken off the map, and out of
            // overlayList. The scan runs from the last index down, so a removal never shifts the
            // indices still to be visited.
            for (int i = points.size() - 1; i >= 0; i--) if (!is_in_order_lists(points.getId(i))) {
                    overlayList.remove(points.get(i));
                    points.remove(i, mMapView);
                }

            // The try wraps each row on its own, so a row with an unparsable coordinate is skipped
            // and the loop goes on with the next one.
            if (order_list_dupl != null) for (int i = 0; i < order_list_dupl.length; i++) try {

                // A free order gets a point only with more than 13 columns, status column 13 equal
                // to "5" or "4", non-zero coordinates in columns 8 and 9, and a non-zero last
                // known position.
                if (order_list_dupl[i].length > 13) {
                    if (order_list_dupl[i][13].equals("5") || order_list_dupl[i][13].equals("4")) {
                        if (Double.parseDouble(order_list_dupl[i][8]) != 0.0D && Double.parseDouble(order_list_dupl[i][9]) != 0.0D && gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {

                            // label and name are short texts for the point, built from column 2.
                            // text_my is the full column 2 and comment_my is column 4.
                            String id_order = order_list_dupl[i][0], label = "", name = "", text_my = "", comment_my = "";
                            try {
                                // Column 2 of up to 4 characters is used whole as the label.
                                if (order_list_dupl[i][2].length() <= 4) {
                                    label = order_list_dupl[i][2];
                                } else {
                                    text_my = order_list_dupl[i][2];
                                    comment_my = order_list_dupl[i][4];
                                    label = order_list_dupl[i][2];
                                    // Up to two leading "*" parts are cut, then one leading space,
                                    // then the label is cut to 4 characters. "*VIP* Anna: Bob
                                    // Smith" becomes "VIP* Anna…", then " Anna…", then "Anna: Bob
                                    // Smith", and finally "Anna".
                                    if (label.contains("*")) {//если есть значок
                                        label = label.substring(label.indexOf("*") + 1);
                                    }
                                    if (label.contains("*")) {//если есть значок
                                        label = label.substring(label.indexOf("*") + 1);
                                    }
                                    // On a label emptied by the cuts above, such as one from
                                    // "abcd*", substring(0, 1) throws, and the catch below blanks
                                    // both label and name.
                                    if (label.substring(0, 1).equals(" ")) {//если первый пробел
                                        label = label.substring(1);
                                    }
                                    if (label.length() > 4) {
                                        label = label.substring(0, 4);
                                    }
                                    // name is the text after the first ":" when that colon is not
                                    // the first character, cut at the first space after position 0
                                    // and to 4 characters. " Bob Smith" keeps its leading space,
                                    // because a space at index 0 does not cut, so the name becomes
                                    // " Bob".
                                    if (order_list_dupl[i][2].indexOf(":") > 0) {
                                        name = order_list_dupl[i][2].substring(order_list_dupl[i][2].indexOf(":") + 1, order_list_dupl[i][2].length());
                                        if (name.indexOf(" ") > 0) {
                                            name = name.substring(0, name.indexOf(" "));
                                        }
                                        if (name.length() > 4) {
                                            name = name.substring(0, 4);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Only label and name are blanked; text_my and comment_my keep
                                // what was set before the throw.
                                label = "";
                                name = "";
                            }

                            double latitude = Double.parseDouble(order_list_dupl[i][8]);
                            double longitude = Double.parseDouble(order_list_dupl[i][9]);


                            if (id_order != null && label != null && name != null && text_my != null && comment_my != null) {
                                if (mMapView != null) {
                                    // A new id is added with the type "1" icon. The code takes the
                                    // last entry of points as the overlay just added and puts it
                                    // on the map and in overlayList.
                                    if (points.getIndex(id_order) == -1) {
                                        try {
                                            points.addPoint(mMapView, id_order, label, name, text_my, comment_my, pointIcon("1"), "1", new GeoPoint(latitude, longitude));
                                            // The overlay is also added to the map's own overlay
                                            // list here, after addPoint.
                                            Overlay overlay = points.get(points.size() - 1);
                                            mMapView.getOverlays().add(overlay);
                                            overlayList.add(overlay);
                                        } catch (Exception ignored) {
                                        }

                                    } else {
                                        // A known id only gets its icon, type and position
                                        // refreshed, so its overlay is not added twice.
                                        points.update(id_order, pointIcon("1"), "1", new GeoPoint(latitude, longitude));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException ignored) {
                // An order with empty or bad coordinates gets no map point.
            }

            // Own orders use columns 18 for status and 7 and 8 for coordinates, and need more than
            // 19 columns. This loop has no NumberFormatException catch of its own.
            if (my_order_list_dupl != null) {
                for (int i = 0; i < my_order_list_dupl.length; i++) {

                    // The same status and coordinate rules as for free orders apply, with the
                    // own-list column numbers.
                    if (my_order_list_dupl[i].length > 19) {
                        if (my_order_list_dupl[i][18].equals("5") || my_order_list_dupl[i][18].equals("4")) {
                            if (Double.parseDouble(my_order_list_dupl[i][7]) != 0.0D && Double.parseDouble(my_order_list_dupl[i][8]) != 0.0D && gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {

                                String id_order = my_order_list_dupl[i][0];
                                double latitude = Double.parseDouble(my_order_list_dupl[i][7]);
                                double longitude = Double.parseDouble(my_order_list_dupl[i][8]);


                                if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                                    try {
                                        if (mMapView != null) {
                                            // A new own order gets a type "2" point and, once per
                                            // order id, a driving route from the driver to the
                                            // pickup plus a second route through the order's
                                            // stops.
                                            if (points.getIndex(id_order) == -1) {
                                                points.addPoint(mMapView, id_order, "", "", "", "", pointIcon("2"), "2", new GeoPoint(latitude, longitude));
                                                List<String> listGPOrder = new ArrayList<>();
                                                if (gv.getLatitude() > 0 && gv.getLongitude() > 0)
                                                    listGPOrder.add(gv.getLatitude() + "," + gv.getLongitude());
                                                if (Float.valueOf(my_order_list_dupl[i][7]) > 0 && Float.valueOf(my_order_list_dupl[i][8]) > 0)
                                                    listGPOrder.add(my_order_list_dupl[i][7] + "," + my_order_list_dupl[i][8]);


                                                // Placeholder polylines, replaced by the built road
                                                // overlays inside the route thread.
                                                Polyline[] pathOv = new Polyline[]{new Polyline(mMapView), new Polyline(mMapView)};
                                                pathOv[0].setId("customer");
                                                pathOv[1].setId("customer");

                                                final RoadManager roadManager = new OSRMRoadManager(getApplicationContext());
                                                final RoadManager roadManager2 = new OSRMRoadManager(getApplicationContext());

                                                // The shared waypoint lists are cleared and refilled
                                                // for this order: driver then pickup for the first
                                                // route, and the pickup alone for the second until
                                                // the thread adds the stops.
                                                waypoints.clear();
                                                waypoints2.clear();
                                                GeoPoint start = new GeoPoint(gv.getLatitude(), gv.getLongitude());

                                                waypoints.add(start);
                                                GeoPoint endPoint = new GeoPoint(Double.parseDouble(my_order_list_dupl[i][7]), Double.parseDouble(my_order_list_dupl[i][8]));
                                                waypoints.add(endPoint);
                                                waypoints2.add(endPoint);

                                                Road[] road = new Road[1], road2 = new Road[1];

                                                // Column 28 holds the stop list as bracketed pairs.
                                                // The outer brackets are cut and the text is split
                                                // on "],[". "[[50.1,30.2],[50.3,30.4],[50.5,30.6]]"
                                                // gives "[50.1,30.2", "50.3,30.4" and "50.5,30.6]".
                                                // Element 0 is never parsed.
                                                String[] w = my_order_list_dupl[i][28].substring(1, my_order_list_dupl[i][28].length() - 1).split("\\],\\[");
                                                final int ix = i;
                                                // The route is fetched only when no blue polyline is
                                                // stored under this order id. The key comes from
                                                // Integer.valueOf on column 0, so the id must be
                                                // numeric.
                                                if (pathOverlay.get(Integer.valueOf(my_order_list_dupl[i][0])) == null) {
                                                    Thread t = new Thread() {
                                                        @Override
                                                        public void run() {
                                                            // getRoad makes a network request, so it runs on
                                                            // this thread and not on the UI thread. The blue
                                                            // polyline is stored under the order id and the red
                                                            // one under its negative, so both go when own orders end.
                                                            // After the first put, pathOverlay.get(id) is
                                                            // non-null, which stops another fetch for this order
                                                            // on later ticks.
                                                            road[0] = roadManager.getRoad(waypoints);
                                                            pathOv[0] = RoadManager.buildRoadOverlay(road[0]);
                                                            pathOv[0].setPoints(pathOv[0].getPoints());
                                                            pathOv[0].setColor(Color.parseColor("#33a8ff"));
                                                            pathOv[0].setWidth(8f);
                                                            mMapView.getOverlays().add(pathOv[0]);
                                                            pathOverlay.put(Integer.valueOf(my_order_list_dupl[ix][0]), pathOv[0]);

                                                            try {
                                                                Marker marker_end = new Marker(mMapView);
                                                                // The pickup marker is labelled "1". Markers are
                                                                // anchored at their bottom-right corner, so that
                                                                // corner sits on the point.
                                                                marker_end.setIcon(writeOnDrawable(R.drawable.my_order_point, "1"));
                                                                marker_end.setPosition(endPoint);
                                                                marker_end.setAnchor(1.0F, 1.0F);
                                                                marker_end.setInfoWindow(null);
                                                                mMapView.getOverlays().add(marker_end);

                                                                // промежуточные и конечная точки маршрута
                                                                for (int i = 1; i < w.length; i++) {
                                                                    if (i != 0 && i != w.length - 1) {
                                                                        String[] g = w[i].split("\\,");
                                                                        GeoPoint point2 = new GeoPoint(Double.parseDouble(g[0]), Double.parseDouble(g[1]));
                                                                        waypoints2.add(point2);
                                                                        Marker marker_end2 = new Marker(mMapView);
                                                                        marker_end2.setIcon(writeOnDrawable(R.drawable.my_order_point, String.valueOf((i + 1))));
                                                                        marker_end2.setPosition(point2);
                                                                        marker_end2.setAnchor(1.0F, 1.0F);
                                                                        marker_end2.setInfoWindow(null);
                                                                        mMapView.getOverlays().add(marker_end2);
                                                                    }
                                                                    // The last element still ends with "]", which is cut
                                                                    // from its second number before parsing, so "30.6]"
                                                                    // becomes 30.6.
                                                                    if (i == w.length - 1) {
                                                                        String[] g = w[i].split("\\,");
                                                                        // Any parse failure in the stop markers is swallowed
                                                                        // by the catch below, and the red route is then
                                                                        // built from whatever stops were added before the
                                                                        // failure.
                                                                        g[1] = g[1].substring(0, g[1].length() - 1);
                                                                        GeoPoint point2 = new GeoPoint(Double.parseDouble(g[0]), Double.parseDouble(g[1]));
                                                                        waypoints2.add(point2);
                                                                        Marker marker_end2 = new Marker(mMapView);
                                                                        marker_end2.setIcon(writeOnDrawable(R.drawable.my_order_point, String.valueOf((i + 1))));
                                                                        marker_end2.setPosition(point2);
                                                                        marker_end2.setAnchor(1.0F, 1.0F);
                                                                        marker_end2.setInfoWindow(null);
                                                                        mMapView.getOverlays().add(marker_end2);
                                                                    }
                                                                }
                                                            } catch (Exception ignored) {

                                                            }
                                                            // The second road starts at the pickup and runs
                                                            // through the stops added above; it is drawn in red.
                                                            road2[0] = roadManager2.getRoad(waypoints2);
                                                            pathOv[1] = RoadManager.buildRoadOverlay(road2[0]);
                                                            pathOv[1].setPoints(pathOv[1].getPoints());
                                                            pathOv[1].setColor(Color.RED);
                                                            pathOv[1].setWidth(8f);
                                                            mMapView.getOverlays().add(pathOv[1]);
                                                            // The red route is stored under the negated id, so
                                                            // order 125 uses key -125 and its blue route uses
                                                            // 125. Both are removed together by the pathOverlay
                                                            // cleanup below.
                                                            pathOverlay.put(-Integer.valueOf(my_order_list_dupl[ix][0]), pathOv[1]);
                                                        }
                                                    };
                                                    t.start();
                                                }
                                                // osmdroid draws overlays in list order, so moving
                                                // the arrow to the end keeps it above the routes and
                                                // points just added.
                                                mMapView.getOverlays().remove(startMarker);
                                                mMapView.getOverlays().add(startMarker);


                                            } else {
                                                // An existing own-order point only gets its icon and
                                                // position refreshed; its route is not fetched
                                                // again.
                                                points.update(id_order, pointIcon("2"), "2", new GeoPoint(latitude, longitude));
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // When gv has no own orders, every stored route polyline is removed from the map and the
        // store is emptied, which lets a later order with the same id fetch its route again.
        if (gv.getMy_order_list() == null && mMapView != null) {
            if (!mMapView.getOverlays().isEmpty()) {
                if (pathOverlay != null) mMapView.getOverlays().removeAll(pathOverlay.values());
                pathOverlay.clear();

            }
        }
        if (mMapView != null) mMapView.invalidate();
    }

    /**
     * Type "2" gives the own-order icon; "1" and any other value give the free-order icon.
     */
    private Drawable pointIcon(String type) {
        if (type.equals("1"))
            return getResources().getDrawable(R.drawable.order_point);
        else if (type.equals("2"))
            return getResources().getDrawable(R.drawable.my_order_point);
        else return getResources().getDrawable(R.drawable.order_point);
    }

    /**
     * Linear scan of column 0 in the free list, then the own list. Pre-orders are not checked, so
     * only ids present in those two lists keep their map points.
     */
    private Boolean is_in_order_lists(String id) {

        if (gv.getOrder_list() != null) {
            for (int ox = 0; ox < gv.getOrder_list().length; ox++)
                if (gv.getOrder_list()[ox][0].equals(id)) return true;
        }
        if (gv.getMy_order_list() != null) {
            for (int ox = 0; ox < gv.getMy_order_list().length; ox++)
                if (gv.getMy_order_list()[ox][0].equals(id)) return true;
        }

        return false;
    }

    /**
     * меняет заголовок окна и открывает диалог назначенного заказа
     */
    private void check_my_order() {
        // The title becomes "<sinfo[0][0]>, <sinfo[0][1]><suffix>". With a null info array the
        // title is left as it is.
        if (gv.getSinfo() != null) {
            if (gv.getSinfo().length > 0 && gv.getSinfo()[0].length > 0 && gv.getSinfo()[0][0].length() > 0) {
                String title = gv.getSinfo()[0][0] + ", " + gv.getSinfo()[0][1] + getString(R.string.t_s);
                // The title is set only when it changed, since this runs every second.
                if (!getTitle().equals(title)) {
                    setTitle(title);
                }
            } else {
                // Info present but with an empty first cell falls back to the plain order title.
                setTitle(R.string.t_order);
            }
        }

        // The assignment dialog opens only when gv holds an assigned order, update_http is true
        // and the dialog type is 0.
        if (gv.getOrder_assigned() != null && gv.getUpdate_http()) {
            if (gv.getAssign_order_dialog_type() == 0) {
                // update_http is cleared before the dialog opens, so the next tick does not open
                // it again until something sets the flag back.
                gv.setUpdate_http(false);
                // The advanced dialog is used when column 13 of the assigned order is "1" or
                // automatic arrival-time calculation is "t". Rows with 13 or fewer columns, or a
                // null column 13, get the plain dialog.
                if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null) {
                    if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")) {
                        startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else {
                        startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                } else {
                    startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        }
    }

    /**
     * GPS в метры
     */
    private double gps2m(double my_latitude, double my_longitude, double ll_latitude, double ll_longitude) {
        // This is the spherical law of cosines on a sphere of radius 6 366 000 m; rad is
        // degrees per radian. For example, 0.01° of latitude is 0.01 / 57.2958 = 0.00017453 rad,
        // which gives about 1111 m. ll_longitude is converted in place and not kept in a separate
        // variable.
        double earth_radius = 6.366E6D;
        double rad = 180 / Math.PI;
        double my_longitude_rad = my_longitude / rad;
        double my_latitude_rad = my_latitude / rad;
        ll_longitude /= rad;
        double ll_latitude_rad = ll_latitude / rad;
        // By the identity cos a·cos b + sin a·sin b = cos(a − b), the first two products combine
        // to cos(lat1)·cos(lat2)·cos(lon1 − lon2). The acos argument is therefore the usual
        // sin·sin + cos·cos·cos(Δlon) form.
        return earth_radius * Math.acos(Math.cos(my_latitude_rad) * Math.cos(my_longitude_rad) * Math
                .cos(ll_latitude_rad) * Math.cos(ll_longitude) + Math.cos(my_latitude_rad) * Math
                .sin(my_longitude_rad) * Math.cos(ll_latitude_rad) * Math.sin(ll_longitude) + Math
                .sin(my_latitude_rad) * Math.sin(ll_latitude_rad));
    }


    /**
     * наименование района
     */
    private String get_area_name(String id) {
        // Returns column 1 of the sector whose column 0 equals id, or "-" when none matches. All
        // sectors are scanned, so the last match wins. Callers check that the sector list is
        // non-null first.
        String ret = "-";
        for (int ox = 0; ox < gv.getSectors_list().length; ox++) {
            if (gv.getSectors_list()[ox][0].equals(id)) ret = gv.getSectors_list()[ox][1];
        }
        return ret;
    }


    /**
     * Turns free-order or pre-order rows into OrderModel rows. Columns read: 0 id, 1 "+" flag, 2
     * and 3 route ends, 4 comment, 5 and 14 times, 6 tariff index, 8 and 9 coordinates, 10
     * payment, 11 price, 12 sector, 13 status, 15 per-km value, 16 added tariffs, 20 and 21
     * counts, 22 rating, 23 percent flag, 24 bonus, 25 JSON view and 26 Flame.
     */
    private void updateOrderList(ListView listView, String[][] data, boolean isPreOrder) {
        // A null list empties the adapter, so the tab count drops to 0 on the next label update.
        if (data == null) {
            OrderAdapter adapter = (OrderAdapter) listView.getAdapter();
            adapter.setDataChanged();
            return;
        }
        List<OrderModel> rows = new ArrayList<>();

        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // эти значения сохраняются для следующих строк, если в строке нет своих
        String bonus_price = "";
        String start = "";
        String untrusted_client = "";
        String stars = "-";

        // The pre-order flag sits in column 17 for pre-orders and column 18 for free orders. Added
        // tariffs use column 16 in both lists.
        int pre_order_ix = 17;
        int add_tar_ix = 16;
        if (!isPreOrder) {
            pre_order_ix = 18;
        }

        for (int ix = 0; ix < data.length; ix++) {

            // Rows without column 24 keep the previous row's bonus.
            if (data[ix].length > 24) bonus_price = data[ix][24];
            // format closes the red bonus bracket; a column 23 of "1" makes it a percentage, so a
            // bonus of "-15" shows as "(+15.0%)".
            String format = ")";
            if (data[ix].length > 23 && data[ix][23].equals("1")) {
                format = "%)";
            }


            // Sector names are shown only when there is more than one sector.
            String area = "";
            if (gv.getSectors_list() != null && gv.getSectors_list().length > 1 && data[ix].length > 12)
                area = get_area_name(data[ix][12]);


            String tarif = "";
            // Column 6 indexes the tariff table. A non-numeric value is printed and leaves the
            // tariff name empty.
            if (gv.getTarif_list() != null && gv.getTarif_list().length > 1 && data[ix].length > 6) {
                try {
                    tarif = gv.getTarif_list()[Integer.parseInt(data[ix][6])][0];
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            // An empty or "0" rating shows "-". Rows without column 22 keep the previous row's
            // rating.
            if (data[ix].length > 22 && data[ix][22] != null) {
                if (data[ix][22].equals("") || data[ix][22].equals("0")) stars = "-";
                else stars = data[ix][22];
            }

            String order_type = " ";
            String distance_km = "";
            // Distance is shown only for status "5" or "4" rows with non-zero coordinates. It is
            // measured from gv's last known position, not the current one.
            if (data[ix].length > 13) {
                if ((data[ix][13].equals("5") || data[ix][13].equals("4"))) try {
                    if (Double.parseDouble(data[ix][8]) != 0.0D && Double.parseDouble(data[ix][9]) != 0.0D) {
                        if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
                            double distance_meters = gps2m(Double.parseDouble(data[ix][8]), Double.parseDouble(data[ix][9]), gv.getLatitude_last(), gv.getLongitude_last());

                            // Metres are rounded to tenths of a kilometre: 2345 m gives
                            // round(23.45) = 23, then 2.3, shown as "2.3" followed by the km
                            // label.
                            double dist = Math.round(distance_meters / 100.0D);
                            dist /= 10.0D; //километры с одним знаком после запятой
                            distance_km = String.valueOf(dist) + " " + getString(R.string.t_km);
                        }
                    }

                } catch (NumberFormatException ignored) {
                    // Empty or bad coordinates leave the distance empty.
                }
            }

            String price_all;
            // The price is column 11 plus the unit, or empty when that column is "0". On
            // pre-order-flagged rows, where the flag column is "1" or "2", the "&&&" marker goes
            // in front.
            if (data[ix].length > 11 && !data[ix][11].equals("0")) {
                price_all = data[ix][11] + gv.getS_unit();

                // Every branch adds the "&&&" prefix, and the bonus branches also add a trailing
                // space. setViewText later spots the marker and strips every "&" from the shown
                // text.
                if (data[ix].length > pre_order_ix && data[ix][pre_order_ix] != null && (data[ix][pre_order_ix].equals("1") || data[ix][pre_order_ix].equals("2"))) {
                    if (!bonus_price.equals("") && !bonus_price.equals("0") && gv.isVisBonDis() && !bonus_price.equals("0.0")) {
                        if (Double.parseDouble(bonus_price) * (-1) > 0) {
                            price_all = "&&&" + price_all + " ";
                        } else {
                            price_all = "&&&" + price_all + " ";
                        }
                    } else {
                        price_all = "&&&" + price_all;
                    }

                }

            } else {
                price_all = "";
            }

            // With cost display off, the price is dropped entirely, including any bonus.
            if (gv.getS_display_cost()) {
                // A non-zero column 15 is appended after "/". With no bonus, price "120" and
                // column 15 "8" show "120<unit>/8<km label>". A bonus of "-15" instead adds a red
                // "(+15.0)" before " /8", and a bonus of "10" a red "(-10.0)".
                if (data[ix].length > 15 && !data[ix][15].equals("0")) {
                    if (!price_all.equals("")) {
                        if (!bonus_price.equals("") && !bonus_price.equals("0") && gv.isVisBonDis() && !bonus_price.equals("0.0")) {
                            if (Double.parseDouble(bonus_price) * (-1) > 0) {
                                price_all += "  <font color=red>(+" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][15] + getString(R.string.t_km);
                            } else {
                                price_all += "  <font color=red>(" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][15] + getString(R.string.t_km);
                            }
                        } else {
                            price_all += "/" + data[ix][15] + getString(R.string.t_km);
                        }
                    } else {
                        price_all += "-/" + data[ix][15] + getString(R.string.t_km);
                    }
                } else {
                    // When column 15 is "0", a non-zero bonus is still shown, followed by that
                    // column, so the text ends in " /0".
                    if (data[ix].length > 15 && !bonus_price.equals("") && !bonus_price.equals("0") && gv.isVisBonDis() && !bonus_price.equals("0.0")) {
                        if (Double.parseDouble(bonus_price) * (-1) > 0) {
                            price_all += "  <font color=red>(+" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][15] + getString(R.string.t_km);
                        } else {
                            price_all += "  <font color=red>(" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][15] + getString(R.string.t_km);
                        }
                    }
                }
            } else {
                // Cost display off leaves the price cell empty.
                price_all = "";
            }


            // Payment type in column 10: "1" shows the cashless label, "2" or "3" the card label,
            // and any other value a single space.
            if (data[ix][10].equals("1")) order_type = getString(R.string.cashless_payment);
            if ((data[ix].length >= 10 && data[ix][10].equals("2")) || data[ix][10].equals("3"))
                order_type = getString(R.string.t_visa_mc);


            // The start time is column 14 cut to "HH:mm", then column 5 when non-empty, which
            // overrides it. A parse failure leaves the time from the previous row.
            if (data[ix].length > 14) {
                try {
                    Date parsed = fullDateFormat.parse(data[ix][14]);
                    start = timeFormat.format(parsed);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Column 5 must be a full "yyyy-MM-dd HH:mm:ss" value, or the catch keeps the earlier
            // time.
            if (data[ix][5].length() > 0) {
                try {
                    Date parsed = fullDateFormat.parse(data[ix][5]);
                    start = timeFormat.format(parsed);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // route_text is the comment in column 4 plus column 5 on a new line; route is the two
            // ends from columns 2 and 3.
            String route_text = data[ix][4];
            // A non-empty column 1 puts "+" in front of the route. setViewText colours such rows
            // blue and getView shows the check icon for them.
            String route = (data[ix][1].length() > 0) ? "+" : "";
            route += data[ix][2];
            if (data[ix][3].length() > 0) route += " - " + data[ix][3];

            // Column 5 is added below the comment, or becomes the whole text when the comment is
            // empty.
            if (data[ix][5].length() > 0 && !data[ix][5].equals("")) {
                if (!route_text.equals("")) route_text += "\n" + data[ix][5];
                else route_text += data[ix][5];
            }

            StringBuilder add_tariff = new StringBuilder();
            // Column 16 holds comma-separated codes matched against getCode() of the added-tariff
            // list. For example, "3,7" with both codes known gives "(Name3, Name7)". The separator
            // depends on a code's place in column 16, so an unknown last code leaves a trailing ",
            // ".
            if (data[ix].length > add_tar_ix && !data[ix][add_tar_ix].equals("") && !gv.getTariff_add_list().isEmpty()) {
                String list = data[ix][add_tar_ix];
                StringBuilder names = new StringBuilder();
                String[] codes = list.split(",");
                for (int i = 0; i < codes.length; i++) {
                    for (int x = 0; x < gv.getTariff_add_list().size(); x++) {
                        if (codes[i].equals(gv.getTariff_add_list(x).getCode())) {
                            names.append(gv.getTariff_add_list(x).getName()).append(i != codes.length - 1 ? ", " : "");
                        }
                    }
                }
                String s = "(" + names.toString() + ")";
                add_tariff.append(s);
            }

            // Column 20 is shown in bold green and column 21 in red, joined by " / " when both are
            // present. "12" and "3" give the jobs label followed by "12 / 3". Rows with 21 or
            // fewer columns keep the previous row's text.
            if (data[ix].length > 21) {
                String cnt = data[ix][20];
                String fc = data[ix][21];
                String countsHtml = ((cnt != null && !cnt.isEmpty()) ? String.format("<font color='#4CAF50'><b>%1$s</font>", cnt) : "") +
                        ((cnt != null && !cnt.isEmpty() && fc != null && !fc.isEmpty()) ? "&nbsp;/&nbsp;" : "") + ((fc != null && !fc.isEmpty()) ? String.format("<font color='#F44336'>%1$s</font>", fc) : "");
                untrusted_client = String.format("%s %s", getString(R.string.jobs), countsHtml);
            }

            String _id_order = data[ix][0];
            String _name_client = (data[ix].length > 2 && data[ix][2] != null && !data[ix][2].isEmpty()) ? data[ix][2] : "";
            // Free rows default Flame to "0", which in setViewText turns a "black" or "white" font
            // colour in the price HTML to red.
            String Flame = (data[ix].length > 26) ? data[ix][26] : "0";

            // Column 25 is the JSON for the newer address view; shorter rows pass "" and use the
            // older layout.
            if (data[ix].length > 25) {
                rows.add(new OrderModel(
                        _id_order,
                        _name_client,
                        tarif,
                        route_text,
                        add_tariff.toString(),
                        route,
                        order_type,
                        distance_km,
                        price_all,
                        start,
                        area,
                        stars,
                        bonus_price,
                        data[ix][25],
                        Flame)
                        .setUntrusted(untrusted_client));
            } else {
                rows.add(new OrderModel(
                        _id_order,
                        _name_client,
                        tarif,
                        route_text,
                        add_tariff.toString(),
                        route,
                        order_type,
                        distance_km,
                        price_all,
                        start,
                        area,
                        stars,
                        bonus_price,
                        "",
                        Flame)
                        .setUntrusted(untrusted_client));
            }
        }//for

        // The light style uses the white row layout. getView and the tap wiring both check which
        // of these layouts the adapter holds.
        int layout = R.layout.list_row;
        if (gv.getStyle_light() == 1) layout = R.layout.list_row_white;
        // The first visible row and its pixel offset are saved and restored around the data swap,
        // so the list does not jump back to the top every second.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        OrderAdapter adapter = (OrderAdapter) listView.getAdapter();

        adapter.setDataChanged(rows, layout, isPreOrder);
        adapter.notifyDataSetChanged();

        listView.setSelectionFromTop(index, top);

    }


    /**
     * Turns own-order rows into OrderModel rows and rebuilds the per-row timers and lock
     * thresholds that getView reads by position. The column layout differs from the free list: 0
     * id, 1 and 2 route ends, 3 and 4 comment, 5 tariff, 7 and 8 pickup, 9 payment, 10 price, 12
     * bonus, 13 percent flag, 14 phone, 17 sector, 18 status, 23 per-km value, 24 added tariffs,
     * 26 time, 28 stops, 29 lock, 30 rating, 31 JSON view and 32 Flame.
     */
    private void updateMyOrderList(ListView listView, String[][] data) {
        int spend_cost_ix = 23;
        int stars_ix = 30;
        int add_tariff_ix = 24;

        // All three per-row lists are cleared first, so stale entries from a longer earlier list
        // cannot be read by position.
        waitTime.clear();
        is_locked_list_distance.clear();
        is_locked_list.clear();
        if (data != null) {
            for (int ix2 = 0; ix2 < data.length; ix2++) {
                // Only rows with more than 28 columns get lock entries. Column 29 "t" locks the
                // row, and any other value adds an unlocked entry with threshold 0.0.
                if (data[ix2] != null && data[ix2].length > 28) {
                    if (data[ix2][29].equals("t")) {

                        // The threshold is distance() to the pickup times 1000. Points 0.01° of
                        // latitude apart give 0.01 × 60 × 1.1515 ≈ 0.691, stored as about 691.
                        distance_to_start_order = distance(gv.getLatitude(), gv.getLongitude(), Double.parseDouble(data[ix2][7]), Double.parseDouble(data[ix2][8]));
                        distance_to_start_order *= 1000;// в метры
                        is_locked_list_distance.add(ix2, distance_to_start_order);
                        is_locked_list.add(ix2, true);
                    } else {
                        // Unlocked rows store 0.0, so the arrival checks in getView pass whenever
                        // gv.getdist_strt_order() is not negative.
                        is_locked_list.add(ix2, false);
                        is_locked_list_distance.add(ix2, 0.0D);
                    }
                }
            }
        }


        // With no own orders, the adapter is emptied after the per-row lists were cleared above.
        if (data == null) {
            OrderAdapter adapter = (OrderAdapter) listView.getAdapter();
            adapter.setDataChanged();
            return;
        }


        if (data != null) {
            for (int ix = 0; ix < data.length; ix++) {
                // Column 26 must start with a full "yyyy-MM-dd HH:mm:ss" timestamp (19
                // characters). Rows with a shorter value add a null entry, so each row keeps its
                // own index in waitTime.
                if (data[ix][26].length() < 19) waitTime.add(null);
                else {
                    // Only the first 19 characters of column 26 are parsed, so any text after the
                    // seconds is ignored.
                    String arrived = data[ix][26].substring(0, 19);
                    long now = System.currentTimeMillis();

                    // Strict parsing in the device's default time zone. A value that fails to
                    // parse leaves arrivedTime at now, so the timer shows "00:00:00".
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sf.setLenient(false);
                    Date arrivedTime = new Date(now);
                    try {
                        arrivedTime = sf.parse(arrived);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A positive result means the time has passed; it becomes "-HH:mm:ss", and
                    // setViewText shows it without the sign, in red, on the own tab.
                    long result = now - arrivedTime.getTime();

                    String timer;
                    // Hours wrap at 24, so 25 hours late shows "-01:00:00"; 90 s late gives
                    // "-00:01:30".
                    if (result > 0) {
                        long hours = (result / (3600000)) % 24;
                        long minutes = (result / (60000)) % 60;
                        long seconds = (result / 1000) % 60;
                        timer = "-" + String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        // A time still ahead counts down with no sign: 5 minutes ahead gives
                        // "00:05:00".
                        long hours, minutes, seconds, remaining;
                        remaining = Math.abs(result);

                        hours = ((remaining / (3600000)) % 24);
                        minutes = ((remaining / (60000)) % 60);
                        seconds = ((remaining / 1000) % 60);
                        timer = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    }
                    waitTime.add(timer);
                }
            }
        }

        List<OrderModel> rows = new ArrayList<>();
        // эти значения сохраняются для следующих строк, если в строке нет своих
        String route = "";
        String route_text = "";
        String stars = "-";

        // The main row loop. route and route_text are reassigned from columns 1 and 3 whenever a
        // row has them.
        for (int ix = 0; ix < data.length; ix++) {
            String area = "";
            // Own rows take their sector from column 17.
            if (gv.getSectors_list() != null && gv.getSectors_list().length > 1 && data[ix].length > 17)
                area = get_area_name(data[ix][17]);

            String tarif = "";
            // Column 5 indexes the tariff table. An out-of-range index is ignored and leaves the
            // name empty.
            if (gv.getTarif_list() != null && gv.getTarif_list().length > 1 && data[ix].length > 5 && !data[ix][5].isEmpty()) {
                try {
                    tarif = gv.getTarif_list()[Integer.parseInt(data[ix][5])][0];
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
            }


            // Column 30 holds the rating. An empty value or "0" shows "-", and rows without
            // column 30 keep the previous row's value.
            if (data[ix].length > stars_ix) {
                if (data[ix][stars_ix].equals("") || data[ix][stars_ix].equals("0")) stars = "-";
                else stars = data[ix][stars_ix];
            }

            String distance_km = "";
            // Same status and distance rule as the free list, using column 18 and coordinates 7
            // and 8.
            if (data[ix].length > 19) {
                if (data[ix][18].equals("5") || data[ix][18].equals("4")) {
                    if (Double.parseDouble(data[ix][7]) != 0.0D && Double.parseDouble(data[ix][8]) != 0.0D) {
                        if (gv.getLatitude_last() != 0.0 && gv.getLongitude_last() != 0.0) {
                            double distance_meters = gps2m(Double.parseDouble(data[ix][7]), Double.parseDouble(data[ix][8]), gv.getLatitude_last(), gv.getLongitude_last());

                            double dist = Math.round(distance_meters / 100.0D);
                            dist /= 10.0D; //километры с одним знаком после запятой
                            distance_km = dist + " " + getString(R.string.t_km);
                        }
                    }

                }
            }

            String format = ")";
            if (data[ix][13].equals("1")) {
                format = "%)";
            }

            // The own-row bonus is column 12 of this row; unlike the free list, it does not carry
            // over between rows.
            String bonus_price = data[ix][12];
            String price_all;
            // The price is column 10, a space and the unit, or empty when that column is "0". The
            // check tests the row length against 11 but reads column 10.
            if (data[ix].length > 11 && !data[ix][10].equals("0")) {
                price_all = data[ix][10] + " " + gv.getS_unit();
            } else {
                price_all = "";
            }
            // Own-order cost display is a separate gv flag from the free-list one. The per-km
            // value comes from column 23.
            if (gv.getS_display_my_cost()) {
                if (data[ix].length > spend_cost_ix && !data[ix][spend_cost_ix].equals("0")) {
                    if (!price_all.equals("")) {
                        if (!bonus_price.equals("") && !bonus_price.equals("0") && gv.isVisBonDis() && !bonus_price.equals("0.0")) {
                            if (Double.parseDouble(bonus_price) * (-1) > 0) {
                                price_all += "  <font color=red>(+" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                            } else {
                                price_all += "  <font color=red>(" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                            }
                        } else {
                            price_all += "/" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                        }
                    } else {
                        price_all += "-/" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                    }
                } else {
                    // When column 23 is "0" or absent, a non-zero bonus is still appended together
                    // with column 23.
                    if (!bonus_price.equals("") && !bonus_price.equals("0") && gv.isVisBonDis() && !bonus_price.equals("0.0")) {
                        if (Double.parseDouble(bonus_price) * (-1) > 0) {
                            price_all += "  <font color=red>(+" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                        } else {
                            price_all += "  <font color=red>(" + Double.parseDouble(bonus_price) * (-1) + format + "</font> /" + data[ix][spend_cost_ix] + getString(R.string.t_km);
                        }
                    }
                }
            } else {
                price_all = "";
            }

            // Payment type from column 9: "1" is cashless, "2" or "3" card, and anything else
            // leaves the type empty, which setViewText hides.
            String order_type;
            if (data[ix].length > 9 && data[ix][9].equals("1")) {
                order_type = getString(R.string.cashless_payment);
            } else if (data[ix].length > 9 && (data[ix][9].equals("2") || data[ix][9].equals("3"))) {
                order_type = getString(R.string.t_visa_mc);
            } else {
                order_type = "";
            }

            String id_order = data[ix][0];

            // время в пути к клиенту
            String startTime = "";
            // The same travel time to the client is computed for every row from gv's single
            // timestamp, as the absolute gap to now.
            if (gv != null && gv.getTime_go_to_client() != null && gv.getTime_go_to_client() > 0) {
                long gap_ms = Math.abs(gv.getTime_go_to_client() - System.currentTimeMillis());
                Date arrivedTime = new Date(gap_ms);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // Gaps of 61 minutes or more switch to "HH:mm:ss": 125 000 ms shows "02:05", and 3
                // 700 000 ms shows "01:01:40".
                if ((gap_ms / (60000)) > 60) {
                    simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                }
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // a duration, not a local time
                startTime = simpleDateFormat.format(arrivedTime);
            }
            // Own routes have no "+" prefix: route is column 1 plus " - " and column 2, and
            // route_text is column 3 plus column 4 on a new line.
            if (data[ix].length > 3) route_text = data[ix][3];
            if (data[ix].length > 1) route = data[ix][1];
            if (data[ix].length > 2 && data[ix][2].length() > 0) route += " - " + data[ix][2];
            // route_text is reassigned from column 3 above, so the line from column 4 is added to
            // this row's own comment.
            if (data[ix].length > 4 && data[ix][4].length() > 0) route_text += "\n" + data[ix][4];

            StringBuilder add_tariff = new StringBuilder();
            if (data[ix].length > add_tariff_ix && !data[ix][add_tariff_ix].equals("") && !gv.getTariff_add_list().isEmpty()) {
                String list = data[ix][add_tariff_ix];
                StringBuilder names = new StringBuilder();
                String[] codes = list.split(",");
                for (int i = 0; i < codes.length; i++) {
                    for (int x = 0; x < gv.getTariff_add_list().size(); x++) {
                        if (codes[i].equals(gv.getTariff_add_list(x).getCode())) {
                            names.append(gv.getTariff_add_list(x).getName()).append(i != codes.length - 1 ? ", " : "");
                        }
                    }
                }
                String s = "(" + names.toString() + ")";
                add_tariff = new StringBuilder(s);
            }

            String name = (data[ix].length > 2 && data[ix][2] != null && !data[ix][2].isEmpty()) ? data[ix][2] : "";
            // An empty column 14 gives an empty phone, and the phone button then depends only on
            // the phone preference.
            String phone = (data[ix].length > 14 && !data[ix][14].equals("")) ? data[ix][14] : "";

            double lat, lon;
            lat = lon = 0.0;
            // The pickup becomes the model's $lat/$lon. Rows without both values keep 0.0, and
            // isAvailableCoord then falls back to the stop list.
            if (data[ix].length > 8 && !data[ix][7].isEmpty() && !data[ix][8].isEmpty()) {
                lat = Double.valueOf(data[ix][7]);
                lon = Double.valueOf(data[ix][8]);
            }

            // Column 28 is passed to NavigationApps.getJSONCoordinates; an empty column passes "".
            String route_list = (data[ix].length > 28 && !data[ix][28].equals("")) ? data[ix][28] : "";
            // Own orders default their Flame to "-1", which setViewText shows in green.
            String Flame = data[ix].length > 32 ? data[ix][32] : "-1";

            // Rows without a waitTime entry use the travel time to the client (startTime)
            // instead of a wait timer.
            if (waitTime.size() != 0 && waitTime.size() > ix && waitTime.get(ix) != null) {
                if (data[ix].length > 31) {
                    // setAcceptedOrder must run before setCustomCoordinates, because the latter
                    // writes the current $lat/$lon into element 0 of the coordinate array.
                    rows.add(new OrderModel(
                            id_order,
                            name,
                            tarif,
                            route_text,
                            add_tariff.toString(),
                            route,
                            order_type,
                            distance_km,
                            price_all,
                            waitTime.get(ix),
                            area,
                            stars,
                            bonus_price,
                            data[ix][31],
                            Flame)
                            .setAcceptedOrder(phone, gv.getT_phone_driver_client().equals("t"), lat, lon)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(route_list)));
                } else
                    rows.add(new OrderModel(
                            id_order,
                            name,
                            tarif,
                            route_text,
                            add_tariff.toString(),
                            route,
                            order_type,
                            distance_km,
                            price_all,
                            waitTime.get(ix),
                            area,
                            stars,
                            bonus_price,
                            "",
                            Flame)
                            .setAcceptedOrder(phone, gv.getT_phone_driver_client().equals("t"), lat, lon)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(route_list)));

            } else {
                // Same rows as above but with startTime, the travel time to the client, in the
                // time slot.
                if (data[ix].length > 31) {
                    rows.add(new OrderModel(
                            id_order,
                            name,
                            tarif,
                            route_text,
                            add_tariff.toString(),
                            route,
                            order_type,
                            distance_km,
                            price_all,
                            startTime,
                            area,
                            stars,
                            bonus_price,
                            data[ix][31],
                            Flame)
                            .setAcceptedOrder(phone, gv.getT_phone_driver_client().equals("t"), lat, lon)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(route_list)));

                } else
                    rows.add(new OrderModel(
                            id_order,
                            name,
                            tarif,
                            route_text,
                            add_tariff.toString(),
                            route,
                            order_type,
                            distance_km,
                            price_all,
                            startTime,
                            area,
                            stars,
                            bonus_price,
                            "",
                            Flame)
                            .setAcceptedOrder(phone, gv.getT_phone_driver_client().equals("t"), lat, lon)
                            .setCustomCoordinates(NavigationApps.getJSONCoordinates(route_list)));
            }
        }//for

        // These two own-order layouts are what getView checks before wiring the arrival, boarding,
        // navigation, phone and cancel buttons.
        int layout = R.layout.my_list_row_phone;
        if (gv.getStyle_light() == 1) layout = R.layout.my_list_row_white_phone;
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        OrderAdapter adapter = (OrderAdapter) listView.getAdapter();

        adapter.setDataChanged(rows, layout, false);
        adapter.notifyDataSetChanged();

        listView.setSelectionFromTop(index, top);

    }

    /**
     * Runs the tracker calculation from gv's state and routes its wait time, distance and sum to
     * the digital read-outs. The satellite, final-sum and discount callbacks do nothing here.
     */
    protected void calculate() {
        // A new Calc and listener are built on every call, which happens each second from the
        // handler.
        Calc calculator = new Calc(new Calc.OnTrackerCalcListener() {

            @Override
            public void showTimeWait(String v) {
                if (textTimeWaitOrder != null) textTimeWaitOrder.setText(v);
            }

            @Override
            public void showDistance(String v) {
                if (textDistanceOrder != null) textDistanceOrder.setText(v);
            }

            @Override
            public void showSatellites(String v) {
            }

            @Override
            public void showFinishSum(String v) {
            }

            @Override
            public void showSum(String v) {
                if (textSummOrder != null) textSummOrder.setText(v);
            }

            @Override
            public void showDiscount(String v, String d) {
            }

        });

        // With the plain layout the three views are null, so the calculation runs but nothing is
        // shown.
        calculator.getCalculation(gv);
    }

    /**
     * Spherical law of cosines on degrees: the central angle in degrees times 60 gives nautical
     * miles, since one minute of arc is one nautical mile, and times 1.1515 converts those to
     * statute miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // For points 0.01° of latitude apart, the angle is 0.01°, giving 0.6 nautical and about
        // 0.691 statute miles.
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    /**
     * Draws a number onto a copy of an icon for the route stop markers.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text) {
        // Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        Canvas canvas = new Canvas(bm);
        // Black 50 px text starts at a third of the width, with its baseline at half the height. A
        // 90 × 120 icon puts it at x 30, baseline 60.
        canvas.drawText(text, (bm.getWidth() / 3), (bm.getHeight() / 2), paint);
        BitmapDrawable bmd = new BitmapDrawable(bm);
        return bmd;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /*****************************************************
     *
     *    Объект массив заказов
     *
     ******************************************************/
    private class OrderAdapter extends BaseAdapter {

        /**
         * обьект заказа
         */
        private List<OrderModel> mOrders;
        /**
         * Row layout id. getView compares it with known layouts to decide which listeners to set,
         * so it must be one of them before the first bind.
         */
        private int mRes;
        /**
         * True for the pre-order list. It picks list_type 1 and the model-based swipe id in
         * getView.
         */
        boolean preOrderList = false;
        /**
         * Read once from the "hideOrdersSetup" preferences ("t_hide_orders_swipe" equal to "t").
         * Changing that setting affects only adapters created afterwards.
         */
        boolean isItemSwipeable = false;
        private LayoutInflater mInflater;

        /**
         * Only the inflater and the swipe flag are set here; mOrders stays null until the first
         * setDataChanged, and getCount treats null as empty.
         */
        OrderAdapter(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("hideOrdersSetup", MODE_PRIVATE);
            if (prefs != null)
                isItemSwipeable = prefs.getString("t_hide_orders_swipe", "f").equals("t");
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The rows are copied, so the caller's list can be reused without changing what is shown.
         * Layout and list kind are replaced together with the data.
         */
        void setDataChanged(List<OrderModel> data, int res, boolean preOrderList) {
            mOrders = new ArrayList<>(data);
            mRes = res;
            this.preOrderList = preOrderList;
            notifyDataSetChanged();
        }

        /**
         * Empties the list but keeps the last layout and list kind.
         */
        void setDataChanged() {
            mOrders = new ArrayList<>();
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<OrderModel> getData() {
            return mOrders;
        }

        public boolean isNull() {
            return (mOrders == null || mOrders.isEmpty());
        }

        /**
         * количество заказов в списке
         */
        public int getCount() {
            return mOrders != null && !mOrders.isEmpty() ? mOrders.size() : 0;
        }

        /**
         * Positions at or past the count return null instead of throwing.
         */
        public OrderModel getItem(int position) {
            final int count = getCount();
            return (count > 0 && position < count) ? mOrders.get(position) : null;
        }

        /**
         * The row id is just its position, so ids are not stable when rows shift.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one order row. A recycled row keeps whatever visibility, colours and listeners its
         * previous order set; only what the code below sets again changes.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder mHolder;
            // New views get a ViewHolder stored as their tag; recycled views reuse it.
            if (convertView == null) {
                view = mInflater.inflate(mRes, parent, false);
                mHolder = new ViewHolder(view, position);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Reads mOrders directly, so the position must be within the list the adapter last
            // reported.
            OrderModel order_item = mOrders.get(position);


            if (mHolder != null && order_item != null) {

                // Each call finds its field by view id inside setViewText; views missing from the
                // current layout are null and skipped.
                setViewText(mHolder.mOrder_address, order_item);
                setViewText(mHolder.mOrder_area, order_item);
                setViewText(mHolder.mOrder_car_type, order_item);
                setViewText(mHolder.mOrder_distance, order_item);
                setViewText(mHolder.mOrder_sum, order_item);
                setViewText(mHolder.mOrder_type, order_item);
                setViewText(mHolder.mOrder_time, order_item);
                setViewText(mHolder.mOrder_comment, order_item);
                setViewText(mHolder.mOrder_tariff_add, order_item);
                setViewText(mHolder.mOrder_untrusted, order_item);
                setViewText(mHolder.mStarText, order_item);
                setViewText(mHolder.comentary_, order_item);

                // Icon sizes follow the app text size: a setting of 100 gives 26 sp for the
                // comment icon, converted to pixels.
                float text_img_size = gv.getTextSize() * 26 / 100;
                if (mHolder.comentary_ != null) {
                    mHolder.comentary_.setTextSize(gv.getTextSize() * 20 / 100);
                }
                if (mHolder.imageViewComm != null)
                    mHolder.imageViewComm.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_img_size, getResources().getDisplayMetrics());
                if (mHolder.imageViewComm != null)
                    mHolder.imageViewComm.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_img_size, getResources().getDisplayMetrics());
                // The check icon is hidden by default; the new-view branch shows it again for "+"
                // routes.
                if (mHolder.check_order != null) {
                    float text_img_size2 = gv.getTextSize() * 26 / 100;
                    mHolder.check_order.setVisibility(View.GONE);
                    if (mHolder.check_order != null)
                        mHolder.check_order.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_img_size2, getResources().getDisplayMetrics());
                    if (mHolder.check_order != null)
                        mHolder.check_order.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_img_size2, getResources().getDisplayMetrics());
                }

                // An empty JSON view, or the new view switched off in gv, keeps the older layout
                // with the comment text view.
                if (order_item.getNewOrderView().trim().equals("") || !gv.getOrder_View()) {
                    //Old OrderView
                    mHolder.comentary_.setVisibility(View.GONE);
                    mHolder.comentary_layoutt.setVisibility(View.GONE);
                    mHolder.mOrder_comment.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // Column 25 or 31 is parsed as a list of NewJsonOrder with Gson. Malformed
                        // JSON throws, and the catch below falls back to the older layout.
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<NewJsonOrder>>() {
                        }.getType();
                        List<NewJsonOrder> addresses = gson.fromJson(order_item.getNewOrderView(), listType);
                        try {
                            String route = order_item.getRoute();
                            // Routes longer than 2 characters that start with "+" show the check
                            // icon.
                            if (route.length() > 2) {
                                if (route.substring(0, 1).equals("+")) {
                                    if (mHolder.check_order != null) {
                                        mHolder.check_order.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // The new view replaces the address, area and distance texts with the
                        // address list and the comment block.
                        mHolder.mOrder_address.setVisibility(View.GONE);
                        mHolder.mOrder_area.setVisibility(View.GONE);
                        mHolder.mOrder_distance.setVisibility(View.GONE);
                        mHolder.comentary_.setVisibility(View.VISIBLE);
                        mHolder.comentary_layoutt.setVisibility(View.VISIBLE);
                        mHolder.mOrder_comment.setVisibility(View.GONE);

                        // A fresh address adapter is built on each bind, carrying this row's model
                        // and position for its tap and swipe handlers.
                        setViewList(mHolder.list, addresses, order_item, position, mHolder.main, isItemSwipeable);

                        boolean lightStyle = gv.getStyle_light() == 1;

                        // Glide loads the comment icon for the theme; the light theme also colours
                        // the comment text blue.
                        if(!lightStyle) { //Dark Theme
                            Glide.with(OrderActivity.this)
                                    .load(R.drawable.ic_mdi_message)
                                    .into(mHolder.imageViewComm);
                        }
                        else {  //Light Theme
                            Glide.with(OrderActivity.this)
                                    .load(R.drawable.ic_mdi_message_l)
                                    .into(mHolder.imageViewComm);
                            mHolder.comentary_.setTextColor(Color.parseColor("#03A9F4"));
                        }

                        // Hides the comment block when the comment is blank. It was made visible
                        // just above, so a non-blank comment stays shown.
                        setViewText(mHolder.comentary_, mHolder.comentary_layoutt, order_item);

                    } catch (Exception e) {
                        // Any failure in the new view restores the older layout for this row.
                        mHolder.mOrder_address.setVisibility(View.VISIBLE);
                        mHolder.mOrder_area.setVisibility(View.VISIBLE);
                        mHolder.mOrder_distance.setVisibility(View.VISIBLE);
                        mHolder.list.setVisibility(View.GONE);
                        mHolder.comentary_.setVisibility(View.GONE);
                        mHolder.comentary_layoutt.setVisibility(View.GONE);
                        mHolder.mOrder_comment.setVisibility(View.VISIBLE);
                    }
                }

                // Own-order rows get scaled buttons, the cancel button visibility from gv and a
                // phone button visibility from the model.
                if (mRes == R.layout.my_list_row_phone || mRes == R.layout.my_list_row_white_phone) {

                    mHolder.mBtn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
                    mHolder.mBtn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);

                    // gv.getOrderCancelVisibility() is passed straight to setVisibility, so it must
                    // return a View visibility constant.
                    mHolder.mBtn_cancel.setVisibility(gv.getOrderCancelVisibility());

                    // The phone button shows when the row has a phone or the phone preference is
                    // on.
                    mHolder.mBtn_phone_client.setVisibility(order_item.getPhoneVisibility());
                    // The rating icon is hidden when ratings are off in gv.
                    if (!gv.get_isRatings()) mHolder.imageView212.setVisibility(View.GONE);

                    mHolder.mStarText.setText(order_item.getStar());

                    // Outside the own tab, a touch on the address asks the parent not to
                    // intercept, so the scrolling text can take the gesture. Returning false
                    // leaves the click handling to the view.
                    mHolder.mOrder_address.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (mTabHost.getCurrentTab() != 2)
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });

                    // A tap on the row body takes the order outside the own tab. On the own tab it
                    // reports arrival: through the confirmation screen when gv requires it, or
                    // directly through OrderContentUtil, which is followed by closing this screen.
                    if (mHolder.linear_order != null) {
                        mHolder.linear_order.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        if (mTabHost.getCurrentTab() != 2) {
                                                                            list_type = 0;
                                                                            id_list = position;
                                                                            showDialog(DIALOG_TAKE_ORDER);
                                                                        } else {
                                                                            Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                                                                            id_list = position;
                                                                            id_order_select = order_item.getIdOrder();
                                                                            Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                                                                            if (gv.isConfirmationRequired()) {
                                                                                Intent intentOnPosition = new Intent(v.getContext(), OnPositionActivity.class)
                                                                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                                                                intentOnPosition.putExtra("id_list", position);
                                                                                intentOnPosition.putExtra("id_order_select", id_order_select);
                                                                                startActivityForResult(intentOnPosition, OnPositionActivity.REQUEST_CODE_OK);
                                                                            } else {
                                                                                OrderContentUtil util = new OrderContentUtil(v.getContext());
                                                                                util.setOnPosition(gv, id_list, id_order_select);
                                                                                finish();
                                                                            }

                                                                        }
                                                                    }
                                                                }
                        );
                    }

                    // The address text gets the same tap behaviour as the row body, since it can
                    // take the touch itself.
                    mHolder.mOrder_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTabHost.getCurrentTab() != 2) {
                                list_type = 0;
                                id_list = position;
                                showDialog(DIALOG_TAKE_ORDER);
                            } else {
                                Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                                id_list = position;
                                id_order_select = order_item.getIdOrder();
                                Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                                if (gv.isConfirmationRequired()) {
                                    Intent intentOnPosition = new Intent(v.getContext(), OnPositionActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    intentOnPosition.putExtra("id_list", position);
                                    intentOnPosition.putExtra("id_order_select", id_order_select);
                                    startActivityForResult(intentOnPosition, OnPositionActivity.REQUEST_CODE_OK);
                                } else {
                                    OrderContentUtil util = new OrderContentUtil(v.getContext());
                                    util.setOnPosition(gv, id_list, id_order_select);
                                    finish();
                                }
                            }
                        }
                    });

                    // Lets a long route scroll inside its text view.
                    mHolder.mOrder_address.setMovementMethod(new ScrollingMovementMethod());

                    // Each button listener captures this row's position and model, so rebinding a
                    // recycled row replaces them.
                    mHolder.setClickOnBtnPosition(position, order_item);
                    mHolder.setClickOnBtnClientOnCar(position, order_item);
                    mHolder.setClickOnBtnNavigation(position, order_item);
                    mHolder.setClickOnBtnPhoneClient(position, order_item);
                    mHolder.setClickOnBtnCancel(position, order_item);


                    // Arrival from the layout tap works only when gv.getdist_strt_order() is at
                    // least the row's threshold. With a threshold of 691, a value of 500 does
                    // nothing.
                    if (mHolder.myorder_layout != null) {
                        mHolder.myorder_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The threshold list is read by position, so it must have an entry
                                // for every own row shown.
                                if (gv.getdist_strt_order() >= is_locked_list_distance.get(position)) {
                                    Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                                    id_list = position;
                                    id_order_select = order_item.getIdOrder();
                                    Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                                    if (gv.isConfirmationRequired()) {
                                        Intent intentOnPosition = new Intent(v.getContext(), OnPositionActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        intentOnPosition.putExtra("id_list", position);
                                        intentOnPosition.putExtra("id_order_select", id_order_select);
                                        startActivityForResult(intentOnPosition, OnPositionActivity.REQUEST_CODE_OK);
                                    } else {
                                        OrderContentUtil util = new OrderContentUtil(v.getContext());
                                        util.setOnPosition(gv, id_list, id_order_select);
                                        finish();
                                    }
                                }
                            }
                        });
                    }

                    // A locked row greys out and disables the arrival and boarding buttons while
                    // gv's distance is positive but below the threshold. Otherwise every control
                    // is fully enabled.
                    if (is_locked_list.get(position)) {
                        if (gv.getdist_strt_order() > 0) {
                            // With a threshold of 691, a distance of 500 locks the row and 700
                            // unlocks it; a distance of 0 or less also leaves it enabled.
                            if (gv.getdist_strt_order() < is_locked_list_distance.get(position)) {
                                mHolder.mBtn_on_position.setAlpha(0.5f);
                                mHolder.mBtn_on_position.setEnabled(false);
                                mHolder.mBtn_on_position.setClickable(false);
                                mHolder.mBtn_client_in_car.setEnabled(false);
                                mHolder.mBtn_client_in_car.setClickable(false);
                                mHolder.mBtn_client_in_car.setAlpha(0.5f);
                                mHolder.mOrder_address.setClickable(false);
                                mHolder.mOrder_address.setEnabled(false);
                                mHolder.myorder_layout.setClickable(false);
                                mHolder.myorder_layout.setEnabled(false);
                            } else {
                                mHolder.mBtn_on_position.setAlpha(1.0f);
                                mHolder.mBtn_on_position.setEnabled(true);
                                mHolder.mBtn_on_position.setClickable(true);
                                mHolder.myorder_layout.setEnabled(true);
                                mHolder.mBtn_client_in_car.setEnabled(true);
                                mHolder.mBtn_client_in_car.setClickable(true);
                                mHolder.mBtn_client_in_car.setAlpha(1.0f);
                                mHolder.mOrder_address.setClickable(true);
                                mHolder.mOrder_address.setEnabled(true);
                                mHolder.myorder_layout.setClickable(true);
                                mHolder.myorder_layout.setEnabled(true);
                            }
                        } else {
                            mHolder.mBtn_on_position.setAlpha(1.0f);
                            mHolder.mBtn_client_in_car.setAlpha(1.0f);
                            mHolder.mBtn_on_position.setEnabled(true);
                            mHolder.mBtn_on_position.setClickable(true);
                            mHolder.myorder_layout.setEnabled(true);
                            mHolder.mBtn_client_in_car.setClickable(true);
                            mHolder.mBtn_client_in_car.setEnabled(true);
                            mHolder.mOrder_address.setClickable(true);
                            mHolder.mOrder_address.setEnabled(true);
                            mHolder.myorder_layout.setClickable(true);
                            mHolder.myorder_layout.setEnabled(true);
                        }
                    } else {
                        mHolder.mBtn_on_position.setAlpha(1.0f);
                        mHolder.mBtn_client_in_car.setAlpha(1.0f);
                        mHolder.mBtn_on_position.setEnabled(true);
                        mHolder.mBtn_on_position.setClickable(true);
                        mHolder.myorder_layout.setEnabled(true);
                        mHolder.mBtn_client_in_car.setClickable(true);
                        mHolder.mBtn_client_in_car.setEnabled(true);
                        mHolder.mOrder_address.setClickable(true);
                        mHolder.mOrder_address.setEnabled(true);
                        mHolder.myorder_layout.setClickable(true);
                        mHolder.myorder_layout.setEnabled(true);
                    }
                }

                // The tariff index is read from the free-order list at this row's position,
                // whichever list the adapter shows.
                int tarif_ix = 0;
                try {
                    // A missing or non-numeric tariff index leaves tarif_ix at 0, so tariff row 0
                    // decides the colour.
                    tarif_ix = Integer.valueOf(gv.getOrder_list()[position][6]);
                } catch (Exception ignored) {
                }

                // On the dark list_row layout, a tariff whose row has more than 10 columns and a
                // colour in column 9 recolours the address.
                if (mRes == R.layout.list_row && gv.getOrder_list() != null && gv.getOrder_list().length > position && gv.getTarif_list() != null && gv.getTarif_list()[tarif_ix].length > 10 && gv.getTarif_list()[tarif_ix][9] != null && !gv.getTarif_list()[tarif_ix][9].equals("")) {
                    String color = gv.getTarif_list()[tarif_ix][9];

                    // "+" routes override the tariff colour with blue.
                    if (order_item.getRoute().length() > 2) {
                        String route = order_item.getRoute();
                        if (route.substring(0, 1).equals("+")) {
                            color = "#00a8ff";
                        }
                    }
                    if (!gv.get_isRatings()) mHolder.imageView212.setVisibility(View.GONE);
                    mHolder.mOrder_address.setTextColor(Color.parseColor(color));
                }

                // Free-order rows on list_row layouts take the order on tap and, when swiping is
                // enabled, hide it on swipe.
                if (!preOrderList) {
                    if (mRes == R.layout.list_row || mRes == R.layout.list_row_white) {

                        // The listener sits on the row's root view; it sets list_type 0 and
                        // id_list before either sending the request or opening the dialog.
                        mHolder.main.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                list_type = 0;
                                id_list = position;
                                // With confirmation off, the request goes into the first null slot
                                // of gv.getURL_set_order_list(). The toast is shown only when it
                                // has a view.
                                if (gv.getD_take_order_confirm().equals("f")) {

                                    id_order_select = order_item.getIdOrder();
                                    int i = 0;
                                    while (gv.getURL_set_order_list()[i] != null) i++;
                                    gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + id_order_select;

                                    Toast toast = Toast.makeText(getApplicationContext(),
                                            getString(R.string.t_responded_order) + "\n" + order_item.getNameOrder(),
                                            Toast.LENGTH_LONG);

                                    // Here the toast appears only when getView() returns a view,
                                    // unlike the list click listener in onCreate, which shows it
                                    // either way.
                                    ViewGroup group = (ViewGroup) toast.getView();
                                    if (group != null) {
                                        TextView messageTextView = (TextView) group.getChildAt(0);
                                        messageTextView.setTextSize(23);
                                        toast.show();
                                    }
                                } else showDialog(DIALOG_TAKE_ORDER);
                            }
                        });
                        // Only when the swipe setting was on at adapter creation.
                        // OnSwipeTouchListener calls onSwipe at most once per gesture.
                        if (isItemSwipeable)
                            mHolder.main.setOnTouchListener(new OnSwipeTouchListener(OrderActivity.this) {
                                @Override
                                public void onSwipe(boolean isRight) {
                                    String orderId = gv.getOrder_list()[position][0];
                                    // The first swipe for an order id records the id in
                                    // tempOrdersHide and starts the slide-out animation; another
                                    // swipe of the same row before it ends does nothing. The id is
                                    // never removed from tempOrdersHide here;
                                    // saveHideOrdersToPrefsAndUpdateOrderList does that.
                                    if (tempOrdersHide.add(orderId)) {
                                        // The row slides its own width to the right or left over
                                        // 250 ms, starting from its current x.
                                        float xDirection = isRight ? mHolder.main.getX() + mHolder.main.getWidth() : mHolder.main.getX() - mHolder.main.getWidth();
                                        TranslateAnimation animate = new TranslateAnimation(
                                                Animation.ABSOLUTE, mHolder.main.getX(),
                                                Animation.ABSOLUTE, xDirection,
                                                Animation.ABSOLUTE, 0,
                                                Animation.ABSOLUTE, 0);
                                        // When the animation ends, a posted runnable runs
                                        // saveHideOrdersToPrefsAndUpdateOrderList on the UI
                                        // thread, which saves the id and rebuilds the lists.
                                        animate.setDuration(250L);
                                        AnimationSet set = new AnimationSet(true);
                                        set.addAnimation(animate);
                                        set.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The Handler is created in onAnimationEnd, on the
                                                // main thread, so the runnable runs there;
                                                // runOnUiThread then runs it at once.
                                                new Handler().postAtTime(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                saveHideOrdersToPrefsAndUpdateOrderList(orderId);
                                                            }
                                                        });
                                                    }
                                                }, 50);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        mHolder.main.startAnimation(set);
                                    }
                                }
                            });
                    }
                }

                // Pre-order rows take the order with list_type 1, and their swipe hides the
                // model's own id.
                if (preOrderList) {
                    if (mRes == R.layout.list_row || mRes == R.layout.list_row_white) {
                        // This replaces, for this row, the item-click path set on the pre-order
                        // list in onCreate.
                        mHolder.main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                list_type = 1;
                                id_list = position;

                                if (gv.getD_take_order_confirm().equals("f")) {

                                    id_order_select = order_item.getIdOrder();
                                    int i = 0;
                                    while (gv.getURL_set_order_list()[i] != null) i++;
                                    gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + id_order_select;

                                    Toast toast = Toast.makeText(getApplicationContext(),
                                            getString(R.string.t_responded_order) + "\n" + order_item.getNameOrder(),
                                            Toast.LENGTH_LONG);

                                    ViewGroup group = (ViewGroup) toast.getView();
                                    if (group != null) {
                                        TextView messageTextView = (TextView) group.getChildAt(0);
                                        messageTextView.setTextSize(23);
                                        toast.show();
                                    }

                                } else showDialog(DIALOG_TAKE_ORDER);
                            }
                        });
                        // Same swipe flow as free rows, but the id comes from the bound model
                        // rather than gv's free list.
                        if (isItemSwipeable)
                            mHolder.main.setOnTouchListener(new OnSwipeTouchListener(OrderActivity.this) {
                        @Override
                        public void onSwipe(boolean isRight) {
                            // Pre-order ids are also saved to the hidden set, which
                            // filterHiddenOrders applies only to the free list.
                            String orderId = order_item.getIdOrder();
                            if (tempOrdersHide.add(orderId)) {
                                float xDirection = isRight ? mHolder.main.getX() + mHolder.main.getWidth() : mHolder.main.getX() - mHolder.main.getWidth();
                                TranslateAnimation animate = new TranslateAnimation(
                                        Animation.ABSOLUTE, mHolder.main.getX(),
                                        Animation.ABSOLUTE, xDirection,
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, 0);
                                animate.setDuration(250L);
                                AnimationSet set = new AnimationSet(true);
                                set.addAnimation(animate);
                                set.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        new Handler().postAtTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        saveHideOrdersToPrefsAndUpdateOrderList(orderId);
                                                    }
                                                });
                                            }
                                        }, 50);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                mHolder.main.startAnimation(set);
                            }
                        }
                    });
                    }
                }
            }
            return view;
        }

        /**
         * список адресов заказа в новом виде
         */
        private void setViewList(RecyclerView view, List<NewJsonOrder> list, OrderModel model, int position, View main,
                                 boolean isItemSwipeable) {
            // A new Adapter_NewAdress is made for every bind; its last argument is an empty
            // string.
            Adapter_NewAdress addressAdapter = new Adapter_NewAdress(OrderActivity.this, list, gv, model, "");
            LinearLayoutManager manager = new LinearLayoutManager(OrderActivity.this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            view.setLayoutManager(manager);
            view.setAdapter(addressAdapter);
            // Outside the own tab, a tap on an address takes the order. On the own tab it reports
            // arrival, subject to the same distance lock as the row body.
            addressAdapter.setOnItemClickListener(clicked -> {
                if (mTabHost.getCurrentTab() != 2) {
                    if (gv.getD_take_order_confirm().equals("f")) {
                        // list_type is set to the current tab, which here is 0 or 1, so it matches
                        // the list the dialog reads.
                        list_type = mTabHost.getCurrentTab();
                        id_list = position;
                        id_order_select = model.getIdOrder();
                        int i = 0;
                        while (gv.getURL_set_order_list()[i] != null) i++;
                        gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + id_order_select;

                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.t_responded_order) + "\n" + model.getNameOrder(),
                                Toast.LENGTH_LONG);

                        ViewGroup group = (ViewGroup) toast.getView();
                        if (group != null) {
                            TextView messageTextView = (TextView) group.getChildAt(0);
                            messageTextView.setTextSize(23);
                            toast.show();
                        }
                    } else {
                        // With confirmation on, the id comes from the tapped item. onPrepareDialog
                        // then replaces it with column 0 of row id_list when that row has the
                        // columns it reads.
                        list_type = mTabHost.getCurrentTab();
                        id_list = position;
                        id_order_select = clicked.getIdOrder();
                        showDialog(DIALOG_TAKE_ORDER);
                    }
                } else {
                    Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                    id_list = position;
                    id_order_select = clicked.getIdOrder();
                    Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                    // Arrival needs gv.getdist_strt_order() to be at least this row's threshold;
                    // unlocked rows hold 0.0.
                    if (gv.getdist_strt_order() >= is_locked_list_distance.get(position)) {
                        if (gv.isConfirmationRequired()) {
                            Intent intentOnPosition = new Intent(view.getContext(), OnPositionActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intentOnPosition.putExtra("id_list", position);
                            intentOnPosition.putExtra("id_order_select", id_order_select);
                            startActivityForResult(intentOnPosition, OnPositionActivity.REQUEST_CODE_OK);
                        } else {
                            OrderContentUtil util = new OrderContentUtil(view.getContext());
                            util.setOnPosition(gv, id_list, id_order_select);
                            finish();
                        }
                    }
                }
            });
            // A swipe on an address hides the whole order when swiping is enabled. The slide
            // always goes to the right.
            addressAdapter.setOnItemSwipeListener(new Adapter_NewAdress.Swipe() {
                @Override
                public void onItemSwipe(OrderModel swiped) {
                    if (isItemSwipeable) {
                        String orderId = swiped.$id_order;
                        if (tempOrdersHide.add(orderId)) {
                            // The row's root view, main, moves by its own width from its current
                            // x.
                            float xDirection = main.getX() + main.getWidth();
                            TranslateAnimation animate = new TranslateAnimation(
                                    Animation.ABSOLUTE, main.getX(),
                                    Animation.ABSOLUTE, xDirection,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0);
                            animate.setDuration(250L);
                            AnimationSet set = new AnimationSet(true);
                            set.addAnimation(animate);
                            set.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    new Handler().postAtTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    saveHideOrdersToPrefsAndUpdateOrderList(orderId);
                                                }
                                            });
                                        }
                                    }, 50);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            main.startAnimation(set);
                        }
                    }
                }
            });
        }

        /**
         * комментарий к заказу в новом виде
         */
        private void setViewText(TextView view, LinearLayout layout, OrderModel model) {
            // Used by the new view; it hides the comment block for a blank comment and never shows
            // it, since the caller made it visible beforehand.
            view.setText(model.getComment());
            // A whitespace-only comment counts as blank.
            if (model.getComment().trim().length() <= 0) layout.setVisibility(View.GONE);
        }

        /**
         * заполнение поля строки заказа по его id
         */
        private void setViewText(TextView view, OrderModel model) {
            // Fills one row field, chosen by the view's id, from the model. Each field sets its
            // own text, colour, visibility and size as a share of gv's text size.
            if (view == null) return;
            int id = view.getId();
            if (id == R.id.order_summ) {
                // Flame "-1" shows the price in green. "0" recolours "black" (light theme) or
                // "white" (dark theme) inside the price HTML to red. Any other value shows the
                // whole price in red.
                if (!model.getFlame().equals("-1")) {
                    if (!model.getFlame().equals("0")) {
                        view.setText(Html.fromHtml(model.getPrice()));
                        view.setTextColor(Color.parseColor("#ff0000"));
                    } else if (gv.getStyle_light() == 1) {
                        view.setText(Html.fromHtml(model.getPrice().replace("black", "red")));
                    } else {
                        view.setText(Html.fromHtml(model.getPrice().replace("white", "red")));
                    }
                } else {
                    view.setText(Html.fromHtml(model.getPrice()));
                    view.setTextColor(Color.parseColor("#00ff00"));
                }
                // Price text is 17% of the app text size, so 17 sp for a setting of 100.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 17 / 100);
                // The "&&&" pre-order marker is found in the rendered text and every "&" is
                // removed, so "&&&120" becomes "120". Setting a plain string here also drops the
                // colour spans built by fromHtml.
                if (view.getText().toString().contains("&&&")) {
                    view.setText(view.getText().toString().replace("&", ""));
                }
            } else if (id == R.id.start_text) {
                // Empty or "0" ratings show "-".
                if (!model.getStar().equals("") && !model.getStar().equals("0")) {
                    view.setText(model.getStar());
                } else {
                    view.setText("-");
                }
                // With ratings off, the rating text is hidden.
                if (!gv.get_isRatings()) view.setVisibility(View.GONE);
            } else if (id == R.id.order_address) {
                view.setText(model.getRoute());
                try {
                    // Default address colour is light grey on style 0 and black otherwise; "+"
                    // routes turn blue.
                    String color = gv.getStyle_light() == 0 ? "#dde2e6" : "#000000";
                    if (model.getRoute().length() > 2 && model.getRoute().substring(0, 1).equals("+"))
                        color = "#00a8ff";
                    view.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    view.setText("!!!");
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 24 / 100);
            } else if (id == R.id.order_area) {
                view.setText(model.getArea());
                try {
                    // The area line is hidden when no sector name was found.
                    if (model.getArea().length() == 0) view.setVisibility(View.GONE);
                    else view.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    view.setText("!!!");
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
            } else if (id == R.id.order_car_type) {
                // Car type colour starts grey. It is blue when it matches the tariff at the
                // driver's car-type index, and darker grey on a non-zero style. A matching
                // tariff's column 9 colour, when set, overrides all of these.
                view.setText(model.getCarType());
                try {
                    String color = "#a7a7a7";
                    if (model.getCarType().length() == 0) {
                        view.setVisibility(View.GONE);
                        color = null;
                    } else if (gv.getTarif_list() != null
                            && gv.getTarif_list()[gv.getT_car_type()][0].equalsIgnoreCase(model.getCarType())) {
                        // The first column of the driver's tariff row is compared ignoring case
                        // with the model's tariff name.
                        view.setVisibility(View.VISIBLE);
                        color = "#00a8ff";
                    } else {
                        view.setVisibility(View.VISIBLE);
                        if (gv.getStyle_light() != 0) color = "#686a6b";
                    }
                    // Every tariff row is scanned, so the last matching row's colour wins.
                    if (gv.getTarif_list() != null) {
                        for (int i = 0; i < gv.getTarif_list().length; i++) {
                            if (gv.getTarif_list()[i].length > 9
                                    && !gv.getTarif_list()[i][9].equals("")
                                    && gv.getTarif_list()[i][0].equalsIgnoreCase(model.getCarType())) {
                                color = gv.getTarif_list()[i][9];
                            }
                        }
                    }
                    if (color != null) view.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    view.setText("!!!");
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 18 / 100);
            } else if (id == R.id.order_comment) {
                // Empty comments hide the view.
                view.setText(model.getComment());
                view.setVisibility(model.getComment().isEmpty() ? View.GONE : View.VISIBLE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);
            } else if (id == R.id.order_distance) {
                // Distance from the last known position to the model's coordinates, which are 0
                // for free rows. The result only feeds the two fields; the text shown comes from
                // the model.
                distance_to_start_someorder = distance(gv.getLatitude_last(), gv.getLongitude_last(), model.$lat, model.$lon);
                // DecimalFormat follows the locale, so a comma separator is turned into a dot:
                // 3.456 becomes "3,5", then "3.5".
                order_distance = new DecimalFormat("##.#").format(distance_to_start_someorder);
                order_distance = order_distance.replace(",", ".");
                // Orders up to 2.0 km away are shown in blue. The number before the first space is
                // parsed, so "1.8 km" is blue and "2.3 km" grey.
                view.setText(Html.fromHtml(model.getDistanceKM()));
                try {
                    if (model.getDistanceKM().isEmpty()) {
                        view.setVisibility(View.GONE);
                    } else if (!model.getDistanceKM().equals("")
                            && Double.parseDouble(model.getDistanceKM().substring(0, model.getDistanceKM().indexOf(" "))) <= 2.0) {
                        // A failure while parsing the distance is caught below and shows "!!!" in
                        // its place.
                        view.setVisibility(View.VISIBLE);
                        view.setTextColor(Color.parseColor("#00a8ff"));
                    } else {
                        view.setVisibility(View.VISIBLE);
                        if (gv.getStyle_light() == 0) view.setTextColor(Color.parseColor("#a7a7a7"));
                        else view.setTextColor(Color.parseColor("#686a6b"));
                    }
                } catch (Exception e) {
                    view.setText("!!!");
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
            } else if (id == R.id.order_tarif_add) {
                view.setText(model.getAddTariff());
                view.setVisibility(!model.getAddTariff().isEmpty() ? View.VISIBLE : View.GONE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
            } else if (id == R.id.order_time) {
                view.setText(model.getDateTime());
                // On the own tab a leading "-" means the time has passed. It is shown without the
                // sign, in red.
                if (mTabHost.getCurrentTab() == 2 && model.getDateTime().length() > 0) {
                    // знак "-" означает опоздание
                    if (model.getDateTime().substring(0, 1).equals("-")) {
                        view.setText(model.getDateTime().substring(1, model.getDateTime().length()));
                        view.setTextColor(Color.RED);
                    } else {
                        view.setText(model.getDateTime());
                    }
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
            } else if (id == R.id.order_type) {
                view.setText(model.getOrderType());
                try {
                    // Empty payment types are hidden. Cashless and card labels are red, and any
                    // other type is dark grey.
                    if (model.getOrderType().isEmpty()) {
                        view.setVisibility(View.GONE);
                    } else if (!model.getOrderType().equalsIgnoreCase(getString(R.string.cashless_payment))
                            && !model.getOrderType().equalsIgnoreCase(getString(R.string.t_visa_mc))) {
                        if (gv.getStyle_light() == 0) view.setTextColor(Color.parseColor("#555555"));
                        else view.setTextColor(Color.parseColor("#555555"));
                    } else {
                        view.setTextColor(Color.parseColor("#ff0000"));
                    }
                } catch (Exception e) {
                    view.setText("!!!");
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
            } else if (id == R.id.order_untrusted) {
                // The counts line is HTML from updateOrderList. Own rows never call setUntrusted,
                // so their value is null and the view is not touched.
                if (model.getUntrusted() != null) {
                    view.setVisibility(model.getUntrusted().isEmpty() ? View.GONE : View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setText(Html.fromHtml(model.getUntrusted()), TextView.BufferType.SPANNABLE);
                    } else {
                        view.setText(Html.fromHtml(model.getUntrusted()));
                    }
                    view.setVisibility(!model.getUntrusted().isEmpty() ? View.VISIBLE : View.GONE);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
                }
            }
        }

        /**
         * Caches each row's views once per inflated view. Any of them may be null when the row
         * layout lacks that id.
         */
        private class ViewHolder {
            View main;


            TextView mOrder_area;
            TextView mOrder_car_type;
            TextView mOrder_distance;
            TextView mOrder_sum;
            TextView mOrder_type;
            TextView mOrder_time;
            TextView mOrder_address;
            TextView mOrder_comment;
            TextView mOrder_tariff_add;
            TextView mOrder_untrusted;
            TextView mStarText;

            Button mBtn_on_position;
            Button mBtn_client_in_car;

            ImageButton mBtn_navigation;
            ImageButton mBtn_phone_client;
            Button mBtn_cancel;

            ImageView imageView212;

            LinearLayout myorder_layout;
            LinearLayout comentary_layoutt;
            ImageView imageViewComm;
            TextView comentary_;
            RecyclerView list;
            LinearLayout linear_order;
            ImageView check_order;

            ViewHolder(View view, int pos) {
                // The row is inflated without attaching to the parent, so its root view is the row
                // itself. The slide animations and row taps act on it.
                main = view.getRootView();


                mOrder_area = (TextView) view.findViewById(R.id.order_area);
                mOrder_car_type = (TextView) view.findViewById(R.id.order_car_type);
                mOrder_distance = (TextView) view.findViewById(R.id.order_distance);
                mOrder_sum = (TextView) view.findViewById(R.id.order_summ);
                mOrder_type = (TextView) view.findViewById(R.id.order_type);
                mOrder_time = (TextView) view.findViewById(R.id.order_time);
                mOrder_address = (TextView) view.findViewById(R.id.order_address);
                mOrder_comment = (TextView) view.findViewById(R.id.order_comment);
                mOrder_tariff_add = (TextView) view.findViewById(R.id.order_tarif_add);
                mOrder_untrusted = (TextView) view.findViewById(R.id.order_untrusted);
                mStarText = (TextView) view.findViewById(R.id.start_text);
                mBtn_on_position = (Button) view.findViewById(R.id.btn_on_position);
                mBtn_client_in_car = (Button) view.findViewById(R.id.btn_client_in_car);

                mBtn_navigation = (ImageButton) view.findViewById(R.id.btn_navigation);
                mBtn_phone_client = (ImageButton) view.findViewById(R.id.btn_phone_client);
                mBtn_cancel = (Button) view.findViewById(R.id.button_cancel);

                imageView212 = (ImageView) view.findViewById(R.id.imageView212);
                myorder_layout = (LinearLayout) view.findViewById(R.id.myorder_layout);
                comentary_layoutt = (LinearLayout) view.findViewById(R.id.comentary_layoutt);
                imageViewComm = (ImageView) view.findViewById(R.id.imageViewComm);
                comentary_ = (TextView) view.findViewById(R.id.comentary_);
                list = view.findViewById(R.id.list_adress);
                linear_order = view.findViewById(R.id.linear_order);
                check_order = view.findViewById(R.id.check_order);
            }

            /**
             * Arrival button: confirmation screen for result when gv requires it, otherwise a
             * direct update through OrderContentUtil, after which this screen closes.
             */
            void setClickOnBtnPosition(final int position, final OrderModel order_item) {
                if (mBtn_on_position != null) {
                    mBtn_on_position.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "ON POSITION > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            Log.e("BUTTON_CLICK", "ON POSITION > id order is: " + id_order_select);
                            // A result of OnPositionActivity.REQUEST_CODE_OK with RESULT_OK closes
                            // this screen in onActivityResult.
                            if (gv.isConfirmationRequired()) {
                                Intent intentOnPosition = new Intent(v.getContext(), OnPositionActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intentOnPosition.putExtra("id_list", position);
                                intentOnPosition.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intentOnPosition, OnPositionActivity.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil util = new OrderContentUtil(v.getContext());
                                util.setOnPosition(gv, id_list, id_order_select);
                                finish();
                            }
                        }
                    });
                }
            }

            /**
             * Boarding button: the same pattern as arrival, with ClientInActivityMyOrder and
             * OrderContentUtil.setClientIn.
             */
            void setClickOnBtnClientOnCar(final int position, final OrderModel order_item) {
                if (mBtn_client_in_car != null) {
                    mBtn_client_in_car.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "CLIENT ON CAR > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            // The confirmation screen gets the row position and order id as
                            // "id_list" and "id_order_select".
                            if (gv.isConfirmationRequired()) {
                                Intent intentClientOnCar = new Intent(v.getContext(), ClientInActivityMyOrder.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intentClientOnCar.putExtra("id_list", id_list);
                                intentClientOnCar.putExtra("id_order_select", id_order_select);
                                startActivityForResult(intentClientOnCar, ClientInActivityMyOrder.REQUEST_CODE_OK);
                            } else {
                                OrderContentUtil util = new OrderContentUtil(v.getContext());
                                util.setClientIn(gv, id_list, id_order_select);
                                finish();
                            }
                        }
                    });
                }
            }

            /**
             * Starts the chosen navigation app for the order's coordinates when any are available.
             */
            void setClickOnBtnNavigation(final int position, final OrderModel order_item) {
                if (mBtn_navigation != null) {
                    mBtn_navigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "NAVIGATION > current position is: " + position);

                            try {
                                if (order_item.isAvailableCoord()) {
                                    SharedPreferences preferences = getSharedPreferences("NavigationApp", MODE_PRIVATE);
                                    // The app is chosen by its position in NavigationApps.Apps,
                                    // read from the "NavigationApp" preferences with 0 as the
                                    // default.
                                    int navig_ID = preferences.getInt("navigation_application", 0);
                                    NavigationApps.Apps appType = NavigationApps.Apps.values()[navig_ID];

                                    // For CITYGUIDE with more than one coordinate, the current
                                    // position is put in front of the order's points when it is
                                    // known.
                                    if (appType == NavigationApps.Apps.CITYGUIDE && gv != null && order_item.getCoordinates().length > 1) {
                                        if (gv.getCurrentPosition().latitude != 0 && gv.getCurrentPosition().longitude != 0) {
                                            NavigationApps.LatLng[] coordinate = Utilities.concat(
                                                    new NavigationApps.LatLng[]{gv.getCurrentPosition()},
                                                    order_item.getCoordinates());

                                            new NavigationApps(getBaseContext())
                                                    .setDestination(appType, coordinate).guideMe(true);
                                        } else {
                                            new NavigationApps(getBaseContext())
                                                    .setDestination(NavigationApps.Apps.values()[navig_ID], order_item.getCoordinates()).guideMe(true);
                                        }
                                    } else {
                                        new NavigationApps(getBaseContext())
                                                .setDestination(appType, order_item.getCoordinates()).guideMe(true);
                                    }
                                }
                            } catch (ActivityNotFoundException e) {
                                // A missing navigation app shows a toast; other failures are only
                                // printed.
                                Toast.makeText(v.getContext(), v.getContext().getString(R.string.t_need_google_maps), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }

            /**
             * Phone button: with the phone preference on, it writes a request string into gv and
             * does not dial; otherwise it opens the dialer with the passenger's number.
             */
            void setClickOnBtnPhoneClient(final int position, final OrderModel order_item) {
                if (mBtn_phone_client != null) {
                    mBtn_phone_client.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "PHONE CLIENT > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            // isPhoneAvailable returns the phone preference flag, not whether a
                            // number exists.
                            if (order_item.isPhoneAvailable()) {
                                gv.setURL_set_phone_to_client("&set_phone_to_client=1&id_order=" + id_order_select);
                            } else {
                                String passenger_phone = order_item.getPassengerPhone();
                                // Numbers of 5 characters or fewer get the wrong-number toast.
                                if (passenger_phone != null && !passenger_phone.equals("") && passenger_phone.length() > 5) {
                                    //Обрезание кода страны, если он есть в номере
                                    if (passenger_phone.substring(0, 3).equals("380")) {
                                        // A leading "380" loses its first two digits and "+380"
                                        // its first three, so "38012345" and "+38012345" both
                                        // become "012345". The "370" check below then runs on that
                                        // result.
                                        passenger_phone = passenger_phone.substring(2, passenger_phone.length());
                                    } else if (passenger_phone.substring(0, 4).equals("+380")) {
                                        passenger_phone = passenger_phone.substring(3, passenger_phone.length());
                                    }

                                    // Same cut for "370" and "+370".
                                    if (passenger_phone.substring(0, 3).equals("370")) {
                                        passenger_phone = passenger_phone.substring(2, passenger_phone.length());
                                    } else if (passenger_phone.substring(0, 4).equals("+370")) {
                                        passenger_phone = passenger_phone.substring(3, passenger_phone.length());
                                    }

                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the call is placed by the user.
                                    startActivity(new Intent(Intent.ACTION_DIAL)
                                            .setData(Uri.parse("tel:" + Uri.encode(passenger_phone))));

                                } else {
                                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.t_wrong_number), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }

            /**
             * Cancel button: opens the reason dialog with flag 98 and the order id.
             */
            void setClickOnBtnCancel(final int position, final OrderModel order_item) {

                if (mBtn_cancel != null) {
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("BUTTON_CLICK", "CANCEL > current position is: " + position);
                            id_list = position;
                            id_order_select = order_item.getIdOrder();
                            Log.e("BUTTON_CLICK", "CANCEL > id order is: " + id_order_select);
                            // The reason comes back in onActivityResult under request code 444 as
                            // "REASON_VALUE" and is written as a take_order request.
                            Intent intentDialogCancelReason = new Intent(v.getContext(), Dialog_order_cancel_reason.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    .putExtra("CURRENT_ACTIVITY_FLAG", 98)
                                    .putExtra("CURRENT_ORDER_FLAG", id_order_select);
                            // startActivityForResult is called on the activity, so the result
                            // reaches this class's onActivityResult.
                            OrderActivity.this.startActivityForResult(intentDialogCancelReason, 444);
                        }
                    });
                }
            }
        }
    }
    /*****************************************************
     *
     *    Объект заказ
     *
     ******************************************************/
    public class OrderModel {

        /**
         * Row data for one order, built fresh each tick by the list builders. The swipe handler in
         * setViewList reads $id_order directly.
         */
        private String $id_order;
        private String $phone;

        private String $name;
        private String $car_type;
        private String $comment;
        private String $add_tariff;
        private String $route;
        private String $order_type;
        private String $distance_km;

        private String $price;
        private String $date_time;
        private String $area;
        private String $startext;
        private String $bonus;
        private String $newOrderView;
        private String $untrusted;
        private String $Flame;

        private boolean $phone_prefs;

        /**
         * Pickup coordinates, set only by setAcceptedOrder; setViewText reads them directly for
         * its distance fields.
         */
        public double $lat = 0;

        public double $lon = 0;

        /**
         * Empty until setCustomCoordinates; getCoordinates falls back to $lat/$lon while it is
         * empty.
         */
        private NavigationApps.LatLng[] $coordinates = new NavigationApps.LatLng[]{};
        /**
         * Set by setAcceptedOrder; getPhoneVisibility turns it into a view visibility.
         */
        private boolean $show_phone_button = false;

        /**
         * Text fields pass through checkVal, so null becomes "". Bonus, JSON view and Flame are
         * stored exactly as given.
         */
        OrderModel(final String p_id_order,
                   final String p_name,
                   final String p_car_type,
                   final String p_comment,
                   final String p_add_tariff,
                   final String p_route,
                   final String p_order_type,
                   final String p_distance_km,
                   final String p_price,
                   final String p_date_time,
                   final String p_area,
                   final String p_startext,
                   final String p_bonus,
                   final String p_newOrderView,
                   final String p_Flame) {

            $id_order = checkVal(p_id_order);
            $name = checkVal(p_name);
            $car_type = checkVal(p_car_type);
            $comment = checkVal(p_comment);
            $add_tariff = checkVal(p_add_tariff);
            $route = checkVal(p_route);
            $order_type = checkVal(p_order_type);
            $distance_km = checkVal(p_distance_km);
            $price = checkVal(p_price);
            $date_time = checkVal(p_date_time);
            $area = checkVal(p_area);
            $startext = checkVal(p_startext);
            // These three are not normalised; the callers in this class pass non-null values.
            $bonus = p_bonus;
            $newOrderView = p_newOrderView;
            $Flame = p_Flame;
        }

        /**
         * Maps null and "" to "" and returns any other value unchanged.
         */
        private String checkVal(String val) {
            return (val == null || val.isEmpty()) ? "" : val;
        }

        /**
         * Marks the row as an own order: it stores the phone, the phone preference and the pickup,
         * and shows the phone button when a number exists or the preference is on.
         */
        OrderModel setAcceptedOrder(final String phone, boolean phonePref,
                                    final double lat,
                                    final double lon) {
            $phone = checkVal(phone);
            $phone_prefs = phonePref;
            $lat = lat;
            $lon = lon;
            // An empty phone with the preference off hides the phone button.
            $show_phone_button = (!$phone.equals("") || $phone_prefs);
            return this;
        }

        OrderModel setUntrusted(final String untrusted) {
            $untrusted = checkVal(untrusted);
            return this;
        }

        /**
         * Builds the navigation points: element 0 is this model's pickup, and later elements are
         * copied only when both coordinates are non-zero, otherwise left null. The input must have
         * at least one element, and its element 0 is never read.
         */
        OrderModel setCustomCoordinates(final NavigationApps.LatLng[] coordinates) {
            $coordinates = new NavigationApps.LatLng[coordinates.length];
            // Writing element 0 needs a non-empty array, so an empty input throws here.
            $coordinates[0] = new NavigationApps.LatLng($lat, $lon);
            // A stop with a zero latitude or longitude stays null in the result.
            for (int i = 1; i < coordinates.length; i++)
                if (coordinates[i].latitude != 0 && coordinates[i].longitude != 0)
                    $coordinates[i] = new NavigationApps.LatLng(coordinates[i].latitude, coordinates[i].longitude);
            return this;
        }

        /**
         * With no stop list, the pickup alone is returned as a one-element array.
         */
        NavigationApps.LatLng[] getCoordinates() {
            if ($coordinates.length != 0) return $coordinates;
            else return new NavigationApps.LatLng[]{new NavigationApps.LatLng($lat, $lon)};
        }

        /**
         * Pickup as {lat, lon}.
         */
        double[] get_start_ltln() {
            return new double[]{$lat, $lon};
        }

        String getNameOrder() {
            return $name;
        }

        String getIdOrder() {
            return $id_order;
        }

        String getPassengerPhone() {
            return $phone;
        }

        /**
         * setClickOnBtnPhoneClient uses this flag to send a request through gv instead of
         * dialling.
         */
        boolean isPhoneAvailable() {
            return $phone_prefs;
        }

        /**
         * True with a non-zero pickup or any stop list, even one whose later elements are null.
         */
        boolean isAvailableCoord() {
            return ($lat != 0 && $lon != 0) || $coordinates.length != 0;
        }

        String getCarType() {
            return $car_type;
        }

        String getComment() {
            return $comment;
        }

        String getAddTariff() {
            return $add_tariff;
        }

        public String getRoute() {
            return $route;
        }

        String getOrderType() {
            return $order_type;
        }

        public String getDistanceKM() {
            return $distance_km;
        }

        String getPrice() {
            return $price;
        }

        String getDateTime() {
            return $date_time;
        }

        String getArea() {
            return $area;
        }

        String getUntrusted() {
            return $untrusted;
        }

        String getStar() {
            return $startext;
        }

        String getBonus() {
            return $bonus;
        }

        String getNewOrderView() {
            return $newOrderView;
        }

        /**
         * VISIBLE when setAcceptedOrder found a phone or the phone preference, GONE otherwise,
         * including rows that never called it.
         */
        int getPhoneVisibility() {
            return $show_phone_button ? View.VISIBLE : View.GONE;
        }

        String getFlame() {
            return $Flame;
        }

    }

    /**
     * Обработчик касаний, передающий горизонтальный свайп в onSwipe
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        /**
         * Turns horizontal drags and flings into one onSwipe call per gesture; subclasses override
         * onSwipe.
         */
        private final GestureDetector gestureDetector;

        OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // onDown returns the default false, so a plain tap is not consumed and the row's click
            // listener still fires. The detector returns true once a swipe is reported.
            return gestureDetector.onTouchEvent(motionEvent);
        }

        /**
         * Empty hook; the adapter's anonymous subclasses override it.
         */
        public void onSwipe(boolean isRight) { }

        /*****************************************************
         *
         *    распознавание свайпа при касании
         *
         ******************************************************/
        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Horizontal travel in pixels, measured from the down event, that counts as a swipe.
             * 61 px to the right gives onSwipe(true), and 59 px gives nothing.
             */
            private static final int SWIPE_THRESHOLD = 60;

            /** Set by the first swipe of a gesture and cleared by its down event. */
            private boolean swiped;

            @Override
            public boolean onDown(MotionEvent e) {
                swiped = false;
                return super.onDown(e);
            }

            /**
             * Called repeatedly during a drag; the swiped flag keeps onSwipe to the first call
             * that passes the threshold.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result = false;
                try {
                    // A null first event throws inside the try, and the event is then left
                    // unconsumed.
                    float diffX = e2.getX() - e1.getX();

                    // Once the threshold is passed, later scroll and fling events of the same
                    // gesture return true without calling onSwipe again.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (swiped) return true; // one report per gesture
                        swiped = true;
                        if (diffX > 0)
                            onSwipe(true);
                        else
                            onSwipe(false);
                        result = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            /**
             * A fling without an earlier scroll swipe reports here; after a scroll already
             * reported one, it only consumes the event.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        // The flag shared with onScroll stops a second report when a drag ends in
                        // a fling.
                        if (swiped) return true;
                        swiped = true;
                        if (diffX > 0){
                            onSwipe(true);
                        }
                        else{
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
    }

}
