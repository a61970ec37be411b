/*
 * Process-wide setup for each app launch: attachBaseContext hands the app to AppInitializer, then
 * onCreate starts Firebase, stores the application context, hooks up Wi-Fi monitoring and calls
 * startApp. From Android N, network changes are watched through a persisted JobScheduler job that
 * runs NetworkSchedulerService; below N, a Wi-Fi broadcast receiver is registered directly.
 * startApp records the version code, starts AppMonitor and migrates and reads the stored user
 * identity. It then either clears state or restores saved data, and finally initializes Api and
 * LapaService.
 */
package lanratia.lapaapp.Services;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.Map;

import lanratia.lapaapp.AppInitializer;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.AppVisibilityListener;
import lanratia.lapaapp.CryptoUtils;
import lanratia.lapaapp.NetworkStateCallback;
import lanratia.lapaapp.WifiMonitor;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Utils.BarNotifications;

public class LapaApplication extends Application {
	public final LapaApplication application = this;

	public static final String ACTION_LOGOUT = "LOGOUT.lapaapp";

	static {
		// Static initializer: the native library is loaded when the class is first initialized,
		// before any instance method runs.
		System.loadLibrary("app-defs");
	}

	public Handler mainHandler = null;

	/**
	 * Set by the first startApp call and never reset in this class, so startApp does its work at
	 * most once per process.
	 */
	public static boolean started;
	public static String tempString;
	public static String cachedValue;


	public static Context appContext;
	public static JobScheduler jobScheduler;
	public static final int DEFAULT_INTERVAL_MS = 15_000;
	public static int intervalMs = DEFAULT_INTERVAL_MS;
	public static Runnable pendingTask = null;
	/**
	 * Non-null only while the pre-N receiver is registered here; unregisterWifiReceiver clears it
	 * so a second unregister is skipped.
	 */
	public static WifiMonitor.WifiStateReceiver wifiReceiver;


	private void noOp(int i, String str1, String str2) {}


	@Override
	public void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		AppInitializer.initialize(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Firebase (push messages) from the google_app_id, google_api_key, ... strings, as the
		// library's init provider does where manifests are merged.
		FirebaseApp.initializeApp(this);
		// Must be set before registerNetworkCallbacks, because scheduleNetworkJob returns early
		// while appContext is null.
		appContext = getApplicationContext();
		registerNetworkMonitor();
		registerNetworkCallbacks();
		startApp();
	}

	@Override
	public void onTerminate() {
		AppLogger.info("Lapa - onTerminate");
		unregisterWifiReceiver();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void registerNetworkMonitor() {
		WifiMonitor.register(this, new NetworkStateCallback(this));
	}
	public void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	public void registerNetworkCallbacks() {
		// From N the Wi-Fi receiver is registered inside NetworkSchedulerService when its job
		// runs; below N it is registered here on the application.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			scheduleNetworkJob();
		} else {
			registerWifiReceiver();
		}
	}

