package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for Google Maps' initializer (see MapView): the plain map needs no set-up; 0 is success. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
