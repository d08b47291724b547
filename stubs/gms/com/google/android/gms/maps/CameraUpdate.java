// Stand-in for Google Play services maps (CameraUpdate), written for this project.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    // "zoomIn", "zoomTo" or "newLatLng"; zoom is set for zoomTo, target for newLatLng.
    public final String kind;
    public final float zoom;
    public final LatLng target;

    CameraUpdate(String kind, float zoom, LatLng target) {
        this.kind = kind;
        this.zoom = zoom;
        this.target = target;
    }
}
