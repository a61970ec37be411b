/*
 * Adds one nested holder of two fixed request paths to the inherited services.
 */
package lanratia.lapaapp;

/**
 * Api's data store: the services of ApiServices, and the paths of the location calls, under which
 * the map cancels them.
 */
public class DataStore extends ApiServices {
    public static class Keys {
        /**
         * One shared instance; the keys are instance fields, so they are read through Keys.shared.
         */
        public static final Keys shared = new Keys();

        public final String scansKey = "LapaApp/getLocationReports";
        public final String locationKey = "LapaApp/requestLastLocation";
    }
}
