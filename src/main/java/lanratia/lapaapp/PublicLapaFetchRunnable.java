/*
 * Self-reposting step on LapaService's handler that looks up the public lapa for the bluetooth id
 * at the head of the scan queue. It retries after 1000 ms while the API is missing. It clears the
 * queue when AppState.userId is below 0. Otherwise, while ids are queued, it reposts itself every
 * 30000 ms and handles one id per run.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

public class PublicLapaFetchRunnable implements Runnable {
    public final LapaService service;

    public PublicLapaFetchRunnable(LapaService lapaService) {
        this.service = lapaService;
    }

    public void run() {
        if (Api.instance == null) {
            LapaService.getHandler(this.service).removeCallbacks(this.service.scanRunnable);
            LapaService.getHandler(this.service).postDelayed(this, 1000);
        } else if (AppState.userId > -1) {
            if (LapaService.getScanQueue(this.service).size() > 0) {
                LapaService.getHandler(this.service).removeCallbacks(this.service.scanRunnable);
                LapaService.getHandler(this.service).postDelayed(this, 30000L);
                // getFirst only reads the head; the id is removed only further down.
                String bluetoothId = (String) LapaService.getScanQueue(this.service).getFirst();
                if (NetworkUtils.isConnected(this.service.appContext)) {
                    LapaService lapaService = this.service;
                    if (lapaService.mode == 2) {
                        LapaItem activeLapa = lapaService.activeLapa;
                        // A request is made only when online, in mode 2, and with either no active
                        // lapa, an active lapa unknown to the connection manager, or one that is
                        // connected. In every other case the head id is dropped below without a
                        // request.
                        if (activeLapa == null || lapaService.connectionManager.getDevice(activeLapa.key) == null || this.service.connectionManager.getDevice(this.service.activeLapa.key).connected) {
                            // Each id is requested at most once, because requestedPublicLapas is
                            // filled before the call. Ids out of range are skipped.
                            if (!AppState.requestedPublicLapas.contains(bluetoothId) && this.service.connectionManager.rangeDetector.isVisible(bluetoothId)) {
                                AppLogger.logger.info("Lapa - getPublicLapa bluetoothID %s", bluetoothId);
                                AppState.requestedPublicLapas.add(bluetoothId);
                                LapaService.getApi(this.service).publicLapaApi.calls.getPublicLapa(bluetoothId, new PublicLapaCallback(this, bluetoothId));
                            }
                            // Returns with the id still at the head of the queue.
                            return;
                        }
                    }
                }
                LapaService.getScanQueue(this.service).remove(bluetoothId);
            }
        } else {
            LapaService.getHandler(this.service).removeCallbacks(this.service.scanRunnable);
            LapaService.getScanQueue(this.service).clear();
        }
    }
}
