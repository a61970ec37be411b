package com.google.android.gms.maps;

/** Stand-in for Google Maps' UI settings (see MapView): accepted, the plain map has no controls. */
public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
