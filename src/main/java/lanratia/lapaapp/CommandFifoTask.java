/*
 * Drives the per-device command queues held in the shared BleConstants maps, one pass per run.
 * Each pass walks every queue, drops queues that are empty or have a null head, expires a sent
 * head after a timeout, and sends an unsent head once the device has a GATT entry and is bonded.
 * Queues are removed by id only after the walk. The task reposts itself on the main handler while
 * any queue remains.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.Map;

public class CommandFifoTask implements Runnable {
	public final BleConstants bleConstants;

    public CommandFifoTask(BleConstants bleConstants) { this.bleConstants = bleConstants; }

    @Override
    public void run() {
        // Entries are not removed from commandQueues inside the entry-set loop; ids collected here
        // are removed after it ends.
        ArrayList<String> idsToBeRemoved = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<BleConstants.CommandItem>> entry : bleConstants.commandQueues.entrySet()) {
            String id = entry.getKey();
            ArrayList<BleConstants.CommandItem> queue = entry.getValue();
            if(queue.size()==0) {
                idsToBeRemoved.add(id);
                continue;
            }

            try {
                BleConstants.CommandItem item = queue.get(0);
                if(item==null) {
                    idsToBeRemoved.add(id);
                    continue;
                }

                // drop the head command if it was sent and has timed out; the next one may run right away
                if (item.sent) {
                    long timeNow = TimeUtils.currentTime();
                    // A sent head is dropped once more than 1800 has passed since it was sent, in
                    // TimeUtils.currentTime() units. In this task nothing else removes a sent head.
                    if(timeNow - item.timestamp > 1800L) {
                        try {
                            queue.remove(0);

                            if (queue.size() == 0) {
                                item = null;
                                idsToBeRemoved.add(id);
                            } else {
                                item = queue.get(0);
                                if (item == null) {
                                    idsToBeRemoved.add(id);
						        }
						    }
                        } catch(IndexOutOfBoundsException e) {
				            // the head was taken meanwhile; the next pass reads the queue again
                        }
                    }
                }
                // A head is sent only when a GATT entry exists for the id and its state equals
                // STATE_BONDED; otherwise it stays queued and is checked again on the next pass.
                if (item != null && bleConstants.gatts.containsKey(id) && bleConstants.deviceStateMap.containsKey(id) && (bleConstants.deviceStateMap.get(id)==BleConstants.STATE_BONDED)) {
                    // Marking the item sent with a fresh timestamp before dispatch keeps later
                    // passes from sending it again, and the timeout counts from this moment.
                    if(!item.sent) {
                        item.timestamp = TimeUtils.currentTime();
                        item.sent = true;

                        BleConstants.CommandType command = item.command;
                        // Each command type maps to one BleConstants call. A type not listed here
                        // is still marked sent and only leaves the queue through the timeout.
                        if(command == BleConstants.CommandType.COMMAND_BEEP_PLAY) { BleConstants.toggleBeepFor(bleConstants, id, true); }
                        else if(command == BleConstants.CommandType.COMMAND_BEEP_MUTE) { BleConstants.toggleBeepFor(bleConstants, id, false); }
                        else if(command == BleConstants.CommandType.COMMAND_ENABLE_SAFETY_MODE) { bleConstants.setSafetyMode(id, true); }
                        else if(command == BleConstants.CommandType.COMMAND_DISABLE_SAFETY_MODE) { bleConstants.setSafetyMode(id, false); }
                        else if(command == BleConstants.CommandType.COMMAND_START_ACTIVE_RSSI) { BleConstants.toggleActiveRssiFor(bleConstants, id, true); }
                        else if(command == BleConstants.CommandType.COMMAND_STOP_ACTIVE_RSSI) { BleConstants.toggleActiveRssiFor(bleConstants, id, false); }
                        else if(command == BleConstants.CommandType.COMMAND_READ_BATTERY) { BleConstants.readBatteryFor(bleConstants, id); }
                        else if(command == BleConstants.CommandType.COMMAND_POWER_OFF) { BleConstants.powerOffDevice(bleConstants, id); }
                    }
                }
            } catch(IndexOutOfBoundsException e) {
                // An index error while reading the head drops this whole queue.
                idsToBeRemoved.add(id);
            }
        }

        for(String id : idsToBeRemoved) {
            bleConstants.commandQueues.remove(id);
            StringUtils.concat("Lapa - CommandFifo ", id, " size:0");
        }

        // Passes are 700 ms apart. When no queues are left, the task is not reposted, and nothing
        // in this task restarts it.
        if(bleConstants.commandQueues.size()>0) {
            BleConstants.getMainHandler(bleConstants).postDelayed(this, 700L);
        }
    }
}
