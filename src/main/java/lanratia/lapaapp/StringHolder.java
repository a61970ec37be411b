package lanratia.lapaapp;

/**
 * An interface for a string value holder.
 */
public interface StringHolder {
    /**
     * Reading may throw ReauthenticationException, which callers must handle.
     */
    String getValue() throws ReauthenticationException;

    void setValue(String value);
}
