package lanratia.lapaapp;

public class DispatchCommand extends FormattedCommand {
    public final Dispatcher handler;
    public final int position;
    public final Listener listener;

    public DispatchCommand(Dispatcher handler, String format, Object[] args, int position, Listener task) {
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
        handler.observer.handle(position, listener);
        synchronized (handler) {
            handler.pendingPositions.remove(this.position);
        }
    }
}
