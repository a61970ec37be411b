package lanratia.lapaapp;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Runtime permission requests. */
public class ActivityUtils {
    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }
}
