/*
 * Each run asks the service for a location update with an empty name and the flags true and false;
 * the task keeps no state, so one instance can be posted again and again.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/**
 * The periodic location report (every 45 min): one fix (a cached Wi-Fi location when there is
 * one) for the tags seen lately; the request posts this task again.
 */
public class LocationTask implements Runnable {
    public final LapaService service;

    public LocationTask(LapaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startUpdateLocation("", true, false);
    }
}
