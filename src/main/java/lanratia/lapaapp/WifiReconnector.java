/*
 * Tries to rejoin the Wi-Fi network named by WifiMonitor.targetSsid while the monitor is running,
 * using state shared through WifiMonitor's static fields. If Wi-Fi was enabled, it builds a
 * WifiConfiguration from the SSID, the password and the monitor's security type, and asks
 * WifiManager to add and enable it. Otherwise it sets wifiDisabled, reschedules the monitor's
 * reconnectRunnable after disabledDelayMs, and reschedules itself 10 seconds after that.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public class WifiReconnector implements Runnable {
    public final WifiMonitor manager;

    public WifiReconnector(WifiMonitor manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // A queued copy of this runnable is removed first, so the re-post below doesn't leave a
        // second copy pending.
        WifiMonitor.handler.removeCallbacks(this);

        // If the monitor is stopped or the target SSID is empty, the run does nothing.
        if(WifiMonitor.running && WifiMonitor.targetSsid.length() > 0) {
            if (WifiMonitor.wifiWasEnabled) {

                WifiManager wifiManager = (WifiManager) WifiMonitor.context
                        .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String TAG = WifiMonitor.TAG;

                StringUtils.builder("Lapa - Wifi reconnecting to ").append(WifiMonitor.targetSsid).toString();

                WifiConfiguration configuration = new WifiConfiguration();

                // WifiConfiguration expects the SSID in double quotes, so home becomes "home";
                // passwords below are quoted the same way.
                configuration.SSID = StringUtils.appendAndBuild(StringUtils.builder("\""), WifiMonitor.targetSsid, "\"");

                if (this.manager.securityType == WifiMonitor.SecurityType.WPA) {
                    configuration.preSharedKey = StringUtils.appendAndBuild(StringUtils.builder("\""), WifiMonitor.password, "\"");
                } else if (this.manager.securityType == WifiMonitor.SecurityType.WEP) {
                    // For WEP the key goes into slot 0, which is also the transmit key. Bit 0 of
                    // key management (NONE) and group ciphers is set; for open networks only key
                    // management NONE is set.
                    configuration.wepKeys[0] = StringUtils.appendAndBuild(StringUtils.builder("\""), WifiMonitor.password, "\"");
                    configuration.wepTxKeyIndex = 0;
                    configuration.allowedKeyManagement.set(0);
                    configuration.allowedGroupCiphers.set(0);
                } else {
                    configuration.allowedKeyManagement.set(0);
                }

                if (wifiManager != null) {
                    int netId = wifiManager.addNetwork(configuration);
                    // addNetwork returns -1 on failure, so only a valid id is enabled. Passing
                    // true also disables other configured networks so that a connection to this
                    // one is attempted.
                    if (netId > -1) {
                        wifiManager.enableNetwork(netId, true);
                    }
                }
            } else {
                String tag = WifiMonitor.TAG;
                WifiMonitor.wifiDisabled = true;
                WifiMonitor.handler.removeCallbacks(this.manager.reconnectRunnable);
                // With disabledDelayMs of 5000, for example, reconnectRunnable runs after 5 s and
                // this check runs again after 15 s.
                WifiMonitor.handler.postDelayed(this.manager.reconnectRunnable, this.manager.disabledDelayMs);
                WifiMonitor.handler.postDelayed(this, this.manager.disabledDelayMs + 10000);
            }
        }
    }
}
