package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;

public class DispatchCommand extends NamedRunnable {
    public final Dispatcher handler;
    public final int position;
    public final ErrorCode listener;

    public DispatchCommand(Dispatcher handler, String format, Object[] args, int position, ErrorCode task) {
        super(format, args);
        this.handler = handler;
        this.position = position;
        this.listener = task;
    }

    /**
     * The observer handles the position first; only afterwards is it removed from
     * pendingPositions, under the handler's lock.
     */
    @Override
    public void execute() {
        handler.observer.onReset(position, listener);
        synchronized (handler) {
            handler.pendingPositions.remove(this.position);
        }
    }
}
