package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker icon (see com.google.android.gms.maps.MapView): a drawable resource. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
