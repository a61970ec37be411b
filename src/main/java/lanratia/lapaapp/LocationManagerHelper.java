/*
 * Adds only a constructor and a getInstance typed to this class on top of LocationManagerWrapper.
 */
package lanratia.lapaapp;

import android.content.Context;

/** The location wrapper under the name the screens use; the wrapper's one instance is of this class. */
public class LocationManagerHelper extends LocationManagerWrapper {

    public LocationManagerHelper(Context context) {
        super(context);
    }

    public static LocationManagerHelper getInstance(Context context) {
        // Passes null as the second argument and casts the shared instance, so a plain
        // LocationManagerWrapper instance would throw ClassCastException here.
        return (LocationManagerHelper) LocationManagerWrapper.getInstance(context, null);
    }
}
