package lanratia.lapaapp;

/**
 * The default connectivity monitor factory.
 */
public class DefaultConnectivityMonitorFactory implements ConnectivityMonitorFactory {
}
