/*
 * Every broadcast except the location one is dropped unless the service and its active lapa exist
 * and the broadcast either names that lapa or names none. Actions that change the level start from
 * the fragment's current target, adjust it, log the change and ask the fragment to update. Other
 * actions set flags or beep images and return without touching the level.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.Services.LapaService;

/**
 * The radar's receiver: the service's broadcasts about the active lapa set the level the radar
 * steps towards (ScanFragment.targetLevel): 0 no signal, 1 in range, 2 connected (the beep works
 * from here), 3 to 5 from the signal strength; beep and location changes update the screen.
 */
public class ScanReceiver extends BroadcastReceiver {
    public final ScanFragment fragment;

    public ScanReceiver(ScanFragment fragment) {
        this.fragment = fragment;
    }

    /** The radar level of a signal strength (dBm) of a connected tag: 2 to 5. */
    public static int levelForRssi(int rssi) {
        // Example: -65 dBm is below -60 but at least -70, so it gives level 4, while -85 dBm or
        // anything weaker gives 2. A boundary value belongs to the higher level, so exactly -70
        // gives 4.
        if (rssi >= -60) {
            return 5;
        } else if (rssi >= -70) {
            return 4;
        } else if (rssi >= -80) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is checked before the lapa checks below, so location changes reach the screen even
        // with no service or active lapa.
        if ("ACTION_LOCATION_STATE_CHANGED".equals(action)) {
            // Any state other than "off", including a missing one, counts as on.
            ScanFragment.showLocationState(fragment, !"off".equals(intent.getStringExtra("state")));
            return;
        }
        LapaService service = LapaService.instance;
        String name = intent.getStringExtra("name");
        // A broadcast without a name is taken to be about the active lapa.
        if (action == null || service == null || service.activeLapa == null || (name != null && !name.equals(service.activeLapa.key))) {
            return;
        }
        int level = fragment.targetLevel;
        switch (action) {
            case "INRANGE":
                // Math.max keeps any higher level, so an in-range report never lowers a connected
                // radar.
                level = Math.max(level, 1);
                break;
            case "CONNECTABLE_CHANGE":
                // Only the flag changes here, but because the case breaks instead of returning,
                // the unchanged level is still logged and an update is still requested.
                fragment.firstResume = !"0".equals(intent.getStringExtra("connectable"));
                break;
            case "READY":
                fragment.firstResume = true;
                fragment.searching = true;
                level = Math.max(level, 2);
                break;
            case "RSSI":
                try {
                    // RSSI sets the level outright, up or down. A value that is missing or not a
                    // number keeps the old level and is logged.
                    level = levelForRssi(Integer.parseInt(intent.getStringExtra("signalStrength")));
                } catch (NumberFormatException e) {
                    AppLogger.logger.log("Lapa - radar RSSI %s", intent.getStringExtra("signalStrength"));
                }
                break;
            case "GATT_DISCONNECTED":
                fragment.searching = false;
                // Math.min lowers the level to at most 1, since a disconnected lapa may still be
                // in range.
                level = Math.min(level, 1);
                break;
            case "OUTRANGE":
            case "ACTION_GATT_UNREACHABLE":
            case "ACTION_SAFETY_MODE_ALARM":
                fragment.searching = false;
                // All three of these clear the radar to no signal.
                level = 0;
                break;
            case "BEEP":
            case "SILENT":
                ScanFragment.setBeepActive(fragment, "BEEP".equals(action));
                if (ScanFragment.getLevel1Image(fragment) != null) {
                    ScanFragment.updateLevelImages(fragment, true);
                }
                // Beep changes return before the level code, so targetLevel stays as it was and no
                // update is requested.
                return;
            default:
                // Unknown actions change nothing.
                return;
        }
        AppLogger.logger.log("Lapa - radar %s: level %s -> %s", action, fragment.targetLevel, level);
        fragment.targetLevel = level;
        ScanFragment.requestUpdate(fragment);
    }
}
