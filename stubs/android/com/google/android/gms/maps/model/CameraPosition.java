package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' camera position (see com.google.android.gms.maps.MapView). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Lacks Google Maps' tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
