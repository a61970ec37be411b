/*
 * Each step stops at a null, so a missing intent, bundle or target_url gives null without an
 * exception; a string that is present goes to Uri.parse unchecked, and context is never read.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the target of an App Link the app was opened with: the "target_url" of the intent's
 * "al_applink_data" bundle, or null.
 */
public class AppLinkHelper {
    public static Uri getTargetUrl(Context context, Intent intent) {
        Bundle appLinkData = intent == null ? null : intent.getBundleExtra("al_applink_data");
        String targetUrl = appLinkData == null ? null : appLinkData.getString("target_url");
        return targetUrl == null ? null : Uri.parse(targetUrl);
    }
}
