/*
 * Tests the toolbar tools of MainActivity: the torch, the metronome and my position. Each test
 * starts from LaunchTest.fresh, launches through start, which keeps the controller for lifecycle
 * calls, and usually opens the first emergency topic to reach the toolbar. Results are read from
 * Robolectric shadows of Camera, MediaPlayer, TelephonyManager, LocationManager and the map, and
 * from the activity's private "cam" and "timer" fields through ReflectionHelpers. Broadcasts and
 * clicks are each followed by a main-looper idle so receivers and listeners have run. After each
 * test the activity's timer is cancelled, so its scheduled tasks stop.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;

/** Toolbar tools: torch, metronome and my position. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Used for shadowed system services, granted permissions and app-wide broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until start runs.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        LaunchTest.fresh();
    }

    @After
    public void stopTimer() {
        // The controller check covers a test that failed before start. The field is read by name
        // because the activity keeps it private.
        Timer timer = controller == null ? null : ReflectionHelpers.<Timer>getField(controller.get(), "timer");
        if (timer != null) {
            // Timer.cancel drops all scheduled tasks, so metronome ticks do not keep firing after
            // the test.
            timer.cancel();
        }
    }

    /** First launch: terms accepted, shipped data read. */
    private MainActivity start() {
        controller = AppStart.launch();
        MainActivity a = controller.get();
        // Accepts the terms and closes the following dialog, which a first launch shows.
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        return a;
    }

    /**
     * Polls up to 1000 times, each time idling the main looper and then sleeping 5 ms. That gives
     * a timed tool about 1000 × 5 = 5000 ms of real time before the final assertion fails.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle lets work queued by the last poll run before the condition is checked
        // again.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** Opens the first emergency topic, whose steps screen shows the toolbar. */
    private static void openTopic(MainActivity a) {
        Screens.tap(a, a.getString(R.string.start_emergency));
        List<View> windows = Screens.windows(a);
        // The emergency topics dialog is the newest window, so the topic list is looked up there.
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.sc_topics_items);
        // Row 0 at position 0 is the first topic, and the item click opens its steps screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(a.findViewById(R.id.ll_toolbar).isShown());
    }

    private static void tap(MainActivity a, int id) {
        // Clicks by view id, so the toolbar and menu copies of the same tool can each be tapped
        // directly.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void torchLightsTheFlashOfTheCameraOpenedOnResume() {
        // With a flash present and the camera granted, the activity opens its camera at start, so
        // "cam" is already set.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity a = start();
        Camera cam = ReflectionHelpers.getField(a, "cam");
        assertNotNull(cam);
        // a camera with a flash reports it off
        Camera.Parameters off = cam.getParameters();
        off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(off);
        openTopic(a);
        ToggleButton toolbarTorch = a.findViewById(R.id.tb_toolbar_torch);
        ToggleButton menuTorch = a.findViewById(R.id.tb_menu_torch);

        // Lighting the torch sets torch mode and starts the preview, and the toolbar and menu
        // toggles are both checked, showing they are kept in step.
        tap(a, R.id.tb_toolbar_torch);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        assertTrue(shadowOf(cam).isPreviewing());
        assertTrue(toolbarTorch.isChecked() && menuTorch.isChecked());
        // a lit torch keeps its camera while the app is paused
        controller.pause().resume();
        assertSame(cam, ReflectionHelpers.getField(a, "cam"));

        // Either toggle turns the torch off, here the menu's.
        tap(a, R.id.tb_menu_torch);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
        assertFalse(shadowOf(cam).isPreviewing());
        assertFalse(toolbarTorch.isChecked() || menuTorch.isChecked());
        // an unlit one is let go on pause and opened again on resume
        controller.pause();
        assertTrue(shadowOf(cam).isReleased());
        controller.resume();
        // Resuming opens a new Camera rather than reusing the released one.
        assertNotSame(cam, ReflectionHelpers.getField(a, "cam"));
        assertNotNull(ReflectionHelpers.getField(a, "cam"));
    }

    @Test
    public void torchAsksForTheCamera() {
        // The flash is present but the camera is not granted, so start asks for the CAMERA
        // permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity a = start();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // A denial shows an explanation. After OK no camera is held.
        a.onRequestPermissionsResult(PPBaseActivity.CAMERA_PERMISSION_REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Screens.texts(a).contains(a.getString(R.string.camera_permission_needed_flashlight)));
        Screens.tap(a, a.getString(R.string.OK));
        assertNull(ReflectionHelpers.getField(a, "cam"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A later grant, delivered with the same request code, opens the camera.
        a.onRequestPermissionsResult(PPBaseActivity.CAMERA_PERMISSION_REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ReflectionHelpers.getField(a, "cam"));
    }

    @Test
    public void torchWithoutFlashOpensOneLitScreen() {
        // Without the flash feature, the torch falls back to a lit screen.
        MainActivity a = start();
        openTopic(a);
        tap(a, R.id.tb_toolbar_torch);
        Intent lit = shadowOf(a).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), lit.getComponent().getClassName());
        // Only one activity is started per tap, and the toggle stays unchecked because no flash is
        // lit.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(((ToggleButton) a.findViewById(R.id.tb_toolbar_torch)).isChecked());

        // Builds the blank activity from the started intent, so it sees the same extras the app
        // sent.
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, lit).setup().get();
        View screen = ((ViewGroup) blank.findViewById(android.R.id.content)).getChildAt(0);
        // The screen is the first child of the content view, with a white ColorDrawable
        // background.
        assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void metronomeTicksMutesForCallsAndFollowsTheHeadset() {
        Uri tick = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.metronome);
        // Registers the raw metronome sound with a 100 ms duration and no preparation delay, so
        // the shadowed MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tick), new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity a = start();
        openTopic(a);
        final List<Long> seeks = new ArrayList<>();
        // Each restart of the sound seeks, so the seek times record when each tick after the first
        // plays.
        a.getMediaPlayer().setOnSeekCompleteListener(mp -> seeks.add(System.nanoTime()));
        long tapped = System.nanoTime();
        tap(a, R.id.tb_toolbar_metronome);
        assertTrue(((ToggleButton) a.findViewById(R.id.tb_menu_metronome)).isChecked());
        // the first tick plays at once, each later one restarts the sound 545 ms after the last
        await(() -> seeks.size() >= 2);
        // Nanoseconds to milliseconds. At 545 ms per restart, the second seek is due about 2 × 545
        // = 1090 ms after the tap. The bounds 1050 to 1600 ms leave room for real scheduling
        // delay.
        long twoTicks = (seeks.get(1) - tapped) / 1000000;
        assertTrue("two ticks took " + twoTicks + " ms", twoTicks >= 1050 && twoTicks < 1600);
        // Without a headset the tick plays on the ring stream.
        assertEquals(AudioManager.STREAM_RING, shadowOf(a.getMediaPlayer()).getTheAudioStreamType());

        // An outgoing call sets the volume to 0. Returning to idle restores 1, and ringing mutes
        // again.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertEquals(0f, shadowOf(a.getMediaPlayer()).getLeftVolume(), 0f);
        callState(a, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1f, shadowOf(a.getMediaPlayer()).getRightVolume(), 0f);
        callState(a, TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0f, shadowOf(a.getMediaPlayer()).getRightVolume(), 0f);

        MediaPlayer ring = a.getMediaPlayer();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        MediaPlayer headset = a.getMediaPlayer();
        // Plugging a headset ends the old player and makes a new one on the music stream, while
        // the metronome keeps playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(headset).getTheAudioStreamType());
        assertTrue(a.isPlaying());
        // The new player starts on a later tick, so the test waits for it to be really playing.
        await(() -> shadowOf(headset).isReallyPlaying());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Unplugging switches back to the ring stream.
        assertEquals(AudioManager.STREAM_RING, shadowOf(a.getMediaPlayer()).getTheAudioStreamType());

        tap(a, R.id.tb_menu_metronome);
        // The menu toggle stops the metronome and unchecks the toolbar toggle too.
        assertFalse(a.isPlaying());
        assertFalse(((ToggleButton) a.findViewById(R.id.tb_toolbar_metronome)).isChecked());
        // closing the app stops the ticking timer
        Timer timer = ReflectionHelpers.getField(a, "timer");
        controller.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this shows that
        // destroying the activity cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
    }

    private void callState(MainActivity a, int state) {
        // The shadow's call state is set first, so the receiver reads the new state when the
        // broadcast arrives.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void broadcast(Intent intent) {
        // Idling delivers the broadcast to registered receivers before the caller checks the
        // result.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myPositionOpensTheMapOnTheUsersFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The original info is kept so it can
        // be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        openTopic(a);
        tap(a, R.id.b_toolbar_my_localization);
        // While offline, my position shows a connectivity message instead of opening the map.
        assertTrue(Screens.texts(a).contains(a.getString(R.string.Internet_connectivity_issue_Message)));
        Screens.tap(a, a.getString(R.string.close));

        shadowOf(cm).setActiveNetworkInfo(online);
        tap(a, R.id.b_toolbar_my_localization);
        // Once online, the same button opens the map screen.
        assertEquals(a.getString(R.string.map_label).toUpperCase(), a.getABTitle());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2297);
        fix.setLongitude(21.0122);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is fed to every provider, so the test does not depend on which provider the
        // activity listens to.
        for (String provider : lm.getAllProviders()) {
            fix.setProvider(provider);
            shadowOf(lm).simulateLocation(fix);
        }
        ShadowLooper.idleMainLooper();
        // A one-element array holds the map set by the callback lambda.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        // The map camera is centred on the simulated fix, to within 1e-6 degrees.
        assertEquals(52.2297, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(21.0122, map[0].getCameraPosition().target.longitude, 1e-6);
    }
}
