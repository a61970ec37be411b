package lanratia.lapaapp;

import javax.annotation.Nullable;

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
public abstract class PeerSessionListener {

    public void onStatus(PeerSession peerSession, int bitrate, String ip) {
    }

    public void onText(PeerSession peerSession, String peerId) {
    }

    public void onData(PeerSession peerSession, DataChunk st) {
    }

    public void onError(PeerSession peerSession, Throwable throwable, @Nullable SessionResponse agora) {
    }

    public void onInfo(PeerSession peerSession, SessionResponse agora) {
    }

    public void onWarning(PeerSession peerSession, int bitrate, String ip) {
    }
}
