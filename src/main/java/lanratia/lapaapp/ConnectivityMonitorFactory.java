package lanratia.lapaapp;

/**
 * Makes the monitors that tell image requests when connectivity comes back.
 */
public interface ConnectivityMonitorFactory {
}
