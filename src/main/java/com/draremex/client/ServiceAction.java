package com.draremex.client;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.draremex.data.Global_vars;
import com.draremex.data.Processing;
import com.draremex.dialogs.Dialog_new_order;
import com.draremex.dialogs.Dialog_sos;
import com.draremex.http.GetHTTPdata;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.Brand;
import com.draremex.other.CustomToast;
import com.draremex.other.PayLink;
import com.draremex.other.TrackerAction;
import com.draremex.pojo.classes.Route;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written on the main thread, where the Service callbacks, the reply handler and
 * the location listener run; the two threads started by onCreateAssignOrderDialogFirst also read
 * alertDialog and call play_sound and gv setters from their own threads.
 */
public class ServiceAction extends Service {

	/**
	 * Set only in RunService, so it stays null if the service is destroyed before RunService ran;
	 * onDestroy uses that null check to skip unregistering the receiver and listeners.
	 */
	private LocationManager myManager;
	/**
	 * Kept in a field so onDestroy can unregister the same callback instance that RunService
	 * registered on API N and newer.
	 */
	private GnssStatus.Callback gnssCallback;
	/**
	 * Worker that delivers server replies through handler; onDestroy calls set_do_action(false) on
	 * it and on tracker_action below.
	 */
	GetHTTPdata get_http;
	TrackerAction tracker_action;
	/**
	 * Time of the last valid reply or of the last address switch; check_online compares it with
	 * the current time against a 30000 ms limit.
	 */
	long off_line_timer = System.currentTimeMillis();
	public Handler handler;
	Global_vars gv;
	Context context;
	/**
	 * Minutes picked in the second assignment dialog; it is 0 until an item is chosen, and it is
	 * sent as the minutes value of the take_order=1 request and used to set time_go_to_client.
	 */
	int arrival_time = 0;
	/**
	 * The assignment dialog currently created; both dialog methods overwrite it, and the reminder
	 * and auto-dismiss threads poll isShowing on whichever dialog it holds at that moment.
	 */
	AlertDialog alertDialog;
	/**
	 * The first new-order toast of this service instance is shown after a 3 s delay; the delayed
	 * runnable sets this to false, and later toasts appear immediately.
	 */
	boolean isFirstToast = true;
	Intent sosIntent;
	/**
	 * The address check_online made active last: 0 means primary, 1 means secondary.
	 */
	int choose_ip = 0;
	long last_segment_time = System.currentTimeMillis();
	ArrayList<Integer> pr_order_history = new ArrayList<>();

	/**
	 * Static, so the count survives across service instances in the same process; processing adds
	 * one for each valid reply that has no my_order tag.
	 */
	public static int my_order_list_missing_count = 0;

	// Объект для проигрывания звука
	private static MediaPlayer mp;
	// Файлы звуков
	private File soundID1;
	private File soundID2;
	private File soundID3;
	private File soundID4;
	private File soundID5;
	private File soundID6;
	private File soundID7;
	private File soundID8;
	/**
	 * Overwritten by every location update that arrives while the accumulated distance in gv is
	 * still zero, so they end up holding the last position seen before distance starts to grow.
	 */
	double startLat;
	double startLon;

