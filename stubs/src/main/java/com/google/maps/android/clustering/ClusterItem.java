// Stand-in for the Google Maps utility library (com.google.maps.android.clustering): only what the app calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
