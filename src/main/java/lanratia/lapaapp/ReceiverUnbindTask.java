/*
 * Marks the service unbound: it writes is_bind=false to the "default" preferences with apply (an
 * asynchronous write), broadcasts BLE_SERV_UNBIND with no extras and clears the filterRegistered
 * flag. An exception in that last step is logged as a warning.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.SharedPreferences;

import lanratia.lapaapp.Services.LapaService;

public class ReceiverUnbindTask implements Runnable {
    public ReceiverUnbindTask(LapaService service) {
        this.service = service;
    }

    public final LapaService service;

        @Override
        public void run() {
            SharedPreferences.Editor editor = service.appContext.getSharedPreferences("default", Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_bind", false);
            editor.apply();
            service.broadcastWithExtras("BLE_SERV_UNBIND", new String[0]);
            try {
                if (service.filterRegistered) {
                    service.filterRegistered = false;
                }
            } catch (Exception e) {
                AppLogger.logger.warn("Lapa - Exception unregisterReceiver %s", new Object[]{e.getLocalizedMessage()});
            }
        }
}
