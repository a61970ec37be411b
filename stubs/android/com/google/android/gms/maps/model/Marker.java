package com.google.android.gms.maps.model;

/** Stand-in for a marker on Google Maps' map (see com.google.android.gms.maps.MapView). */
public final class Marker {
    /**
     * Fixed here; Google Maps' Marker can change them with setters.
     */
    private final LatLng position;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
