/*
 * Reports a reset of a pushed stream to the connection's observer on a named thread, then removes
 * the stream from currentPushRequests.
 */
package lanratia.lapaapp;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;

public class PushResetRunnable extends NamedRunnable {
    public final Http2PushConnection connection;
    public final int streamId;
    public final ErrorCode errorCode;

    /**
     * format and args give NamedRunnable the thread name used while execute runs.
     */
    public PushResetRunnable(Http2PushConnection connection, String format, Object[] args, int streamId, ErrorCode errorCode) {
        super(format, args);
        this.connection = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    /**
     * The observer handles the stream's reset first; only afterwards is the stream removed from
     * currentPushRequests, under the connection's lock.
     */
    @Override
    public void execute() {
        connection.observer.onReset(streamId, errorCode);
        synchronized (connection) {
            connection.currentPushRequests.remove(this.streamId);
        }
    }
}
