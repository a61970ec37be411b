/*
 * A self-rescheduling runnable: each run works on the service, then posts itself again on the
 * service's handler.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/** Every 5 minutes: the connections follow the lapas, and pending crowd locations go up. */
public class PeriodicTask implements Runnable {
    public final LapaService service;

    public PeriodicTask(LapaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.resetConnections();
        service.uploadCrowdLocations();
        // Dropping any pending copy before posting leaves exactly one queued run on this handler;
        // 300000 ms is 5 minutes.
        LapaService.getHandler(service).removeCallbacks(this);
        LapaService.getHandler(service).postDelayed(this, 300000);
    }
}
