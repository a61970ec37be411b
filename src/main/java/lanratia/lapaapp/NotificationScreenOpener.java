/*
 * Runs once the home screen has the tapped notification's lapa id. It clears the notification
 * extras and switches the service's active lapa to that id, using the owned or public lapa's
 * theme. Then it starts LapaDetailActivity on the requested screen. It does nothing further when
 * the service isn't running or the activity is finishing.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.content.Intent;

import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;

/**
 * Opens the lapa a tapped notification is about (Home's extra_tag and extra_id or
 * extra_bluetooth_id), on the screen it names (AppKeys.DEFAULT_SCREEN_RADAR or
 * DEFAULT_SCREEN_MAP), as a tap on its tile would. The notification's extras are used once.
 */
public class NotificationScreenOpener implements Runnable {
    public final HomeTabsRefresher refresher;
    public final String bluetoothId;
    public final Activity activity;
    public final String screen;

    public NotificationScreenOpener(HomeTabsRefresher refresher, String bluetoothId, Activity activity, String screen) {
        this.refresher = refresher;
        this.bluetoothId = bluetoothId;
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void run() {
        Intent notification = activity.getIntent();
        // The extras are removed before any check, so they are cleared even when the run stops
        // early, and a later read of the intent doesn't open the lapa again.
        notification.removeExtra(AppKeys.EXTRA_TAG);
        notification.removeExtra(AppKeys.EXTRA_ID);
        notification.removeExtra(AppKeys.EXTRA_BLUETOOTH_ID);
        LapaService service = LapaService.instance;
        if (service == null || activity.isFinishing()) {
            return;
        }
        // Owned lapas are looked up first, then public ones. If neither holds the id, lapa is null
        // and the selection gets a null theme.
        LapaItem lapa = AppState.lapas.containsKey(bluetoothId) ? AppState.lapas.get(bluetoothId) : AppState.publicLapas.get(bluetoothId);
        // A different active lapa is deactivated before the new one is selected. The same lapa is
        // left active.
        if (service.activeLapa != null && !service.activeLapa.key.equals(bluetoothId)) {
            service.deactivateActive();
        }
        service.selectLapa(bluetoothId, lapa != null ? lapa.theme : null);
        // CLEAR_TOP reuses an existing LapaDetailActivity in the task and closes anything above
        // it. The screen travels under DEFAULT_DETAIL_SCREEN.
        activity.startActivity(new Intent(activity, LapaDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(AppKeys.DEFAULT_DETAIL_SCREEN, screen));
    }
}
