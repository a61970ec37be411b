package com.google.android.gms.maps;

/** Stand-in for Google Maps' UI settings (see MapView): recorded, the plain map has no controls. */
public final class UiSettings {
    private boolean rotateGestures = true;
    private boolean mapToolbar = true;
    private boolean zoomControls = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
