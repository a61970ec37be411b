/*
 * A plain record of target and zoom, which GoogleMap.moveCamera reads.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for a Google Maps camera move (see MapView): the place and zoom to show. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
