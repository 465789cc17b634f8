/*
 * Holds, in one Application instance, the values that the service and the screens read and write
 * between polls, and converts a few of them on the way in or out. Most members are a private field
 * with a getter and a setter that store and return the value as given, so arrays and lists handed
 * out are the live objects and a caller's edits show through to every other reader. The converting
 * members turn server "t"/"f" strings into Booleans, string rows into TariffAdd entries, a flag
 * into a View visibility constant, and the device clock into an encoded timestamp or a drift
 * verdict against the server time. The queue arrays are created once with QUEUE_SIZE slots and are
 * never reassigned here, while the server-block fields start as null until a setter stores a
 * reply.
 */
package com.draremex.data;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.draremex.other.NavigationApps;
import com.draremex.other.PayLink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import taxi_905.drive.R;

/**
 * The application object: the state shared by the service and the screens (connection settings,
 * request fragments and queues for the next poll, the blocks of the last server reply, the login
 * settings, GPS and taximeter state). Plain fields with getters and setters; a few members
 * convert between the form the server sends and the form the screens read.
 */
public class Global_vars extends Application {

    /** Length of every request queue; a null slot is free. */
    public static final int QUEUE_SIZE = 10;
    /** Largest allowed gap between the device clock and the server clock. */
    public static final long MAX_TIME_DRIFT_MS = 60 * 1000;

    /** True while a street (left) order is running. */
    public static boolean isLeftOrder;

    /** The GPS-on check in OrderActivity repeats until the driver declines it. */
    public boolean need_check_work_with_gps = true;

    /** Ids of the free orders announced last (new-order sound only for new ids). */
    public ArrayList<String> id_orders_last = new ArrayList<>();

    /** Raw sound ids by event: new order, order applied, message, new pre-order, offline. */
    private final List<Integer> Sound_list = new ArrayList<>(Arrays.asList(
            R.raw.neworder, R.raw.ordersapply, R.raw.message, R.raw.newprorder, R.raw.offline));

    /**
     * Returns the live list, so a caller's add or remove changes it for every reader; indexes
     * follow the event order above, so get(0) is the new-order sound and get(4) the offline one.
     * The list is built once when the object is created and nothing in this class replaces it.
     */
    public List<Integer> getSound_list() { return Sound_list; }

    // -- Members that convert or combine values --

    /** Server "t"/"f"; anything else reads as false. */
    private Boolean S_display_cost = Boolean.FALSE;
    /**
     * Never null: the field starts as Boolean.FALSE and the setter always stores a boxed
     * comparison result, so callers can unbox it directly.
     */
    public Boolean getS_display_cost() { return S_display_cost; }
    /**
     * The literal is the receiver, so a null value gives false instead of throwing; the match
     * ignores case but not length, so "T" gives true while "true", "yes" and "" give false.
     */
    public void setS_display_cost(String value) { S_display_cost = "t".equalsIgnoreCase(value); }

    private Boolean S_display_my_cost = Boolean.FALSE;
    /**
     * Same null-free rule as getS_display_cost: the Boolean starts FALSE and is only ever assigned
     * a comparison result.
     */
    public Boolean getS_display_my_cost() { return S_display_my_cost; }
    /**
     * Same parsing as setS_display_cost: only "t" or "T" turn it on.
     */
    public void setS_display_my_cost(String value) { S_display_my_cost = "t".equalsIgnoreCase(value); }

    /** True when the server forbids changing the tariff of an own order (login field "f"). */
    private boolean ChangeTariffParameter = false;
    /**
     * Takes the value already converted to boolean; true means changing is forbidden, which the
     * reader below inverts.
     */
    public void setChangeTariffParameter(boolean value) { ChangeTariffParameter = value; }
    /**
     * Inverted on read: with the default false this answers true, and after
     * setChangeTariffParameter(true) it answers false.
     */
    public boolean isTariffChangingOnSelfOrderAllowed() { return !ChangeTariffParameter; }

    /** Also kept by ServiceAction in the "gpspref" preferences under "FakeGpsIsAllowed". */
    private boolean FakeGpsIsAllowed = false;
    /**
     * Sets only the fallback used by isFakeGpsAllowed; it does not write the preference, so a
     * stored preference value still wins.
     */
    public void setFakeGpsIsAllowed(boolean value) { FakeGpsIsAllowed = value; }

    /**
     * The stored preference decides whenever the key exists; the field is read only as the default
     * for a missing key. Example: after setFakeGpsIsAllowed(true) with "FakeGpsIsAllowed" saved as
     * false, this returns false. Needs a non-null Context.
     */
    public boolean isFakeGpsAllowed(Context context) {
        return context.getSharedPreferences("gpspref", Context.MODE_PRIVATE)
                .getBoolean("FakeGpsIsAllowed", FakeGpsIsAllowed);
    }

    /** Whether the driver may cancel an own order; read as the cancel button's visibility. */
    private boolean OrderCancelAllowed = true;
    /**
     * Only changes what getOrderCancelVisibility returns; nothing else in this class reads the
     * flag.
     */
    public void setOrderCancelAllowed(boolean value) { OrderCancelAllowed = value; }
    /**
     * Maps the flag to View.VISIBLE or View.GONE; GONE also frees the button's layout space,
     * unlike INVISIBLE. With the default true the button shows.
     */
    public int getOrderCancelVisibility() { return OrderCancelAllowed ? View.VISIBLE : View.GONE; }

    /** Label of the SOS button; empty means the default label. */
    private String HelpBtn;
    /**
     * May return null before setHelpBtn is called, since the field has no initial value; callers
     * can test isHelpBtnEmpty first.
     */
    public String getHelpBtn() { return HelpBtn; }
    public void setHelpBtn(String value) { HelpBtn = value; }
    /**
     * Null, an empty string and whitespace-only text all count as empty, so "   " yields true;
     * trim only strips leading and trailing characters, so inner spaces in a real label are kept.
     */
    public boolean isHelpBtnEmpty() { return HelpBtn == null || HelpBtn.trim().isEmpty(); }