	public void registerWifiReceiver() {
		wifiReceiver = new WifiMonitor.WifiStateReceiver();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			registerReceiver(wifiReceiver, intentFilter);
		}
	}
	// trigger JobShedulerService run
	public static void scheduleNetworkJob() {
		// Without a context no ComponentName or JobScheduler can be obtained, so the call does
		// nothing until onCreate sets appContext.
		if (appContext == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			AppLogger.info("Lapa - NetworkService - onCreate()");
			// Job id 0 is fixed, so scheduling again replaces the pending job instead of adding
			// one. The job waits at least 1 s, needs charging and any network, and persists across
			// reboots. The 2 s override deadline lets it run even if those constraints are unmet.
			JobInfo jobInfo = new JobInfo.Builder(
					0,
					new ComponentName(appContext, NetworkSchedulerService.class))
					.setRequiresCharging(true)
					.setMinimumLatency(1_000)
					.setOverrideDeadline(2_000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPersisted(true).build();

			jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null) jobScheduler.schedule(jobInfo);
		}
	}
	/**
	 * Cancels every job this app has scheduled, then schedules the network job again; does nothing
	 * until scheduleNetworkJob has stored jobScheduler.
	 */
	public static void cancelNetworkJobs() {
		if (jobScheduler != null) {
			jobScheduler.cancelAll();
			scheduleNetworkJob();
		}
	}

	public void startApp() {
		if (started) return;

		AppLogger.info("Lapa - LapaApplication Start");
		started = true;


		SharedPreferences sp = null;
		try {
			sp = getSharedPreferences("default", Context.MODE_PRIVATE);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The default is -1 when no version was stored yet; the value is only logged and then
			// replaced by the current code.
			int storedVerionCode = sp.getInt("app_version", -1);
			AppLogger.info("Lapa - Application storedVersionCode: %s", storedVerionCode);
			int versionCode = pInfo.versionCode;
			SharedPreferences.Editor spe = sp.edit();
			spe.remove("app_version");
			spe.putInt("app_version", versionCode);
			spe.apply();

			AppLogger.info("Lapa - Application versionCode: " + versionCode);
		} catch (Exception e) {
			AppLogger.error("Lapa - Application get storedVersionCode Exception: %s", e.toString());
		}

		AppMonitor.start(this, new AppVisibilityListener(this));

		mainHandler = new Handler(Looper.getMainLooper());
		appContext = getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			BarNotifications.createNotificationChannels(appContext);
		}

		sp = getSharedPreferences("default", Context.MODE_PRIVATE);
		AppState.communityTrack = sp.getBoolean("community_track", true);
		AppState.autoStart = sp.getBoolean("auto_start", true);
		AppState.longSafetyModeSound = sp.getBoolean("long_safety_mode_sound", false);

		AppState.userId = -1;
		// getInt throws ClassCastException when user_id was stored as a String; the catch leaves
		// userId at -1 so the next block can try the string form.
		try { AppState.userId = sp.getInt("user_id", -1); } catch (Exception e) { AppLogger.warn("Lapa - Application currUserId exception %s", e.toString()); }
		try {
			if (AppState.userId == -1) {
				// Migrates a String id: a stored "42" parses to 42 and is rewritten as the int 42,
				// so later launches take the getInt path. A non-numeric string throws
				// NumberFormatException, which is logged with userId still -1.
				AppState.userId = Integer.parseInt(sp.getString("user_id", "-1"));
				if (AppState.userId != -1) {
					SharedPreferences.Editor spe = sp.edit();
					spe.remove("user_id");
					spe.putInt("user_id", AppState.userId);
					spe.apply();
				}
			}
		} catch (Exception e) {
			AppLogger.warn("Lapa - Application currUserId exception %s", e.toString());
		}

		try {
			AppState.userEmail = sp.getString("user_email", "");
			if (AppState.userEmail.length() == 0) {
				// Falls back to the facebook_email key; if it held a value, the value moves to
				// user_email and the old key is deleted.
				AppState.userEmail = sp.getString("facebook_email", "");
				if (AppState.userEmail.length() > 0) {
					SharedPreferences.Editor spe = sp.edit();
					spe.remove("user_email");
					spe.putString("user_email", AppState.userEmail);
					spe.remove("facebook_email");
					spe.apply();
				}
			}
			AppState.userName = sp.getString("user_name", "");
			if (AppState.userName.length() == 0) {
				AppState.userName = sp.getString("facebook_name", "");

				// Unlike the email branch, this rewrite runs even when facebook_name is empty,
				// storing an empty user_name.
				SharedPreferences.Editor spe = sp.edit();
				spe.remove("user_name");
				spe.remove("facebook_name");
				spe.putString("user_name", AppState.userName);
				spe.apply();
			}
		}catch (Exception e){
			AppLogger.info(e.getLocalizedMessage());
		}

		AppLogger.info("Lapa - Application id: %s name: %s email: %s", AppState.userId, AppState.userName, AppState.userEmail);

		// The stored user counts only when id, email and name are all present; any one missing
		// clears state through AppState.clearState.
		if (AppState.userId == -1 || AppState.userEmail.length() <= 0 || AppState.userName.length() <= 0) {
			AppState.clearState(this);
		} else {
			int id = AppState.userId;
			String name = AppState.userName;
			String email = AppState.userEmail;
			// Both encrypted S3 keys must be present before either is decrypted into AppState;
			// otherwise the AppState keys are left unchanged.
			if (sp.getString("s3_access_key", null) != null && sp.getString("s3_secret_key", null) != null) {
				AppState.s3AccessKey = CryptoUtils.decrypt(sp.getString("s3_access_key", null));
				AppState.s3SecretKey = CryptoUtils.decrypt(sp.getString("s3_secret_key", null));
			}

			if (!AppState.isLoaded(this)) {
				AppState.updateLapas = true;
				AppLogger.info("Lapa - Application updateLapas: %s", AppState.updateLapas);

				SharedPreferences.Editor spe = sp.edit();
				// Removes every preference except the identity keys, their facebook_ fallbacks and
				// app_version; removals are queued in the editor and only applied after the loop.
				for (Map.Entry<String, ?> item: sp.getAll().entrySet()) {
					if (!item.getKey().equals("user_id") &&
							!item.getKey().equals("user_email") &&
							!item.getKey().equals("user_name") &&
							!item.getKey().equals("facebook_email") &&
							!item.getKey().equals("facebook_name") &&
							!item.getKey().equals("app_version")) spe.remove(item.getKey());
				}
				spe.apply();
			} else {
				AppLogger.info("Lapa - MyLapas: %s loaded", AppState.lapas.size());

				AppState.loadLapas(appContext);
				AppState.loadSettings(appContext);
				AppState.loadContacts(appContext);
				AppState.loadDevices(appContext);
			}
		}



		try {
			// A failure here is swallowed so startup still reaches Api and the service.
			registerNetworkMonitor();
		} catch (Exception e) {
		}

		Api.initialize(appContext, false);

		LapaService.startServiceIfNeeded(this);
		LapaService.getInstance().resetConnections();
	}
}
