/*
 * Adds only a constructor that takes the service; all polling behaviour is inherited.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/** The service's public-lapa queue poller (the body is PublicLapaFetchRunnable). */
public class PublicLapaPoller extends PublicLapaFetchRunnable {

    public PublicLapaPoller(LapaService service) {
        super(service);
    }
}
