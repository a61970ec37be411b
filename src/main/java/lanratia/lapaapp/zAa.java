package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;
import java.io.IOException;
import java.util.List;

public class zAa extends NamedRunnable
{
	public final Dispatcher d;
	public final int b;
	public final List c;
	
	public zAa(Dispatcher owner, String format, Object[] args, int requestId, List tags)
	{
		super(format, args);
		this.d = owner;
		this.b = requestId;
		this.c = tags;
	}

	@Override
	public void execute()
	{
		// Runs only when d.observer.onRequest(b, c) is true. If the CANCEL send throws IOException, b is left in
		// d.pendingPositions.
		if (d.observer.onRequest(b, c))
		{
			try
			{
				d.dispatch(b, ErrorCode.CANCEL);
				synchronized (d)
				{
					d.pendingPositions.remove(b);
					return;
				}
			}
			catch (IOException _ex)
			{
				return;
			}
		}
	}
}
