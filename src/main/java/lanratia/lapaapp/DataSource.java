package lanratia.lapaapp;

/**
 * Where loaded data came from.
 */
public enum DataSource {
    /** On the device: assets, files, content providers. */
    LOCAL
}
