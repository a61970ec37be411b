package lanratia.lapaapp;

/**
 * A module that configures the image loader for the whole app.
 */
public abstract class AppConfigModule {
}
