package lanratia.lapaapp;

/**
 * A memory cache limited to maxSize bytes.
 */
public class YA implements ZA {
    public final long maxSize;

    public YA(long maxSize) {
        this.maxSize = maxSize;
    }
}
