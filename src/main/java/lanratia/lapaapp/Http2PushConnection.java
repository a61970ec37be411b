/*
 * Exposes its three parts as public fields for the push and reset runnables to use. writeSynReset
 * locks on the connection object, so concurrent resets are written one whole frame at a time.
 */
package lanratia.lapaapp;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.PushObserver;
import okio.BufferedSink;

/**
 * The HTTP/2 connection side that the push and reset runnables act on (okhttp's own connection
 * keeps these package-private): the push observer, the ids of pushed streams still pending, and
 * the sink that stream resets are written to.
 */
public class Http2PushConnection {
    /**
     * The HTTP/2 frame type number for RST_STREAM.
     */
    public static final int TYPE_RST_STREAM = 0x3;

    public final PushObserver observer;
    public final Set<Integer> currentPushRequests = new LinkedHashSet<>();
    public final BufferedSink sink;

    public Http2PushConnection(PushObserver observer, BufferedSink sink) {
        this.observer = observer;
        this.sink = sink;
    }

    /** Writes a RST_STREAM frame: a 24-bit length of 4, no flags, the stream id, the error code. */
    public synchronized void writeSynReset(int streamId, ErrorCode errorCode) throws IOException {
        // The 24-bit length is written as a zero byte followed by the short 4, giving 0x000004,
        // the size of the error-code payload.
        sink.writeByte(0);
        sink.writeShort(4);
        sink.writeByte(TYPE_RST_STREAM);
        sink.writeByte(0);
        // The mask clears the reserved top bit, so a negative id such as -1 is sent as 0x7fffffff.
        sink.writeInt(streamId & 0x7fffffff);
        sink.writeInt(errorCode.httpCode);
        sink.flush();
    }

    /** A write failed: the connection is closed. */
    public static void failConnection(Http2PushConnection connection) {
        try {
            // An IOException from close is dropped, so the caller cannot tell whether the close
            // succeeded.
            connection.sink.close();
        } catch (IOException ignored) {
            // Already broken.
        }
    }
}