	// Реакция на включение/выключение GPS
	private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in RunService for PROVIDERS_CHANGED_ACTION; the body acts only when the
			// GPS provider is off and gv.need_check_work_with_gps is set, and then opens
			// MenuActivity.
			Log.e("dlfi3fsdfsd", "---------");
			if (!((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (gv.need_check_work_with_gps) {
					// On API levels above R only the isProviderEnabled result decides; on older
					// levels the legacy LOCATION_PROVIDERS_ALLOWED string must also contain "gps",
					// and a null string counts as GPS being off.
					String providers = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					boolean gpsEnabled = locationManager != null
							&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					// The second query overwrites the null-guarded value; if locationManager is
					// null the call throws, the exception is caught and gpsEnabled keeps the false
					// it got from the guard.
					try {
						gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
						if (!gpsEnabled) {
							Intent menuIntent = new Intent(getApplicationContext(), MenuActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed because an activity started from a
							// Service context has no task to join.
							menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(menuIntent);
						}
					} else if (!gpsEnabled || providers == null || !providers.contains("gps")) {
						Intent menuIntent = new Intent(getApplicationContext(), MenuActivity.class);
						menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(menuIntent);
					}
				}
			}
		}
	};

	// Подсчет спутников, используемых при расчете координат (до Android N)
	final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			Log.i("locationChanged", "onGpsStatusChange");
			// Only satellite-status events are counted: each satellite that took part in the
			// position solution adds one, and the total replaces gv's satellite count; the
			// GnssStatus callback in RunService does the same on API N and newer.
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				GpsStatus gpsStatus = myManager.getGpsStatus(null);
				int statusSatelit = 0;
				for (GpsSatellite satellite : gpsStatus.getSatellites()) {
					if (satellite.usedInFix()) {
						statusSatelit++;
					}
				}
				gv.setSatelit_fix(statusSatelit);
			}
		}
	};

	/**
	 * Receives GPS updates requested in RunService, at most every 1000 ms or every 5 m. Every
	 * update stores the current position, and the last-position fields are written at the end, so
	 * each update is measured against the one before it.
	 */
	public LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			// A zero distance means nothing has been accumulated yet, so the start point follows
			// the device until the first counted segment.
			if (gv.getDistance() == 0) {
				startLat = location.getLatitude();
				startLon = location.getLongitude();
			}
			gv.setLatitude(location.getLatitude());
			gv.setLongitude(location.getLongitude());
			if (gv.isTracker_on()) {
				// Only the very first update the service sees has no previous location, because
				// setLast_location runs after every update; that case records the marker
				// gpsPROBLEM instead of measuring a segment.
				if (gv.getLast_location() != null) {
					// Straight-line segment length in metres from the previous stored position to
					// the new one.
					double dis = gps2m(gv.getLatitude_last(), gv.getLongitude_last(), gv.getLatitude(),
							gv.getLongitude());
					// Elapsed milliseconds since the previous update, or 0 when no time was
					// stored, which also forces the speed to 0 below. Example: 100 m in 10000 ms
					// gives 0.1 km over 10000/3600000 h, that is 36 km/h.
					double time_ms = gv.get_Last_time() > 0 ? System.currentTimeMillis() - gv.get_Last_time() : 0.0;
					// Скорость по пройденному отрезку, км/ч
					double speed_km_h = time_ms > 0 ? dis / 1000 / (time_ms / 1000 / 60 / 60) : 0.0;
					Log.i("GPS", "Dist:" + dis + " Speed:" + location.getSpeed() + " Speed_calc:"
							+ Math.round(speed_km_h) + " mSec" + time_ms);
					// A coefficient of 0 means none is configured; otherwise the segment is
					// scaled, so 1.1 turns 100 m into 110 m before the checks below.
					if (gv.get_dist_coef() != 0) {
						dis *= gv.get_dist_coef();
					}
					// Builds a diagnostic string in gv from the tariff row at index tarif_select +
					// 1, the speed and the segment; any exception here, such as a null tariff
					// table or an index outside it, falls back to a shorter string.
					try {
						gv.set$tariff_info("package=" + getPackageName() + "_/_Version=2.33.91_/_"
								+ Arrays.toString(gv.getTarif_list()[gv.getTarif_select() + 1]) + "_/_speed"
								+ speed_km_h + "_/_Csection=" + dis + "_/_");
					} catch (Exception e) {
						gv.set$tariff_info("package=" + getPackageName()
								+ "_/_Version=2.33.91_/_someerrorwithtariff");
					}
					// The segment is dropped (set to 0) when it is NaN, when it exceeds 200 m and
					// big sections are not counted, or when the computed speed exceeds 200 km/h.
					// Example: 250 m with the big-section flag off becomes 0.
					if (Float.isNaN((float) dis) || !gv.getCalc_dist_when_big_section() && dis > 200
							|| speed_km_h > 200) {
						dis = 0;
					}
					// Because long segments are zeroed above unless big sections are counted, road
					// routing happens only when both flags are on and the speed is at most 200
					// km/h; that path is asynchronous, while the straight-line path adds the
					// distance at once (calc_distance_and_sum ignores a zero segment).
					if (dis > 200 && gv.getCalc_dist_from_last_loc_by_road()) {
						getOrderByRoad(speed_km_h, gv.getLongitude_last(), gv.getLatitude_last(),
								location.getLongitude(), location.getLatitude());
					} else {
						calc_distance_and_sum(speed_km_h, dis, location.getLongitude(), location.getLatitude());
					}
					last_segment_time = System.currentTimeMillis();
				} else {
					// Marks in the diagnostic string that no previous location existed for this
					// update.
					gv.set$tariff_info("gpsPROBLEM");
				}
			}
			// These run even when the tracker is off, so the first segment after the tracker is
			// switched on starts from a fresh position and time rather than an old one.
			gv.setLast_location(location);
			gv.setLatitude_last(location.getLatitude());
			gv.setLongitude_last(location.getLongitude());
			gv.set_Last_time(System.currentTimeMillis());
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("locationChanged", "Provider enabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("sdlfdfeqwfsd", "status " + status);
			Log.i("locationChanged", "onGpsStatusChange");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}

	/**
	 * Fills gv's sound list with raw resource ids named one per line in the selected-sounds file;
	 * any read error is swallowed and the defaults below apply. play_sound uses list positions 0
	 * to 3 for sounds 1 to 4 and position 4 for sound 6, so the order of lines matters.
	 */
	private void open_selected_sounds() throws IOException {// Формирование списка мелодий
		String line;
		gv.getSound_list().clear();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(openFileInput(gv.getF_selected_sounds())));
			while ((line = reader.readLine()) != null) {
				// getIdentifier returns 0 for a name that is not a raw resource, and that 0 is
				// still added, keeping later positions in place.
				gv.getSound_list().add(getResources().getIdentifier(line, "raw", getPackageName()));
			}
			reader.close();
		} catch (Exception e) {
		}
		// Defaults apply only when nothing was read, for example when the file is missing or
		// empty.
		if (gv.getSound_list().size() == 0) {
			gv.getSound_list().add(R.raw.neworder);
			gv.getSound_list().add(R.raw.ordersapply);
			gv.getSound_list().add(R.raw.message);
			gv.getSound_list().add(R.raw.newprorder);
			gv.getSound_list().add(R.raw.offline);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gv = ((Global_vars) getApplicationContext());// Получаем доступ к классу Global_vars
		context = this;

		try {
			open_selected_sounds();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Created here so the toast helpers can post to the main thread from any thread that calls
		// them.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Volatile because it is written in onCreate and read by whichever thread calls showToastMsg.
	 */
	private volatile Handler mMainHandler;

	private void showToastMsg(int message, int duration) {
		showToastMsg(getResources().getString(message), duration);
	}

	/**
	 * Posting to the main handler lets callers on other threads show a toast, since a Toast needs
	 * a thread with a looper.
	 */
	private void showToastMsg(final String message, final int duration) {
		mMainHandler.post(() -> Toast.makeText(getBaseContext(), message, duration).show());
	}

	/**
	 * The text size is applied to the whole message as an AbsoluteSizeSpan in dip units before
	 * CustomToast shows it.
	 */
	private void showToastMsg(final String message, final int textSize, final int duration,
							  final boolean isTaxiToast) {
		mMainHandler.post(() -> {
			SpannableStringBuilder UpdatedText = new SpannableStringBuilder(message);
			// The span covers indices 0 to message length, so a null message would fail inside the
			// posted runnable rather than at the call.
			UpdatedText.setSpan(new AbsoluteSizeSpan(textSize, true), 0, message.length(), 0);
			CustomToast.makeText(getApplicationContext(), UpdatedText, duration).show();
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Fallback target for the notification tap when the extra is missing or names no class.
		Class cl = MenuActivity.class; // значение по умолчанию

		try {
			// With START_STICKY the system may restart the service with a null intent; the
			// resulting NullPointerException, like a null extra passed to Class.forName, is caught
			// and MenuActivity stays the target.
			cl = Class.forName(
					intent.getStringExtra("lastActivity")); // возвращаем класс, который запускал foreground service
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The builder is rebuilt on every start command, but in this class the notification is
		// only posted later, from processing, when a login reply carries the SOS field.
		createNotificationBuilder(cl);

		Log.e("LOGIN", "Service start command");
		// gv.work_service guards against running RunService again when the service receives more
		// start commands; onDestroy resets it to 0 so a later start runs it again.
		if (gv.getWork_service() == 0) {
			gv.setWork_service(1);
			RunService();
		}

		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent is handled above.
		return START_STICKY;
	}

	/**
	 * Prepares an ongoing notification whose tap reopens class c with the fromNotification extra
	 * set to true.
	 */
	private void createNotificationBuilder(Class c) {

		Intent notificationIntent;

		notificationIntent = new Intent(getApplicationContext(), c);
		notificationIntent.putExtra("fromNotification", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		String NOTIFICATION_CHANNEL_ID = null;

		// Channels exist only from API O; on older versions the channel id stays null and
		// NotificationCompat ignores it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NOTIFICATION_CHANNEL_ID =
					createNotificationChannel("driver_service", "Taxi Service");
		}

		PendingIntent pendingIntent = null;
		// From API S a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed; the
		// request code is the current time cut to int, so each call creates a distinct
		// PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
					notificationIntent, PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
					notificationIntent, 0);
		}

		// setOngoing keeps the user from swiping the notification away while the service runs.
		builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_short_cut)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.t_back_to_work))
				.setContentIntent(pendingIntent)
				.setAutoCancel(false)
				.setOngoing(true);
	}

	/**
	 * Kept after onStartCommand so processing can add the SOS action and call startForeground with
	 * the built notification.
	 */
	NotificationCompat.Builder builder;

	/**
	 * Creates the channel with IMPORTANCE_NONE; creating a channel with an id that already exists
	 * does not add a second one, so repeated start commands are harmless.
	 */
	private String createNotificationChannel(String channelId, String channelName) {
		NotificationChannel chan = new NotificationChannel(
				channelId, channelName, NotificationManager.IMPORTANCE_NONE);

		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		NotificationManager service =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (service != null) {
			service.createNotificationChannel(chan);
		}
		return channelId;
	}

	@Override
	public void onDestroy() {
		// Resetting the flag first lets the next onStartCommand call RunService again.
		gv.setWork_service(0);
		try {
			// Any exception while unregistering, for example a receiver that was never registered,
			// is swallowed so the worker shutdown below still runs.
			if (myManager != null) {
				unregisterReceiver(mGpsSwitchStateReceiver);
				myManager.removeUpdates(locationListener);
				// Removes the same kind of satellite listener that RunService added for this API
				// level.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					myManager.removeGpsStatusListener(onGpsStatusChange);
				} else {
					myManager.unregisterGnssStatusCallback(gnssCallback);
				}
			}
		} catch (Exception e) {
		}
		// The workers are told to stop through set_do_action(false); they are null if RunService
		// never ran.
		if (get_http != null) {
			get_http.set_do_action(false);
		}
		if (tracker_action != null) {
			tracker_action.set_do_action(false);
		}
		super.onDestroy();
		Log.e("LOGIN", "Service onDestroy");
		stopSelf();
		stopForeground(true);
	}

	/**
	 * Runs once per service start: GPS receiver and listeners first, then the setup file, login
	 * setup, sound files and saved trip state, and only then the handler and the two worker
	 * threads, so the threads begin with the loaded settings and the restored trip.
	 */
	private void RunService() { // Выполняющийся сервис
		gv = (Global_vars) getApplicationContext();
		myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Fires mGpsSwitchStateReceiver whenever a location provider is switched on or off.
		registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

		// GnssStatus.Callback replaces the deprecated GpsStatus.Listener from API N; both paths
		// store the same satellite count.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			myManager.registerGnssStatusCallback(gnssCallback = new GnssStatus.Callback() {

				@Override
				public void onStarted() {
				}

				@Override
				public void onStopped() {
				}

				@Override
				public void onFirstFix(int ttffMillis) {
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					int statusSatelit = 0;// Количество спутников, использованных при расчете координат

					for (int i = 0; i < status.getSatelliteCount(); i++) {
						if (status.usedInFix(i)) {
							statusSatelit++;
						}
					}
					gv.setSatelit_fix(statusSatelit);
				}
			});
		} else {
			myManager.addGpsStatusListener(onGpsStatusChange);
		}

		// Updates come from the GPS provider only, at most every 1000 ms and only after 5 m of
		// movement, and are delivered to the main looper because this runs on the main thread.
		myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, locationListener);

		// open_file must run before the sound files are built, because it sets the sound folder
		// path in gv.
		open_file();
		loadLoginSetup();
		// The sound files are rebuilt again in play_sound on every call, so a later change of the
		// sound path still takes effect.
		soundID1 = new File(gv.getS_sound_path(), "neworder.mp3"); // файлы звуков
		soundID2 = new File(gv.getS_sound_path(), "ordersapply.mp3");
		soundID3 = new File(gv.getS_sound_path(), "message.mp3");
		soundID4 = new File(gv.getS_sound_path(), "newprorder.mp3");
		soundID5 = new File(gv.getS_sound_path(), "online.mp3");
		soundID6 = new File(gv.getS_sound_path(), "offline.mp3");
		soundID7 = new File(gv.getS_sound_path(), "sos.mp3");
		soundID8 = new File(gv.getS_sound_path(), "auction.mp3"); // звук аукциона

		// Restoring the trip before the workers start means the first reply and the first tracked
		// segment see the saved distance and sums.
		loadTaxom();
				
		// The no-argument Handler binds to the looper of the calling thread, which here is the
		// main thread, so replies are processed one at a time on the main thread. msg.obj is the
		// reply text, possibly null.
		handler = new Handler() { //Обработчик сообщений
			@Override
			public void handleMessage(Message msg) {
				//Ответ от сервера

				String str = (String) msg.obj;
				// Parsing runs before the connectivity check, and saveTaxom runs after both, so
				// every reply, valid or not, ends with the trip state written to preferences.
				processing(str);// Обработка ответа сервера
				check_online(str);// Проверка состояния связи
				saveTaxom();
			}
		};

		try {
			// The request period is stored in seconds and converted to milliseconds: "7" gives
			// 7000, while a null or non-numeric value gives the 5000 ms default.
			gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
		} catch (NumberFormatException e) {
			gv.setHttp_timer(5000);
		}

		// GetHTTPdata receives the handler so its replies are delivered to the main thread.
		get_http = new GetHTTPdata(handler, gv);

		get_http.start();

		tracker_action = new TrackerAction(gv);

		tracker_action.start();

	}

	/**
	 * Starts at 1 and drops to 0 once the SOS action has been added to the notification, so the
	 * action and the startForeground call happen only once per service instance.
	 */
	int sos_action_pending = 1;

	/*
	 * Получает значения с файла с данными подключения
	 */
	private void open_file() {
		String log;
		int ip_type_valid1;
		int ip_type_valid2;
		int ip_type_valid3;
		try {
			// The setup file is pipe-separated: address, key, login, password, sound path, second
			// address, second key, text size and new-order window delay. Lines are joined without
			// a separator before splitting, and a missing file leaves gv unchanged.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(openFileInput(gv.getF_setup())));
			log = "";
			String str;
			while ((str = reader.readLine()) != null) {
				log += str;
			}
			// Example: "host|123|user|pw|/snd" gives five fields; every missing later field
			// becomes an empty string below.
			String[] str_mass = log.split("\\|");
			reader.close();
			String[] ip;
			String s_ip_address, s_key, s_login, s_pass, s_sound_path, s_ip_address2,
					s_key2;// -Параметры соединения
			if (str_mass != null && str_mass.length >= 1) {
				ip = str_mass[0].split("\\.");
				s_ip_address = str_mass[0];// -Ip адресс
			} else {
				ip = null;
				s_ip_address = "";
			}
			if (str_mass != null && str_mass.length >= 2) {
				s_key = str_mass[1];
			} else {
				s_key = "";
			}
			if (str_mass != null && str_mass.length >= 3) {
				s_login = str_mass[2];
			} else {
				s_login = "";
			}
			if (str_mass != null && str_mass.length >= 4) {
				s_pass = str_mass[3];
			} else {
				s_pass = "";
			}
			if (str_mass != null && str_mass.length >= 5) {
				s_sound_path = str_mass[4];
			} else {
				s_sound_path = "";
			}
			if (str_mass != null && str_mass.length >= 6) {
				s_ip_address2 = str_mass[5];
			} else {
				s_ip_address2 = "";
			}
			if (str_mass != null && str_mass.length >= 7) {
				s_key2 = str_mass[6];
			} else {
				s_key2 = "";
			}
			// Text size and delay are set only when their fields exist; a non-numeric value falls
			// back to 100 and 5000 respectively.
			if (str_mass != null && str_mass.length >= 8) {
				try {
					gv.setTextSize(Integer.parseInt(str_mass[7]));// -Размер шрифта
				} catch (Exception e) {
					e.printStackTrace();
					gv.setTextSize(100);
				}
			}

			if (str_mass != null && str_mass.length >= 9) {
				try {
					gv.setNew_order_window_delay(Integer.parseInt(str_mass[8]));// -задержка окна нового заказа
				} catch (Exception e) {
					e.printStackTrace();
					gv.setNew_order_window_delay(5000);
				}
			}

			// Проверка основного IP адресса
			ip_type_valid1 = get_code(s_ip_address);
			ip_type_valid2 = get_code2(s_ip_address);
			ip_type_valid3 = get_code3(s_ip_address);

			// A port suffix is cut from the fourth dotted part, so "10:8080" becomes "10" before
			// the numeric check below.
			if (ip.length > 3) {
				if (ip[3].contains(":")) {
					ip[3] = ip[3].substring(0, ip[3].indexOf(":"));
				}
			}

			// Параметры подключения
			if ((ip != null) && (ip_type_valid1 != 1 && ip_type_valid1 == Integer.parseInt(s_key))
					|| (ip_type_valid2 != 1 && ip_type_valid2 == Integer.parseInt(s_key))
					|| (ip_type_valid3 != 1 && ip_type_valid3 == Integer.parseInt(s_key))
					|| (ip.length == 4 && s_key != "" && s_login != "" && s_pass != ""
					&& (Integer.parseInt(ip[0]) * 15 + Integer.parseInt(ip[1]) * 4
					+ Integer.parseInt(ip[2]) * 1989 - Integer.parseInt(ip[3])) == Integer
					.parseInt(s_key))) {
				// Reached when the primary address passes one of two checks: any of get_code,
				// get_code2 or get_code3 returns something other than 1 and equal to the key, or
				// the address has four dotted numbers, key, login and password are non-empty, and
				// 15*a + 4*b + 1989*c - d equals the key. Only then are the settings copied into
				// gv.
				gv.setS_ip_address(s_ip_address);
				gv.setS_key(s_key);
				gv.setS_login(s_login);
				gv.setS_pass(s_pass);
				gv.setS_sound_path(s_sound_path);// Путь к папке со звуками
				// Если в файле с настройками не обнаружили активный адрес,
				// то активным делаем основной адрес
				if (gv.getS_ip_address_active() == "") {
					gv.setS_ip_address_active(gv.getS_ip_address());
				}

				// Проверка запасного IP адресса
				ip_type_valid1 = get_code(s_ip_address2);
				// Второй вариант
				ip_type_valid2 = get_code2(s_ip_address2);
				// Третий вариант
				ip_type_valid3 = get_code3(s_ip_address2);

				// The second address is checked with the same codes against key2; login and
				// password are not required for it.
				ip = s_ip_address2.split("\\.");

				if (ip.length > 3) {
					if (ip[3].contains(":")) {
						ip[3] = ip[3].substring(0, ip[3].indexOf(":"));
					}
				}

				// Параметры подключения еще раз для дублированого IP адресса
				if (ip != null) {
					// A match of any code against key2 accepts the address directly; only when no
					// code matches does the four-number formula decide, and failing both clears
					// the second address and key.
					if (((ip_type_valid1 == 1 || ip_type_valid1 != Integer.parseInt(s_key2))
							&& (ip_type_valid2 == 1 || ip_type_valid2 != Integer.parseInt(s_key2))
							&& (ip_type_valid3 == 1 || ip_type_valid3 != Integer.parseInt(s_key2)))) {
						if (ip.length == 4 && s_key2 != "" && ((Integer.parseInt(ip[0]) * 15
								+ Integer.parseInt(ip[1]) * 4 + Integer.parseInt(ip[2]) * 1989
								- Integer.parseInt(ip[3])) == Integer.parseInt(s_key2))) {
							gv.setS_ip_address2(s_ip_address2);
							gv.setS_key2(s_key2);
						} else {
							gv.setS_ip_address2("");
							gv.setS_key2("");
						}
					} else {
						gv.setS_ip_address2(s_ip_address2);
						gv.setS_key2(s_key2);
					}
				} else {
					gv.setS_ip_address2("");
					gv.setS_key2("");
				}

				// When the primary address equals one of two built-in values and no secondary
				// address is set, the other built-in value and its key become the secondary, and
				// saveSettings writes them back to the file.
				if (gv.getS_ip_address().equals("203.0.113.10") && gv.getS_ip_address2().equals("")) {
					gv.setS_ip_address2("taxi.example");
					gv.setS_key2("103680");
					saveSettings();
				} else if (gv.getS_ip_address().equals("taxi.example") && gv.getS_ip_address2().equals("")) {
					gv.setS_ip_address2("203.0.113.10");
					gv.setS_key2("227792");
					saveSettings();
				}
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//Сохранение параметров соединения с сервером
	public void saveSettings() {
		// Re-checks gv's current connection values with the same rules as open_file and writes the
		// file only when the primary address passes; unlike open_file, login and password are not
		// required here.
		final String ip_address = gv.getS_ip_address();
		final String key_code = gv.getS_key();
		final String ip_address_2 = gv.getS_ip_address2();
		final String key_code_2 = gv.getS_key2();
		final String login = gv.getS_login();
		final String password = gv.getS_pass();
		final String s_sound = gv.getS_sound_path();

		// Проверка первого IP адреса
		int ip_type_valid1 = get_code(ip_address);
		int ip_type_valid2 = get_code2(ip_address);
		int ip_type_valid3 = get_code3(ip_address);

		// A port on the fourth part is cut off exactly as in open_file, so "a.b.c.d:port"
		// validates like "a.b.c.d".
		String ip[] = ip_address.split("\\.");

		if (ip.length > 3) {
			if (ip[3].contains(":")) {
				ip[3] = ip[3].substring(0, ip[3].indexOf(":"));
			}
		}

		if ((ip != null) && (ip_type_valid1 != 1 && ip_type_valid1 == Integer.parseInt(key_code))
				|| (ip_type_valid2 != 1 && ip_type_valid2 == Integer.parseInt(key_code))
				|| (ip_type_valid3 != 1 && ip_type_valid3 == Integer.parseInt(key_code))
				|| (ip.length == 4 && key_code != "" && (Integer.parseInt(ip[0]) * 15
				+ Integer.parseInt(ip[1]) * 4 + Integer.parseInt(ip[2]) * 1989
				- Integer.parseInt(ip[3])) == Integer.parseInt(key_code))) {
			gv.setS_ip_address(ip_address);
			// Unlike open_file, which only fills an empty active address, saving always makes the
			// primary address the active one.
			gv.setS_ip_address_active(gv.getS_ip_address());
			gv.setS_key(key_code);
			gv.setS_login(login); // Установка логина для сервера
			gv.setS_pass(password); // Установка пароля для сервера
			gv.setS_sound_path(s_sound);// Путь к папке со звуками

			// Проверка второго IP адреса и его ключа после проверки первого
			// адреса
			ip_type_valid1 = get_code(ip_address_2);
			// Второй вариант
			ip_type_valid2 = get_code2(ip_address_2);
			// Третий вариант
			ip_type_valid3 = get_code3(ip_address_2);

			ip = ip_address_2.split("\\.");

			if (ip.length > 3) {
				if (ip[3].contains(":")) {
					ip[3] = ip[3].substring(0, ip[3].indexOf(":"));
				}
			}

			// Параметры подключения для второго IP адреса
			if (ip != null) {
				if (((ip_type_valid1 == 1 || ip_type_valid1 != Integer.parseInt(key_code_2))
						&& (ip_type_valid2 == 1 || ip_type_valid2 != Integer.parseInt(key_code_2))
						&& (ip_type_valid3 == 1 || ip_type_valid3 != Integer.parseInt(key_code_2)))) {
					if (ip.length == 4 && key_code_2 != "" && ((Integer.parseInt(ip[0]) * 15
							+ Integer.parseInt(ip[1]) * 4 + Integer.parseInt(ip[2]) * 1989
							- Integer.parseInt(ip[3])) == Integer.parseInt(key_code_2))) {
						gv.setS_ip_address2(ip_address_2);
						gv.setS_key2(key_code_2);
					} else {
						gv.setS_ip_address2("");
						gv.setS_key2("");
					}
				} else {
					gv.setS_ip_address2(ip_address_2);
					gv.setS_key2(key_code_2);
				}
			} else {
				gv.setS_ip_address2("");
				gv.setS_key2("");
			}

			// Field order matches what open_file reads, so text size and window delay survive the
			// round trip.
			final String setup_str = gv.getS_ip_address() + "|" + gv.getS_key() + "|"
					+ gv.getS_login() + "|" + gv.getS_pass() + "|" + gv.getS_sound_path() + "|"
					+ gv.getS_ip_address2() + "|" + gv.getS_key2() + "|" + gv.getTextSize() + "|"
					+ gv.getNew_order_window_delay();

			try {
				// MODE_PRIVATE replaces the whole file; an IOException is swallowed, leaving the
				// old file in place.
				FileOutputStream fOut = openFileOutput(gv.getF_setup(), MODE_PRIVATE);
				fOut.write(setup_str.getBytes());
				fOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Корректировка параметров подключения (проверка кода IP адресса)
	 */
	private int get_code(String s) {
		// Starts at 1 and multiplies by the digit assigned to each listed character in the
		// branches below; digits, dots and any unlisted character leave it unchanged. Example:
		// "we" gives 1 * 2 * 3 = 6, while a purely numeric dotted address returns 1, which callers
		// treat as no code.
		int a = 1;
		// The int product is not bounded, so a long string can wrap around on overflow.
		for (int i = 0; i < s.length(); i++) {
			if (s.substring(i, i + 1).equals("q")) {
				a = a * 1;
			}
			if (s.substring(i, i + 1).equals("w")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("e")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("r")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("t")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("y")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("u")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("i")) {
				a = a * 8;
			}
			if (s.substring(i, i + 1).equals("o")) {
				a = a * 9;
			}
			if (s.substring(i, i + 1).equals("p")) {
				a = a * 1;
			}

			if (s.substring(i, i + 1).equals("a")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("s")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("d")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("f")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("g")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("h")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("j")) {
				a = a * 8;
			}
			if (s.substring(i, i + 1).equals("k")) {
				a = a * 9;
			}
			if (s.substring(i, i + 1).equals("l")) {
				a = a * 1;
			}

			if (s.substring(i, i + 1).equals("z")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("x")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("c")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("v")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("b")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("n")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("m")) {
				a = a * 8;
			}
			if (s.substring(i, i + 1).equals(":")) {
				a = a * 9;
			}
		}
		return a;
	}

	// Второй вариант корректировки
	private int get_code2(String s) {
		// Mixes addition and multiplication: letters in the first and the last four groups add,
		// the middle groups multiply. Example: "q1" gives 1 + 1 = 2, then the digit falls to
		// default and doubles it to 4.
		int a = 1;
		for (int i = 0; i < s.length(); i++) {
			switch (s.substring(i, i + 1)) {
			case "q":
			case "p":
			case "l":
				a += 1;
				break;
			case "w":
			case "a":
			case "z":
			// default shares the doubling branch, so every unlisted character, including digits
			// and dots, multiplies by 2; only an empty string keeps the result at 1.
			default:
				a *= 2;
				break;
			case "e":
			case "s":
			case "x":
				a *= 3;
				break;
			case "r":
			case "d":
			case "c":
				a *= 4;
				break;
			case "t":
			case "f":
			case "v":
				a += 5;
				break;
			case "y":
			case "g":
			case "b":
				a += 6;
				break;
			case "u":
			case "h":
			case "n":
				a += 7;
				break;
			case "i":
			case "j":
			case "m":
				a += 8;
				break;
			case "o":
			case "k":
			case ":":
				a += 9;
				break;
			}
		}
		return a;
	}

	// Третий вариант
	private int get_code3(String s) {
		// Same multipliers as get_code except that ':' is not counted, so an address with a port
		// differs. Example: "t:" gives 45 in get_code but 5 here.
		int a = 1;
		for (int i = 0; i < s.length(); i++) {
			if (s.substring(i, i + 1).equals("q")) {
				a = a * 1;
			}
			if (s.substring(i, i + 1).equals("w")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("e")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("r")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("t")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("y")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("u")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("i")) {
				a = a * 8;
			}
			if (s.substring(i, i + 1).equals("o")) {
				a = a * 9;
			}
			if (s.substring(i, i + 1).equals("p")) {
				a = a * 1;
			}

			if (s.substring(i, i + 1).equals("a")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("s")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("d")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("f")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("g")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("h")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("j")) {
				a = a * 8;
			}
			if (s.substring(i, i + 1).equals("k")) {
				a = a * 9;
			}
			if (s.substring(i, i + 1).equals("l")) {
				a = a * 1;
			}

			if (s.substring(i, i + 1).equals("z")) {
				a = a * 2;
			}
			if (s.substring(i, i + 1).equals("x")) {
				a = a * 3;
			}
			if (s.substring(i, i + 1).equals("c")) {
				a = a * 4;
			}
			if (s.substring(i, i + 1).equals("v")) {
				a = a * 5;
			}
			if (s.substring(i, i + 1).equals("b")) {
				a = a * 6;
			}
			if (s.substring(i, i + 1).equals("n")) {
				a = a * 7;
			}
			if (s.substring(i, i + 1).equals("m")) {
				a = a * 8;
			}
		}
		return a;
	}

	// Проверка на связь (off line)
	private void check_online(String str) {
		// Each reply, valid or not, stamps the time the service last handled one.
		gv.setTime_service(System.currentTimeMillis());
		// A reply counts as valid only when it is non-null and contains both "<s>" and "</s>".
		if ((str == null) || (str.indexOf("<s>") == -1 || str.indexOf("</s>") == -1)) {
			// The switch happens on the first invalid reply more than 30 s after the last valid
			// reply or the last switch. Example: if replies keep failing from t = 0, the active
			// address moves to the secondary at the first failure after t = 30 s and back to the
			// primary at the first failure after t = 60 s.
			if ((System.currentTimeMillis() - off_line_timer) > 30000) {
				play_sound(6);
				if (choose_ip == 0) {
					choose_ip = 1;
					gv.setS_ip_address_active(gv.getS_ip_address2());
				} else {
					choose_ip = 0;
					gv.setS_ip_address_active(gv.getS_ip_address());
				}

				// An empty address is never left active: if one of the two is empty the other is
				// forced, whatever choose_ip says.
				if (gv.getS_ip_address2().equals("")) {
					gv.setS_ip_address_active(gv.getS_ip_address());
				}
				if (gv.getS_ip_address().equals("")) {
					gv.setS_ip_address_active(gv.getS_ip_address2());
				}
				// Restarting the timer here means the next switch needs another full 30 s of
				// failures.
				off_line_timer = System.currentTimeMillis();

			}
		} else {
			// Any valid reply restarts the 30 s window.
			off_line_timer = System.currentTimeMillis();
		}
	}

	/**
	 * Добавление нового сообщения
	 */
	private void add_message_to_file(String str) {
		// Keeps the newest message first: up to 31 earlier lines are read, the new line is put in
		// front and the file is rewritten. The loop reads a line before testing the count, so a
		// 32nd line is read but not kept.
		int line_count = 0;
		String line;
		String earlier_messages = "";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(openFileInput(gv.getF_message())));
			// A missing file just leaves earlier_messages empty.
			while (((line = reader.readLine()) != null) && (line_count <= 30)) {
				line_count++;
				earlier_messages = earlier_messages + line + "\r\n";
			}
			reader.close();
		} catch (IOException e2) {
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
			// Each entry is "dd.MM.yy HH:mm|text", using the device's default locale.
			str = sdf.format(new Date()) + "|" + str + "\r\n" + earlier_messages;

			FileOutputStream fOut = openFileOutput(gv.getF_message(), MODE_PRIVATE);
			fOut.write(str.getBytes());
			fOut.close();

		} catch (IOException e) {
		}

	}

	// Очистка файла сообщений (при команде #clear)
	private void clear_message() {
		// Truncates the message file to zero length; errors are ignored.
		try {
			FileOutputStream fOut = openFileOutput(gv.getF_message(), MODE_PRIVATE);
			fOut.write(("").getBytes());
			fOut.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Strings are immutable, so the replacements are returned as a new string. Each abbreviation
	 * is removed only when it has spaces on both sides, so one at the very start of the text is
	 * not matched; " - ", " П:" and "/" are replaced with spoken words.
	 */
	private String get_route(String sourceStr) {
		sourceStr = sourceStr.replace(" УЛ ", " ");
		sourceStr = sourceStr.replace(" УЛ. ", " ");
		sourceStr = sourceStr.replace(" П-Т ", " ");
		sourceStr = sourceStr.replace(" ПР ", " ");
		sourceStr = sourceStr.replace(" ПР. ", " ");
		sourceStr = sourceStr.replace(" ПЕР ", " ");
		sourceStr = sourceStr.replace(" ПЕР. ", " ");
		sourceStr = sourceStr.replace(" - ", " МАРШРУТ ");
		sourceStr = sourceStr.replace(" Д:", "");
		sourceStr = sourceStr.replace(" П:", " ПОДЪЕЗД ");
		sourceStr = sourceStr.replace("/", " ДРОБЬ ");
		return sourceStr;
	}

	/**
	 * Выполнение комманд (присланых от сервера)
	 */
	private Boolean check_command(String[][] str) {
		// Only the first cell of the message array is checked; a null array is not a command.
		Boolean is_command = false;
		if (str != null) {
			if (str[0][0].equals("#clear")) {
				clear_message();
				is_command = true;
			} else if ((str[0][0].length() >= 4) && (str[0][0].substring(0, 4).equals("#sos"))) {
				// Any text starting with "#sos" is stored in gv, opens Dialog_sos in a new task
				// and plays sound 7.
				gv.setCall_sos(str[0][0]);
				Intent myIntent1 = new Intent(getBaseContext(), Dialog_sos.class);
				myIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(myIntent1);
				play_sound(7);
				is_command = true;
			}
		}
		return is_command;
	}

	/**
	 * Обработка ответа сервера
	 */
	private void processing(String resp) {

		// Processing is expected to return a String[][] per tag, or null when the tag is missing;
		// parser_check only tells whether the tag is present.
		Processing prc = new Processing();// Обьект класса Processing

		// Replies without the s tag change nothing here; check_online still sees them afterwards.
		if (prc.parser_check("s", resp)) { // -Проверка на наличие тега ответа
			if (prc.parser("order", resp) != null) {
				// The radius filter runs before the hidden-orders filter, and only when a radius
				// is set.
				if(gv.getRadius_filter() > 0) {
					gv.setOrder_list(filterHiddenOrders(filterOrders(prc.parser("order", resp)))); // -Записываем список заказов в глобальную переменную
				} else {
					gv.setOrder_list(filterHiddenOrders(prc.parser("order", resp))); // -Записываем список заказов в глобальную переменную
				}
																			

				// Automatic taking needs both a positive auto radius and the server flag "t"; it
				// runs before the new-order check below, while id_order_last still holds the value
				// from the previous reply.
				if (gv.getAutoget_radius_filter() > 0) {
					if (gv.getT_allow_autoget_orders_in_radius().equals("t")) {
						filterAutoGetOrders();
					}
				}
			} else {
				// Clearing the list when the tag is missing keeps stale orders from staying on
				// screen.
				gv.setOrder_list((null));
			}

			// Set even when null, so an empty pre-order list also clears the old one.
			gv.setPr_order_list((prc.parser("pr_order", resp)));// -Записываем список предзаказов в глобальную переменную

			// Each valid reply without my_order clears the list and adds one to the static
			// counter.
			if (prc.parser_check("my_order", resp)) {// -Наличие данных по своим заказам
				gv.setMy_order_list(prc.parser("my_order", resp));
			} else {
				gv.setMy_order_list(null);
				my_order_list_missing_count++;
			}

			if (prc.parser_check("get_time", resp)) {
				// When isClockOutOfSync reports true, the trip and the pending queues are saved and
				// SyncWarning is opened. The service then stops itself, although the rest of this
				// reply is still processed.
				if (gv.isClockOutOfSync(prc.parser("get_time", resp)[0][0])) {
					
					Log.e("LOGIN", "+++++++++ get_time +++++++++");
					saveTaxom();
					
					// Which pending queue is written depends on whether the current trip is a left
					// order.
					if(Global_vars.isLeftOrder){
						writeOrderListToFile(gv.getF_left_order());
					} else {
						writeOrderListToFile(gv.getF_take_order());
					}
					
					startActivity(new Intent(getApplicationContext(), SyncWarning.class)
							.putExtra("PERIOD", gv.getTimeSyncPeriod())
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					);
					stopForeground(true);
					stopSelf();
					
				}
			}

			// These tags overwrite gv every valid reply and become null when absent, so for
			// example an assigned order is acted on only for replies that carry it.
			gv.setOrder_assigned((prc.parser("order_assigned", resp)));// -Данные по окну назначенного заказа
			gv.setSinfo(prc.parser("sinfo", resp));// -Записываем сообщение сервера

			gv.setAreas_info((prc.parser("areas_info", resp)));// -Записываем сведения о зонах
			gv.setLog_in(prc.parser("login", resp));// -Записываем сведения о залогинившемся пользователе
			String[][] message;
			message = prc.parser("message", resp);// -Сообщение с сервера

			gv.setAuction(prc.parser("auction", resp));// -Обработка аукциона

			// A message that is a command is not stored, so no message activity is opened for it.
			gv.setMessage(check_command(message) ? null : message); // -Команда не оставляет сообщения

			gv.setMy_order_change(prc.parser("my_order_change", resp));
			if (prc.parser_check("taxi_name", resp)) {
				gv.setTaxiServiceName((prc.parser("taxi_name", resp))[0][0]); // Получаем название таксопарка
			}

			if (prc.parser_check("car_line_areas", resp)) {
				gv.setSectors_list(prc.parser("car_line_areas", resp)); // Получаем список секторов
			}

			// Zone and tariff tables are refreshed only on replies that also carry login; each is
			// saved as JSON in the default preferences, and an empty string is saved when the tag
			// is absent.
			if (prc.parser_check("login", resp) && prc.parser_check("area_border", resp)) {
				gv.setArea_border(prc.parser("area_border", resp));// -Записываем координаты зон (для проверки)
																
				String getarea_border = new Gson().toJson(gv.getArea_border());
				saveDataPref(getApplicationContext(), "getarea_border", getarea_border);
				Log.i("infosave", "saveDataPref getarea_border  " + getarea_border);

			} else if (prc.parser_check("login", resp)) {
				saveDataPref(getApplicationContext(), "getarea_border", "");
				gv.setArea_border(null); // Зоны не используются (обнуляем переменные)

			}

			if (prc.parser_check("login", resp) && prc.parser_check("tariff_area_time", resp)) {
				gv.setTarif_area_time(prc.parser("tariff_area_time", resp));
				
				String getTarif_area_time = new Gson().toJson(gv.getTarif_area_time());
				saveDataPref(getApplicationContext(), "getTarif_area_time", getTarif_area_time);
				Log.i("infosave", "saveDataPref getTarif_area_time  " + getTarif_area_time);

			} else if (prc.parser_check("login", resp)) {
				saveDataPref(getApplicationContext(), "getTarif_area_time", "");
				gv.setTarif_area_time(null); // Зоны не используются (обнуляем переменные)
			}

			if (prc.parser_check("login", resp) && prc.parser_check("tarif_area", resp)) {
				gv.setTarif_area(prc.parser("tarif_area", resp));
				gv.setNot_edit_tarif_area(prc.parser("tarif_area", resp));
				
				String getTarif_area = new Gson().toJson(gv.getTarif_area());
				saveDataPref(getApplicationContext(), "getTarif_area", getTarif_area);
				Log.i("infosave", "saveDataPref getTarif_area  " + getTarif_area);
			} else if (prc.parser_check("login", resp)) {
				saveDataPref(getApplicationContext(), "getTarif_area", "");
				gv.setTarif_area(null); // Зоны не используются (обнуляем переменные)
			}

			if (prc.parser_check("login", resp) && prc.parser_check("rating", resp)) {
				gv.setAccount_rating(prc.parser("rating", resp));
				try {
					gv.setAccount_main_rating(Double.parseDouble(gv.getAccount_rating()[0][0]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// Обработчик получения ссылок на оплату
			if (prc.parser_check("pay_links", resp)) {
				// The pay-link list is cleared and refilled from each reply that carries the tag,
				// skipping empty rows.
				String[][] links = prc.parser("pay_links", resp);
				gv.getTaxiPayService().clear();
				for (String[] link : links) {
					if (link.length > 0) {
						gv.addTaxiPayService(new PayLink(link));
					}
				}
			}

			// Настройки принтера
			if (prc.parser_check("printer", resp)) {
				String[][] data = prc.parser("printer", resp);
				if (!data[0][0].isEmpty()) {
					gv.setPrinterOutput(data[0][0]);
				}
			}

			// Причины отклонения заказа
			if (prc.parser_check("cancel_reasons", resp)) {
				String[][] cancelReasons = prc.parser("cancel_reasons", resp);
				gv.setCancelReasons(cancelReasons);
			}

			// When the server answers "t" and the selected payment type is cash, the payment query
			// parameter is reset to NONE; the SMS-link tag below does the same for SMS links.
			if (prc.parser_check("pay_by_cash", resp)) {
				if (prc.parser("pay_by_cash", resp)[0][0].equals("t")) {
					if (gv.getSelectedPaymentType().isCash()) {
						gv.setPaymentQueryParameter(Global_vars.Payment.NONE);
					}
				}
			}

			if (prc.parser_check("pay_sms_send", resp)) {
				if (prc.parser("pay_sms_send", resp)[0][0].equals("t")) {
					if (gv.getSelectedPaymentType().isSmsLink()) {
						gv.setPaymentQueryParameter(Global_vars.Payment.NONE);
					}
				}
			}

			if (prc.parser_check("unpaid_orders", resp)) {
				String[][] unpaidOrders = prc.parser("unpaid_orders", resp);
				gv.setUnpaidOrders(unpaidOrders);
			}

			// Receiving account info empties URL_get_account_info in gv.
			if (prc.parser_check("account_info", resp)) {
				gv.setAccount_info(prc.parser("account_info", resp));
				gv.setURL_get_account_info("");

			}
			if (prc.parser_check("account_balance", resp)) {
				gv.setAccount_balance(prc.parser("account_balance", resp));
			}

			if (prc.parser_check("cars_position", resp)) {
				gv.setCars_position(prc.parser("cars_position", resp));
			}

			// Обработчик тарифных опций
			if (!(prc.parser("tarif_add", resp) == null)
					&& !String.valueOf(prc.parser("tarif_add", resp)).equals("null")) {
				// The tariff options list is replaced only when the tag is present and not null.
				if (prc.parser_check("tarif_add", resp)) {
					gv.setTariff_add_list(prc.parser("tarif_add", resp));
				}
			}
			// Distance and time tariffs are refreshed only on login replies; missing tags clear
			// both gv and the saved preferences.
			if (prc.parser_check("login", resp)) {
				if (prc.parser_check("tarif_km", resp)) {
					gv.setTarif_km(prc.parser("tarif_km", resp));
					
					String getTarif_km = new Gson().toJson(gv.getTarif_km());
					saveDataPref(getApplicationContext(), "getTarif_km", getTarif_km);
					Log.i("infosave", "saveDataPref getTarif_km  " + getTarif_km);
				} else {
					saveDataPref(getApplicationContext(), "getTarif_km", "");
					gv.setTarif_km(null); // Тарифы по расстоянию не используются (обнуляем переменные)
				}
				if (prc.parser_check("tarif_time", resp)) {
					gv.setTarif_time(prc.parser("tarif_time", resp));
					
					String getTarif_time = new Gson().toJson(gv.getTarif_time());// Конвертируем json
					saveDataPref(getApplicationContext(), "getTarif_time", getTarif_time);
					Log.i("infosave", "saveDataPref getTarif_time  " + getTarif_time);
				} else {
					// The time-tariff file is also emptied, so no saved time tariffs remain.
					clearFile(gv.getF_tarif_time()); // Если временные тарифы не пришли - очищаем файл, чтоб они не использовались
					saveDataPref(getApplicationContext(), "getTarif_time", "");
					gv.setTarif_time(null); // Временные тарифы не используются (обнуляем переменные)
				}
			}

			if (prc.parser_check("tarif", resp)) {
				gv.setTarif_list(prc.parser("tarif", resp));
				
				String getTarif_list = new Gson().toJson(gv.getTarif_list());// Конвертируем json
				saveDataPref(getApplicationContext(), "getTarif_list", getTarif_list);
				Log.i("infosave", "saveDataPref gettTARIFF_list  " + getTarif_list);
			}

			// A non-numeric status throws NumberFormatException, which nothing in processing
			// catches.
			if (prc.parser_check("work_status", resp)) {
				gv.setWork_status(Integer.parseInt(prc.parser("work_status", resp)[0][0]));// -Статус
				gv.setURL_set_work_status("");
			}

			if (prc.parser_check("set_sos", resp)) {
				gv.setURL_sos("");
			}

			if (prc.parser_check("set_message", resp)) {
				gv.setURL_message("");
			}

			// Each acknowledgement shifts the queue left by one and leaves the last slot as it
			// was. Example: [a, b, null, null] becomes [b, null, null, null].
			if (prc.parser_check("set_order", resp)) {
				if (gv.getURL_set_order_list() != null) {
					for (int i = 0; i < (gv.getURL_set_order_list().length) - 1; i++) {
						gv.getURL_set_order_list()[i] = gv.getURL_set_order_list()[i + 1];
					}
				}
			}

			// Take-order requests sit in two parallel arrays, request strings and random ids; only
			// a reply whose id equals the head id shifts both arrays, and the queue is then saved
			// to its file.
			if (prc.parser_check("take_order", resp)) {
				gv.setTake_order(prc.parser("take_order", resp));
				// -Очищаем выполненную операцию из очереди
				if (gv.getTake_order() != null && gv.getURL_take_order_id_list() != null) {
					if (gv.getTake_order()[0][0].equals(gv.getURL_take_order_id_list()[0])) { // -Проверяем пришел ли ответ на запрос

						for (int i = 0; i < (gv.getURL_take_order_list().length) - 1; i++) {
							gv.getURL_take_order_list()[i] = gv.getURL_take_order_list()[i + 1];
							gv.getURL_take_order_id_list()[i] = gv.getURL_take_order_id_list()[i + 1];
						}
					}
				}

				writeOrderListToFile(gv.getF_take_order());
			}

			if (prc.parser_check("set_auction", resp)) {
				if (gv.getURL_set_auction() != null) {
					for (int i = 0; i < (gv.getURL_set_auction().length) - 1; i++) {
						gv.getURL_set_auction()[i] = gv.getURL_set_auction()[i + 1];
					}
				}
			}

			// Left-order requests use the same parallel-array scheme; the queue file is rewritten
			// after every acknowledgement.
			if (prc.parser_check("set_left_order", resp)) {
				gv.setLeft_order(prc.parser("set_left_order", resp));
				// -Очищаем выполненную операцию из очереди
				if (gv.getLeft_order()[0][0].equals(gv.getURL_left_order_id()[0])) {
					for (int i = 0; i < (gv.getURL_left_order().length) - 1; i++) {
						gv.getURL_left_order()[i] = gv.getURL_left_order()[i + 1];
						gv.getURL_left_order_id()[i] = gv.getURL_left_order_id()[i + 1];
					}
				}
				writeOrderListToFile(gv.getF_left_order());
			}

			if (prc.parser_check("set_phone_to_client", resp)) {// -Сервер позвонил клиенту
				String[][] set_phone_to_client = prc.parser("set_phone_to_client", resp);
				// "1" and "0" show different toasts; any other value shows none, but the pending
				// request is cleared in every case.
				if (set_phone_to_client[0][0].equals("1")) { // -Если сервер смог позвонить клиенту
					showToastMsg(R.string.t_wait_call, Toast.LENGTH_LONG);

				} else if (set_phone_to_client[0][0].equals("0")) { // -Если клиент недоступен
					showToastMsg(R.string.t_not_available, Toast.LENGTH_LONG);
				}
				gv.setURL_set_phone_to_client("");// -Очищаем операцию phone_to_client
			}

			if (prc.parser_check("set_car_line", resp)) {
				// -Если пришел тег set_car_line - очищаем операцию
				Log.e("LOGIN", "Clean parameter set_car_line");
				gv.setURL_set_car_line("");
			}

			// First raises id_order_last to the highest order id in the list.
			if (gv.getOrder_list() != null) {
				for (int i = 0; i < gv.getOrder_list().length; i++) {
					if (Integer.parseInt(gv.getOrder_list()[i][0]) > gv.getId_order_last()) {
						gv.setId_order_last(Integer.parseInt(gv.getOrder_list()[i][0]));
					}
				}
				// An order is new when its id was absent from the previous reply's id list; the
				// last new order in list order is the one announced. Example: previous ids {5, 6}
				// and current ids {6, 7, 8} announce 8.
				int id_order_new = 0;
				Boolean new_order = false;
				for (int i = 0; i < gv.getOrder_list().length; i++) { // Перебор всего списка заказов
					Boolean is_new = true;
					for (int i2 = 0; i2 < gv.id_orders_last.size(); i2++) {
						if (gv.id_orders_last.get(i2).equals(gv.getOrder_list()[i][0])) {
							is_new = false;
						}
					}
					if (is_new) {
						new_order = true;
						id_order_new = i;
					}
				}
				// The remembered id list is replaced with the current ids, so an order is
				// announced only in the first reply that contains it.
				gv.id_orders_last.clear();
				for (int i = 0; i < gv.getOrder_list().length; i++) { // Перебор всего списка заказов
					gv.id_orders_last.add(gv.getOrder_list()[i][0]);
				}

				// The toast joins fields 2 and 3 with " - " and adds fields 4 and 5 on new lines
				// when they are non-empty.
				if (new_order) {
					play_sound(1);
					String toast = gv.getOrder_list()[id_order_new][2];
					if(gv.getOrder_list()[id_order_new][3].length() > 0){
						toast += " - " + gv.getOrder_list()[id_order_new][3];
					}
					get_route(toast);
					if(gv.getOrder_list()[id_order_new][4].length() > 0){
						toast += "\n" + gv.getOrder_list()[id_order_new][4];
					}
					if(gv.getOrder_list()[id_order_new][5].length() > 0){
						toast += "\n" + gv.getOrder_list()[id_order_new][5];
					}
					// The toast is skipped while OrderActivity is active with tab 0 showing, since
					// the order list is then visible.
					TabHost tabHost = OrderActivity.mTabHost;
					boolean order_title_selected = OrderActivity.activity_is_active && (tabHost != null)
							&& (tabHost.getCurrentTab() == 0);
					if (gv.getT_show_toasts_about_new_orders().equals("t") && !order_title_selected) {
						// new Handler() binds to the main looper here, so the delayed toast shows
						// 3 s later from the main thread.
						if (isFirstToast) {
							final String finalToast = toast;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isFirstToast = false;
									showToastMsg(finalToast, 23, Toast.LENGTH_SHORT, true);
								}
							}, 3000);
						} else {
							showToastMsg(toast, 23, Toast.LENGTH_SHORT, true);
						}
					}
					// Dialog_new_order receives the array index of the order in gv's list, not the
					// order id.
					if (gv.getDisplay_new_order_window().equals("t")) {
						Intent myIntent1 = new Intent(getApplicationContext(), Dialog_new_order.class);
						myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK
								+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
						myIntent1.putExtra("order_id", id_order_new);
						myIntent1.putExtra("is_advanced", false);
						startActivity(myIntent1);
					}
				}

			}

			// Pre-orders are announced by highest id rather than by an id set: an alert fires only
			// when the highest id exceeds the stored one. Example: stored 40 and ids {38, 42}
			// announce 42 and store it.
			if (gv.getPr_order_list() != null) {
				int id_order_pr_new_last = 0;
				int id_last = 0;
				// Перебор всего списка предзаказов
				for (int i = 0; i < gv.getPr_order_list().length; i++) {
					if (Integer.parseInt(gv.getPr_order_list()[i][0]) > id_last) {
						id_order_pr_new_last = i;
						id_last = Integer.parseInt(gv.getPr_order_list()[i][0]);
					}
				}

				// Index id_order_pr_new_last is the row holding the highest id; it is also passed
				// to Dialog_new_order as the order index.
				if (gv.getId_order_pr_last() < id_last) {
					gv.setId_order_pr_last(id_last);
					play_sound(4);
					String toast = gv.getPr_order_list()[id_order_pr_new_last][2];
					if(gv.getPr_order_list()[id_order_pr_new_last][3].length() > 0){
						toast += " - " + gv.getPr_order_list()[id_order_pr_new_last][3];
					}
					if(gv.getPr_order_list()[id_order_pr_new_last][4].length() > 0){
						toast += "\n" + gv.getPr_order_list()[id_order_pr_new_last][4];
					}
					if(gv.getPr_order_list()[id_order_pr_new_last][5].length() > 0){
						toast += "\n" + gv.getPr_order_list()[id_order_pr_new_last][5];
					}
					TabHost tabHost = OrderActivity.mTabHost;
					boolean order_title_selected = OrderActivity.activity_is_active && (tabHost != null)
							&& (tabHost.getCurrentTab() == 0);

					if (gv.getT_show_toasts_about_new_orders().equals("t") && !order_title_selected) {
						showToastMsg(toast, 23, Toast.LENGTH_SHORT, true);
					}
					if (gv.getDisplay_new_order_window().equals("t")) {
						Intent myIntent1 = new Intent(getApplicationContext(), Dialog_new_order.class);
						myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK
								+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
						myIntent1.putExtra("order_id", id_order_pr_new_last);
						myIntent1.putExtra("is_advanced", true);
						startActivity(myIntent1);
					}
				}
			}

			// The active order is replaced by the list row with the same id whenever any field of
			// that row differs.
			if (gv.getMy_order_list() != null) {
				if (gv.getMy_order_active() != null) {
					// Ищем активный заказ в списке своих заказов
					for (int i = 0; i < gv.getMy_order_list().length; i++) {
						if (gv.getMy_order_list()[i][0].equals(gv.getMy_order_active()[0])) {
							if (!Arrays.equals(gv.getMy_order_list()[i], gv.getMy_order_active())) { // -Если состояние заказа поменялось - то обновляем данные по нему
								gv.setMy_order_active(gv.getMy_order_list()[i]);

							}
						}

					}
				}
			}
			// ---Обработка изменений данных в log_in
			if (gv.getLog_in() != null) {
				// The login row is positional: fields 6 to 13 are always read, and each later
				// field only when the row is long enough, so shorter rows from the server keep
				// older values.
				gv.setT_time_wait(Integer.parseInt(gv.getLog_in()[0][6]));// -время ожидания
				gv.setT_time_client_wait(Integer.parseInt(gv.getLog_in()[0][7]));// -время ожидания клиента
				gv.setT_speed_wait(Integer.parseInt(gv.getLog_in()[0][8]));// -скорость ожидания
				gv.setT_downtime_add(Integer.parseInt(gv.getLog_in()[0][9]));
				gv.setCar_type_lock(gv.getLog_in()[0][10]);
				gv.setBtn_cofee(gv.getLog_in()[0][11]);// -отображение кнопки кофе
				gv.setBtn_reset(gv.getLog_in()[0][12]);
				gv.setBtn_exit_car_line(gv.getLog_in()[0][13]);
				// Fields 74 and 73 are read before the rest and only when non-empty.
				if (gv.getLog_in()[0].length > 74) {
					if (gv.getLog_in()[0][74] != null && gv.getLog_in()[0][74].length() != 0) {
						gv.setType_of_maximum_deviation_by_distance(Integer.parseInt(gv.getLog_in()[0][74]));
					}
				}

				if (gv.getLog_in()[0].length > 73) {
					if (gv.getLog_in()[0][73] != null && gv.getLog_in()[0][73].length() != 0) {
						gv.setMaximum_deviation_in_width(Double.parseDouble(gv.getLog_in()[0][73]));
					}
				}

				if (gv.getLog_in()[0].length > 14) {
					gv.setBtn_cancel(gv.getLog_in()[0][14]);// -отображение кнопки отмены заказа
				}
				if (gv.getLog_in()[0].length > 15) {
					gv.setBtn_pause(gv.getLog_in()[0][15]);// -отображение кнопки перерыв
				}
				if (gv.getLog_in()[0].length > 16) {
					gv.setFix_tarif_type_car(gv.getLog_in()[0][16]);
				}
				if (gv.getLog_in()[0].length > 17) {
					gv.setT_car_type(Integer.parseInt(gv.getLog_in()[0][17]));
				}
				if (gv.getLog_in()[0].length > 18) {
					gv.setS_unit(gv.getLog_in()[0][18]);
				}
				if (gv.getLog_in()[0].length > 19) {
					gv.setS_display_cost(gv.getLog_in()[0][19]);// -отображать расчетную стоимость заказа водителю (t/f)
				}
				if (gv.getLog_in()[0].length > 20) {
					gv.setS_display_my_cost(gv.getLog_in()[0][20]);// -отображать свою стоимость водителю (t/f)
				}
				if (gv.getLog_in()[0].length > 21) {
					gv.setT_start_time_from_phoned(gv.getLog_in()[0][21]);
				}
				if (gv.getLog_in()[0].length > 22) {
					gv.setButton(gv.getLog_in()[0][22].split(","));// -значения на кнопках времени прибытия
				}
				if (gv.getLog_in()[0].length > 23) {
					gv.setS_voice_lang(gv.getLog_in()[0][23]);// -язык синтеза речи
				}
				if (gv.getLog_in()[0].length > 24) {
					gv.setCorrect_summ(gv.getLog_in()[0][24]);
				}
				if (gv.getLog_in()[0].length > 25) {
					gv.setT_adv_downtime(gv.getLog_in()[0][25]);
				}
				if (gv.getLog_in()[0].length > 26) {
					gv.setTracker_type(Integer.parseInt(gv.getLog_in()[0][26]));
				}
				if (gv.getLog_in()[0].length > 27) {
					gv.setT_use_min_downtime_if_advance(gv.getLog_in()[0][27]);
				}
				if (gv.getLog_in()[0].length > 28) {
					gv.setT_allow_autoget_orders_in_radius((gv.getLog_in()[0][28]));// -Разрешено ли автоматически брать заказы в радиусе
				}
				if (gv.getLog_in()[0].length > 29) {
					gv.setWork_with_gps((gv.getLog_in()[0][29]));// -Работа с использованием gps или без
				}
				if (gv.getLog_in()[0].length > 30) {
					gv.setT_show_tarif_prices((gv.getLog_in()[0][30]));
				}
				if (gv.getLog_in()[0].length > 31) {
					gv.set_dist_coef(Double.parseDouble(gv.getLog_in()[0][31]));// -Коэффициент к расстоянию
				}
				if (gv.getLog_in()[0].length > 32) {
					gv.setT_round(Integer.parseInt(gv.getLog_in()[0][32]));
				}

				if (gv.getLog_in()[0].length > 33) {
					gv.setT_phone_driver_client((gv.getLog_in()[0][33]));
				}

				if (gv.getLog_in()[0].length > 34) {
					gv.setDisplay_new_order_window((gv.getLog_in()[0][34]));// -Показывать окно нового заказа
				}

				// The map type is forced back to 0 when the row has 47 fields or fewer. Example: a
				// 40-field row sets the value from field 35 and then resets it to 0.
				if (gv.getLog_in()[0].length > 35) {
					gv.setMap_type((Integer.parseInt(gv.getLog_in()[0][35])));// -Тип карты
					if (gv.getLog_in()[0].length <= 47) {
						gv.setMap_type(0);
					}
				}

				if (gv.getLog_in()[0].length > 36) {
					gv.setMap_server_local((gv.getLog_in()[0][36]));// -Местный сервер для карты
				}

				if (gv.getLog_in()[0].length > 37) {
					gv.setDisp_start_price_after_stop((gv.getLog_in()[0][37]));
				}
				
				if (gv.getLog_in()[0].length > 38) {
					gv.setBtn_exit((gv.getLog_in()[0][38]));
				}
				
				// A new request period is converted to milliseconds at once, with 5000 ms when it
				// is not a number.
				if (gv.getLog_in()[0].length > 39) {
					gv.setRequest_timer((gv.getLog_in()[0][39]));
					try {
						gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
					} catch (NumberFormatException e) {
						gv.setHttp_timer(5000);
					}
				}

				if (gv.getLog_in()[0].length > 40) {
					gv.setT_tarif_add((gv.getLog_in()[0][40]));
				}

				if (gv.getLog_in()[0].length > 41) {
					gv.setCheck_tarif_on_trip((gv.getLog_in()[0][41]));
				}

				if (gv.getLog_in()[0].length > 42) {
					gv.setT_car_type_def(Integer.parseInt(gv.getLog_in()[0][42]));
				}

				if (gv.getLog_in()[0].length > 43) {
					gv.setD_take_order_confirm((gv.getLog_in()[0][43]));
				}

				if (gv.getLog_in()[0].length > 44) {
					gv.setMapslocalTiles((gv.getLog_in()[0][44]));
				}

				if (gv.getLog_in()[0].length > 45) {
					gv.setOnlyVisa((gv.getLog_in()[0][45].equals("t")));
				}

				if (gv.getLog_in()[0].length > 46) {
					gv.setReset_order((Integer.parseInt(gv.getLog_in()[0][46])));
				}
					
				if (gv.getLog_in()[0].length > 48) {
					gv.setAuto_calc_time_arriving(gv.getLog_in()[0][48]);
				}
					
				if (gv.getLog_in()[0].length > 49) {
					gv.setT_distance_round(Double.parseDouble(gv.getLog_in()[0][49]));
				}
				if (gv.getLog_in()[0].length > 50) {
					gv.setT_waiting_round(Double.parseDouble(gv.getLog_in()[0][50]));
				}
				if (gv.getLog_in()[0].length > 51) {
					gv.setRound_type(Integer.parseInt(gv.getLog_in()[0][51]));
				}
				if (gv.getLog_in()[0].length > 52) {
					gv.setSecondsToShowNoClient(Integer.parseInt(gv.getLog_in()[0][52]));
				}
				if (gv.getLog_in()[0].length > 53) {
					// Boolean fields from here on are true for "t" compared without regard to
					// case.
					boolean isTaximeterPriceVisible = gv.getLog_in()[0][53].equalsIgnoreCase("t");
					gv.setTaximeterPriceVisible(isTaximeterPriceVisible);
				}
				if (gv.getLog_in()[0].length > 54) {
					boolean driverCallsOnMapVisible = gv.getLog_in()[0][54].equalsIgnoreCase("t");
					gv.setDriverCallsOnMapVisible(driverCallsOnMapVisible);
				}
				if (gv.getLog_in()[0].length > 55) {
					boolean fakeGpsAllowed = gv.getLog_in()[0][55].equalsIgnoreCase("t");
					// The fake-GPS permission is also saved in the "gpspref" preferences, so other
					// code can read it without gv.
					SharedPreferences pref = getSharedPreferences("gpspref", MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("FakeGpsIsAllowed", fakeGpsAllowed);
					edit.apply();
					gv.setFakeGpsIsAllowed(fakeGpsAllowed);
				}
				if (gv.getLog_in()[0].length > 56) {
					gv.setNextSectorRequired(gv.getLog_in()[0][56].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 57) {
					gv.setArrivalTimeRequired(gv.getLog_in()[0][57].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 58) {
					gv.setNextSectorDialogCancelable(gv.getLog_in()[0][58].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 59) {
					gv.setConfirmationRequired(gv.getLog_in()[0][59].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 60) {
					gv.setPriorityMinPriceBeforeDiscount(gv.getLog_in()[0][60].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 61) {
					gv.setPriceManually(gv.getLog_in()[0][61].equalsIgnoreCase("t"));
				}

				if (gv.getLog_in()[0].length > 62) {
					gv.setNeedTimeSync(gv.getLog_in()[0][62].equalsIgnoreCase("t"));
				}

				if (gv.getLog_in()[0].length > 63) {
					gv.setTimeSyncPeriod(Long.parseLong(gv.getLog_in()[0][63]));
				}

				if (gv.getLog_in()[0].length > 64) {
					gv.setOrderCancelAllowed(gv.getLog_in()[0][64].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 65) {
					gv.setOrderStateRequired(gv.getLog_in()[0][65].equalsIgnoreCase("t"));
				}
				int i_t = gv.getLog_in()[0].length;
				
				if (gv.getLog_in()[0].length > 67) {
					gv.setDiscountActive( gv.getLog_in()[0][67].equalsIgnoreCase("t"));
				}
				if (gv.getLog_in()[0].length > 68) {
					gv.setDiscountUrl(gv.getLog_in()[0][68]);
				}

				if (gv.getLog_in()[0].length > 68) {
					gv.setDiscountUrl(gv.getLog_in()[0][68]);
				}

				if (gv.getLog_in()[0].length > 69) {
					gv.setAcceptOrderCancelAllowed(
							gv.getLog_in()[0][69].equalsIgnoreCase("t"));
				}

				if (gv.getLog_in()[0].length > 70) {
					gv.setAuthKey(gv.getLog_in()[0][70]);
				}

				/** Включение кнопки, при нажатии на которую открывается окно SosActivity. */
				if (gv.getLog_in()[0].length > 71) {
					gv.setHelpBtn(gv.getLog_in()[0][71]);
					
					// добавление кнопки в уведомление (один раз)
					if (sos_action_pending == 1) {
						// The SOS action opens SosActivity; the request code is the current time
						// cut to int.
						sosIntent = new Intent(getApplicationContext(), SosActivity.class);
						
						PendingIntent pendingIntent = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
									sosIntent, PendingIntent.FLAG_MUTABLE);
						} else {
							pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
									sosIntent, 0);
						}
						// The action label falls back to the btn_sos string when the server sends
						// no button text.
						String sosBtn = gv.isHelpBtnEmpty()? getString(R.string.btn_sos) : gv.getHelpBtn();
						sos_action_pending = 0;
						builder.addAction(R.drawable.sos_notification, sosBtn, pendingIntent);
						// startForeground is called here and nowhere else in this class, so the
						// foreground notification appears once the first login row with more than
						// 71 fields arrives.
						startForeground(1337, builder.build());
					}
					
				}
					
				if (gv.getLog_in()[0].length > 72) {
					// Inverted: "f" stores true, any other value false.
					gv.setChangeTariffParameter(gv.getLog_in()[0][72].equalsIgnoreCase("f"));
				}
				
				if (gv.getLog_in()[0].length > 75) {
					if (!gv.getLog_in()[0][75].equals("")) {
						gv.setdist_strt_order(Integer.parseInt(gv.getLog_in()[0][75]));
					}
				}
				if (gv.getLog_in()[0].length > 76) {
					boolean is_rat = String.valueOf(gv.getLog_in()[0][76]).equals("t");
					gv.set_isRatings(is_rat);
				}
				
				if (gv.getLog_in()[0].length > 77) {
					boolean isCommentR = String.valueOf(gv.getLog_in()[0][77]).equals("t");
					gv.set_isCommentR(isCommentR);
				}
				
				if (gv.getLog_in()[0].length > 78) {
					boolean calc_time_waite_if_no_sattelites = String.valueOf(gv.getLog_in()[0][78]).equals("t");
					gv.setCalc_time_waite_if_no_sattelites(calc_time_waite_if_no_sattelites);
				}
				
				if (gv.getLog_in()[0].length > 79) {
					boolean calc_dist_when_big_section = String.valueOf(gv.getLog_in()[0][79]).equals("t");
					gv.setCalc_dist_when_big_section(calc_dist_when_big_section);
				}
				
				if (gv.getLog_in()[0].length > 80) {
					boolean Calc_dist_from_last_loc_by_road = String.valueOf(gv.getLog_in()[0][80]).equals("t");
					gv.setCalc_dist_from_last_loc_by_road(Calc_dist_from_last_loc_by_road);
				}
				
				if (gv.getLog_in()[0].length > 81) {
					boolean visBonDis = String.valueOf(gv.getLog_in()[0][81]).equals("t");
					gv.setVisBonDis(visBonDis);
				}
				if (gv.getLog_in()[0].length > 82) {
					// Also inverted: order view is set true when the field is "f".
					boolean order_View = String.valueOf(gv.getLog_in()[0][82]).equals("f");
					gv.setOrder_View(order_View);
				}
				
				if (gv.getLog_in()[0].length > 83) {
					boolean use_mon_to_bonus = String.valueOf(gv.getLog_in()[0][83]).equals("t");
					gv.setUse_mon_to_bonus(use_mon_to_bonus);
				}
				

				/* Установка бренда */
				String imgUrl = String.format("http://%1$s/taxi/images/services/%2$s.png",
						gv.getS_ip_address_active(), gv.getLog_in()[0][1]); // Ссылка на картинку

				// The brand image is requested from the active address using field 1 as the file
				// name.
				new Brand(getBaseContext(), imgUrl);

				// Saves the login values just read so loadLoginSetup can restore them on the next
				// start.
				writeLoginSetup(); // Запись данных в файл

				// Информационное сообщение при подключении, только если была команда login
				String loginMessage = getString(R.string.t_driver_info) + "\n" + getString(R.string.t_call)
						+ " " + gv.getLog_in()[0][0] + "\n" + gv.getLog_in()[0][3] + "\n"
						+ getString(R.string.t_account) + " " + gv.getLog_in()[0][2];
				// The login toast shows only while a login request is pending (URL_login
				// non-empty); clearing URL_login afterwards keeps later replies from repeating it.
				if (gv.getURL_login().length() > 0)
					showToastMsg(loginMessage, 23, Toast.LENGTH_LONG, false);
				gv.setURL_login(""); // Очистка переменной для нового запроса
				gv.setURL_get_setup("");
				// When the value after the last "=" in URL_login_id equals the login_id reply, a
				// new random value from 0 to 998 replaces it.
				if (prc.parser_check("login_id", resp)) {
					if ((gv.getURL_login_id() != null)) {
						if (!gv.getURL_login_id().equals("")) {
							if (gv.getURL_login_id()
									.substring(gv.getURL_login_id().lastIndexOf("=") + 1)
									.equals(prc.parser("login_id", resp)[0][0])) {
								// The random value is formatted into the string "&login_id=N".
								Random r = new Random();
								gv.setURL_login_id("&login_id=" + String.valueOf(r.nextInt(999)));
							}
						}
					}

				}
			}

			// Each non-command message is logged to the message file, plays sound 3 and opens
			// NewMessageActivity showing the latest entry.
			if (gv.getMessage() != null) { // -Если пришло сообщение

				add_message_to_file(gv.getMessage()[0][0]);
				play_sound(3);

				Intent myIntent1 = new Intent(getBaseContext(), NewMessageActivity.class);
				myIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent1.putExtra("CURRENT_MESSAGE_FLAG", 0); // Показываем последнее сообщение (текущее)
				getApplication().startActivity(myIntent1);

			}

			// An auction is shown only when its window is not already open and its id is higher
			// than the last one shown, so each auction opens once.
			if (gv.getAuction() != null && NewAuctionActivity.activity==null) {				
				if (gv.getId_auction_last() < Integer.parseInt(gv.getAuction()[0][0])) {
					gv.setId_auction_last(Integer.parseInt(gv.getAuction()[0][0]));
					play_sound(8);
		
					Intent myIntent1 = new Intent(getBaseContext(), NewAuctionActivity.class);
					myIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(myIntent1);
				}
			}
			
			// Every reply carrying an assigned order plays sound 2 and brings OrderActivity to the
			// front.
			if (gv.getOrder_assigned() != null) {
				play_sound(2);

				Intent myIntent1 = new Intent(getApplicationContext(), OrderActivity.class);
				myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK
						+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(myIntent1);
			

				// update_http is set false before the dialog opens, so further replies carrying
				// the same assignment do not open it again until a dialog button or the timer sets
				// it back to true.
				if ((gv.getOrder_assigned() != null) && gv.getUpdate_http()) {
					if (gv.getAssign_order_dialog_type() == 1) {
						gv.setUpdate_http(false);
						onCreateAssignOrderDialogFirst();
					}
				}
			}

			// A change is applied only to the active order with the same id; the change row
			// replaces it whole.
			if (gv.getMy_order_change() != null) { // -Если пришли изменения по заказу
				if (gv.getMy_order_active() != null) {
					if (gv.getMy_order_active()[0].equals(gv.getMy_order_change()[0][0])) { // -Проверяем наш ли пришел активный заказ
						Log.e("sdfm38fdnfsd", "-------------------------------");
						Log.e("sdfm38fdnfsd", new Gson().toJson(gv.getMy_order_active()[0]));
						gv.setMy_order_active(new String[gv.getMy_order_change()[0].length]);
						gv.setMy_order_active(gv.getMy_order_change()[0]);
						Log.e("sdfm38fdnfsd", new Gson().toJson(gv.getMy_order_active()[0]));
					}
				}
			}

			// Field 26 of the first own order is parsed as "yyyy-MM-dd HH:mm:ss", and the time to
			// reach the client is recomputed when it is unset or has already passed.
			if (gv.getMy_order_list() != null) {

				if (gv.getMy_order_list()[0].length > 26) {
					if (gv.getMy_order_list()[0][26].length() > 0) {
						// getTime_go_to_client can be null, which also allows recalculation.
						if (((gv.getTime_go_to_client() != null)
								&& (gv.getTime_go_to_client() < System.currentTimeMillis()))
								|| (gv.getTime_go_to_client() == null)) {
							long time_diff_ms = 0;
							long minutes_ahead = 0;
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date1 = sdf.parse(gv.getMy_order_list()[0][26]);
								Date date2 = new Date();
								time_diff_ms = date1.getTime() - date2.getTime();
								// Whole minutes only: 12 min 30 s ahead gives 12, so the stored
								// time is now plus 720000 ms.
								minutes_ahead = time_diff_ms / 60000;
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A parse failure leaves the difference at 0, which sets the time only
							// when none was set before, giving the current time.
							if ((time_diff_ms > 0) || (gv.getTime_go_to_client() == null)) {
								gv.setTime_go_to_client(
										System.currentTimeMillis() + (minutes_ahead * 60000));
							}
						}
					}
				}
			}

		}

	}
	
	
	/**
	 * Переводит размер из sp в px
	 * */
	public static int spToPx(float sp, Context context) {
	    // Converts sp to pixels with the display metrics of the given context, dropping the
	    // fraction on the cast to int.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * First dialog for an assigned order: confirming opens the arrival-time dialog, cancelling
	 * queues a take_order=5 request. It is shown as a system overlay window because a Service has
	 * no activity window.
	 */
	public void onCreateAssignOrderDialogFirst() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.t_you_assing_to_order));
		builder.setMessage(get_order_info());
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				onCreateAssignOrderDialogSecond();
			}
		});

		// Cancelling writes the request into the first null slot of the take-order queue, pairs it
		// with a random id from 0 to 998, clears the assignment and sets update_http so the next
		// request goes out.
		builder.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				if (gv.getURL_take_order_list() != null) { // -Очередь на прием-передачу данных
					// Scans for the first null slot; the same scan is used in each dialog button
					// that queues a request.
					int j = 0;
					while (gv.getURL_take_order_list()[j]
							!= null) {
						j++;
					}
					gv.getURL_take_order_list()[j] =
							"&take_order=5" + "&id_order=" + gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
					Random r = new Random();
					gv.getURL_take_order_id_list()[j] = String.valueOf(r.nextInt(999));
					gv.setOrder_assigned(null); // -Очищаем данные, отвечающие за вызов окна

					gv.setUpdate_http(true);
				}
			}
		});
		builder.create();
		alertDialog = builder.create();
		// TYPE_APPLICATION_OVERLAY is the overlay type allowed from API O; older versions use
		// TYPE_SYSTEM_ALERT.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alertDialog.show();

		// Reminder thread: replays sound 2 every 10 s for as long as the dialog in alertDialog is
		// showing.
		Thread thread_voice_signal = new Thread(new Runnable() {
			public void run() {
				while ((alertDialog != null) && (alertDialog.isShowing())) {
					try {
						TimeUnit.SECONDS.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ((alertDialog != null) && (alertDialog.isShowing()))
						play_sound(2);
				}
			}
		});
		thread_voice_signal.start();

		// Auto-dismiss thread: after reset_order seconds it cancels the dialog if it still shows,
		// then clears the assignment and sets update_http, whether or not the driver answered.
		Thread thread_stop_order = new Thread(new Runnable() {
			public void run() {
				try {
					TimeUnit.SECONDS.sleep(gv.getReset_order());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ((alertDialog != null) && (alertDialog.isShowing()))
					alertDialog.cancel();
				gv.setOrder_assigned(null);
				gv.setUpdate_http(true);
			}
		});
		// A reset period of 0 or less disables automatic dismissal.
		if (0 < gv.getReset_order()) {
			thread_stop_order.start();
		}
	}

	public void onCreateAssignOrderDialogSecond() {
		String[] real_arrival_time = new String[4];
		for (int i = 0; i < real_arrival_time.length; i++) {
			real_arrival_time[0] = gv.getButton()[0];
			real_arrival_time[1] = gv.getButton()[1];
			real_arrival_time[2] = gv.getButton()[2];
			real_arrival_time[3] = gv.getButton()[3];

		}

		// Each label is a value from gv's button list plus the minutes suffix; the first four
		// values are used, so the list needs at least four entries.
		String[] arrival_time_labels = new String[4];
		for (int i = 0; i < arrival_time_labels.length; i++) {
			arrival_time_labels[i] = real_arrival_time[i] + " " + getString(R.string.btn_ok_min);
		}
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		// The title falls back to "<<>>" when the assignment has already been cleared, for example
		// by the auto-dismiss thread.
		String title = "<<>>";
		if (gv.getOrder_assigned() != null) {
			title = gv.getOrder_assigned()[0][1];
		}
		builder2.setTitle(title);
		builder2.setCancelable(false);

		// Confirming queues a take_order=1 request with the chosen minutes, clears the assignment,
		// sets new_order and update_http, and records when the driver should reach the client.
		builder2.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

				dialog.cancel();
				if (gv.getURL_take_order_list() != null) { // -Очередь на прием-передачу данных

					int j = 0;
					while (gv.getURL_take_order_list()[j]
							!= null) {
						j++;
					}
					gv.getURL_take_order_list()[j] =
							"&take_order=1" + "&minutes=" + arrival_time + "&id_order=" + gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
					Random r = new Random();
					gv.getURL_take_order_id_list()[j] = String.valueOf(r.nextInt(999));
					gv.setOrder_assigned(null); // -Очищаем данные, отвечающие за вызов окна
					// -Принудительно вызываем http для следующей операции

					gv.setUpdate_http(true);
					gv.setNew_order(true);
					// Example: 7 minutes chosen gives the current time plus 420000 ms.
					gv.setTime_go_to_client(System.currentTimeMillis() + (arrival_time * 60000));

				}
			}
		});

		builder2.setNeutralButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				if (gv.getURL_take_order_list() != null) { // -Очередь на прием-передачу данных
					int j = 0;
					while (gv.getURL_take_order_list()[j]
							!= null) {
						j++;
					}

					gv.getURL_take_order_list()[j] =
							"&take_order=5" + "&id_order=" + gv.getOrder_assigned()[0][0] + "&tzt=" + gv.getTZtimeEncode();
					Random r = new Random();
					gv.getURL_take_order_id_list()[j] = String.valueOf(r.nextInt(999));
					gv.setOrder_assigned(null); // -Очищаем данные, отвечающие за вызов окна
					// -Принудительно вызываем http для следующей операции
					gv.setUpdate_http(true);
				}
			}
		});
		/* Выбор времени прибытия */

		builder2.setSingleChoiceItems(arrival_time_labels, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// alertDialog refers to this second dialog here, because it was reassigned before
				// show; choosing an item enables the confirm button that starts disabled.
				arrival_time = Integer.valueOf(real_arrival_time[item]);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
		});
		builder2.create();
		alertDialog = builder2.create();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alertDialog.show();
		// The confirm button starts disabled so a request cannot be sent with an unchosen arrival
		// time.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	/**
	 * Builds the text of the first assignment dialog from the assigned order row: field 1 and 2 as
	 * the route, then, when present, tariff, sector, distance, price, distance to job, options,
	 * the non-cash mark, the time and field 3.
	 */
	private String get_order_info() {
		String str = gv.getOrder_assigned()[0][1];// -Адрес заказа
		if (!gv.getOrder_assigned()[0][2].isEmpty()) {
			str = str + " - " + gv.getOrder_assigned()[0][2];
		}
		// The tariff name is taken from the row whose index is field 5; an index outside the table
		// is ignored.
		if (gv.getTarif_list() != null) {
			if (gv.getTarif_list().length > 1) {
				try {
					str = str + "\n" + getString(R.string.t_tariff)
							+ gv.getTarif_list()[Integer
							.parseInt(gv.getOrder_assigned()[0][5])][0];
				} catch (ArrayIndexOutOfBoundsException ignored) {

				}
			}
		}

		if (gv.getOrder_assigned()[0].length > 9) {// -Отображаем сектор, если он передан
			if (gv.getOrder_assigned()[0][9] != null) {
				str = str + "\n" + getString(R.string.btn_sector) + ":"
						+ gv.getOrder_assigned()[0][9];
			}
		}
		// The distance to the client is shown only when both the order's coordinates and the last
		// known position are non-zero.
		if (gv.getOrder_assigned()[0].length > 10) {// -Отображаем расстояние до клиента, если переданы координаты
			if (gv.getOrder_assigned()[0][10] != null) {
				if (gv.getOrder_assigned()[0].length > 11) {
					if (gv.getOrder_assigned()[0][11] != null) {
						if ((gv.getLatitude_last() != 0) && (gv.getLongitude_last() != 0)) {
							double latitude = Double.parseDouble(gv.getOrder_assigned()[0][10]);
							double longitude = Double.parseDouble(gv.getOrder_assigned()[0][11]);
							if ((latitude != 0) && (longitude != 0)) {
								double distance_to_client = gps2m(latitude, longitude, gv.getLatitude_last(),
										gv.getLongitude_last());
								// Rounds to one decimal in km: 2345 m gives round(23.45) = 23,
								// then 2.3.
								double Distance_to_client_km_round = Math.round(distance_to_client / 100);
								Distance_to_client_km_round = Distance_to_client_km_round / 10;
								str = str + "\n" + getString(R.string.t_distance) + ":"
										+ String.valueOf(Distance_to_client_km_round) + " "
										+ getString(R.string.t_km);
							}
						}
					}
				}
			}
		}
		// Price and distance-to-job lines appear only when the driver is allowed to see their own
		// cost; a price of 0 is omitted.
		if (gv.getOrder_assigned()[0].length > 12) {// -Отображаем предварительную стоимость заказа, если она передана
			if (gv.getOrder_assigned()[0][12] != null) {
				if (gv.getS_display_my_cost()) {
					if (Double.parseDouble(gv.getOrder_assigned()[0][12]) != 0) {
						str = str + "\n" + getString(R.string.t_order_price) + ":"
								+ gv.getOrder_assigned()[0][12] + " " + gv.getS_unit();
					}
					if (gv.getOrder_assigned()[0].length > 14) {
						if (!gv.getOrder_assigned()[0][14].equals("0")) {
							str = str + "\n" + getString(R.string.t_distance_to_job) + ":"
									+ gv.getOrder_assigned()[0][14] + getString(R.string.t_km);
						}
					}
				}
			}
		}
		// Option codes in field 15 are turned into option names joined by commas and wrapped in
		// parentheses.
		if (gv.getOrder_assigned()[0].length > 15) {// -Отображаем тарифные опции

			if (!gv.getOrder_assigned()[0][15].equals("")) {
				if (!gv.getTariff_add_list().isEmpty()) {
					StringBuilder add = new StringBuilder();
					// Option codes are comma-separated and matched against getCode of the option
					// list.
					String[] opt_arr = gv.getOrder_assigned()[0][15].split(",");
					for (int i = 0; i < opt_arr.length; i++) {
						for (int j = 0; j < gv.getTariff_add_list().size(); j++) {
							if (opt_arr[i].equals(gv.getTariff_add_list(j).getCode())) {
								add.append(gv.getTariff_add_list(j).getName());
								add.append((i != (opt_arr.length - 1)) ? ", " : "");
							}
						}
					}
					str = str + String.format("\n(%s)", add.toString());
				}
			}
		}

		// Field 8 equal to "1" adds the t_bn line.
		if (gv.getOrder_assigned()[0][8].equals("1")) {// -Отображаем если это БН заказ
			str = str + "\n" + getString(R.string.t_bn);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat time_form = new SimpleDateFormat("HH:mm");

		// Field 4 holds a full date-time; only its HH:mm part is shown, and an unparseable value
		// skips the line.
		if (gv.getOrder_assigned()[0][4].length() > 0) {
			try {
				Date date = sdf.parse(gv.getOrder_assigned()[0][4]);
				String predicationTime = time_form.format(date);
				str = str + "\n" + getString(R.string.t_predication) + ":" + predicationTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The final line is field 3, followed by field 4 in full when it is non-empty.
		String temp1 = "";
		if (gv.getOrder_assigned()[0][3] != null) {
			temp1 = gv.getOrder_assigned()[0][3];
		}

		if (gv.getOrder_assigned()[0][4].length() > 0) {
			temp1 = temp1 + "\n" + gv.getOrder_assigned()[0][4];
		}

		str = str + "\n" + temp1;

		return str;
	}

	// Расчет расстояния между двумя точками в метрах
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Spherical law of cosines on a sphere of radius 6366000 m; t1 + t2 equals cos a1 * cos b1
		// * cos(a2 - b2).
		double pk = 180 / Math.PI;

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		// Example: (0, 0) to (0, 1) degree gives acos(cos(1 degree)) = 0.017453 rad, about 111107
		// m.
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);

		// For identical or very close points rounding can push the acos argument slightly above 1,
		// which gives NaN; the location listener drops NaN segments.
		return 6366000 * tt;
	}

	// Автоматическое взятие заказов в радиусе
	public void filterAutoGetOrders() {

		// Orders are taken automatically only while the tracker is off and the work status is 0.
		boolean trackerOn = (gv.isTracker_on() || gv.isTrackerActive()); // Флаг включения счетчика
		
		// Each order newer than id_order_last and within the auto radius in km gets a set_order=1
		// request in the first free queue slot, and id_order_last is raised to its id.
		if ((!trackerOn) && (gv.getWork_status() == 0)) { // - Если статус - свободен

			for (int i = 0; i < gv.getOrder_list().length; i++) { // Перебор всего списка заказов
				// Если заказ новее последнего взятого заказа
				if (gv.getId_order_last() < Integer.parseInt(gv.getOrder_list()[i][0])) {
					// Fields 8 and 9 are parsed as latitude and longitude of the order.
					double latitude = Double.parseDouble(gv.getOrder_list()[i][8]);
					double longitude = Double.parseDouble(gv.getOrder_list()[i][9]);
					double Distance_to_client = gps2m(latitude, longitude, gv.getLatitude(),
							gv.getLongitude());
					// Если текущий заказ в радиусе автоматического взятия заказов
					if (((Distance_to_client / 1000) < gv.getAutoget_radius_filter())) {
						// Example: with id_order_last 100 and in-radius ids {101, 105, 103}, 101
						// and 105 are taken and 103 is skipped because 103 is not above 105.
						int i2 = 0;
						while (gv.getURL_set_order_list()[i2] != null)
						{
							i2++;
						}
						gv.getURL_set_order_list()[i2] = "&set_order=1&id_order=" + gv.getOrder_list()[i][0];// -Формируем запрос на взятие в работу
						gv.setId_order_last(Integer.parseInt(gv.getOrder_list()[i][0]));// -Запоминаем последний взятый заказ
					}
				}
			}
		}
	}

	// Очистка файла
	public void clearFile(String file_name) {

		// Truncates the named private file to zero length; a missing file is ignored.
		try {
			FileOutputStream fOut = openFileOutput(file_name, MODE_PRIVATE);
			fOut.write(("").getBytes());
			fOut.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Сохраняет параметры подключения при авторизации
	 */
	public void writeLoginSetup() {

		// Writes the login values as pipe-terminated fields in the exact index order that
		// loadLoginSetup reads; a null value writes an empty field so later positions do not move.
		StringBuilder data_str = new StringBuilder();
		try {
			// The buffered stream replaces the whole file on each call.
			BufferedOutputStream bf = new BufferedOutputStream(
					openFileOutput(gv.getF_login_setup(), MODE_PRIVATE));
			data_str.append(gv.getT_time_wait()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_time_client_wait()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_speed_wait()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_downtime_add()).append("|");
			bf.write(data_str.toString().getBytes());
			if (gv.getCar_type_lock() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getCar_type_lock()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getBtn_cofee() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getBtn_cofee()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getBtn_reset() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getBtn_reset()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getBtn_exit_car_line() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getBtn_exit_car_line()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getBtn_cancel() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getBtn_cancel()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getBtn_pause() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getBtn_pause()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getFix_tarif_type_car() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getFix_tarif_type_car()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			data_str = new StringBuilder();
			data_str.append(gv.getT_car_type()).append("|");
			bf.write(data_str.toString().getBytes());
			if (gv.getS_unit() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getS_unit()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getS_display_cost() != null) {
				data_str = new StringBuilder();
				// Boolean display flags are written as "t" or "f".
				data_str.append((gv.getS_display_cost()) ? "t|" : "f|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getS_display_my_cost() != null) {
				data_str = new StringBuilder();
				data_str.append((gv.getS_display_my_cost()) ? "t|" : "f|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}

			if (gv.getT_start_time_from_phoned() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getT_start_time_from_phoned()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			// Button values are joined with commas inside one field. Example: {5, 10, 15, 20}
			// writes "5,10,15,20|".
			if (gv.getButton() != null) {
				for (int i = 0; i < gv.getButton().length; i++) {
					if (i == (gv.getButton().length - 1)) {
						data_str = new StringBuilder();
						data_str.append(gv.getButton()[i]);
						bf.write(data_str.toString().getBytes());
					} else {
						data_str = new StringBuilder();
						data_str.append(gv.getButton()[i]).append(",");
						bf.write(data_str.toString().getBytes());
					}
				}
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getS_voice_lang() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getS_voice_lang()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getCorrect_summ() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getCorrect_summ()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getT_adv_downtime() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getT_adv_downtime()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			data_str = new StringBuilder();
			data_str.append(gv.getTracker_type()).append("|");
			bf.write(data_str.toString().getBytes());
			if (gv.getT_use_min_downtime_if_advance() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getT_use_min_downtime_if_advance()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getT_allow_autoget_orders_in_radius() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getT_allow_autoget_orders_in_radius()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			if (gv.getWork_with_gps() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getWork_with_gps()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}

			if (gv.getT_show_tarif_prices() != null) {
				data_str = new StringBuilder();
				data_str.append(gv.getT_show_tarif_prices()).append("|");
				bf.write(data_str.toString().getBytes());
			} else {
				data_str = new StringBuilder();
				data_str.append("|");
				bf.write(data_str.toString().getBytes());
			}
			data_str = new StringBuilder();
			data_str.append(gv.get_dist_coef()).append("|");
			bf.write(data_str.toString().getBytes());
			data_str = new StringBuilder();
			data_str.append(gv.getT_round()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_phone_driver_client()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getDisplay_new_order_window()).append("|");
			bf.write(data_str.toString().getBytes());
			data_str = new StringBuilder();
			data_str.append(gv.getMap_type()).append("|");
			bf.write(data_str.toString().getBytes());
			data_str = new StringBuilder();
			data_str.append(gv.getMap_server_local()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getDisp_start_price_after_stop()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getBtn_exit()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getRequest_timer()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_tarif_add()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getCheck_tarif_on_trip()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			data_str.append(gv.getT_car_type_def()).append("|");
			bf.write(data_str.toString().getBytes());

			data_str = new StringBuilder();
			// The final field holds the tariff-change flag; loadLoginSetup reads it at index 37 as
			// true when it equals "t".
			data_str.append( (gv.isTariffChangingOnSelfOrderAllowed() ? "f" : "t|") );
			bf.write(data_str.toString().getBytes());

			bf.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Получаем параметры подключения при авторизации
	 */
	public void loadLoginSetup() {
		// Reads the file written by writeLoginSetup and restores each field by index; a missing
		// file leaves gv unchanged.
		String log;
		String[] setup;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(openFileInput(gv.getF_login_setup())));
			log = "";
			String str;
			while ((str = reader.readLine()) != null) {
				log += str;
			}
			// String.split drops trailing empty strings, so empty fields at the end shorten the
			// array, and the length checks keep those positions unchanged.
			setup = log.split("\\|");
			reader.close();
			if (setup != null) {
				if ((setup.length > 0) && (setup[0] != null) && (setup[0] != "")) {
					gv.setT_time_wait(Integer.parseInt(setup[0]));
				}
				if ((setup.length > 1) && (setup[1] != null) && (setup[1] != "")) {
					gv.setT_time_client_wait(Integer.parseInt(setup[1]));
				}
				if ((setup.length > 2) && (setup[2] != null) && (setup[2] != "")) {
					gv.setT_speed_wait(Integer.parseInt(setup[2]));
				}
				if ((setup.length > 3) && (setup[3] != null) && (setup[3] != "")) {
					gv.setT_downtime_add(Integer.parseInt(setup[3]));
				}
				if ((setup.length > 4) && (setup[4] != null) && (setup[4] != "")) {
					gv.setCar_type_lock((setup[4]));
				}
				if ((setup.length > 5) && (setup[5] != null) && (setup[5] != "")) {
					gv.setBtn_cofee((setup[5]));
				}
				if ((setup.length > 6) && (setup[6] != null) && (setup[6] != "")) {
					gv.setBtn_reset((setup[6]));
				}
				if ((setup.length > 7) && (setup[7] != null) && (setup[7] != "")) {
					gv.setBtn_exit_car_line((setup[7]));
				}
				if ((setup.length > 8) && (setup[8] != null) && (setup[8] != "")) {
					gv.setBtn_cancel((setup[8]));
				}
				if ((setup.length > 9) && (setup[9] != null) && (setup[9] != "")) {
					gv.setBtn_pause((setup[9]));
				}
				if ((setup.length > 10) && (setup[10] != null) && (setup[10] != "")) {
					gv.setFix_tarif_type_car((setup[10]));
				}
				// Indices 11, 20 and 25 to 35 are read without an emptiness check, so an empty
				// numeric field there throws NumberFormatException.
				if ((setup.length > 11)) {
					gv.setT_car_type(Integer.parseInt(setup[11]));
				}
				if ((setup.length > 12) && (setup[12] != null) && (setup[12] != "")) {
					gv.setS_unit((setup[12]));
				}
				if ((setup.length > 13) && (setup[13] != null) && (setup[13] != "")) {
					gv.setS_display_cost((setup[13]));
				}
				if ((setup.length > 14) && (setup[14] != null) && (setup[14] != "")) {
					gv.setS_display_my_cost((setup[14]));
				}
				if ((setup.length > 15) && (setup[15] != null) && (setup[15] != "")) {
					gv.setT_start_time_from_phoned((setup[15]));
				}
				if ((setup.length > 16) && (setup[16] != null) && (setup[16] != "")) {
					gv.setButton(setup[16].split(","));
				}
				if ((setup.length > 17) && (setup[17] != null) && (setup[17] != "")) {
					gv.setS_voice_lang((setup[17]));
				}
				if ((setup.length > 18) && (setup[18] != null) && (setup[18] != "")) {
					gv.setCorrect_summ((setup[18]));
				}
				if ((setup.length > 19) && (setup[19] != null) && (setup[19] != "")) {
					gv.setT_adv_downtime((setup[19]));
				}
				if ((setup.length > 20)) {
					gv.setTracker_type(Integer.parseInt(setup[20]));
				}
				if ((setup.length > 21) && (setup[21] != null) && (setup[21] != "")) {
					gv.setT_use_min_downtime_if_advance((setup[21]));
				}
				if ((setup.length > 22) && (setup[22] != null) && (setup[22] != "")) {
					gv.setT_allow_autoget_orders_in_radius((setup[22]));
				}
				if ((setup.length > 23) && (setup[23] != null) && (setup[23] != "")) {
					gv.setWork_with_gps((setup[23]));
				}
				if ((setup.length > 24) && (setup[24] != null) && (setup[24] != "")) {
					gv.setT_show_tarif_prices(setup[24]);
				}
				if ((setup.length > 25)) {
					gv.set_dist_coef(Double.parseDouble(setup[25]));
				}
				if ((setup.length > 26)) {
					gv.setT_round(Integer.parseInt(setup[26]));
				}
				if ((setup.length > 27)) {
					gv.setT_phone_driver_client((setup[27]));
				}
				if ((setup.length > 28)) {
					gv.setDisplay_new_order_window((setup[28]));
				}
				if ((setup.length > 29)) {
					gv.setMap_type(Integer.parseInt(setup[29]));
				}
				if ((setup.length > 30)) {
					gv.setMap_server_local((setup[30]));
				}
				if ((setup.length > 31)) {
					gv.setDisp_start_price_after_stop((setup[31]));
				}
				if ((setup.length > 32)) {
					gv.setBtn_exit((setup[32]));
				}
				if ((setup.length > 33)) {
					gv.setRequest_timer((setup[33]));
					try {
						gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
					} catch (NumberFormatException e) {
						gv.setHttp_timer(5000);
					}
				}
				if ((setup.length > 34)) {
					gv.setT_tarif_add(setup[34]);
				}
				if ((setup.length > 35)) {
					gv.setCheck_tarif_on_trip(setup[35]);
				}
				// Indices 36 and 37 are checked with isEmpty, unlike the earlier fields.
				if ((setup.length > 36) && (setup[36] != null) && (!setup[36].isEmpty())) {
					gv.setT_car_type_def(Integer.parseInt(setup[36]));
				}
				if ((setup.length > 37) && (setup[37] != null) && (!setup[37].isEmpty())) {
					gv.setChangeTariffParameter(setup[37].equalsIgnoreCase("t"));
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Записываем невыполненные операции из очередей в файл
	 */
	public void writeOrderListToFile(String file_name) {
		// Writes the pending take-order or left-order queue as lines "request|id|" joined by
		// "\r\n"; any other file name writes nothing.
		int i = 0;
		StringBuilder data_str;
		try {
			// Chooses the queue by comparing the argument with gv's two queue file names.
			if (file_name.equals(gv.getF_take_order())) {
				FileOutputStream fOut = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
				String str = "";
				// Stops at the first slot where either the request or its id is null, so entries
				// after a gap are not saved. Example: [a, b, null] with ids [1, 2, null] writes
				// "a|1|\r\nb|2|".
				for (i = 0; (i < gv.getURL_take_order_list().length) && (gv.getURL_take_order_list()[i] != null)
						&& (gv.getURL_take_order_id_list()[i] != null); i++) {
					if (str == "") {
						data_str = new StringBuilder();
						data_str.append(gv.getURL_take_order_list()[i]).append("|")
								.append(gv.getURL_take_order_id_list()[i]).append("|");
						str = data_str.toString();
					} else {
						data_str = new StringBuilder();
						data_str.append(str).append("\r\n")
								.append(gv.getURL_take_order_list()[i]).append("|")
								.append(gv.getURL_take_order_id_list()[i]).append("|");
						str = data_str.toString();
					}
				}
				fOut.write(str.getBytes());
				fOut.close();
			} else if (file_name.equals(gv.getF_left_order())) {
				// Same layout for the left-order queue and its id array.
				FileOutputStream fOut = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
				String str = "";
				for (i = 0; (i < gv.getURL_left_order().length) && (gv.getURL_left_order()[i] != null)
						&& (gv.getURL_left_order_id()[i] != null); i++) {
					if (str == "") {
						data_str = new StringBuilder();
						data_str.append(gv.getURL_left_order()[i]).append("|")
								.append(gv.getURL_left_order_id()[i]).append("|");
						str = data_str.toString();
					} else {
						data_str = new StringBuilder();
						data_str.append( str ).append("\r\n")
								.append(gv.getURL_left_order()[i]).append("|")
								.append(gv.getURL_left_order_id()[i]).append("|");
						str = data_str.toString();
					}

				}
				fOut.write(str.getBytes());
				fOut.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// Фильтруем скрытые заказы

	public String[][] filterHiddenOrders(String[][] orders) {
		// Hidden order ids are stored as a string set under "ordersHide"; field 0 of each order is
		// compared with it.
		SharedPreferences pref = getSharedPreferences("ORDERS_HIDE_PREF_NAME", MODE_PRIVATE);

		Set<String> storedHiddenOrdersSet = null;
		if (pref.contains("ordersHide")) {
			storedHiddenOrdersSet = pref.getStringSet("ordersHide", null);
		}

		// With no stored set, or an empty one, the input array is returned as is.
		if (storedHiddenOrdersSet == null || storedHiddenOrdersSet.size() == 0) {
			return orders;
		}

		ArrayList<String[]> filteredList = new ArrayList<>();
		// Добавляем в новый массив только те значения которых нет в массиве с скрытыми
		for (int i = 0; i < orders.length; i++) {
			if (!storedHiddenOrdersSet.contains(orders[i][0])) {
				filteredList.add(orders[i]);
			}
		}

		// конвертируем в массив
		int size = filteredList.size();
		String[][] result = new String[size][];
		for (int i = 0; i < size; i++) {
			result[i] = filteredList.get(i);
		}
		return result;
	}

	//Фильтруем заказы по радиусу
	public String[][] filterOrders(String[][] orders) {
		// Keeps orders whose point in fields 8 and 9 is closer than the radius in km to the
		// current position; rows with 9 or fewer fields are dropped.
		ArrayList<String[]> filteredList = new ArrayList<>();
		for (String[] order : orders) {
			// Row length is checked because fields 8 and 9 are read directly.
			if (order.length > 9) {
				if (((gps2m(Double.parseDouble(order[8]), Double.parseDouble(order[9]),
						gv.getLatitude(), gv.getLongitude())
						/ 1000) < gv.getRadius_filter())) {
					filteredList.add(order);
				}
			}
		}

		// конвертируем в массив
		int size = filteredList.size();
		String[][] result = new String[size][];
		for (int i = 0; i < size; i++) {
			result[i] = filteredList.get(i);
		}
		return result;
	}

	// Воспроизведение звуков

	public void play_sound(int id_sound) {
		// Sounds 1 to 8 map to files in the sound folder; an existing file is played, otherwise a
		// bundled sound is used. Ids outside 1 to 8 do nothing.
		soundID1 = new File(gv.getS_sound_path(), "neworder.mp3");
		soundID2 = new File(gv.getS_sound_path(), "ordersapply.mp3");
		soundID3 = new File(gv.getS_sound_path(), "message.mp3");
		soundID4 = new File(gv.getS_sound_path(), "newprorder.mp3");
		soundID5 = new File(gv.getS_sound_path(), "online.mp3");
		soundID6 = new File(gv.getS_sound_path(), "offline.mp3");
		soundID7 = new File(gv.getS_sound_path(), "sos.mp3");
		soundID8 = new File(gv.getS_sound_path(), "auction.mp3"); // звук аукциона
		Log.i("ServiceActionLog", "public void play_sound(int id_sound) {");
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);// AudioManager нужен, чтобы узнать громкость
		// Playback volume follows the ring stream as a fraction of its maximum. Example: ring
		// level 5 of 7 gives 0.714 for both channels.
		float ringVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);// STREAM_RING, as a 0-1 gain

		if (id_sound == 1) {

			Log.i("ServiceActionLog", "if (id_sound == 1)" + soundID1.getAbsolutePath());

			if (soundID1.exists()) {
				Log.i("ServiceActionLog", "if (soundID1.exists())");
				try {
					Log.i("ServiceActionLog", "if (soundID1.exists()) try {");
					Uri path_sound = Uri.fromFile(soundID1);
					// The static player is stopped and released before a new one is created, so
					// only one sound plays at a time and a new sound cuts off the previous one.
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					// MediaPlayer.create returns null when it cannot prepare the source; the
					// following setVolume then throws, and the catch keeps the call silent.
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);

					mp.start();
				} catch (Exception e) {
					Log.i("ServiceActionLog", "if (soundID1.exists()) catch {");
				}
			} else {
				Log.i("ServiceActionLog", "if (soundID1.exists()) ELSE");

				try {
					Log.i("ServiceActionLog", "if (soundID1.exists()) try {");

					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					// Sounds 1 to 4 fall back to sound-list positions 0 to 3.
					mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound - 1));// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} catch (Exception e) {
					Log.i("ServiceActionLog", "if (soundID1.exists()) catch {" + e.getMessage());
				}

			}
		}

		if (id_sound == 2) {
			try {
				if (soundID2.exists()) {
					Uri path_sound = Uri.fromFile(soundID2);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound - 1));// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		if (id_sound == 3) {
			try {
				if (soundID3.exists()) {
					Uri path_sound = Uri.fromFile(soundID3);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound - 1));// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		if (id_sound == 4) {
			try {
				if (soundID4.exists()) {
					Uri path_sound = Uri.fromFile(soundID4);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound - 1));// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		if (id_sound == 5) {
			try {
				if (soundID5.exists()) {
					Uri path_sound = Uri.fromFile(soundID5);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					// Sound 5 falls back to the bundled online sound, not to the sound list.
					mp = MediaPlayer.create(this, R.raw.online);// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		if (id_sound == 6) {
			try {
				if (soundID6.exists()) {
					Uri path_sound = Uri.fromFile(soundID6);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					// Sound 6 falls back to list position 4, which is the fifth default entry.
					mp = MediaPlayer.create(this, gv.getSound_list().get(id_sound - 2));// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		if (id_sound == 7) {
			try {
				if (soundID7.exists()) {
					Uri path_sound = Uri.fromFile(soundID7);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, R.raw.sos);// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

		// ---Воспроизведение звука аукциона
		if (id_sound == 8) {
			try {
				if (soundID8.exists()) {
					Uri path_sound = Uri.fromFile(soundID8);
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, path_sound);// создаем новый источник с указанием пути к файлу
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				} else {
					if ((mp != null) && (mp.isPlaying()))// если воспроизводится, то стоп
					{
						mp.stop();
					}
					if (mp != null) {
						mp.release(); // высвобождаем все ресурсы, связанные с данным MediaPlayer
						mp = null;// обнуляем
					}
					mp = MediaPlayer.create(this, R.raw.auction);// создаем новый источник из ресурсов
					mp.setVolume(ringVolume, ringVolume);
					mp.start();
				}
			} catch (Exception e) {
			}
		}

	}

	// Сохранение данных по открытым заказам

	public void saveTaxom() {
		// Saves the trip state after each reply; loadTaxom reads the same keys.
		SharedPreferences preferences = getSharedPreferences("saveTaxom", MODE_PRIVATE);

		SharedPreferences.Editor ed = preferences.edit(); // Создаем SharedPreferences.Editor для редактирования настроек
		// Clearing first removes keys such as Area_in when gv no longer has a value for them.
		ed.clear(); // Удаляем старый сохраненный state

		// Active-order fields are joined with "|"; a null active order stores null, which
		// loadTaxom treats as nothing saved.
		String my_order_active = null;
		if (gv.getMy_order_active() != null) {
			for (int i = 0; i < gv.getMy_order_active().length; i++) {
				if (my_order_active == null) {
					my_order_active = gv.getMy_order_active()[i];
				} else {
					my_order_active += "|" + gv.getMy_order_active()[i];
				}
			}
		}

		// Сохраняем данные
		ed.putString("My_order_active", my_order_active);

		// Amounts are stored as floats, so double values lose precision on the way through
		// preferences.
		ed.putFloat("Distance", (float) gv.getDistance());// Расстояние
		ed.putFloat("Summ_dist", (float) gv.getSumm_dist());
		ed.putFloat("Summ_dist_min", (float) gv.getSumm_dist_min());
		ed.putFloat("Price_start", (float) gv.getPrice_start());
		ed.putLong("Last_time_active_gps", gv.get_Last_time());

		// Entered zone ids are joined with commas.
		if (gv.getArea_in() != null) {
			String area_in = "";
			for (int i = 0; i < gv.getArea_in().length; i++) {
				if (i == (gv.getArea_in().length - 1)) {
					area_in += gv.getArea_in()[i];
				} else {
					area_in += gv.getArea_in()[i] + ",";
				}
			}
			ed.putString("Area_in", area_in);
		}
		ed.putFloat("Summ_area_add", (float) gv.getSumm_area_add());

		ed.putFloat("Price_finish", (float) gv.getPrice_finish());
		ed.putFloat("Summ_finish_with_bonuses", (float) gv.getSumm_finish_with_bonuses());
		ed.putFloat("Summ_bonus_fact", (float) gv.getSumm_bonus_fact());

		ed.putInt("Time_wait", gv.getTime_wait());
		ed.putInt("Time_wait_to_wait", gv.getTime_wait_to_wait());
		ed.putBoolean("Time_waiting", gv.isTime_waiting());
		ed.putBoolean("First_start", gv.isFirst_start());
		ed.putBoolean("Tracker_on", gv.isTracker_on());

		ed.putInt("Tarif_select", gv.getTarif_select());

		ed.putBoolean("IsLeftOrder", Global_vars.isLeftOrder);
		ed.putInt("OrderTime", (gv.getTime_order_wait()));
		ed.putLong("start_left_order", (gv.get_time_start_left_order()));

		ed.apply(); // Сохраняем изменения
	}

	// ---Загрузка сохраненных данных по открытым заказам
	public void loadTaxom() {
		// Restores the trip only when memory has no active order but one is saved, when the saved
		// distance sum exceeds the current one, or when a left order was saved.
		SharedPreferences preferences = getSharedPreferences("saveTaxom", MODE_PRIVATE);

		SharedPreferences.Editor ed = preferences.edit(); // Создаем SharedPreferences.Editor для редактирования настроек
		// getSharedPreferences does not return null, so this block always runs.
		if (preferences != null)
		{
			// Восстанавливаем данные, если был активный заказ, начатая поездка
			// или заказ с улицы
			if ((((gv.getMy_order_active() == null)
					&& (preferences.getString("My_order_active", null) != null))
					|| (preferences.getFloat("Summ_dist", 0) > gv.getSumm_dist())
					|| (preferences.getBoolean("IsLeftOrder",
							false)))) {
				// The saved active order is split back on "|"; as with any split, trailing empty
				// fields are lost.
				String my_active_order_saved;
				String area_in;
				my_active_order_saved = preferences
						.getString("My_order_active", null);// -Данные по активному заказу
				area_in = preferences.getString("Area_in", null);
				if (my_active_order_saved != null) {
					// A missing saved order sets log error 1 and clears the active order.
					gv.setMy_order_active(my_active_order_saved.split("\\|"));
				} else {
					gv.setMy_order_active(null); // -Обнуляем данные по активному заказу
					gv.setLog_error(1); // -Отсутствие активного заказа
				}
				gv.setDistance((preferences.getFloat("Distance", 0.0f)));// Расстояние

				// Data_clear is a marker value in gv: 9 here, and 10 or 11 in
				// calc_distance_and_sum.
				gv.setData_clear(9);
				gv.setSumm_dist(preferences.getFloat("Summ_dist", 0.0f));
				gv.setSumm_dist_min(preferences.getFloat("Summ_dist_min", 0.0f));
				gv.setPrice_start(preferences.getFloat("Price_start", 0.0f));

				if (area_in != null) {
					gv.setArea_in(area_in.split(",")); // (Вход в зоны)
				}

				gv.setSumm_area_add(preferences.getFloat("Summ_area_add", 0.0f));
				gv.setPrice_finish(preferences.getFloat("Price_finish", 0.0f));
				gv.setSumm_finish_with_bonuses(
						preferences.getFloat("Summ_finish_with_bonuses", 0.0f));
				gv.setSumm_bonus_fact(preferences.getFloat("Summ_bonus_fact", 0f));

				// Перезагружаем данные по времени, статусу автомобиля и флагу
				// поездки (началась ли она)
				gv.setTime_wait(preferences.getInt("Time_wait", 0));
				gv.setTime_wait_to_wait(preferences.getInt("Time_wait_to_wait", 0));
				gv.setTime_waiting(preferences.getBoolean("Time_waiting", false));
				gv.setFirst_start(preferences.getBoolean("First_start", true));
				gv.setTracker_on(preferences.getBoolean("Tracker_on", false));
				gv.setTarif_select(preferences.getInt("Tarif_select", 0));
				Global_vars.isLeftOrder = preferences.getBoolean("IsLeftOrder", false);
				gv.setTime_order_wait(preferences.getInt("OrderTime", 0));
				gv.set_Last_time(preferences.getLong("Last_time_active_gps", 0));
				gv.set_time_start_left_order(preferences.getLong("start_left_order", 0));

			}
		}

		ed.remove("saveTaxom");
		ed.clear();
	}

	/**
	 * Writes one string to the default shared preferences with commit, which blocks until the
	 * value is on disk.
	 */
	public static void saveDataPref(Context context, String key, String data){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Callers pass an empty string to mark a table as absent.
		preferences.edit().putString(key, data).commit();
	}

	/**
	 * Returns ln(t) divided by ln(t * ((1 - e1 sin φ) / (1 + e1 sin φ))^(e1/2)), where φ is
	 * StepDeg minus 2 degrees in radians and t = tan(π/4 + φ/2).
	 */
	public double Ko(double StepDeg) {
		double a = 6378137;
		double f = 0.0033528106718309896;
		// e1 = sqrt(2f - f²) is derived from f.
		double e1 = Math.sqrt(2 * f - Math.pow(f, 2));
		// Example: StepDeg = 2 gives φ = 0, t = 1 and a 0/0 division, so the result is NaN.
		double StepRad = (StepDeg - 2) * Math.PI / 180;
		double t = Math.tan(Math.PI / 4 + StepRad / 2);
		double l = a * Math.log(t) / (a * Math.log(t
				* Math.pow((1 - e1 * Math.sin(StepRad)) / (1 + e1 * Math.sin(StepRad)), e1 / 2)));
		return l;
	}
	
	/**
	 * Sends the two segment ends to the route endpoint on the primary address as JSON {"points":
	 * [{"lat", "lng"}, {"lat", "lng"}]} and prices the answer asynchronously through
	 * calc_distance_and_sum.
	 */
	public void getOrderByRoad(double speed_km_h, double lon1, double lat1, double lon2, double lat2) {
		//Ресурс, по которому будем отправлять запрос
		String resource = String.format("https://%s/taxi/api/v2/driver/route", gv.getS_ip_address());
		//Создаем тело, которое будет отправляться на сервер
		JSONObject json = new JSONObject();
		//Создаем объект, который будет содержать передаваемые на сервер точки
		JSONObject firstLatLng = new JSONObject();
		// A JSONException when adding a point is only logged, so the request goes out with
		// whatever was added.
		try {
			firstLatLng.put("lat", lat1);
			firstLatLng.put("lng", lon1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Создаем второй объект, который будет содержать передаваемые на сервер точки
		JSONObject secondLatLng = new JSONObject();
		try {
			secondLatLng.put("lat", lat2);
			secondLatLng.put("lng", lon2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Создаем массив, который помещаем в json, который содержит в себе точки
		JSONArray points = new JSONArray();
		points.put(firstLatLng);
		points.put(secondLatLng);
		try {
			//Кладем массив с точками в тело запроса
			json.put("points", points);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//Получаем класс, который отправляет запросы
		OkAsyncPost okAsyncPost = new OkAsyncPost(getApplicationContext(), resource);
		//Добавляем в запрос заголовки
		okAsyncPost.addHeader("Content-Type","application/json");
		// Headers are fixed apart from the bearer token from gv's auth key.
		okAsyncPost.addHeader("Device", "-1");
		okAsyncPost.addHeader("AppVersion", "1.0.0");
		okAsyncPost.addHeader("Authorization", "Bearer " + gv.getAuthKey());
		
		//Добавляем тело для запроса
		okAsyncPost.addBodyString(json.toString());
		//Выполним запрос с ожиданием ответа на него
		okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
			@Override
			public void onSucess(String body) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A body that is not JSON leaves jo null and counts as status false.
				boolean status = jo != null && jo.optBoolean("status", false);
				
				if(status) {
					//Преобразуем из строки в объект
					Gson gson = new Gson();
					// The route is a Google encoded polyline; each consecutive pair of decoded
					// points is priced as its own segment.
					Route gsonRoute = gson.fromJson(body, Route.class);
					//Получаем список перемещений по дороге в формате координат
					List<LatLng> decodedPath = PolyUtil.decode(gsonRoute.getResponse().getRoute());
					//Двигаемся по списку
					for (int i = 0; i < decodedPath.size() - 1; i++) {
						//Получаем дистанцию в метрах между двумя точками
						double dis = gps2m(decodedPath.get(i).latitude, decodedPath.get(i).longitude,
								decodedPath.get(i + 1).latitude, decodedPath.get(i + 1).longitude);
						// Each leg is priced at its start point, so zone checks use the start of
						// every leg.
						calc_distance_and_sum(speed_km_h, dis, decodedPath.get(i).longitude, decodedPath.get(i).latitude);
					}
				} else {
					//Запросили, но дороги нет, посчитаем по прямой
					double dis = gps2m(lat1, lon1, lat2, lon2);
					calc_distance_and_sum(speed_km_h, dis, lon2, lat2);
				}
			}

			@Override
			public void onFailure(String body) {
				//Запрос не получился, посчитаем по прямой
				double dis = gps2m(lat1, lon1, lat2, lon2);
				// When the request fails, the segment is priced as a straight line ending at the
				// new position, as in the status-false branch.
				calc_distance_and_sum(speed_km_h, dis, lon2, lat2);
			}
		});
		
	}
	
	/**
	 * Prices one segment: the distance is added, then the per-km price is chosen in order from the
	 * base tariff, the zone tables, the distance bands and the time tariff, with the
	 * minimum-distance rule last, and the sum is updated by tracker type. Segments slower than the
	 * waiting speed, at 200 km/h or faster, or of zero length add nothing.
	 */
	public void calc_distance_and_sum(double speed_km_h, double dis, double lon2, double lat2) {
		
		// Считаем, если скорость меньше 200, не меньше скорости ожидания и расстояние больше 0
		if ((speed_km_h < 200) && (speed_km_h >= gv.getT_speed_wait()) && (dis > 0)) {

			// Distance grows by the segment rounded to whole metres, so 12.6 m adds 13.
			if (!Float.isNaN((float) Math.rint(dis))) {// Проверяем что не NaN пришло
				gv.setDistance((gv.getDistance()+ (float) Math.rint(dis) )); 
				gv.setData_clear(10);
			} else {
				gv.setData_clear(11);
			}
			// The base per-km price is field 3 of tariff row tarif_select + 1; an empty field
			// keeps 0. TrackerActivity.cost_km is static and shows the price in use.
			double tariff_km = 0;
			if(gv.getTarif_list() != null && gv.getTarif_list().length > 0){
				String tariffPriceStr = gv.getTarif_list()[gv.getTarif_select() + 1][3];
				if(!tariffPriceStr.isEmpty()) {
					tariff_km = Double.parseDouble(tariffPriceStr); // -Стоимость километра
				}
				TrackerActivity.cost_km = tariff_km;
			}

			gv.set$tariff_info(
					gv.get$tariff_info() + "tariffprice=" + TrackerActivity.cost_km + "_/_"
							+ "tariff_select=" + String.valueOf(gv.getTarif_select() + 1)
			);
			// Zones apply only when both borders and zone tariffs were received; every zone whose
			// polygon contains the point is processed.
			if (gv.getArea_border() != null && gv.getTarif_area() != null) {
				ArrayList<LatLng> zone_points = new ArrayList<>();


				for (int i = 0; i < gv.getArea_border().length; i++) {
					int graph[] = new int[((gv.getArea_border()[i].length - 1) / 2)];
					int graphy[] = new int[((gv.getArea_border()[i].length - 1) / 2)];
					zone_points.clear();
					// Border rows are [zone id, x1, y1, x2, y2, ...]; each pair becomes LatLng(y,
					// x), so the even-index value is the latitude. Example: {"7", "30.1", "50.2",
					// ...} gives LatLng(50.2, 30.1).
					for (int j2 = 1; j2 < gv.getArea_border()[i].length; j2++) {
						if (j2 % 2 == 0) {
							graph[(j2 / 2 - 1)] = (int) (Double
									.parseDouble(gv.getArea_border()[i][j2 - 1]) * 100000);
							graphy[(j2 / 2 - 1)] = (int) (Double
									.parseDouble(gv.getArea_border()[i][j2]) * 100000);
							zone_points.add(new LatLng((Double
									.parseDouble((gv.getArea_border()[i][j2]))),
									Double.parseDouble(gv.getArea_border()[i][j2 - 1])));
						}
					}
					// Containment uses non-geodesic edges.
					boolean inArea = PolyUtil.containsLocation(new LatLng(lat2, lon2), zone_points, false);
					boolean isInZone;
					if (inArea) {
						gv.set$tariff_info(gv.get$tariff_info() + "inzone_/_");
						isInZone = true;
					} else {
						gv.set$tariff_info(gv.get$tariff_info() + "outzone_/_");
						isInZone = false;
					}
					// Если точка находится в этой зоне
					if (isInZone) {
						// Zone tariff rows match when field 1 equals the zone id and field 0
						// equals tarif_select + 1; field 2 is the entry charge and field 3 the
						// per-km price.
						String zone_id = gv.getArea_border()[i][0];
						for (int j = 0; j < gv.getTarif_area().length; j++) {
							// Определение тарифов для зон
							if (gv.getTarif_area()[j][1].equals(zone_id)) {
								if (gv.getTarif_area()[j][0]
										.equals(String.valueOf(gv.getTarif_select() + 1))) {
									gv.set$tariff_info(gv.get$tariff_info() + "zoneinfo="
											+ Arrays.toString(gv.getTarif_area()[j]) + "_/_");

									if (gv.getTarif_area_time() != null) {

										// A timed zone row with the same zone and tariff replaces
										// the zone row when the order time falls strictly between
										// its start and end times, taken from the first 8
										// characters of fields 6 and 7 as seconds of the day.
										for (int j2 = 0; j2 < gv.getTarif_area_time().length; j2++) {
											if (gv.getTarif_area_time()[j2][1]
													.equals(gv.getTarif_area()[j][1])) {
												if (gv.getTarif_area_time()[j2][0]
														.equals(String
																.valueOf(gv.getTarif_select() + 1))) {
													// Если еще и время попадает (проверяем тут),
													// то подставляем нужный тариф
													String start_date = gv
															.getTarif_area_time()[j2][6]
															.substring(0, 8);
													String end_date = gv
															.getTarif_area_time()[j2][7]
															.substring(0, 8);

													SimpleDateFormat df = new SimpleDateFormat(
															"HH:mm:ss"); // Just the time
													try {
														Date date1 = df.parse(
																start_date);
														int start_date_int = date1.getHours() * 60
																* 60 + date1.getMinutes() * 60
																+ date1.getSeconds();

														Date date2 = df.parse(end_date);
														int end_date_int = date2.getHours() * 60 * 60
																+ date2.getMinutes() * 60
																+ date2.getSeconds();
														long current_date = 0;

														// Ordinary orders use the time part of active-order
														// field 4, or field 19 when field 4 is empty, cut at
														// "+"; left orders use the left-order start value.
														if (!Global_vars.isLeftOrder) {
															String order_date_time = gv.getMy_order_active()[19];
															if (!gv.getMy_order_active()[4].equals("")) {
																order_date_time = gv.getMy_order_active()[4];
															}
															String[] date_time_parts = order_date_time
																	.split(" ");
															String[] time_parts = date_time_parts[1]
																	.split("\\+");
															SimpleDateFormat timeFormat1 = new SimpleDateFormat(
																	"HH:mm:ss"); // Just the time
															Date order_time = timeFormat1.parse(
																	time_parts[0]);

															current_date = order_time.getHours() * 60
																	* 60 + order_time.getMinutes() * 60
																	+ order_time.getSeconds();
														} else {
															current_date = gv
																	.get_time_start_left_order();
														}

														// Bounds are strict: an order at exactly the start
														// or end second keeps the plain zone row.
														if ((start_date_int < current_date)
																&& (current_date < end_date_int)) {
															gv.getTarif_area()[j] = gv
																	.getTarif_area_time()[j2]
																			.clone();
															gv.set$tariff_info(gv.get$tariff_info()
																	+ "intimezoneinfo_" + Arrays
																			.toString(gv.getTarif_area()[j])
																	+ "____");
														}

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}
									// Compared against the untouched copy so that a timed
									// substitution can be undone at the end of this zone.
									boolean equals_areas = Arrays.deepEquals(gv.getTarif_area(),
											gv.getNot_edit_tarif_area());

									// A zone per-km price of 0 keeps the price found so far.
									if (Double.parseDouble(
											gv.getTarif_area()[j][3]) != 0) {
										tariff_km = Double
												.parseDouble(gv.getTarif_area()[j][3]);
										TrackerActivity.cost_km = tariff_km;
									}
									// The entry charge is added only the first time a zone id
									// enters area_in. Example: entering zone "3" with charge "50"
									// appends "3" and adds 50; later segments in zone 3 add
									// nothing.
									boolean is_new_area = true;
									if (gv.getArea_in() != null) {

										for (int k = 0; k < gv.getArea_in().length; k++) {
											if (gv.getArea_in()[k].equals(
													gv.getTarif_area()[j][1])) {
												is_new_area = false;
											}
										}
									}
									// A negative entry charge skips both the area_in record and
									// the charge.
									if (is_new_area && (Double.parseDouble(
											gv.getTarif_area()[j][2])) >= 0) {
										// Если начисляется стоимость за вход в зону
										if (gv.getArea_in() == null) {
											gv.setArea_in(
													new String[1]);
										} else {
											String[] tmp = gv.getArea_in();
											gv.setArea_in(
													new String[tmp.length + 1]);
											for (int k = 0; k < tmp.length; k++) {
												gv.getArea_in()[k] = tmp[k];
											}
										}

										gv.getArea_in()[gv.getArea_in().length
												- 1] = gv.getTarif_area()[j][1];

										if (isInZone == false) {

										} else {
											if (gv.getArea_in().length > 0) {

												gv.setSumm_area_add(gv.getSumm_area_add()
														+ (Double.parseDouble(gv.getTarif_area()[j][2])));
											}
										}
									}
									// Restoring the untouched table means a timed substitution
									// lasts only for this segment.
									if ((gv.getNot_edit_tarif_area() != null) && (!equals_areas)) {
										gv.clone_to_Tarif_area(
												gv.getNot_edit_tarif_area());
									}
								}
							}
						}
					}
				}
			}

			// Если нужно установить определенную стоимость на определенное
			// расстояние
			if (gv.getTarif_list() != null && gv.getTarif_km() != null) {
				// Distance bands [tariff, from km, to km, price] apply with strict bounds.
				// Example: 7500 m with a 5 to 10 km band uses its price, while exactly 5.0 km does
				// not.
				for (int i = 0; i < gv.getTarif_km().length; i++) {
					// Проверяем что тариф совпадает с нужным
					if (Integer.parseInt(gv.getTarif_km()[i][0]) == (gv.getTarif_select() + 1)) {
						// Проверяем что расстояние между "с" и "по"
						if (gv.getDistance() / 1000 > Double
								.parseDouble(gv.getTarif_km()[i][1])) {
							if (gv.getDistance() / 1000 < Double
									.parseDouble(gv.getTarif_km()[i][2])) {
								tariff_km = Double
										.parseDouble(gv.getTarif_km()[i][3]);
								TrackerActivity.cost_km = tariff_km;
								gv.set$tariff_info(gv.get$tariff_info() + "inkmteriffinfo=" + Arrays
										.toString(gv.getTarif_km()[i]) + "_/_");
							}
						}
					}
				}
			}
			// Подмена стоимости км в зависимости от времени
			if (gv.getTarif_list() != null && gv.getTarif_time() != null) {
				// The time tariff adjusts the price: type 0 replaces it, 1 adds an amount, 2 adds
				// a percentage. Example: 20 with type 2 and 10 gives 22.
				try {
					TrackerActivity.TypeCostKm typeCostKm = TrackerActivity.getCalcPriceByTimeTariff(gv);
					if (typeCostKm.type >= 0) {
						// A negative type leaves the price unchanged.
						switch (typeCostKm.type) {
						case 0:// Фиксированная стоимость
							tariff_km = typeCostKm.price;
							TrackerActivity.cost_km = tariff_km;
							break;
						case 1:// Надбавка
							tariff_km += typeCostKm.price;
							TrackerActivity.cost_km = tariff_km;
							break;
						case 2:// Надбавка в процентах
							tariff_km += typeCostKm.price * tariff_km / 100;
							TrackerActivity.cost_km = tariff_km;
							break;
						}
					}
					gv.set$tariff_info(
							gv.get$tariff_info() + "intimetariffinfo=" + TrackerActivity.cost_km
									+ "_" + typeCostKm.type + "_/_");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Пока не пройдено минимальное расстояние тарифа - считаем по минимальной стоимости
			if (
				gv.getTarif_list() != null //Тарифы загрузились
				&& !gv.getTarif_list()[gv.getTarif_select() + 1][1].isEmpty()
				&& gv.getDistance() / 1000 < Double
					.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][1])
				) {
				// Below the tariff's minimum distance (field 1 in km), the minimum price (field 2)
				// is spread per km and added to summ_dist_min, and the per-km price is zeroed so
				// summ_dist does not grow. Example: 90 over 3 km gives 30 per km, so 100 m adds 3.
				tariff_km = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][2])
						/ Double
						.parseDouble(gv.getTarif_list()[gv.getTarif_select() + 1][1]);
				TrackerActivity.cost_km = tariff_km;
				gv.setSumm_dist_min(gv.getSumm_dist_min() + (tariff_km * dis / 1000));
				tariff_km = 0;
			}

			// Type 0 adds this segment's cost; type 1 reprices the whole distance at the current
			// price, so 4000 m at 25 gives 100. Any other type leaves summ_dist unchanged.
			switch (gv.getTracker_type()) {
			case 0:
				gv.setSumm_dist(gv.getSumm_dist() + (dis * tariff_km / 1000));
				break;
			case 1:
				gv.setSumm_dist(gv.getDistance() * tariff_km / 1000);
				break;
			}
			// Moving at or above the waiting speed resets the waiting timer and its active flag.
			gv.setTime_wait_to_wait(0);
			gv.setTime_waiting(false); // -Флаг активности таймера ожидания
		}
	}
}
