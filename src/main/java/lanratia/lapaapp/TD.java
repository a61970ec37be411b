package lanratia.lapaapp;

/**
 * Default options for image requests. P() locks them: they are shared from then on and must not
 * change.
 */
public class TD {
    public boolean locked;

    public TD P() {
        locked = true;
        return this;
    }
}
