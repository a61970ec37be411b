package com.google.android.gms.maps;

/** Stand-in for Google Maps' map-ready callback (see MapView): the map, once it exists. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
