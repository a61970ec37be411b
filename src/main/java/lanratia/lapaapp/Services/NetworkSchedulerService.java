/*
 * A JobService run by the job LapaApplication schedules from Android N. While the job runs, it
 * registers a Wi-Fi receiver for Wi-Fi state, network state and signal strength broadcasts, and
 * unregisters it when the system stops the job.
 */
package lanratia.lapaapp.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.WifiMonitor;

public class NetworkSchedulerService extends JobService {

	public WifiMonitor.WifiStateReceiver wifiReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logger.debug("Lapa - JobService onStartJob");
		wifiReceiver = new WifiMonitor.WifiStateReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.logger.debug("Lapa - JobService - onStartCommand");
		return START_NOT_STICKY;
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		AppLogger.logger.debug("Lapa - JobService - onStartJob %s", wifiReceiver);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);

		AppLogger.logger.debug("Lapa - JobService - registerReceiver");
		// Returning true tells JobScheduler the job is still running, so the receiver stays
		// registered until onStopJob.
		return true;
	}

	@Override
	public boolean onStopJob(final JobParameters params) {
		try {
			AppLogger.logger.debug("Lapa - JobService - onStopJob");
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that is caught, and true still asks the system to reschedule the job.
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
			return true;
		} catch (IllegalArgumentException ex) {}
		return true;
	}
}
