package lanratia.lapaapp;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import javax.annotation.Nullable;

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
public abstract class PeerSessionListener {

    public void onStatus(WebSocket peerSession, int bitrate, String ip) {
    }

    public void onText(WebSocket peerSession, String peerId) {
    }

    public void onData(WebSocket peerSession, ByteString st) {
    }

    public void onError(WebSocket peerSession, Throwable throwable, @Nullable Response agora) {
    }

    public void onInfo(WebSocket peerSession, Response agora) {
    }

    public void onWarning(WebSocket peerSession, int bitrate, String ip) {
    }
}
