/*
 * Named task that writes an HTTP/2 stream reset for one stream on the push connection.
 * NamedRunnable names the running thread from the template and arguments.
 */
package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;
import java.io.IOException;

public class StreamResetRunnable extends NamedRunnable
{
    public final int streamId;
    public final ErrorCode errorCode;
    public final Http2PushConnection connection;

    public StreamResetRunnable(Http2PushConnection connection, String template, Object[] args, int streamId, ErrorCode errorCode)
    {
        super(template, args);
        this.connection = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public void execute()
    {
        try
        {
            connection.writeSynReset(streamId, errorCode);
        }
        catch (IOException e)
        {
            // A write failure is not rethrown; it is handled by failing the whole connection
            // rather than only this stream.
            Http2PushConnection.failConnection(connection);
        }
    }
}
