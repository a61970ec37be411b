package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker icons (see com.google.android.gms.maps.MapView). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
