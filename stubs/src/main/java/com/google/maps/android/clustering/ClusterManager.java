// Stand-in for the Google Maps utility library (com.google.maps.android.clustering): only what the app calls.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups its items into clusters when the map's camera changes (it is set as the map's
 * camera-change listener) and has the renderer put them on the map as markers. It is also the
 * map's marker-click and info-window-click listener and passes those taps on to its own listeners.
 * Items may be added from any thread; they are shown at the next camera change.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /**
     * Items closer than this on the screen, across and down, go into one cluster.
     */
    private static final int CLUSTER_DISTANCE_DP = 80;

    private final GoogleMap map;
    private final float density;
    private final List<T> items = Collections.synchronizedList(new ArrayList<T>());
    private volatile boolean itemsChanged;
    private float clusteredZoom = -1;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    /**
     * The map's default info windows (title and snippet).
     */
    private final GoogleMap.InfoWindowAdapter markerManager = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
        itemsChanged = true;
    }

    public GoogleMap.InfoWindowAdapter getMarkerManager() {
        return markerManager;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }

    /**
     * Clusters again only when the zoom or the items changed; a move at the same zoom keeps the
     * markers as they are.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom == clusteredZoom && !itemsChanged) {
            return;
        }
        clusteredZoom = position.zoom;
        itemsChanged = false;
        List<T> left;
        synchronized (items) {
            left = new ArrayList<>(items);
        }
        float distance = CLUSTER_DISTANCE_DP * density;
        List<Cluster<T>> clusters = new ArrayList<>();
        // Each cluster takes the first item left and every other item left near it.
        while (!left.isEmpty()) {
            PointF first = map.toScreenLocation(left.get(0).getPosition());
            List<T> near = new ArrayList<>();
            double latitude = 0, longitude = 0;
            for (int i = left.size() - 1; i >= 0; i--) {
                LatLng p = left.get(i).getPosition();
                PointF s = map.toScreenLocation(p);
                if (Math.abs(s.x - first.x) < distance && Math.abs(s.y - first.y) < distance) {
                    near.add(0, left.remove(i));
                    latitude += p.latitude;
                    longitude += p.longitude;
                }
            }
            clusters.add(new Cluster<T>(new LatLng(latitude / near.size(), longitude / near.size()), near));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && clusterItemInfoWindowClickListener != null) {
            clusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}
