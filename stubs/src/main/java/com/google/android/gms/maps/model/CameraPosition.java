// Stand-in for Google Maps (com.google.android.gms.maps.model): only what the app calls.
package com.google.android.gms.maps.model;

/**
 * The stand-in map is flat and north up, so tilt and bearing are accepted and not kept.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
