/*
 * Hands a pushed stream's request headers to the connection's observer on a named thread. If the
 * observer cancels the push, a CANCEL reset is sent and the stream is removed from
 * currentPushRequests.
 */
package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;
import java.io.IOException;
import java.util.List;

public class PushRequestRunnable extends NamedRunnable
{
	public final Http2PushConnection connection;
	public final int streamId;
	public final List requestHeaders;
	
	/**
	 * format and args give NamedRunnable the thread name used while execute runs.
	 */
	public PushRequestRunnable(Http2PushConnection owner, String format, Object[] args, int streamId, List requestHeaders)
	{
		super(format, args);
		this.connection = owner;
		this.streamId = streamId;
		this.requestHeaders = requestHeaders;
	}

	@Override
	public void execute()
	{
		// Runs only when the observer cancels the pushed request. If the CANCEL send throws IOException,
		// streamId is left in currentPushRequests.
		if (connection.observer.onRequest(streamId, requestHeaders))
		{
			try
			{
				// Sends the reset with CANCEL for this stream before its entry is removed.
				connection.writeSynReset(streamId, ErrorCode.CANCEL);
				// Removal happens under the connection's monitor, the same lock PushResetRunnable
				// uses for this set.
				synchronized (connection)
				{
					connection.currentPushRequests.remove(streamId);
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
