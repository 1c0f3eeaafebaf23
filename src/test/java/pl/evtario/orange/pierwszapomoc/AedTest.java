package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * AED points as a user reaches them: the menu entry, the cities of aed.json, a city's points on the
 * map. The location service answers the geocoder with the places below and nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class AedTest {

    private static final String[][] PLACES = {
            {"Aleje Jerozolimskie 54, Warszawa", "52.2289", "21.0033"},
            {"plac Defilad 1, Warszawa", "52.2318", "21.0060"},
            {"Warszawa", "52.2297", "21.0122"},
    };

    private HttpServer server;
    private boolean lookedUpOnMainThread;

    @Before
    public void setUp() throws Exception {
        server = FacilitiesTest.serve();
        // Robolectric's ShadowGeocoder does not answer Geocoder.getFromLocationName(String, int) on
        // SDK 35 (each lookup waits 15 s and fails), so the system service answers it here.
        ILocationManager system = ILocationManager.Stub.asInterface(ServiceManager.getService(Context.LOCATION_SERVICE));
        ILocationManager service = (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                new Class<?>[]{ILocationManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("forwardGeocode")) {
                        return method.invoke(system, args);
                    }
                    lookedUpOnMainThread |= Looper.getMainLooper().isCurrentThread();
                    List<Address> found = new ArrayList<>();
                    for (String[] place : PLACES) {
                        if (place[0].equals(((ForwardGeocodeRequest) args[0]).getLocationName())) {
                            Address address = new Address(Locale.getDefault());
                            address.setLatitude(Double.parseDouble(place[1]));
                            address.setLongitude(Double.parseDouble(place[2]));
                            found.add(address);
                        }
                    }
                    ((IGeocodeCallback) args[1]).onResults(found);
                    return null;
                });
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, service);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void citiesAndPointsOnTheMap() throws Exception {
        MainActivity a = FacilitiesTest.start();
        Screens.tap(a, a.getString(R.string.menu));
        Screens.tap(a, a.getString(R.string.aed_list_caption));
        FacilitiesTest.waitFor(() -> Screens.texts(a).contains("Gdańsk\nKraków\nWarszawa\nWrocław\n"));

        // The two points of Warszawa, close together, show as one cluster of 2 on the city.
        FacilitiesTest.tapRow(a, "Warszawa");
        GoogleMap map = FacilitiesTest.map(a);
        List<Marker> markers = FacilitiesTest.markers(map);
        FacilitiesTest.waitFor(() -> markers.size() == 1 && !Screens.texts(a).contains(a.getString(R.string.please_wait)));
        assertEquals(52.2297, map.getCameraPosition().target.latitude, 0);
        assertFalse(lookedUpOnMainThread); // the points and the city are looked up in the background
        assertNull(markers.get(0).getOptions().getTitle()); // a cluster's marker; a point's has its name
        // A tap on the cluster zooms in two levels, where the points stand apart.
        PointF p = map.toScreenLocation(markers.get(0).getPosition());
        FacilitiesTest.tapMap(a, p.x, p.y - 4);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(2, markers.size());
        FacilitiesTest.tapMarker(a, map, 52.2318, 21.0060);
        View info = ReflectionHelpers.getField(map, "infoView");
        assertEquals("Pałac Kultury i Nauki", ((TextView) info.findViewById(R.id.tv_map_window_title)).getText().toString());
        assertEquals("Warszawa plac Defilad 1", ((TextView) info.findViewById(R.id.tv_map_window_adress)).getText().toString());

        // Points the geocoder does not find are left out; with none found the screen says so and
        // closes to the cities.
        a.onBackPressed();
        FacilitiesTest.tapRow(a, "Kraków");
        FacilitiesTest.map(a);
        FacilitiesTest.waitFor(() -> Screens.texts(a).contains(a.getString(R.string.Internet_connectivity_issue_Message)));
        Screens.tap(a, a.getString(R.string.close));
        assertEquals(a.getString(R.string.aed_list_caption).toUpperCase(), a.getABTitle());
    }
}
