/*
 * Starts a GATT connection to one device for BleConnectionManager, first storing the pass key,
 * firmware and address in the manager's maps under the device id. A device whose attempt is still
 * in progress is left alone. When a delay is given, a DelayedConnectRunnable is queued instead.
 * Otherwise connectGatt is called, and on success the device is marked connecting, its gatt handle
 * and attempt time are saved, and a 60000 ms timeout is scheduled. Every failure of the direct
 * attempt marks the device disconnected, clears its connection data and reports
 * CONNECT_DEVICE_NULL to the listener.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class ConnectGattRunnable implements Runnable {
   public final int connectDelay;
   public final String deviceAddress;
   public final String deviceId;
   public final String passKey;
   public final int firmware;
   public final BleConnectionManager manager;

   public ConnectGattRunnable(BleConnectionManager manager, String deviceId, String passKey, String deviceAddress, int firmware, int connectDelay) {
      this.manager = manager;
      this.deviceId = deviceId;
      this.passKey = passKey;
      this.deviceAddress = deviceAddress;
      this.firmware = firmware;
      this.connectDelay = connectDelay;
   }

   public void run() {
      // An empty id, pass key or address, or a missing adapter, makes the whole run do nothing,
      // including the map updates below.
      if (this.deviceId != null && this.deviceId.length() != 0 && this.passKey.length() != 0 && this.deviceAddress.length() != 0 && this.manager.bleService.bluetoothAdapter != null) {
         // These maps are filled before the state check, so even a run that is skipped as already
         // connecting refreshes the stored key, firmware and address.
         this.manager.passKeys.put(this.deviceId, this.passKey);
         this.manager.firmwareVersions.put(this.deviceId, this.firmware);
         this.manager.deviceAliases.put(this.deviceId, this.deviceAddress);
         // Log output is stripped from this build; the tag reads and messages below stay unused.
         String tag;
         // An attempt counts as in progress when the device has a state other than DISCONNECTED.
         // One exception lets a new attempt through: the state is CONNECTING with a recorded
         // attempt time more than 45000 ms old. For example, CONNECTING with an attempt 50000 ms
         // ago falls through, while CONNECTING with no attempt time recorded is still treated as
         // in progress.
         if (this.manager.deviceStateMap.containsKey(this.deviceId) && this.manager.deviceStateMap.get(this.deviceId).intValue() != BleConnectionManager.STATE_DISCONNECTED && (this.manager.deviceStateMap.get(this.deviceId).intValue() != BleConnectionManager.STATE_CONNECTING || !this.manager.attemptTimes.containsKey(this.deviceId) || TimeUtils.currentTime() - this.manager.attemptTimes.get(this.deviceId).longValue() <= 45000L)) {
            tag = BleConnectionManager.TAG;
            StringUtils.builder("Lapa - connectGatt already connecting.... ").append(this.deviceId).toString();
         } else if (!this.manager.pendingReads.containsKey(this.deviceId)) {
            if (this.connectDelay > 0) {
               DelayedConnectRunnable delayedConnect = new DelayedConnectRunnable(this);
               // The runnable is stored before it is posted, so a repeated run before it fires
               // finds the entry and does not post a second one.
               this.manager.pendingReads.put(this.deviceId, delayedConnect);
               BleConnectionManager.getHandler(this.manager).postDelayed(delayedConnect, (long)this.connectDelay);
            } else {
               BluetoothAdapter adapter = this.manager.bleService.bluetoothAdapter;
               if (adapter != null) {
                  BluetoothDevice device = adapter.getRemoteDevice(this.deviceAddress);
                  tag = BleConnectionManager.TAG;
                  StringUtils.builder("Lapa - connectGatt device ").append(this.deviceId).toString();
                  // A device without a name is handled like a missing device and falls through to
                  // the disconnect handling below.
                  if (device != null && device.getName() != null) {
                     // Devices listed in retryDevices connect with autoConnect set, which lets
                     // Android connect in the background when the device becomes available. All
                     // others make a direct attempt.
                     boolean autoConnect = this.manager.retryDevices.contains(this.deviceId);
                     tag = BleConnectionManager.TAG;
                     StringUtils.builder("Lapa - connectGatt device ").append(this.deviceId).toString();
                     BluetoothGatt gatt = device.connectGatt(BleConnectionManager.getContext(this.manager), autoConnect, BleConnectionManager.getGattCallback(this.manager));
                     if (gatt != null && gatt.getDevice() != null) {
                        tag = BleConnectionManager.TAG;
                        StringUtils.builder("Lapa - connectGatt Success for ").append(this.deviceId).toString();
                        this.manager.refreshGattCache(gatt);
                        this.manager.deviceStateMap.put(this.deviceId, BleConnectionManager.STATE_CONNECTING);
                        BleConnectionManager.getListener(this.manager).onConnecting(this.deviceId, autoConnect);
                        this.manager.gatts.put(this.deviceId, gatt);
                        // This timestamp is what the 45000 ms staleness test above reads on the
                        // next run.
                        this.manager.attemptTimes.put(this.deviceId, TimeUtils.currentTime());
                        BleConnectionManager.scheduleConnectionTimeout(this.manager, this.deviceId, "GATT_ERROR_CONNECTING", 60000);
                        // Returning here is the only way to skip the shared failure handling
                        // below.
                        return;
                     }

                     tag = BleConnectionManager.TAG;
                     StringUtils.builder("Lapa - connectGatt gatt.getDevice is null ").append(this.deviceId).toString();
                  } else {
                     tag = BleConnectionManager.TAG;
                     StringUtils.builder("Lapa - connectGatt device null ").append(this.deviceId).toString();
                  }
               } else {
                  tag = BleConnectionManager.TAG;
                  StringUtils.builder("Lapa - connectGatt bluetoothAdapter null ").append(this.deviceId).toString();
               }

               // Reached after a missing adapter, a missing or unnamed device, or a null gatt. The
               // state before the failure defaults to DISCONNECTED for an untracked id and is
               // handed to destroyConnectionData after the map is overwritten.
               int previousState = BleConnectionManager.STATE_DISCONNECTED;
               if (this.manager.deviceStateMap.containsKey(this.deviceId)) {
                  previousState = this.manager.deviceStateMap.get(this.deviceId).intValue();
               }

               tag = BleConnectionManager.TAG;
               StringUtils.builder("Lapa - DISCONNECTED from ").append(this.deviceId).toString();
               this.manager.deviceStateMap.put(this.deviceId, BleConnectionManager.STATE_DISCONNECTED);
               this.manager.destroyConnectionData(this.deviceId, previousState, 0);
               BleConnectionManager.getListener(this.manager).onDisconnected(this.deviceId, false, "CONNECT_DEVICE_NULL");
            }
         } else {
            tag = BleConnectionManager.TAG;
            StringUtils.builder("Lapa - connectGatt runnable waiting for connectGatt ").append(this.deviceId).toString();
         }
      } else {
         String tag = BleConnectionManager.TAG;
      }

   }
}
