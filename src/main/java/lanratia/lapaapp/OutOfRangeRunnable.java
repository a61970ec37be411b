/*
 * Runs after a delay for one peer. It checks whether the peer is still owned, still in safety mode
 * and still out of range. Only then does it update the device address and broadcast the
 * safety-mode alarm.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/**
 * A tracked lapa has stayed out of range: with safety mode on it was left behind, and the alert
 * is raised (held back while at an active silent spot).
 */
public class OutOfRangeRunnable implements Runnable {
    public final LapaServiceListener listener;
    public final String peerId;

    public OutOfRangeRunnable(LapaServiceListener listener, String peerId) {
        this.listener = listener;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        LapaService service = listener.service;
        // The task removes its own entry first, so outOfRangeTasks no longer lists it even when
        // the run returns early.
        service.outOfRangeTasks.remove(peerId);
        LapaItem lapa = AppState.lapas.get(peerId);
        // No alarm if the lapa isn't among the owned lapas, has safety mode off, or the range
        // detector reports it back in range.
        if (lapa == null || !lapa.safetyMode || service.connectionManager.rangeDetector.isInRange(peerId)) {
            return;
        }
        AppLogger.logger.debug("Lapa - left behind %s", peerId);
        service.updateAddressDevice(peerId);
        // The extras array is given as a name and a value: "name" carries the peer id.
        service.broadcastWithExtras(AppKeys.ACTION_SAFETY_MODE_ALARM, new String[]{"name", peerId});
    }
}
