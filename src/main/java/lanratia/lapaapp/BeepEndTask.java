/*
 * Runnable that ends one key's beep, reaching the engine's beep maps and the listener through the
 * write callback's handler; removing the task before the listener call leaves no pending entry for
 * the key.
 */
package lanratia.lapaapp;

public class BeepEndTask implements  Runnable {

    public BeepEndTask(GattWriteCallback host, String key) {
        this.host = host;
        this.key = key;
    }

    public final GattWriteCallback host;
    public final String key;

        /**
         * Drops the pending key, resets its counter to 0, then tells the listener the key is off.
         */
        @Override
        public void run() {
            host.handler.owner.beepTasks.remove(key);
            host.handler.owner.beepStates.put(key, 0);
            host.handler.listener.onBeepEnded(key, false);
        }
}
