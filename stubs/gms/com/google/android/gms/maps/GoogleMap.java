// Stand-in for Google Play services maps (GoogleMap: draws nothing, keeps markers and camera moves), written for this project.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();

    GoogleMap() {
    }

    /**
     * Only records the options; the real GoogleMap draws the marker and returns a Marker for it.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }
}
