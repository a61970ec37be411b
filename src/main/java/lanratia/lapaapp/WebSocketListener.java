/*
 * Abstract base for WebSocket event handlers over OkHttp's WebSocket and Response types. Text and
 * binary messages arrive through separate onMessage overloads, onStatus and onWarning carry a code
 * and a reason, and onFailure may get a null response.
 */
package lanratia.lapaapp;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import javax.annotation.Nullable;

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
public abstract class WebSocketListener {

    public void onStatus(WebSocket webSocket, int code, String reason) {
    }

    public void onMessage(WebSocket webSocket, String text) {
    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
    }

    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
    }

    public void onOpen(WebSocket webSocket, Response response) {
    }

    public void onWarning(WebSocket webSocket, int code, String reason) {
    }
}
