/*
 * Runnable that finishes one beep directly on the engine; clearing beepTasks and zeroing
 * beepStates before onBeepChanged means the listener already sees the beep off.
 */
package lanratia.lapaapp;

/**
 * Ends a beep: removes its task, sets its state to 0, then notifies the listener.
 */
public class BeepTimeoutTask implements Runnable {

    public final String id;
    public final BleConstants owner;

    public BeepTimeoutTask(BleConstants owner, String id){
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        owner.beepTasks.remove(id);
        owner.beepStates.put(id, 0);
        owner.valueListener.onBeepChanged(id, false);
    }
}
