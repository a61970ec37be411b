/*
 * Picks the retry candidate with the strongest signal and hands it to the connection manager. With
 * no retry states it clears logUploadPending and schedules scanRunnable to run again 7000 ms
 * later. Otherwise the strongest entry becomes activeLapaName, is added to disconnectedNames, is
 * configured with "addlapa1" and is announced by broadcast.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

public class BestCandidateTask implements Runnable {

    public final LapaService service;

    public BestCandidateTask(LapaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.logUploadPending = true;
        if (service.retryStates.size() == 0) {
            service.logUploadPending = false;
            LapaService.getHandler(service).postDelayed(service.scanRunnable, 7000);
            return;
        }

        // Starting far below any likely RSSI lets the first entry win. The strict > keeps the
        // first of equal values in iteration order.
        int bestRssi = -99999;
        LapaService.RetryState best = null;

        for (String name : service.retryStates.keySet()) {
            LapaService.RetryState state = service.retryStates.get(name);
            if (state.rssi > bestRssi) {
                bestRssi = state.rssi;
                best = state;
            }
        }

        if (best != null) {
            service.retryStates.clear();
            service.activeLapaName = best.lapaName;
            service.disconnectedNames.add(service.activeLapaName);
            service.connectionManager.configure(service.activeLapaName, "addlapa1");
            service.broadcastWithExtras("ACTION_ADD_CANDIDATE_FOUND", new String[]{"name", service.activeLapaName});
        }
    }
}
