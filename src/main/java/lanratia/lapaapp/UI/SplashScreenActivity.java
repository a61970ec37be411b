/*
 * Decides at launch whether to show the login screen or home, and resumes the server session when
 * needed. onCreate logs any app-link target and routes. onResume restarts the application when the
 * stored app_version differs from the current versionCode or it has not started, then routes
 * again. routeNext sends a stored user id that is not logged in to home if a session is
 * registered, and otherwise schedules resumeSession. Without a stored id it opens MainActivity. It
 * shares AppState and the "default" preferences with MainActivity.
 */
package lanratia.lapaapp.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.SessionCallback;
import lanratia.lapaapp.AppLinkHelper;
import lanratia.lapaapp.StringUtils;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.AppPreferences;

public class SplashScreenActivity
extends Activity {

    public String TAG = "SplashScreenActivity";
    /**
     * Bound to the main looper, so startRunnable runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAppLink();
        routeNext();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method
        StringUtils.builder("SplashScreenActivity onResume ").append(getApplicationContext()).toString();

        boolean appIsUpToDate = true;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            SharedPreferences userData = getSharedPreferences("default", Context.MODE_PRIVATE);
            int lastVersionCode = userData.getInt("app_version", -1);

            // When no version is stored, -1 never matches, so the first run also starts the
            // application.
            if (versionCode != lastVersionCode) {
                ((LapaApplication) getApplication()).startApp();
                appIsUpToDate = false;
            } else {
                appIsUpToDate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.forTag(TAG).error("Error - %s", e.toString());
            e.printStackTrace();
        }

        // Both branches route. The second starts the application first.
        if (LapaApplication.started && appIsUpToDate ==  true) {
            routeNext();
        } else {
            ((LapaApplication) this.getApplication()).startApp();
            routeNext();
        }
    }

    /**
     * Online, it resumes the session for AppState.userId with the version name and login type,
     * handled by SessionCallback. Offline, it opens home directly.
     */
    public Runnable startRunnable = () -> {
        if (NetworkUtils.isConnected(SplashScreenActivity.this)) {
            Api.instance.userStore.userClient.resumeSession(AppState.userId, getVersionName(), getLoginType(), new SessionCallback(SplashScreenActivity.this));
        } else {
            openHome();
        }
    };

    private String getLoginType() {
        SharedPreferences userPreferences = getSharedPreferences("default", Context.MODE_PRIVATE);
        boolean hasFacebookUser_ID = userPreferences.getBoolean("is_facebook_account", false);
        return hasFacebookUser_ID ? "FBLogin" : "NormalLogin";
    }

    private String getVersionName() {
        String versionName = "";
        // Stays empty when the package lookup fails.
        try { versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; } catch (PackageManager.NameNotFoundException e) {
            AppLogger.forTag(TAG).warn("Facebook Error - %s", e.getLocalizedMessage());
        }
        return versionName;
    }

    private void scheduleStart() {
        // Runs startRunnable on the main thread after 500 ms. onCreate and onResume both route, so
        // a start still waiting is taken back first and the session is resumed once.
        handler.removeCallbacks(startRunnable);
        handler.postDelayed(startRunnable, 500);
    }

    private void openHome() {
        startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
        finish();
    }

    private void openMain() {
        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        finish();
    }

    private void waitForSplash() {
        long systemTime = System.currentTimeMillis();
        long MINIMUM_DURATION = 3500;
        if (systemTime < MINIMUM_DURATION) {
            try
            {
                Thread.sleep(MINIMUM_DURATION - systemTime);
            }
            catch (InterruptedException e)
            {
                AppLogger.forTag(TAG).error("Error - %s", e.toString());
            }
        }
    }

    private void handleAppLink() {
        Intent incomingIntent = getIntent();
        String incomingAction = incomingIntent.getAction();
        if (Intent.ACTION_VIEW.equals(incomingAction)) {
            Uri incomingData = AppLinkHelper.getTargetUrl(getApplication(), incomingIntent);
            if (incomingData == null) {
                incomingData = incomingIntent.getData();
            }
        }
        // Intent can retrieve the app-link data, so let's process it!
        Uri targetUrl = AppLinkHelper.getTargetUrl(this, getIntent());
        if (targetUrl != null) {
            AppLogger.logger.debug("App Link Target URL: %s", targetUrl.toString());
        }
    }

    private void routeNext() {
        // Without the API singleton nothing routes here. onResume calls this again later.
        if (Api.instance == null) return;
        // For example, AppState.userId 5 with isLoggedIn false counts as inactive. A registered
        // session opens home, and an unregistered one schedules a resume. An id of -1 opens
        // MainActivity.
        boolean thereIsInactiveUserId = AppState.userId > -1 && !AppState.isLoggedIn;
        if (thereIsInactiveUserId) {
            if (!AppPreferences.isUserSessionRegistered(this)) {
                scheduleStart();
            } else {
                openHome();
            }
        } else {
            openMain();
        }
    }

    // Accessors for SessionCallback.
    public static String getTag(SplashScreenActivity activity) {
        return activity.TAG;
    }

    public static void runOpenHome(SplashScreenActivity activity) {
        activity.openHome();
    }
}
