/*
 * Forwards the newest fix of each fused-provider batch to LocationManagerWrapper.deliverLocation.
 * Older fixes in the same batch are dropped.
 */
package lanratia.lapaapp;

import com.google.android.gms.location.LocationResult;

/** Fixes from the fused provider, handed to the wrapper. */
public class FusedUpdateListener extends com.google.android.gms.location.LocationCallback {
    public final LocationManagerWrapper wrapper;

    public FusedUpdateListener(LocationManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        // A null result, or a batch with no fix, is ignored.
        if (result != null && result.getLastLocation() != null) {
            LocationManagerWrapper.deliverLocation(wrapper, result.getLastLocation());
        }
    }
}
