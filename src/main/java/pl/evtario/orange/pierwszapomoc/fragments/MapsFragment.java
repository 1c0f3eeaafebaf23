/*
 * Base class for the map screens. It hosts a MapView, keeps the user's own-position marker and
 * address up to date, and leaves the map content to subclasses through mapLoaded. onCreateView
 * creates the MapView. onActivityCreated checks Play services and requests the map asynchronously,
 * and when the map is ready it is stored and mapLoaded runs. Location tracking starts in onResume
 * once permission is granted and stops in onPause. New positions reach locationListener, which
 * passes them to updateLocation to redraw the marker and to updateAdress to fill the addresses
 * list that subclasses read.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.objects.MapItem;
import pl.evtario.orange.pierwszapomoc.widget.CustomDialog;

public abstract class MapsFragment extends PPFragment implements View.OnTouchListener {
    /**
     * Passed as the facility id to mean "follow my position": each accepted location update then
     * moves the camera.
     */
    public static final int SEARCH_MY_POSITION = -2;
    /**
     * These are marker ids for updateLocation. MY_POSITION_ID is also set as the own marker's
     * snippet, so info-window code can recognise that marker.
     */
    protected static final String SEARCH_POSITION_ID = "SEARCH_POSITION";
    protected static final String MY_POSITION_ID = "MY_POSITION";
    protected static final int DEFAULT_ZOOM_LEVEL = 14;
    protected static final String TAG = "MapFragment";
    private static final int MIN_TO_REFRESH = 1;
    public static final int REQUEST_LOCATION_PERMISSIONS = 200;
    /**
     * Null until onMapReady runs, and updateLocation does nothing while it is null.
     */
    private GoogleMap map;
    private long lastFixMillis;
    /**
     * Holds the result of the last reverse-geocoding lookup. It starts empty, and updateAdress
     * replaces the whole list rather than appending to it.
     */
    protected List<Address> addresses = new ArrayList<>();
    protected MapView mapView;
    /**
     * Each update removes the previous marker first, so there is at most one own-position marker
     * and one search marker at a time.
     */
    protected Marker myLocation;
    protected Marker searchLocation;
    /**
     * True only when Play services report SUCCESS. Otherwise the map is never set up and onResume
     * starts no location tracking.
     */
    protected boolean isServicesActual = false;
    protected Location currentLocation;
    protected String locationProvider;
    protected LocationListener locationListener;
    protected LocationManager locationManager;
    /**
     * Subclasses set this when a map item is clicked and read it in their info-window code.
     */
    protected MapItem clickedItem;
    /**
     * -1 means no facility is selected. onCreate sets it from the "fId" argument.
     */
    protected int selectedFacilitiyId = -1;
    protected String city;

    private String[] locPermissions= {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Set when the permission result arrives, so onResume does not ask again during this fragment
     * instance's life.
     */
    boolean permissionQuestionAsked = false;

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        // Without Play services the map is never requested, so mapLoaded never runs.
        isServicesActual = (GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS);
        if (isServicesActual) {
            setupMap();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments must not be null here, and the subclasses' getInstance methods set it.
        Bundle bundle=getArguments();
        if (bundle.containsKey("fId")) {
            selectedFacilitiyId = bundle.getInt("fId");
        }

        if (bundle.containsKey("city")) {
            city = bundle.getString("city");
        }

        // Below API 23, the stored flag is set only through this yes/no dialog. The "no" button
        // leaves it unset.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !ppBaseActivity.getPPApplication().getSettings().getNavigationPermission()) {
            // starting from API 23 the permission question is done automatically
            ppBaseActivity.yesNoQuestion(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppBaseActivity.getPPApplication().getSettings().setNavigationPermission();
                }
            }, new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            }, R.string.user_permission_for_navigation, -1, -1);

        }
    }

    abstract void mapLoaded(GoogleMap googleMap);

    /**
     * locationManager is set on every call, even when permission is off. The listener is created
     * once per resume (onPause drops it), so later calls do not register it again.
     */
    protected void setupLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        boolean myLocEnabled = ppBaseActivity.getPPApplication().getSettings().getNavigationPermission();
        if (!myLocEnabled) {
            return;
        }
        if (locationListener == null) {
            locationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                    // A newly enabled provider may be better, so the old location is dropped and
                    // the provider is chosen again. Choosing again also registers for updates
                    // again.
                    currentLocation = null;
                    locationProvider = null;
                    setupLocationProvider();
                }

                @Override
                public void onProviderDisabled(String provider) {

                    // Only the provider name is cleared, and the listener stays registered.
                    locationProvider = null;
                }

                @Override
                public void onLocationChanged(Location location) {

                    // A fix is accepted only if more than MIN_TO_REFRESH whole minutes have passed
                    // or no address is known yet. Integer division makes 119 s count as 1, which
                    // is rejected, while 120 s gives 2 and is accepted. lastFixMillis starts at 0, so
                    // the first fix always passes.
                    Calendar c = Calendar.getInstance();
                    long nowMillis = c.getTimeInMillis();
                    int minutesDiff = (int) ((nowMillis - lastFixMillis) / DateUtils.MINUTE_IN_MILLIS);
                    if (minutesDiff > MIN_TO_REFRESH || addresses.isEmpty()) {
                        lastFixMillis = nowMillis;
                        currentLocation = location;
                        // The camera moves only in "follow my position" mode, so other screens are
                        // not pulled away from what the user is looking at.
                        updateLocation(new LatLng(location.getLatitude(),
                                location.getLongitude()), MY_POSITION_ID, (selectedFacilitiyId == SEARCH_MY_POSITION) ? true : false);
                    }
                }
            };
            setupLocationProvider();
        }
    }

    /**
     * Picks the best enabled provider for coarse, low-power updates and shows its last known
     * position at once. It then requests updates every second with no minimum distance.
     * locationManager and locationListener must already be set, as setupLocation does.
     */
    protected void setupLocationProvider() {

        boolean myLocEnabled = ppBaseActivity.getPPApplication().getSettings().getNavigationPermission();
        if (!myLocEnabled) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        locationProvider = locationManager.getBestProvider(criteria, true);

        Location loc;

        // In "follow my position" mode the user is told no provider is enabled, and the method
        // goes on so GPS updates are still requested below.
        if (selectedFacilitiyId == SEARCH_MY_POSITION && locationProvider == null){
            showInfo(R.string.localization_unavailable);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationProvider != null) {
            loc = locationManager.getLastKnownLocation(locationProvider);
            // A newer position from the listener takes priority, so the last known position only
            // fills currentLocation when it is empty.
            if (currentLocation == null && loc != null) {
                currentLocation = loc;
            }
            if (loc != null) {
                updateLocation(new LatLng(loc.getLatitude(), loc.getLongitude()), MY_POSITION_ID, (selectedFacilitiyId == SEARCH_MY_POSITION) ? true : false);
            }
            getLocation();

        } else {
            // With no enabled provider, the listener is still registered for GPS, so it hears when
            // GPS is turned on.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == REQUEST_LOCATION_PERMISSIONS){
            // Only the first result is checked, which is ACCESS_FINE_LOCATION given the order in
            // locPermissions. The asked flag is set whether or not permission was granted.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                ppBaseActivity.getPPApplication().getSettings().setNavigationPermission();
            permissionQuestionAsked = true;

        }
    }

    /**
     * Registers locationListener with the chosen provider, and does nothing when no provider is
     * chosen.
     */
    private void getLocation() {

        if (locationProvider != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(locationProvider, 1000, 0,
                    locationListener);
        }
    }

    /**
     * Optionally animates the camera to the position at zoom 14, then redraws the marker named by
     * positionId. A null positionId only moves the camera, and an unknown id does nothing more.
     * The own-position marker also needs the stored permission and starts an address lookup.
     */
    protected void updateLocation(LatLng position, String positionId, boolean moveCamera) {

        Log.d(TAG, "updateLocation");

        if (map == null) {
            return;
        }

        if (moveCamera) {
            CameraPosition cameraPosition =  new CameraPosition(
                    position,
                    DEFAULT_ZOOM_LEVEL,
                    0,
                    0
                    );
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        if (positionId != null) {
            if (MY_POSITION_ID.equals(positionId) && ppBaseActivity.getPPApplication().getSettings().getNavigationPermission()) {

                if (myLocation != null) {
                    myLocation.remove();
                }
                MarkerOptions option = new MarkerOptions();
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_lokalizacja));
                // The anchor is at the bottom centre, so the pin's tip sits on the position.
                option.anchor(0.5f, 1.0f);
                option.position(position);
                option.snippet(MY_POSITION_ID);
                myLocation = map.addMarker(option);

                // Refreshes addresses for the info window. Geocoder.getFromLocation blocks until
                // it gets an answer.
                updateAdress(position);
            } else if (SEARCH_POSITION_ID.equals(positionId)) {
                if (searchLocation != null) {
                    searchLocation.remove();
                }
                MarkerOptions option = new MarkerOptions();
                option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_aed));
                option.anchor(0.5f, 1.0f);
                option.position(position);
                searchLocation = map.addMarker(option);
            }
        }
    }

    @Override
    public void onPause() {

        // MapView needs every lifecycle call forwarded to it. Location updates stop here, and
        // onResume sets them up again.
        mapView.onPause();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // From API 23, tracking starts only when both location permissions are granted, and the
        // stored flag is set to match. Otherwise the permissions are requested at most once per
        // fragment instance.
        if (isServicesActual) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setupLocation();
                getLocation();
            } else {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ppBaseActivity.getPPApplication().getSettings().setNavigationPermission();
                    setupLocation();
                    getLocation();
                } else {
                    if (!permissionQuestionAsked) {
                        requestPermissions(locPermissions, REQUEST_LOCATION_PERMISSIONS);
                    }
                }
            }

        }
    }

    protected void setupMap() {

        // The callback stores the map before calling mapLoaded, so updateLocation works from
        // inside mapLoaded.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                mapLoaded(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.maps_layout, container,
                false);

        mapView = (MapView) view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        // The MapView becomes visible one second after the view is built. Until then it keeps the
        // visibility the layout gives it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mapView.setVisibility(View.VISIBLE);
            }
        }, 1000);

        return view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    void setTitle() {
        setTitle(R.string.map_label);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No touch is consumed, so events pass on to normal handling.
        return false;
    }

    private void updateAdress(LatLng pos) {

        Geocoder geocoder = new Geocoder(ppBaseActivity);
        // (0,0) is treated as "no fix" and is not looked up. After an IOException the previous
        // addresses are kept, and no match (null or empty) leaves an empty list.
        if (pos.latitude != 0.0 || pos.longitude != 0.0) {
            try {
                // Asks for at most one result, so after a successful lookup addresses holds zero
                // or one entry.
                List<Address> found = geocoder.getFromLocation(pos.latitude, pos.longitude, 1);
                addresses = (found != null) ? found : new ArrayList<Address>();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a known position, recentres on it and redraws the own marker. Otherwise it reports
     * whether GPS is still searching or offers to turn location on. locationManager is null until
     * setupLocation runs, and any exception here is shown as "location unavailable".
     */
    public void goToMyPosition(){
        if(currentLocation != null){
            updateLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), MY_POSITION_ID, true);
        } else {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showInfo(R.string.localization_searching);
                } else {
                    showDialogTurnOnGPS();
                }
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + ex.getLocalizedMessage());
                showInfo(R.string.localization_unavailable);
            }
        }
    }

    /**
     * The positive button opens the system location settings and closes the dialog. The negative
     * button only closes it.
     */
    void showDialogTurnOnGPS() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.misc_info);
        dialog.setMessage(R.string.location_not_enabled);
        dialog.setPositiveButton(R.string.button_enable_location, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(myIntent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.misc_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getToolbarVisibility() {
        // Map screens keep the toolbar visible and lock the sliding menu.
        return View.VISIBLE;
    }

    @Override
    public boolean isMenuSlidingLocked() {
        return true;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

}
