// Stand-in for the Google Maps utility library (com.google.maps.android.clustering): only what the app calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

/**
 * Items that stand close together on the screen; its position is their mean position.
 */
public class Cluster<T extends ClusterItem> {
    private final LatLng position;
    private final List<T> items;

    Cluster(LatLng position, List<T> items) {
        this.position = position;
        this.items = items;
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
