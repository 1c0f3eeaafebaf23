/*
 * Shows every medical facility as a clustered marker on the map that MapsFragment hosts, and can
 * centre on one facility picked by id. Once the map is ready, mapLoaded starts location tracking,
 * pads the map and builds a ClusterManager that gets the map's camera, marker and info-window
 * events, then adds one FacilitiesMapItem per Medik. Clicking a single item stores it in
 * clickedItem. The info-window adapter reads clickedItem to show the facility's name, city, street
 * and phone, and clicking that window dials the phone. Clicking a cluster zooms in on it.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;
import java.util.Locale;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.objects.FacilitiesMapItem;
import pl.evtario.orange.pierwszapomoc.objects.Medik;
import pl.evtario.orange.pierwszapomoc.widget.FacilitesRender;

public class FacilityMapFragment extends MapsFragment implements ClusterManager.OnClusterItemClickListener<FacilitiesMapItem>, ClusterManager.OnClusterItemInfoWindowClickListener<FacilitiesMapItem> {

    /**
     * Null until mapLoaded runs, which needs the map to be ready.
     */
    protected ClusterManager<FacilitiesMapItem> mClusterManager;

    /**
     * The id goes under "fId", and MapsFragment.onCreate reads it into selectedFacilitiyId. A
     * value of -1 centres on no facility, and SEARCH_MY_POSITION follows the user's own position
     * instead.
     */
    public static FacilityMapFragment getInstance(int fId) {
        FacilityMapFragment fragment = new FacilityMapFragment();
        Bundle args = new Bundle();
        args.putInt("fId", fId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupLocation() {

        // Any id of 0 or more moves the camera to that facility at DEFAULT_ZOOM_LEVEL. A null
        // positionId adds no marker, because the facility's marker comes from the cluster manager.
        // When called from onResume before the map is ready, updateLocation returns without doing
        // anything.
        if (selectedFacilitiyId > -1) {
            Medik medik = ppBaseActivity.getMedicalFacility(selectedFacilitiyId);

            LatLng latLng = new LatLng(medik.getLatitude(), medik.getLongitude());
            boolean moveCamera =(selectedFacilitiyId == -1 ?false : true);
            updateLocation(latLng, null, moveCamera);
        }

        super.setupLocation();
    }

    @Override
    protected void mapLoaded(final GoogleMap map) {
        // The base class stores the map before calling mapLoaded, so the camera moves made from
        // setupLocation take effect here.
        setupLocation();

        int toolbarMeasureHeight = getPpBaseActivity().getToolbarMeasureHeight();
        // Bottom padding keeps the map controls and camera centre clear of the toolbar. If the
        // toolbar's height is not measured yet (0), 85 dp is used instead, e.g. 85 × density 3.0 =
        // 255 px.
        map.setPadding(0, 0, 0, (toolbarMeasureHeight == 0)? (int) (85 * Resources.getSystem().getDisplayMetrics().density) : toolbarMeasureHeight);


        map.getUiSettings().setZoomControlsEnabled(false);
        // Without the stored navigation permission, the map toolbar and the my-location button are
        // hidden.
        boolean myLocEnabled = ppBaseActivity.getPPApplication().getSettings().getNavigationPermission();
        if (!myLocEnabled) {
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        List<Medik> data = ppBaseActivity.getMedicalFacilities();


        mClusterManager = new ClusterManager<FacilitiesMapItem>(ppBaseActivity, map);
        mClusterManager.setRenderer(new FacilitesRender(ppBaseActivity, this ,mClusterManager, map));
        // Sending camera changes to the cluster manager lets it re-cluster when the zoom changes.
        // Marker and info-window clicks also go through it, so the item listeners set below are
        // called.
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
        map.setOnInfoWindowClickListener(mClusterManager);
        map.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<FacilitiesMapItem>() {
            @Override
            public boolean onClusterClick(Cluster<FacilitiesMapItem> cluster) {
                // Zooms in two levels on the cluster's centre, e.g. from 10 to 12, and resets tilt
                // and bearing to 0. Returning true stops the map's default marker handling for
                // clusters.
                CameraPosition cameraPosition =  new CameraPosition(
                        cluster.getPosition(),
                        map.getCameraPosition().zoom + 2,
                        0,
                        0
                );
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                return true;
            }
        });
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        // Set last, this is the adapter the map uses. It builds the window's content itself,
        // either for the own-position marker or for the item clicked last.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {

                // updateLocation marks the own-position marker by setting its snippet to
                // MY_POSITION_ID. The address comes from updateAdress, with its second line, if
                // any, shown first. Coordinates use five decimals and are always labelled N and E,
                // whatever their sign.
                if(MY_POSITION_ID.equals(marker.getSnippet())){
                    View view = ppBaseActivity.getLayoutInflater().inflate(R.layout.window_layout, null);

                    ((TextView) view.findViewById(R.id.tv_map_window_title)).setText(R.string.YOUR_LOCATION_colon);

                    if (!addresses.isEmpty()) {
                        String line1 = addresses.get(0).getAddressLine(0);
                        String line2 = addresses.get(0).getAddressLine(1);
                        ((TextView) view.findViewById(R.id.tv_map_window_adress)).setText(line2 == null ? line1 : line2 + "\n" + line1);
                    }

                    ((TextView) view.findViewById(R.id.tv_map_window_cooridinates)).setText(String.format(Locale.US, "%1$,.5f", marker.getPosition().latitude) + "," + "N,"
                            + String.format(Locale.US, "%1$,.5f", marker.getPosition().longitude) + "," + "E");

                    return view;
                } else {
                    // Any other marker shows clickedItem, which onClusterItemClick sets before the
                    // window opens. If nothing has been clicked, null is returned and the default
                    // window content is used.
                    if (clickedItem != null) {

                        View view = ppBaseActivity.getLayoutInflater().inflate(R.layout.window_layout, null);
                        ((TextView) view.findViewById(R.id.tv_map_window_title)).setText(((FacilitiesMapItem) clickedItem).getFacility().getName());
                        ((TextView) view.findViewById(R.id.tv_map_window_adress)).setText(((FacilitiesMapItem) clickedItem).getFacility().getMiasto() + "\n" + ((FacilitiesMapItem) clickedItem).getFacility().getUlica() + "\n" + ((FacilitiesMapItem) clickedItem).getFacility().getTel());
                        ((TextView) view.findViewById(R.id.tv_map_window_cooridinates)).setVisibility(View.GONE);
                        return view;
                    } else {
                        return null;
                    }
                }

            }
        });

        // Items are added only after all listeners and the renderer are in place.
        for(Medik item: data) {

            mClusterManager.addItem(new FacilitiesMapItem(item.getLatitude(), item.getLongitude(), item));

        }

        mapView.invalidate();
    }

    /**
     * ACTION_DIAL opens the dialer with the facility's number filled in and does not place the
     * call. If no app handles it, a call_error message is shown instead.
     */
    @Override
    public void onClusterItemInfoWindowClick(FacilitiesMapItem facilitiesMapItem) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + facilitiesMapItem.getFacility().getTel()));
        try {
                ppBaseActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
                ppBaseActivity.showInfo(R.string.call_error);
        }
    }

    @Override
    public boolean onClusterItemClick(FacilitiesMapItem facilitiesMapItem) {
        // Stores the item so the info-window adapter can show it. Returning false keeps the map's
        // default behaviour, so the info window still opens.
        clickedItem = facilitiesMapItem;
        return false;
    }

    @Override
    public String getTagName() {
        return "FacilityMapFragment";
    }
}
