/*
 * Starts LapaService through its getOrCreate call with the application context once the device
 * reports that booting has completed.
 */
package lanratia.lapaapp.Services.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.Services.LapaService;

public class BootUpReceiver extends BroadcastReceiver {

    public static final String LAPA_SERVICE_NAME = LapaService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            // Only the boot-completed action is handled, and any other action leaves the switch
            // doing nothing.
            case Intent.ACTION_BOOT_COMPLETED:
                LapaService.getOrCreate((Application) context.getApplicationContext());
                break;
        }
    }
}