    /** Payment links of the taxi service; each addTaxiPayService call adds one. */
    private final List<PayLink> TaxiPayService = new ArrayList<>();
    /**
     * Returns the live list, in the order links were added.
     */
    public List<PayLink> getTaxiPayService() { return TaxiPayService; }
    /**
     * Appends without checking for duplicates or null, and nothing in this class clears the list,
     * so each call makes it one entry longer.
     */
    public void addTaxiPayService(PayLink link) { TaxiPayService.add(link); }

    /** Tariff options from the &lt;tarif_add&gt; rows: [0] code, [1] name. */
    private final List<TariffAdd> Tariff_add_list = new ArrayList<>();
    /**
     * Live list: setTariff_add_list clears and refills it in place, so a reference a caller
     * already holds sees the new rows.
     */
    public List<TariffAdd> getTariff_add_list() { return Tariff_add_list; }
    /**
     * Delegates to List.get, so an index below zero or at or past the size throws
     * IndexOutOfBoundsException.
     */
    public TariffAdd getTariff_add_list(int index) { return Tariff_add_list.get(index); }

    /**
     * Clears before anything else, so a null array leaves the list empty instead of keeping the
     * old options. Null and zero-length rows are skipped, a row with only a code gets an empty
     * name, and columns past index 1 are ignored. Example: {{"3","Comfort"},{"5"},{},null} yields
     * two entries, (3, Comfort) and (5, "").
     */
    public void setTariff_add_list(String[][] rows) {
        Tariff_add_list.clear();
        if (rows == null) return;
        for (String[] row : rows) {
            if (row != null && row.length > 0) {
                // row[0] itself is stored as given, so a null code can still reach the list.
                Tariff_add_list.add(new TariffAdd(row[0], row.length > 1 ? row[1] : ""));
            }
        }
    }

    /** One tariff option: its code and its name. */
    public static class TariffAdd {
        /**
         * Both fields are final and set only in the constructor, so an entry cannot change after
         * it is built.
         */
        private final String code;
        private final String name;

        /**
         * Stores both values without checks; setTariff_add_list passes "" rather than null for a
         * missing name.
         */
        public TariffAdd(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() { return code; }
        public String getName() { return name; }
    }

    /** Payment type the next request asks for. */
    public enum Payment {
        /**
         * The field below starts at CASH; NONE makes both predicates false.
         */
        NONE, CASH, SMS_LINK;

        /**
         * Identity comparison is enough because each enum constant is a single instance.
         */
        public boolean isCash() { return this == CASH; }
        public boolean isSmsLink() { return this == SMS_LINK; }
    }

    /**
     * Defaults to CASH, so getSelectedPaymentType returns CASH until the setter runs; a null
     * passed to the setter is stored and then returned as is.
     */
    private Payment PaymentQueryParameter = Payment.CASH;
    public void setPaymentQueryParameter(Payment value) { PaymentQueryParameter = value; }
    public Payment getSelectedPaymentType() { return PaymentQueryParameter; }

    /** Replaces Tarif_area with a copy, so later edits of it leave the source untouched. */
    public void clone_to_Tarif_area(String[][] source) {
        // A null source clears Tarif_area rather than leaving the previous table in place.
        if (source == null) {
            Tarif_area = null;
            return;
        }
        // Copies the outer array and each row array, so replacing a cell in the copy leaves source
        // untouched; the String cells are shared, which is harmless because Strings cannot change.
        // Example: after the call, getTarif_area()[0][1] = "x" leaves source[0][1] as it was.
        String[][] copy = new String[source.length][];
        for (int i = 0; i < source.length; i++) {
            // Null rows stay null instead of failing on clone.
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        // Assigned only after every row is copied, so the field never holds a half-built table.
        Tarif_area = copy;
    }

    /**
     * Takes the server time ("yyyy-MM-dd HH:mm:ss", server local time) and answers whether the
     * device clock is off by more than MAX_TIME_DRIFT_MS. Always false while NeedTimeSync is off
     * or when the time cannot be read.
     */
    public boolean isClockOutOfSync(String serverTime) {
        // Returns before parsing when the check is off or there is no time, so both cases count as
        // in sync.
        if (!NeedTimeSync || serverTime == null) return false;
        try {
            // A new formatter per call because SimpleDateFormat keeps mutable state and is not
            // thread-safe. No time zone is set, so the text is read in the device's default zone;
            // the formatter is lenient by default, and parse(String) may stop before the end of
            // the text, so characters after the seconds are ignored.
            Date server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverTime.trim());
            // Math.abs catches a device clock that is either ahead or behind. The test is strictly
            // greater: a gap of exactly 60000 ms gives false, 60001 ms gives true, and a device 90
            // seconds behind also gives true.
            return Math.abs(System.currentTimeMillis() - server.getTime()) > MAX_TIME_DRIFT_MS;
        } catch (ParseException e) {
            // An unreadable time returns false, the same answer as for a matching clock.
            return false;
        }
    }

