package com.google.android.gms.maps.model;

/** Stand-in for a circle on Google Maps' map (see com.google.android.gms.maps.MapView). */
public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        // Keeps the options object; later changes to it show through.
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }
}
