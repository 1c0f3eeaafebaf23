/*
 * Drives the medical-facilities flow of the app under Robolectric against a LocalServer that
 * serves files from stubs/server/data, started before each test and stopped after it. Static
 * helpers, shared with other test classes, launch the app past the terms dialog, poll until the
 * data tasks report done, obtain the GoogleMap through its async callback, and simulate taps on
 * the map, on markers and on list rows by walking view trees. The single test goes from the cities
 * to a city's facilities, the offline check, the map with its markers and location updates, the
 * info window's dial intent and back navigation, each step starting from the screen the previous
 * one left.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;

/**
 * Medical facilities as a user reaches them: the menu entry, the cities, a city's facilities, one
 * facility on the map, its info window and the dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class FacilitiesTest {

    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server and the port is freed
     * between tests.
     */
    private HttpServer server;
    /** The app that start() launched last. */
    private static ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    /** Starts the server stand-in; the update gate is static, so it is opened as a fresh process finds it. */
    static HttpServer serve() throws IOException {
        PPBaseActivity.isBasicDataTaskFinished = true;
        PPBaseActivity.isFacilitesTaskFinished = true;
        PPBaseActivity.canClickAgain = true;
        // Same port and data directory that AppStart.start uses; the caller owns the returned
        // server and must stop it.
        return LocalServer.start(LocalServer.DEFAULT_PORT, new File("stubs/server/data"));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once without waiting for open exchanges, so the next test's serve
        // can bind the port again.
        server.stop(0);
    }

    /** Starts the app with the terms accepted and waits for the stored data. */
    static MainActivity start() throws InterruptedException {
        // Kept in the static field so the test can later drive the activity's lifecycle (pause,
        // resume) through the same controller.
        app = AppStart.launch();
        MainActivity a = app.get();
        // Accepts the terms, then closes the info popup that appears after them.
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        // Polls the same static flags that serve set; the wait ends once both read true after the
        // launch.
        waitFor(() -> PPBaseActivity.isBasicDataTaskFinished && PPBaseActivity.isFacilitesTaskFinished);
        return a;
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus a drain of the main looper, about 10 s of sleeping
     * at most; the looper is idled each round so work posted to the main thread is delivered while
     * waiting.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition is still false after the last round, rather than
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static GoogleMap map(MainActivity a) {
        // Advances the main looper's clock by one second so delayed work in the map screen's setup
        // runs before the map is requested.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MapView view = a.findViewById(R.id.map_view);
        GoogleMap[] map = new GoogleMap[1];
        // The callback is delivered through the main looper, so the one-element array lets the
        // lambda hand the map out, and the idle on the next line makes it arrive; if it never
        // does, null is returned.
        view.getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    static List<Marker> markers(GoogleMap map) {
        // Reflection on a field named markers inside the map object; it fails if the map has no
        // such field.
        return ReflectionHelpers.getField(map, "markers");
    }

    /** Taps the map view at x, y of the view, through the activity's window. */
    static void tapMap(MainActivity a, float x, float y) {
        // getLocationInWindow turns view-relative x, y into window coordinates, since the events
        // go to the decor view and are routed down from there.
        int[] at = new int[2];
        a.findViewById(R.id.map_view).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up carry one timestamp, so the pair reads as a tap and not a long press; each
        // event is recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the icon of the marker at this position. */
    static Marker tapMarker(MainActivity a, GoogleMap map, double latitude, double longitude) {
        for (Marker m : markers(map)) {
            // Exact double comparison, so callers must pass the same literal coordinates the
            // facility data holds.
            if (m.getPosition().latitude == latitude && m.getPosition().longitude == longitude) {
                PointF p = map.toScreenLocation(m.getPosition());
                // A marker's icon sits above its anchor point by default, so tapping 4 px above
                // the projected position lands on the icon rather than below it.
                tapMap(a, p.x, p.y - 4);
                return m;
            }
        }
        throw new AssertionError("No marker at " + latitude + "," + longitude);
    }

    /** Taps the row of a shown list that reads text. */
    static void tapRow(MainActivity a, String text) {
        // Each window root is searched, dialogs included, and within each only the first shown
        // ListView is scanned.
        for (View root : Screens.windows(a)) {
            ListView list = findList(root);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only rows that are themselves TextViews match, on their full text, so a two-line
                // row must be given with its lines joined by a newline.
                if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
                    // Children are only the rows currently laid out, so the child is mapped to its
                    // adapter position before the click is performed with that position and its
                    // id.
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // The message carries the whole screen text so a failed lookup shows what was there
        // instead.
        throw new AssertionError("No row reads " + text + ":\n" + Screens.texts(a));
    }

    /**
     * Depth-first search returning the first ListView that is shown; hidden lists, such as those
     * of screens underneath, are skipped, and null means none was found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void citiesFacilitiesMapAndDial() throws Exception {
        // Location permissions are granted before launch so the map screen can register for
        // location updates, which the test later counts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = start();
        Screens.tap(a, a.getString(R.string.menu));
        Screens.tap(a, a.getString(R.string.map_label));
        String texts = Screens.texts(a);
        // Cities once each, in Polish order.
        assertTrue(texts, texts.contains("Kraków\nŁódź\nPoznań\nWarszawa\nWrocław\n"));

        tapRow(a, "Warszawa");
        texts = Screens.texts(a);
        // The action-bar title is the chosen city's name in capitals.
        assertEquals("WARSZAWA", a.getABTitle());
        assertTrue(texts, texts.contains("Przychodnia Śródmieście\nul. Marszałkowska 10, 00-590 Warszawa\n"
                + "Centrum Medyczne Mokotów\nul. Puławska 120, 02-620 Warszawa\n"));
        // The list holds just the chosen city's facilities, with no row of another city.
        assertTrue(texts, !texts.contains("Kraków"));

        // Back steps from a city's facilities to the cities.
        a.onBackPressed();
        // Idling lets the back-stack pop finish before the title and list are read.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.map_label).toUpperCase(), a.getABTitle());
        assertTrue(Screens.texts(a).contains("Łódź\nPoznań"));
        tapRow(a, "Warszawa");

        // Offline, a facility does not open the map.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app reports the connectivity message instead of opening the
        // map.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        String mokotow = "Centrum Medyczne Mokotów\nul. Puławska 120, 02-620 Warszawa";
        tapRow(a, mokotow);
        assertTrue(Screens.texts(a).contains(a.getString(R.string.Internet_connectivity_issue_Message)));
        Screens.tap(a, a.getString(R.string.close));
        // No map view exists, so the map screen was never shown.
        assertEquals(null, a.findViewById(R.id.map_view));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);

        // Online it opens the map on that facility, among the markers of all facilities.
        tapRow(a, mokotow);
        GoogleMap map = map(a);
        // The camera target is the facility's latitude exactly, with a delta of 0.
        assertEquals(52.1935, map.getCameraPosition().target.latitude, 0);
        // One marker for every facility the activity holds, not just for the city shown.
        assertEquals(a.getMedicalFacilities().size(), markers(map).size());
        // The map follows the position only while it is shown.
        ShadowLocationManager locationManager = Shadows.shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // Pausing leaves no location listener and resuming registers exactly one, so updates
        // follow the map screen's lifecycle.
        app.pause();
        assertEquals(0, locationManager.getLocationUpdateListeners().size());
        app.resume();
        assertEquals(1, locationManager.getLocationUpdateListeners().size());

        // A marker's tap opens its info window; a tap on that dials the facility.
        Marker m = tapMarker(a, map, 52.1935, 21.0222);
        // The shown info window's view is read from a private field by reflection.
        View info = ReflectionHelpers.getField(map, "infoView");
        assertEquals("Centrum Medyczne Mokotów", ((TextView) info.findViewById(R.id.tv_map_window_title)).getText().toString());
        // The address line joins city, street and phone number with newlines.
        assertEquals("Warszawa\nul. Puławska 120\n22 843 20 20", ((TextView) info.findViewById(R.id.tv_map_window_adress)).getText().toString());
        PointF p = map.toScreenLocation(m.getPosition());
        // The info window is drawn above the icon, so the tap y is the marker's point minus the
        // icon's height minus half the window's height, which hits the window's middle.
        int iconHeight = m.getOptions().getIcon().getBitmap(a).getHeight();
        tapMap(a, p.x, p.y - iconHeight - info.getHeight() / 2f);
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed into the tel: URI as shown, spaces included.
        assertEquals("tel:22 843 20 20", dial.getDataString());

        // Back from the map reopens the city's facilities.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("WARSZAWA", a.getABTitle());
        assertTrue(Screens.texts(a).contains(mokotow));
        // Leaving the map removes its location listener again.
        assertEquals(0, locationManager.getLocationUpdateListeners().size());
    }
}
