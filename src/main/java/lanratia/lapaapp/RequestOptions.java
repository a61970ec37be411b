/*
 * A lock flag that lock() sets and nothing here clears; lock returns this so calls can be chained.
 */
package lanratia.lapaapp;

/**
 * Default options for image requests. lock() locks them: they are shared from then on and must not
 * change.
 */
public class RequestOptions {
    public boolean locked;

    public RequestOptions lock() {
        locked = true;
        return this;
    }
}
