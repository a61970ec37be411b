package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;
import java.io.IOException;

public class QueuedCommand extends NamedRunnable
{
    public final int index;
    public final ErrorCode listener;
    public final Dispatcher owner;

    public QueuedCommand(Dispatcher owner, String template, Object[] args, int index, ErrorCode listener)
    {
        super(template, args);
        this.owner = owner;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void execute()
    {
        try
        {
            owner.dispatch(index, listener);
        }
        catch (IOException e)
        {
            Dispatcher.handleFailure(owner);
        }
    }
}
