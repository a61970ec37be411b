/*
 * Runnable whose run counts one failed bond for the device and reports it to the pairing listener.
 */
package lanratia.lapaapp;

/**
 * A bond request that did not complete in time. After the second failure the device is recorded
 * as non-bondable and not asked again.
 */
public class BondTimeoutTask implements Runnable {
    public final BleConstants owner;
    public final String deviceName;

    public BondTimeoutTask(BleConstants owner, String deviceName) {
        this.owner = owner;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        owner.bondTimeouts.remove(deviceName);
        // A first failure finds no entry and stores 1; once the count reaches LEVEL_TWO, the name
        // is added to the set and saved.
        int attempts = (owner.bondAttempts.containsKey(deviceName) ? owner.bondAttempts.get(deviceName) : 0) + 1;
        owner.bondAttempts.put(deviceName, attempts);
        if (attempts >= BleConstants.LEVEL_TWO) {
            owner.nonBondableDevices.add(deviceName);
            owner.saveNonBondableDevices();
        }
        // The listener hears every failure, including the one that marks the device non-bondable.
        if (owner.pairingListener != null) {
            owner.pairingListener.onBondFailed(deviceName);
        }
    }
}
