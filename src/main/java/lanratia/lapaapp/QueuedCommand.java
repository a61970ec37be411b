package lanratia.lapaapp;

import java.io.IOException;

public class QueuedCommand extends FormattedCommand
{
    public final int index;
    public final Listener listener;
    public final Dispatcher owner;

    public QueuedCommand(Dispatcher owner, String template, Object[] args, int index, Listener listener)
    {
        super(template, args);
        this.owner = owner;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void b()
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
