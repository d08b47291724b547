// Stand-in for Google Play services maps (CameraUpdateFactory), written for this project.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate("zoomIn", 0, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate("zoomTo", zoom, null);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate("newLatLng", 0, latLng);
    }
}
