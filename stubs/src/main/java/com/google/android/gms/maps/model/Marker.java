// Stand-in for Google Maps (com.google.android.gms.maps.model): only what the app calls.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * A marker on the stand-in map, made by GoogleMap.addMarker. It sits in the map's marker list
 * until removed.
 */
public class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View mapView;

    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.options = options;
        this.owner = owner;
        this.mapView = mapView;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
