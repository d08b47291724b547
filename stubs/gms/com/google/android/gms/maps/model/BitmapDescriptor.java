// Stand-in for Google Play services maps (BitmapDescriptor), written for this project.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
