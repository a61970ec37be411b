/*
 * Given the service itself, so the check and the restart can both use its application context.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/** Some minutes after start: the foreground service is started again if it is not running. */
public class StartupTask implements Runnable {
    public final LapaService service;

    public StartupTask(LapaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!LapaService.isServiceRunning(service.appContext, LapaService.getServiceClassName())) {
            // Clears the flag to match what the check found before the restart is asked for.
            LapaService.isRunning = false;
            LapaService.startServiceIfNeeded(service.appContext);
        }
    }
}
