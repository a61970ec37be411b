/*
 * Adds nothing to CommandFifoTask; the constructor passes the engine through unchanged.
 */
package lanratia.lapaapp;

/** The engine's command queue pass (the FIFO task) under the name the engine creates it by. */
public class CommandQueueTask extends CommandFifoTask {

    public CommandQueueTask(BleConstants bleConstants) {
        super(bleConstants);
    }
}
