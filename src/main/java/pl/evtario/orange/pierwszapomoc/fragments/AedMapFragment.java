/*
 * Shows the AED points of one city on a Google map with marker clustering. getInstance stores the
 * city in the fragment arguments. Once the map is loaded, mapLoaded sets the padding and UI
 * options, connects a ClusterManager that uses the AedRender renderer, and installs an info window
 * adapter. After a short delay it runs a background task that geocodes the city's points, adds
 * them to the cluster manager and moves the camera. Tapping a single marker records it in
 * clickedItem, which the info window adapter then reads to show that point's name and address.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.aed.AedPoint;
import pl.evtario.orange.pierwszapomoc.objects.AedMapItem;
import pl.evtario.orange.pierwszapomoc.objects.Medik;
import pl.evtario.orange.pierwszapomoc.widget.AedRender;

public class AedMapFragment extends MapsFragment implements ClusterManager.OnClusterItemClickListener<AedMapItem> {
    /**
     * Puts the city name into the arguments under the key "city". The map task later fetches the
     * points with getAedPointsForCity(city).
     */
    public static AedMapFragment getInstance(String city) {
        AedMapFragment f = new AedMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        f.setArguments(bundle);
        return f;
    }


    @Override
    protected void setupLocation() {
        // When a medical facility is selected, the camera first moves to its coordinates, then the
        // base setup runs.
        if (selectedFacilitiyId > -1) {
            Medik medicalFacility = ppBaseActivity
                    .getMedicalFacility(selectedFacilitiyId);
            updateLocation(new LatLng(
                    medicalFacility.getLatitude(), medicalFacility
                    .getLongitude()), null, (selectedFacilitiyId != -1) ? true
                    : false);
        }
        super.setupLocation();
    }

    @Override
    protected void mapLoaded(final GoogleMap map) {
        setupLocation();
        // Bottom padding equals the toolbar's measured height. If the toolbar has not been
        // measured yet (height 0), 85 dp is used instead, converted with the system density; at
        // density 2.0 that is 170 px.
        int map_padding;
        if (getPpBaseActivity().getToolbarMeasureHeight() == 0) {
            map_padding = (int) (Resources.getSystem().getDisplayMetrics().density * 85);
        } else {
            map_padding = getPpBaseActivity().getToolbarMeasureHeight();
        }
        map.setPadding(0, 0, 0, map_padding);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Without navigation permission, the map toolbar and the my-location button are hidden.
        if (!ppBaseActivity.getPPApplication().getSettings().getNavigationPermission()){
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        final ClusterManager mClusterManager = new ClusterManager<AedMapItem>(ppBaseActivity, map);
        mClusterManager.setRenderer(new AedRender(ppBaseActivity, this, mClusterManager, map));
        // A cluster tap zooms in two levels centred on the cluster, for example from zoom 10 to
        // 12. Returning true consumes the tap, so no further click handling runs.
        final ClusterManager.OnClusterClickListener listener = new ClusterManager.OnClusterClickListener<AedMapItem>() {
            @Override
            public boolean onClusterClick(Cluster<AedMapItem> cluster) {

                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cluster.getPosition(), map.getCameraPosition().zoom + 2, 0, 0)));
                return true;
            }
        };
        // The ClusterManager has to receive camera changes so it can regroup markers on zoom. It
        // also has to receive marker and info-window clicks so it can dispatch its cluster and
        // item listeners.
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
        map.setOnInfoWindowClickListener(mClusterManager);
        map.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(listener);
        mClusterManager.setOnClusterItemClickListener(this);

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning null from getInfoWindow keeps the map's default window frame, with
            // getInfoContents filling its body.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The own-position marker is recognised by its snippet. It shows the first
                // geocoded address, with the second address line above the first when present.
                // Coordinates are formatted with Locale.US and five decimals, so latitude 52.2297
                // prints as 52.22970 and the row reads like 52.22970,N,21.01220,E. The N and E
                // labels are fixed text.
                if (MY_POSITION_ID.equals(marker.getSnippet())) {
                    View view = ppBaseActivity.getLayoutInflater().inflate(pl.evtario.orange.pierwszapomoc.R.layout.window_layout, null);
                    TextView title = (TextView) view.findViewById(R.id.tv_map_window_title);
                    title.setText(R.string.YOUR_LOCATION_colon);
                    if (!addresses.isEmpty()) {
                        String line1 = addresses.get(0).getAddressLine(0);
                        String line2 = addresses.get(0).getAddressLine(1);
                        ((TextView) view.findViewById(R.id.tv_map_window_adress)).setText(line2 == null ? line1 : line2 + "\n" + line1);
                    }
                    ((TextView) view.findViewById(R.id.tv_map_window_cooridinates)).setText(String.format(Locale.US, "%1$,.5f", marker.getPosition().latitude) + "," + "N" + "," + String.format(Locale.US, "%1$,.5f", marker.getPosition().longitude) + "," + "E");
                    return view;
                } else if (clickedItem != null){
                    View view = ppBaseActivity.getLayoutInflater().inflate(pl.evtario.orange.pierwszapomoc.R.layout.window_layout, null);
                    TextView title = (TextView) view.findViewById(R.id.tv_map_window_title);
                    title.setText(((AedMapItem) clickedItem).getPoint().getName());
                    ((TextView) view.findViewById(R.id.tv_map_window_adress)).setText(((AedMapItem) clickedItem).getPoint().getCity() + " " + ((AedMapItem) clickedItem).getPoint().getStreet() + " " + ((AedMapItem) clickedItem).getPoint().getNumber());
                    ((TextView) view.findViewById(R.id.tv_map_window_cooridinates)).setVisibility(View.GONE);
                    return view;
                } else {
                    // With nothing to show, returning null lets the map fall back to its default
                    // contents.
                    return null;
                }
            }
        });
        // Geocodes each point in the background and adds it to the cluster manager. Points whose
        // lookup fails or finds nothing are left out of the result. With more than one point, the
        // city is geocoded there too.
        final AsyncTask<List<AedPoint>, Integer, List<AedPoint>> task = new AsyncTask<List<AedPoint>, Integer, List<AedPoint>>() {

            // A non-cancelable dialog stays on screen for the whole geocoding run and is dismissed
            // in the finally block of onPostExecute.
            private ProgressDialog pd = new ProgressDialog(
                    ppBaseActivity);
            // Holds the geocoding result for the first point's city. It stays null when fewer than
            // two points geocode or when that lookup throws.
            private List<Address> cityAddresses;

            @Override
            protected void onPreExecute() {
                this.pd.setMessage(getString(R.string.please_wait));
                this.pd.setCancelable(false);
                this.pd.show();
                super.onPreExecute();
            }

            @Override
            protected List<AedPoint> doInBackground(List<AedPoint>... params) {
                List<AedPoint> aedPoints = params[0];
                List<AedPoint> geocodedPoints = new ArrayList<>();
                Geocoder fwdGeocoder = new Geocoder(ppBaseActivity);
                for (int i = 0; i < aedPoints.size(); i++) {
                    try {

                        // The point's toString() is the search text, with at most two results
                        // requested and only the first used. On an empty result, get(0) throws
                        // into the catch below.
                        List<Address> destinationAddress = fwdGeocoder.getFromLocationName(aedPoints.get(i).toString(), 2);
                        // Writes the coordinates into the AedPoint object itself before wrapping
                        // it in a map item.
                        aedPoints.get(i).setLatitude(destinationAddress.get(0).getLatitude());
                        aedPoints.get(i).setLongitude(destinationAddress.get(0).getLongitude());
                        AedMapItem mapItem = new AedMapItem(aedPoints.get(i).getLatitude(), aedPoints.get(i).getLongitude(), aedPoints.get(i));
                        mClusterManager.addItem(mapItem);

                        geocodedPoints.add(aedPoints.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // The city lookup runs here, off the main thread, so onPostExecute only reads its
                // result.
                if (geocodedPoints.size() > 1) {
                    try {
                        cityAddresses = fwdGeocoder.getFromLocationName(geocodedPoints.get(0).getCity(), 2);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                return geocodedPoints;
            }

            @Override
            protected void onPostExecute(List<AedPoint> itemList) {
                // An empty result is reported as a connectivity problem. Neither branch below
                // matches then, so the camera stays where it was.
                if (itemList == null || itemList.isEmpty()){
                    ppBaseActivity.showInfo(ppBaseActivity.getString(R.string.Internet_connectivity_issue_Message), true);
                }
                try {
                    // One point centres on itself. With more points, the map centres on the first
                    // point's city, geocoded in doInBackground.
                    if (itemList.size() == 1) {
                        updateLocation(new LatLng(itemList.get(0)
                                .getLatitude(), itemList.get(0).getLongitude()), null, true);
                    } else if (itemList.size() > 1) {
                        try {
                            // cityAddresses may be null or empty here. The exception that causes
                            // is caught, so the finally block still runs.
                            updateLocation(new LatLng(cityAddresses.get(0).getLatitude(), cityAddresses.get(0).getLongitude()), null, true);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                    }
                } catch (Exception err) {
                } finally {
                    // The dialog is dismissed whether or not centring succeeded.
                    if (this.pd != null && this.pd.isShowing()) {
                        this.pd.dismiss();
                    }
                    mapView.invalidate();
                }
            }
        };
        // Starts the task 100 ms later on the map view's thread, with the points the activity
        // holds for this city.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute(ppBaseActivity.getAedPointsForCity(city));
            }
        }, 100);

        mapView.invalidate();
    }

    @Override
    public boolean onClusterItemClick(AedMapItem aedMapItem) {
        // The tapped item is stored for the info window adapter. Returning false leaves the tap
        // unconsumed, so the map's default marker handling still opens the info window.
        clickedItem = aedMapItem;
        return false;
    }

    @Override
    void setTitle(){
        setTitle(R.string.aed_map_label);
    }

    @Override
    public String getTagName() {
        return "AedMapFragment";
    }
}