    /** The current time with its zone, encoded for a query string. */
    public String getTZtimeEncode() {
        // The trailing Z pattern appends the device offset in RFC 822 form, such as +0300, and
        // Locale.US keeps the digits ASCII whatever the device language is.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(new Date());
        try {
            // Encoding turns the space into "+", each colon into "%3A" and the offset sign into
            // "%2B", so a time part 12:30:00+0300 becomes 12%3A30%3A00%2B0300; a literal + left
            // unencoded would be decoded back as a space in a query string.
            return URLEncoder.encode(now, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this branch exists only because
            // the checked exception must be handled; it would return the unencoded text.
            return now;
        }
    }

    /** The driver's current position. */
    public NavigationApps.LatLng getCurrentPosition() {
        // Builds a new object from the current Latitude and Longitude on each call, so it reflects
        // the latest setters and is (0, 0) before any position has been set.
        return new NavigationApps.LatLng(Latitude, Longitude);
    }

    // -- Connection settings (setup file; the key check lives in SetupActivity/ServiceAction) --

    private String S_ip_address = "";
    /**
     * Connection strings start as "" rather than null, so callers can call string methods on them
     * before the setup file is read.
     */
    public String getS_ip_address() { return S_ip_address; }
    public void setS_ip_address(String value) { S_ip_address = value; }

    private String S_ip_address2 = "";
    public String getS_ip_address2() { return S_ip_address2; }
    public void setS_ip_address2(String value) { S_ip_address2 = value; }

    private String S_ip_address_active = "";
    /**
     * Independent of S_ip_address and S_ip_address2: setting either of those does not change this
     * value.
     */
    public String getS_ip_address_active() { return S_ip_address_active; }
    public void setS_ip_address_active(String value) { S_ip_address_active = value; }

    private String S_key = "";
    public String getS_key() { return S_key; }
    public void setS_key(String value) { S_key = value; }

    private String S_key2 = "";
    public String getS_key2() { return S_key2; }
    public void setS_key2(String value) { S_key2 = value; }

    private String S_login = "";
    public String getS_login() { return S_login; }
    public void setS_login(String value) { S_login = value; }

    private String S_pass = "";
    public String getS_pass() { return S_pass; }
    public void setS_pass(String value) { S_pass = value; }

    private String S_sound_path = "";
    public String getS_sound_path() { return S_sound_path; }
    public void setS_sound_path(String value) { S_sound_path = value; }

    private boolean Register_by_link = false;
    public boolean getRegister_by_link() { return Register_by_link; }
    public void setRegister_by_link(boolean value) { Register_by_link = value; }

    // -- Local settings (SetupActivity) --

    private int TextSize = 100;
    /**
     * Starts at 100 and is stored as given, with no range check.
     */
    public int getTextSize() { return TextSize; }
    public void setTextSize(int value) { TextSize = value; }

    private int New_order_window_delay = 5000;
    public int getNew_order_window_delay() { return New_order_window_delay; }
    public void setNew_order_window_delay(int value) { New_order_window_delay = value; }

    private int Style_light = 0;
    /**
     * Only a getter exists here, so within this class the value stays 0.
     */
    public int getStyle_light() { return Style_light; }

    private int Assign_order_dialog_type = 0;
    public int getAssign_order_dialog_type() { return Assign_order_dialog_type; }
    public void setAssign_order_dialog_type(int value) { Assign_order_dialog_type = value; }

    private String T_show_toasts_about_new_orders = "t";
    /**
     * These display switches are "t"/"f" strings, not booleans; readers compare the text
     * themselves, and both defaults here are "t".
     */
    public String getT_show_toasts_about_new_orders() { return T_show_toasts_about_new_orders; }
    public void setT_show_toasts_about_new_orders(String value) { T_show_toasts_about_new_orders = value; }

    private String T_show_map_in_orders = "t";
    public String getT_show_map_in_orders() { return T_show_map_in_orders; }
    public void setT_show_map_in_orders(String value) { T_show_map_in_orders = value; }

    private String T_hide_orders_swipe = "f";
    /**
     * Has no getter in this class; the text is kept as given.
     */
    public void setT_hide_orders_swipe(String value) { T_hide_orders_swipe = value; }

    private double Radius_filter = 0;
    /**
     * Both radius values start at 0 and are stored as given, with no unit conversion.
     */
    public double getRadius_filter() { return Radius_filter; }
    public void setRadius_filter(double value) { Radius_filter = value; }

    private double Autoget_radius_filter = 0;
    public double getAutoget_radius_filter() { return Autoget_radius_filter; }
    public void setAutoget_radius_filter(double value) { Autoget_radius_filter = value; }

    // -- Private file names --

    private final String F_setup = "setup.txt";
    /**
     * The file names are final constants, so every call returns the same name.
     */
    public String getF_setup() { return F_setup; }

    private final String F_login_setup = "login_setup.txt";
    public String getF_login_setup() { return F_login_setup; }

    private final String F_selected_sounds = "selected_sounds.txt";
    public String getF_selected_sounds() { return F_selected_sounds; }

    private final String F_message = "message.txt";
    public String getF_message() { return F_message; }

    private final String F_take_order = "take_order.txt";
    public String getF_take_order() { return F_take_order; }

    private final String F_left_order = "left_order.txt";
    public String getF_left_order() { return F_left_order; }

    private final String F_tarif_time = "tarif_time.txt";
    public String getF_tarif_time() { return F_tarif_time; }

    // -- Service and screen state --

    private int Work_service = 0;
    /**
     * Work_service, Work_application and Work_status are plain ints starting at 0, stored as given
     * with no range checks.
     */
    public int getWork_service() { return Work_service; }
    public void setWork_service(int value) { Work_service = value; }

    private int Work_application = 0;
    public int getWork_application() { return Work_application; }
    public void setWork_application(int value) { Work_application = value; }

    private long Time_service = 0;
    public long getTime_service() { return Time_service; }
    public void setTime_service(long value) { Time_service = value; }

    private int Work_status = 0;
    public int getWork_status() { return Work_status; }
    public void setWork_status(int value) { Work_status = value; }

    private String Request_timer = "5";
    /**
     * Kept as the text "5", separate from the int Http_timer (5000); changing one does not change
     * the other.
     */
    public String getRequest_timer() { return Request_timer; }
    public void setRequest_timer(String value) { Request_timer = value; }

    private int Http_timer = 5000;
    public void setHttp_timer(int value) { Http_timer = value; }

    private boolean Update_http = true;
    /**
     * Starts true.
     */
    public boolean getUpdate_http() { return Update_http; }
    public void setUpdate_http(boolean value) { Update_http = value; }

    private boolean New_order = false;
    public boolean getNew_order() { return New_order; }
    public void setNew_order(boolean value) { New_order = value; }

    private boolean Tab_new_order = false;
    public boolean getTab_new_order() { return Tab_new_order; }
    public void setTab_new_order(boolean value) { Tab_new_order = value; }

    private int Id_order_last = 0;
    /**
     * The last-seen order, pre-order and auction ids start at 0 and are stored as given.
     */
    public int getId_order_last() { return Id_order_last; }
    public void setId_order_last(int value) { Id_order_last = value; }

    private int Id_order_pr_last = 0;
    public int getId_order_pr_last() { return Id_order_pr_last; }
    public void setId_order_pr_last(int value) { Id_order_pr_last = value; }

    private int Id_auction_last = 0;
    public int getId_auction_last() { return Id_auction_last; }
    public void setId_auction_last(int value) { Id_auction_last = value; }

    private int Id_sector_list = 0;
    public int getId_sector_list() { return Id_sector_list; }
    public void setId_sector_list(int value) { Id_sector_list = value; }

    private boolean my_fake_gps = true;
    /**
     * Only a getter exists here, so within this class the value stays true.
     */
    public boolean get_my_fake_gps() { return my_fake_gps; }

    private String last_order;
    /**
     * last_order and last_order_adress both start as null.
     */
    public String get_last_order() { return last_order; }
    public void set_last_order(String value) { last_order = value; }

    private String last_order_adress;
    public void set_last_order_adress(String value) { last_order_adress = value; }

    private long TimeSyncPeriod = 0;
    /**
     * Starts at 0 and is stored as given.
     */
    public long getTimeSyncPeriod() { return TimeSyncPeriod; }
    public void setTimeSyncPeriod(long value) { TimeSyncPeriod = value; }

    private boolean NeedTimeSync = false;
    /**
     * Turning this off makes isClockOutOfSync return false at once, without parsing.
     */
    public void setNeedTimeSync(boolean value) { NeedTimeSync = value; }

    // -- Request fragments sent with the next poll ("" = nothing to send) --

    private String URL_login = "";
    /**
     * Setters store each fragment exactly as given, with no encoding or separator added, so a
     * caller must pass ready query text.
     */
    public String getURL_login() { return URL_login; }
    public void setURL_login(String value) { URL_login = value; }

    private String URL_get_setup = "";
    public void setURL_get_setup(String value) { URL_get_setup = value; }

    /**
     * Chosen once when the application object is created: nextInt(999) gives 0 to 998, so the
     * fragment looks like "&login_id=417" and stays the same until setURL_login_id replaces it.
     */
    private String URL_login_id = "&login_id=" + new Random().nextInt(999);
    public String getURL_login_id() { return URL_login_id; }
    public void setURL_login_id(String value) { URL_login_id = value; }

    private String URL_get_account_info = "";
    public void setURL_get_account_info(String value) { URL_get_account_info = value; }

    private String URL_set_work_status = "";
    public void setURL_set_work_status(String value) { URL_set_work_status = value; }

    private String URL_sos = "";
    public void setURL_sos(String value) { URL_sos = value; }

    private String URL_message = "";
    public void setURL_message(String value) { URL_message = value; }

    private String URL_set_phone_to_client = "";
    public void setURL_set_phone_to_client(String value) { URL_set_phone_to_client = value; }

    private String URL_set_car_line = "";
    public void setURL_set_car_line(String value) { URL_set_car_line = value; }

    private String URL_get_car_line_areas = "";
    public void setURL_get_car_line_areas(String value) { URL_get_car_line_areas = value; }

    private String URL_sector_info = "";
    public void setURL_sector_info(String value) { URL_sector_info = value; }

    // -- Request queues: fixed arrays, null = free slot; ids echo the head entry --

    private String[] URL_set_order_list = new String[QUEUE_SIZE];
    /**
     * Returns the live array, never a copy; callers fill and clear slots in place, and the array
     * is never reassigned here, so its length stays QUEUE_SIZE (valid indexes 0 to 9).
     */
    public String[] getURL_set_order_list() { return URL_set_order_list; }

    private String[] URL_take_order_list = new String[QUEUE_SIZE];
    /**
     * Same live-array rule as the other queues.
     */
    public String[] getURL_take_order_list() { return URL_take_order_list; }

    private String[] URL_take_order_id_list = new String[QUEUE_SIZE];
    /**
     * Nothing in this class keeps this array in step with URL_take_order_list; any alignment
     * between them is up to the callers.
     */
    public String[] getURL_take_order_id_list() { return URL_take_order_id_list; }

    private String[] URL_set_auction = new String[QUEUE_SIZE];
    public String[] getURL_set_auction() { return URL_set_auction; }

    private String[] URL_left_order = new String[QUEUE_SIZE];
    /**
     * Live array of QUEUE_SIZE slots, separate from URL_left_order_id below.
     */
    public String[] getURL_left_order() { return URL_left_order; }

    private String[] URL_left_order_id = new String[QUEUE_SIZE];
    public String[] getURL_left_order_id() { return URL_left_order_id; }

    private String[][] Take_order;
    /**
     * Take_order and Left_order start null, and the setters store the caller's array itself, so
     * edits through either reference are shared.
     */
    public String[][] getTake_order() { return Take_order; }
    public void setTake_order(String[][] value) { Take_order = value; }

    private String[][] Left_order;
    public String[][] getLeft_order() { return Left_order; }
    public void setLeft_order(String[][] value) { Left_order = value; }

    // -- Server data blocks --

    private String[][] Order_list;
    /**
     * Each server block starts null and stays null until its setter runs, so every getter in this
     * section may return null; setters store the array reference without copying.
     */
    public String[][] getOrder_list() { return Order_list; }
    public void setOrder_list(String[][] value) { Order_list = value; }

    private String[][] Pr_order_list;
    public String[][] getPr_order_list() { return Pr_order_list; }
    public void setPr_order_list(String[][] value) { Pr_order_list = value; }

    private String[][] My_order_list;
    public String[][] getMy_order_list() { return My_order_list; }
    public void setMy_order_list(String[][] value) { My_order_list = value; }

    private String[] My_order_active;
    /**
     * A single row rather than a table, unlike the neighbouring blocks.
     */
    public String[] getMy_order_active() { return My_order_active; }
    public void setMy_order_active(String[] value) { My_order_active = value; }

    private String[][] My_order_change;
    public String[][] getMy_order_change() { return My_order_change; }
    public void setMy_order_change(String[][] value) { My_order_change = value; }

    private String[][] Order_assigned;
    public String[][] getOrder_assigned() { return Order_assigned; }
    public void setOrder_assigned(String[][] value) { Order_assigned = value; }

    private String[][] Sinfo;
    public String[][] getSinfo() { return Sinfo; }
    public void setSinfo(String[][] value) { Sinfo = value; }

    private String[][] Areas_info;
    public String[][] getAreas_info() { return Areas_info; }
    public void setAreas_info(String[][] value) { Areas_info = value; }

    private String[][] Log_in;
    public String[][] getLog_in() { return Log_in; }
    public void setLog_in(String[][] value) { Log_in = value; }

    private String[][] Message;
    public String[][] getMessage() { return Message; }
    public void setMessage(String[][] value) { Message = value; }

    private String[][] Auction;
    public String[][] getAuction() { return Auction; }
    public void setAuction(String[][] value) { Auction = value; }

    private String[][] Sectors_list;
    public String[][] getSectors_list() { return Sectors_list; }
    public void setSectors_list(String[][] value) { Sectors_list = value; }

    private String[][] Area_border;
    public String[][] getArea_border() { return Area_border; }
    public void setArea_border(String[][] value) { Area_border = value; }

    private String[][] Tarif_area_time;
    public String[][] getTarif_area_time() { return Tarif_area_time; }
    public void setTarif_area_time(String[][] value) { Tarif_area_time = value; }

    private String[][] Tarif_area;
    /**
     * Returns the same array object that was stored, so editing a cell changes the table for every
     * reader.
     */
    public String[][] getTarif_area() { return Tarif_area; }
    /**
     * Stores the caller's array as is, unlike clone_to_Tarif_area, which stores a copy; after this
     * setter, changes to the source array show through here.
     */
    public void setTarif_area(String[][] value) { Tarif_area = value; }

    private String[][] Not_edit_tarif_area;
    public String[][] getNot_edit_tarif_area() { return Not_edit_tarif_area; }
    public void setNot_edit_tarif_area(String[][] value) { Not_edit_tarif_area = value; }

    private String[][] Account_rating;
    public String[][] getAccount_rating() { return Account_rating; }
    public void setAccount_rating(String[][] value) { Account_rating = value; }

    private String[][] TempAccount_rating;
    public String[][] getTempAccount_rating() { return TempAccount_rating; }
    public void setTempAccount_rating(String[][] value) { TempAccount_rating = value; }

    private double Account_main_rating = 0;
    /**
     * A plain double starting at 0, separate from the Account_rating table; nothing here derives
     * one from the other.
     */
    public double getAccount_main_rating() { return Account_main_rating; }
    public void setAccount_main_rating(double value) { Account_main_rating = value; }

    private String[][] Account_info;
    public String[][] getAccount_info() { return Account_info; }
    public void setAccount_info(String[][] value) { Account_info = value; }

    private String[][] Account_balance;
    public String[][] getAccount_balance() { return Account_balance; }
    public void setAccount_balance(String[][] value) { Account_balance = value; }

    private String[][] CancelReasons;
    /**
     * Its getter sits further down, with the other late accessors.
     */
    public void setCancelReasons(String[][] value) { CancelReasons = value; }

    private String[][] UnpaidOrders;
    public void setUnpaidOrders(String[][] value) { UnpaidOrders = value; }

    private String[][] Cars_position;
    public void setCars_position(String[][] value) { Cars_position = value; }

    private String[][] Tarif_km;
    public String[][] getTarif_km() { return Tarif_km; }
    public void setTarif_km(String[][] value) { Tarif_km = value; }

    private String[][] Tarif_time;
    public String[][] getTarif_time() { return Tarif_time; }
    public void setTarif_time(String[][] value) { Tarif_time = value; }

    private String[][] Tarif_list;
    public String[][] getTarif_list() { return Tarif_list; }
    public void setTarif_list(String[][] value) { Tarif_list = value; }

    private String TaxiServiceName;
    public String getTaxiServiceName() { return TaxiServiceName; }
    public void setTaxiServiceName(String value) { TaxiServiceName = value; }

    private String PrinterOutput;
    public void setPrinterOutput(String value) { PrinterOutput = value; }

    private String Call_sos;
    public void setCall_sos(String value) { Call_sos = value; }

    // -- Login settings (also kept in the login-setup file) --

    private int T_time_wait = 0;
    /**
     * The login wait and speed values are ints starting at 0, stored as given.
     */
    public int getT_time_wait() { return T_time_wait; }
    public void setT_time_wait(int value) { T_time_wait = value; }

    private int T_time_client_wait = 0;
    public int getT_time_client_wait() { return T_time_client_wait; }
    public void setT_time_client_wait(int value) { T_time_client_wait = value; }

    private int T_speed_wait = 0;
    public int getT_speed_wait() { return T_speed_wait; }
    public void setT_speed_wait(int value) { T_speed_wait = value; }

    private int T_downtime_add = 0;
    public int getT_downtime_add() { return T_downtime_add; }
    public void setT_downtime_add(int value) { T_downtime_add = value; }

    private String Car_type_lock;
    public String getCar_type_lock() { return Car_type_lock; }
    public void setCar_type_lock(String value) { Car_type_lock = value; }

    private String Btn_cofee;
    public String getBtn_cofee() { return Btn_cofee; }
    public void setBtn_cofee(String value) { Btn_cofee = value; }

    private String Btn_reset;
    public String getBtn_reset() { return Btn_reset; }
    public void setBtn_reset(String value) { Btn_reset = value; }

    /**
     * Unlike the other button fields, which start null, this one starts as "t"; a caller using
     * value.equals(...) on Btn_cofee, Btn_reset, Btn_cancel or Btn_pause before they are set must
     * expect null.
     */
    private String Btn_exit_car_line = "t";
    public String getBtn_exit_car_line() { return Btn_exit_car_line; }
    public void setBtn_exit_car_line(String value) { Btn_exit_car_line = value; }

    private String Btn_cancel;
    public String getBtn_cancel() { return Btn_cancel; }
    public void setBtn_cancel(String value) { Btn_cancel = value; }

    private String Btn_pause;
    public String getBtn_pause() { return Btn_pause; }
    public void setBtn_pause(String value) { Btn_pause = value; }

    private String Fix_tarif_type_car;
    public String getFix_tarif_type_car() { return Fix_tarif_type_car; }
    public void setFix_tarif_type_car(String value) { Fix_tarif_type_car = value; }

    private int T_car_type = 0;
    public int getT_car_type() { return T_car_type; }
    public void setT_car_type(int value) { T_car_type = value; }

    private String S_unit = "";
    public String getS_unit() { return S_unit; }
    public void setS_unit(String value) { S_unit = value; }

    private String T_start_time_from_phoned;
    public String getT_start_time_from_phoned() { return T_start_time_from_phoned; }
    public void setT_start_time_from_phoned(String value) { T_start_time_from_phoned = value; }

    private String[] Button;
    /**
     * Returns the stored array itself, which is null until setButton is called.
     */
    public String[] getButton() { return Button; }
    public void setButton(String[] value) { Button = value; }

    private String S_voice_lang;
    public String getS_voice_lang() { return S_voice_lang; }
    public void setS_voice_lang(String value) { S_voice_lang = value; }

    private String Correct_summ;
    public String getCorrect_summ() { return Correct_summ; }
    public void setCorrect_summ(String value) { Correct_summ = value; }

    private String T_adv_downtime;
    public String getT_adv_downtime() { return T_adv_downtime; }
    public void setT_adv_downtime(String value) { T_adv_downtime = value; }

    private int Tracker_type = 0;
    public int getTracker_type() { return Tracker_type; }
    public void setTracker_type(int value) { Tracker_type = value; }

    private String T_use_min_downtime_if_advance;
    public String getT_use_min_downtime_if_advance() { return T_use_min_downtime_if_advance; }
    public void setT_use_min_downtime_if_advance(String value) { T_use_min_downtime_if_advance = value; }

    private String T_allow_autoget_orders_in_radius = "f";
    /**
     * Starts "f", while Work_with_gps below starts "t"; these are text flags, not booleans.
     */
    public String getT_allow_autoget_orders_in_radius() { return T_allow_autoget_orders_in_radius; }
    public void setT_allow_autoget_orders_in_radius(String value) { T_allow_autoget_orders_in_radius = value; }

    private String Work_with_gps = "t";
    public String getWork_with_gps() { return Work_with_gps; }
    public void setWork_with_gps(String value) { Work_with_gps = value; }

    private String T_show_tarif_prices;
    public String getT_show_tarif_prices() { return T_show_tarif_prices; }
    public void setT_show_tarif_prices(String value) { T_show_tarif_prices = value; }

    private double dist_coef = 0;
    /**
     * Starts at 0 and is stored as given.
     */
    public double get_dist_coef() { return dist_coef; }
    public void set_dist_coef(double value) { dist_coef = value; }

    private int T_round = 0;
    public int getT_round() { return T_round; }
    public void setT_round(int value) { T_round = value; }

    private String T_phone_driver_client = "f";
    public String getT_phone_driver_client() { return T_phone_driver_client; }
    public void setT_phone_driver_client(String value) { T_phone_driver_client = value; }

    private String Display_new_order_window = "f";
    /**
     * Starts "f".
     */
    public String getDisplay_new_order_window() { return Display_new_order_window; }
    public void setDisplay_new_order_window(String value) { Display_new_order_window = value; }

    private int Map_type = 0;
    public int getMap_type() { return Map_type; }
    public void setMap_type(int value) { Map_type = value; }

    private String Map_server_local;
    public String getMap_server_local() { return Map_server_local; }
    public void setMap_server_local(String value) { Map_server_local = value; }

    private String Disp_start_price_after_stop;
    public String getDisp_start_price_after_stop() { return Disp_start_price_after_stop; }
    public void setDisp_start_price_after_stop(String value) { Disp_start_price_after_stop = value; }

    private String Btn_exit;
    public String getBtn_exit() { return Btn_exit; }
    public void setBtn_exit(String value) { Btn_exit = value; }

    private String T_tarif_add;
    public String getT_tarif_add() { return T_tarif_add; }
    public void setT_tarif_add(String value) { T_tarif_add = value; }

    private String Check_tarif_on_trip;
    public String getCheck_tarif_on_trip() { return Check_tarif_on_trip; }
    public void setCheck_tarif_on_trip(String value) { Check_tarif_on_trip = value; }

    private int T_car_type_def = 0;
    public int getT_car_type_def() { return T_car_type_def; }
    public void setT_car_type_def(int value) { T_car_type_def = value; }

    private String D_take_order_confirm = "t";
    /**
     * Starts "t".
     */
    public String getD_take_order_confirm() { return D_take_order_confirm; }
    public void setD_take_order_confirm(String value) { D_take_order_confirm = value; }

    private String MapslocalTiles;
    public void setMapslocalTiles(String value) { MapslocalTiles = value; }

    private boolean OnlyVisa = false;
    public void setOnlyVisa(boolean value) { OnlyVisa = value; }

    private int Reset_order = 0;
    public int getReset_order() { return Reset_order; }
    public void setReset_order(int value) { Reset_order = value; }

    private String Auto_calc_time_arriving = "f";
    public String getAuto_calc_time_arriving() { return Auto_calc_time_arriving; }
    public void setAuto_calc_time_arriving(String value) { Auto_calc_time_arriving = value; }

    private double T_distance_round = 0;
    public void setT_distance_round(double value) { T_distance_round = value; }

    private double T_waiting_round = 0;
    public void setT_waiting_round(double value) { T_waiting_round = value; }

    private int Round_type = 0;
    public void setRound_type(int value) { Round_type = value; }

    private int SecondsToShowNoClient = 0;
    public void setSecondsToShowNoClient(int value) { SecondsToShowNoClient = value; }

    private boolean TaximeterPriceVisible = false;
    public void setTaximeterPriceVisible(boolean value) { TaximeterPriceVisible = value; }

    private boolean DriverCallsOnMapVisible = false;
    public void setDriverCallsOnMapVisible(boolean value) { DriverCallsOnMapVisible = value; }

    private boolean NextSectorRequired = false;
    public void setNextSectorRequired(boolean value) { NextSectorRequired = value; }

    private boolean ArrivalTimeRequired = false;
    public void setArrivalTimeRequired(boolean value) { ArrivalTimeRequired = value; }

    private boolean NextSectorDialogCancelable = false;
    public void setNextSectorDialogCancelable(boolean value) { NextSectorDialogCancelable = value; }

    private boolean ConfirmationRequired = false;
    /**
     * Starts false and is stored as given.
     */
    public boolean isConfirmationRequired() { return ConfirmationRequired; }
    public void setConfirmationRequired(boolean value) { ConfirmationRequired = value; }

    private boolean PriorityMinPriceBeforeDiscount = false;
    public void setPriorityMinPriceBeforeDiscount(boolean value) { PriorityMinPriceBeforeDiscount = value; }

    private boolean PriceManually = false;
    public void setPriceManually(boolean value) { PriceManually = value; }

    private boolean OrderStateRequired = false;
    public void setOrderStateRequired(boolean value) { OrderStateRequired = value; }

    private boolean DiscountActive = false;
    public void setDiscountActive(boolean value) { DiscountActive = value; }

    private String DiscountUrl;
    public void setDiscountUrl(String value) { DiscountUrl = value; }

    private boolean AcceptOrderCancelAllowed = false;
    public void setAcceptOrderCancelAllowed(boolean value) { AcceptOrderCancelAllowed = value; }

    private String AuthKey;
    /**
     * Null until setAuthKey is called.
     */
    public String getAuthKey() { return AuthKey; }
    public void setAuthKey(String value) { AuthKey = value; }

    private double Maximum_deviation_in_width = 0;
    public void setMaximum_deviation_in_width(double value) { Maximum_deviation_in_width = value; }

    private int Type_of_maximum_deviation_by_distance = 0;
    public void setType_of_maximum_deviation_by_distance(int value) { Type_of_maximum_deviation_by_distance = value; }

    private int dist_strt_order = 0;
    public int getdist_strt_order() { return dist_strt_order; }
    public void setdist_strt_order(int value) { dist_strt_order = value; }

    private boolean isRatings = false;
    /**
     * isRatings and isCommentR start false; their getters use the get_ prefix rather than is.
     */
    public boolean get_isRatings() { return isRatings; }
    public void set_isRatings(boolean value) { isRatings = value; }

    private boolean isCommentR = false;
    public void set_isCommentR(boolean value) { isCommentR = value; }

    private boolean Calc_time_waite_if_no_sattelites = false;
    public void setCalc_time_waite_if_no_sattelites(boolean value) { Calc_time_waite_if_no_sattelites = value; }

    private boolean Calc_dist_when_big_section = false;
    public boolean getCalc_dist_when_big_section() { return Calc_dist_when_big_section; }
    public void setCalc_dist_when_big_section(boolean value) { Calc_dist_when_big_section = value; }

    private boolean Calc_dist_from_last_loc_by_road = false;
    public boolean getCalc_dist_from_last_loc_by_road() { return Calc_dist_from_last_loc_by_road; }
    public void setCalc_dist_from_last_loc_by_road(boolean value) { Calc_dist_from_last_loc_by_road = value; }

    private boolean VisBonDis = false;
    /**
     * Starts false.
     */
    public boolean isVisBonDis() { return VisBonDis; }
    public void setVisBonDis(boolean value) { VisBonDis = value; }

    private boolean Order_View = false;
    public boolean getOrder_View() { return Order_View; }
    public void setOrder_View(boolean value) { Order_View = value; }

    private boolean Use_mon_to_bonus = false;
    public void setUse_mon_to_bonus(boolean value) { Use_mon_to_bonus = value; }

    // -- GPS state --

    private double Latitude = 0;
    /**
     * Latitude and Longitude start at 0, so before the first fix getCurrentPosition reports (0,
     * 0); the setters do not range-check.
     */
    public double getLatitude() { return Latitude; }
    public void setLatitude(double value) { Latitude = value; }

    private double Longitude = 0;
    public double getLongitude() { return Longitude; }
    public void setLongitude(double value) { Longitude = value; }

    private double Latitude_last = 0;
    /**
     * The _last pair is separate from the current pair: updating Latitude does not move
     * Latitude_last.
     */
    public double getLatitude_last() { return Latitude_last; }
    public void setLatitude_last(double value) { Latitude_last = value; }

    private double Longitude_last = 0;
    public double getLongitude_last() { return Longitude_last; }
    public void setLongitude_last(double value) { Longitude_last = value; }

    private Location Last_location;
    /**
     * Null until setLast_location is called.
     */
    public Location getLast_location() { return Last_location; }
    public void setLast_location(Location value) { Last_location = value; }

    private long Last_time = 0;
    /**
     * Starts at 0.
     */
    public long get_Last_time() { return Last_time; }
    public void set_Last_time(long value) { Last_time = value; }

    private int Satelit_fix = 0;
    /**
     * Its getter, getSatelit_fix, sits near the end of the class.
     */
    public void setSatelit_fix(int value) { Satelit_fix = value; }

    private float Degrees = 0;
    /**
     * Only a getter exists here, so within this class the value stays 0.
     */
    public float getDegrees() { return Degrees; }

    // -- Taximeter state (saved and restored by ServiceAction) --

    private boolean Tracker_on = false;
    public boolean isTracker_on() { return Tracker_on; }
    public void setTracker_on(boolean value) { Tracker_on = value; }

    private boolean TrackerActive = false;
    /**
     * Only a getter exists here, unlike Tracker_on, so within this class it stays false.
     */
    public boolean isTrackerActive() { return TrackerActive; }

    private double Distance = 0;
    /**
     * The taximeter amounts below are doubles starting at 0, stored as given; nothing in this
     * class recomputes one from another, so keeping related totals consistent is up to the
     * callers.
     */
    public double getDistance() { return Distance; }
    public void setDistance(double value) { Distance = value; }

    private double Summ_dist = 0;
    public double getSumm_dist() { return Summ_dist; }
    public void setSumm_dist(double value) { Summ_dist = value; }

    private double Summ_dist_min = 0;
    public double getSumm_dist_min() { return Summ_dist_min; }
    public void setSumm_dist_min(double value) { Summ_dist_min = value; }

    private double Price_start = 0;
    public double getPrice_start() { return Price_start; }
    public void setPrice_start(double value) { Price_start = value; }

    private double Summ_area_add = 0;
    public double getSumm_area_add() { return Summ_area_add; }
    public void setSumm_area_add(double value) { Summ_area_add = value; }

    private double Price_finish = 0;
    public double getPrice_finish() { return Price_finish; }
    public void setPrice_finish(double value) { Price_finish = value; }

    private double Summ_finish_with_bonuses = 0;
    public double getSumm_finish_with_bonuses() { return Summ_finish_with_bonuses; }
    public void setSumm_finish_with_bonuses(double value) { Summ_finish_with_bonuses = value; }

    private double Summ_bonus_fact = 0;
    public double getSumm_bonus_fact() { return Summ_bonus_fact; }
    public void setSumm_bonus_fact(double value) { Summ_bonus_fact = value; }

    private double Summ_correct = 0;
    /**
     * Its getter, getSumm_correct, sits near the end of the class.
     */
    public void setSumm_correct(double value) { Summ_correct = value; }

    private String[] Area_in;
    public String[] getArea_in() { return Area_in; }
    /**
     * Null until setArea_in is called.
     */
    public void setArea_in(String[] value) { Area_in = value; }

    private int Time_wait = 0;
    /**
     * The three waiting counters are ints starting at 0 and hold whatever callers store, with no
     * clamping at zero.
     */
    public int getTime_wait() { return Time_wait; }
    public void setTime_wait(int value) { Time_wait = value; }

    private int Time_wait_to_wait = 0;
    public int getTime_wait_to_wait() { return Time_wait_to_wait; }
    public void setTime_wait_to_wait(int value) { Time_wait_to_wait = value; }

    private int Time_order_wait = 0;
    public int getTime_order_wait() { return Time_order_wait; }
    public void setTime_order_wait(int value) { Time_order_wait = value; }

    private boolean Time_waiting = false;
    public boolean isTime_waiting() { return Time_waiting; }
    /**
     * Starts false.
     */
    public void setTime_waiting(boolean value) { Time_waiting = value; }

    private boolean First_start = true;
    /**
     * Starts true, the only true default among the booleans in this section.
     */
    public boolean isFirst_start() { return First_start; }
    public void setFirst_start(boolean value) { First_start = value; }

    private int Tarif_select = 0;
    public int getTarif_select() { return Tarif_select; }
    /**
     * An int index starting at 0; it is not checked against any tariff table here.
     */
    public void setTarif_select(int value) { Tarif_select = value; }

    private long time_start_left_order = 0;
    public long get_time_start_left_order() { return time_start_left_order; }
    /**
     * Starts at 0.
     */
    public void set_time_start_left_order(long value) { time_start_left_order = value; }

    private String $tariff_info = "";
    /**
     * The $ is a legal identifier character in Java; the field starts as "" rather than null.
     */
    public String get$tariff_info() { return $tariff_info; }
    public void set$tariff_info(String value) { $tariff_info = value; }

    private int Data_clear = 0;
    /**
     * Data_clear and Log_error have setters only in this class.
     */
    public void setData_clear(int value) { Data_clear = value; }

    private int Log_error = 0;
    public void setLog_error(int value) { Log_error = value; }

    private Long Time_go_to_client;
    /**
     * A boxed Long that starts null; unboxing it into a long before a value is set throws
     * NullPointerException.
     */
    public Long getTime_go_to_client() { return Time_go_to_client; }
    public void setTime_go_to_client(Long value) { Time_go_to_client = value; }

    /**
     * The getters from here down read fields declared earlier; each returns the field as stored.
     */
    public String getCall_sos() { return Call_sos; }

    /**
     * Returns the stored array itself, null until setCancelReasons is called.
     */
    public String[][] getCancelReasons() { return CancelReasons; }

    /**
     * Null until set_last_order_adress is called.
     */
    public String get_last_order_adress() { return last_order_adress; }

    public boolean get_isCommentR() { return isCommentR; }

    public int getRound_type() { return Round_type; }

    public boolean isNextSectorRequired() { return NextSectorRequired; }

    public boolean isNextSectorDialogCancelable() { return NextSectorDialogCancelable; }

    public boolean getCalc_time_waite_if_no_sattelites() { return Calc_time_waite_if_no_sattelites; }

    public boolean getUse_mon_to_bonus() { return Use_mon_to_bonus; }

    /**
     * Starts at 0 and is stored as given.
     */
    public int getSatelit_fix() { return Satelit_fix; }

    /**
     * Starts at 0.
     */
    public double getSumm_correct() { return Summ_correct; }

    /** Cost of the waiting beyond the free waiting time, counted by TrackerAction. */
    private double Summ_wait = 0;
    /**
     * Starts at 0 and is stored as given; this class does not add it into Price_finish or any
     * other total.
     */
    public double getSumm_wait() { return Summ_wait; }
    public void setSumm_wait(double value) { Summ_wait = value; }

    // Read by GetHTTPdata for each poll.
    public int getHttp_timer() { return Http_timer; }
    /**
     * Also gates isClockOutOfSync, which returns false while this is false.
     */
    public boolean isNeedTimeSync() { return NeedTimeSync; }
    /**
     * Like the other fragments, these start as "" and are returned exactly as stored.
     */
    public String getURL_get_account_info() { return URL_get_account_info; }
    public String getURL_set_work_status() { return URL_set_work_status; }
    public String getURL_sos() { return URL_sos; }
    public String getURL_message() { return URL_message; }
    public String getURL_set_phone_to_client() { return URL_set_phone_to_client; }
    public String getURL_set_car_line() { return URL_set_car_line; }
    public String getURL_get_car_line_areas() { return URL_get_car_line_areas; }
    public String getURL_sector_info() { return URL_sector_info; }

    // -- end of members --
}
