/*
 * Drives the settings through the UI under Robolectric. Each test starts from LaunchTest.fresh(),
 * launches through AppStart, accepts the terms, closes the following dialog, and then reaches the
 * font, language, update or about screen through the footer of the slide menu. launched keeps the
 * first launch's controller so that chooseLanguage can tear that activity down and build the one
 * the app restarts with. The update test serves a temporary copy of stubs/server/data through
 * LocalServer, and stopServer shuts that server down after the test.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import localserver.LocalServer;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.fragments.SettingsFragment;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

/** Settings: font size, language, data update from the server, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set only by the update test and null in the others, which is why stopServer checks it.
     */
    private HttpServer server;
    /**
     * Set by start(); chooseLanguage pauses, stops and destroys it before building the restarted
     * activity.
     */
    private ActivityController<MainActivity> launched;

    @Before
    public void setUp() {
        LaunchTest.fresh();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** First launch: terms accepted, shipped data read. */
    private MainActivity start() {
        launched = AppStart.launch();
        MainActivity a = launched.get();
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        return a;
    }

    /** Opens the slide menu and taps an entry of its footer. */
    private static void menuEntry(MainActivity a, int label) {
        Screens.tap(a, a.getString(R.string.menu));
        ListView menu = a.findViewById(R.id.sc_menu_items);
        // Selecting the last position scrolls the list to its end, so the footer labels are shown
        // for Screens.tap, which skips views that are not shown.
        menu.setSelection(menu.getCount() - 1);
        Screens.tap(a, a.getString(label));
    }

    @Test
    public void fontSizeStylesTheSteps() {
        MainActivity a = start();
        menuEntry(a, R.string.settings_label);
        Spinner font = a.findViewById(R.id.s_settings_font_size);
        // On a fresh start the stored font size is medium.
        assertEquals(SettingsFragment.MEDIUM_FONT, font.getSelectedItemPosition());
        font.setSelection(SettingsFragment.LARGE_FONT);
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsFragment.LARGE_FONT, a.getPPApplication().getSettings().getFontType());

        a.onBackPressed();
        Screens.tap(a, a.getString(R.string.start_emergency));
        List<View> windows = Screens.windows(a);
        // The emergency topics list is looked up in the last window Screens.windows returns, the
        // topmost one.
        ListView topics = windows.get(windows.size() - 1).findViewById(R.id.sc_topics_items);
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        TextView caption = a.findViewById(R.id.tv_step_caption);
        // With the large font the step caption is expected to be 20 sp, converted to pixels with
        // the display metrics; the 0.5 px tolerance absorbs rounding.
        float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, a.getResources().getDisplayMetrics());
        assertEquals(big, caption.getTextSize(), 0.5f);
    }

    /** Picks a language in the settings, applies it, and starts the activity the app restarts with. */
    private static ActivityController<MainActivity> chooseLanguage(ActivityController<MainActivity> app, int position) {
        MainActivity a = app.get();
        menuEntry(a, R.string.settings_label);
        ((Spinner) a.findViewById(R.id.s_settings_language)).setSelection(position);
        Screens.tap(a, a.getString(R.string.settings_apply));
        // Applying the language finishes this activity and starts a new MainActivity; its intent
        // is replayed through buildActivity, so the new activity gets the same extras.
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        app.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, restart).setup();
    }

    @Test
    public void languageIsStoredAndTheAppRestartsInIt() {
        start();
        // As asserted here and below, position 2 stores "en", 1 stores "pl" and 0 clears the
        // stored language to null.
        ActivityController<MainActivity> app = chooseLanguage(launched, 2);
        MainActivity a = app.get();
        assertEquals("en", a.getPPApplication().getSettings().getLanguage(false));
        assertTrue(Screens.texts(a).contains("Emergency\n"));
        // The quiz button is gone in English and visible in Polish.
        assertEquals(View.GONE, a.findViewById(R.id.b_menu_quiz).getVisibility());

        app = chooseLanguage(app, 1);
        a = app.get();
        assertEquals("pl", a.getPPApplication().getSettings().getLanguage(false));
        // A Polish configuration context reads the expected strings from the Polish resources,
        // whatever the current configuration is.
        Configuration pl = new Configuration(a.getResources().getConfiguration());
        pl.setLocale(new Locale("pl"));
        Context polish = a.createConfigurationContext(pl);
        assertTrue(Screens.texts(a).contains(polish.getString(R.string.start_emergency) + "\n"));
        assertEquals(polish.getString(R.string.app_display_name).toUpperCase(), a.getABTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.b_menu_quiz).getVisibility());
        // a later start, with the system in English again, is still in Polish
        app.pause().stop().destroy();
        // This sets the system locale to English; the checks after the relaunch show that the
        // stored Polish still wins.
        RuntimeEnvironment.setQualifiers("en");
        app = AppStart.launch();
        a = app.get();
        assertEquals(polish.getString(R.string.app_display_name).toUpperCase(), a.getABTitle());

        a = chooseLanguage(app, 0).get();
        assertNull(a.getPPApplication().getSettings().getLanguage(false));
        assertTrue(Screens.texts(a).contains("Emergency\n"));
    }

    @Test
    public void updateBringsTheServersTopicsAndImages() throws Exception {
        Path data = Files.createTempDirectory("server");
        // Files.walk lists each directory before its contents, so createDirectories always runs
        // before any file is copied into it.
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(new File("stubs/server/data").toPath().relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = LocalServer.start(LocalServer.DEFAULT_PORT, data.toFile());
        MainActivity a = start();
        menuEntry(a, R.string.settings_label);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the update tap shows the connectivity error instead of sending a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.tap(a, a.getString(R.string.settings_update));
        assertTrue(Screens.texts(a).contains(a.getString(R.string.Internet_connectivity_issue_Message)));
        Screens.tap(a, a.getString(R.string.close));
        // The network info saved before is put back so the later taps can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        // within 12 s of the launch's load a tap makes no request
        Screens.tap(a, a.getString(R.string.settings_update));
        // A toast count of zero shows that the tap started no update.
        assertEquals(0, ShadowToast.shownToastCount());
        // Moving the main looper clock forward by the multi-click delay makes the next tap count
        // as a new update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PPBaseActivity.SETTINGS_UPDATE_MULTICLICK_DELAY));
        Screens.tap(a, a.getString(R.string.settings_update));
        assertEquals(a.getString(R.string.Update_complete), ShadowToast.getTextOfLatestToast());

        List<Topics> accidents = a.getTopicListFromCategory(a.getAccidentId());
        // The served data holds three accident topics, the third being Burns with id 8; comparing
        // file lengths checks that its icon was downloaded whole into the app's files directory.
        assertEquals(3, accidents.size());
        assertEquals("Burns", accidents.get(2).getName("en"));
        assertEquals(8, accidents.get(2).getId());
        assertEquals(new File(data.toFile(), "media/ico_oparzenia.png").length(),
                new File(a.getFilesDir(), "ico_oparzenia.png").length());

        a.onBackPressed();
        Screens.tap(a, a.getString(R.string.get_ready_label));
        // Burns also appears in the get-ready list, so updated topics reach the screens and not
        // only the stored data.
        assertTrue(Screens.texts(a).contains("Burns\n"));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        MainActivity a = start();
        menuEntry(a, R.string.about_label);
        String shown = Screens.texts(a);
        // The about text pairs the app name with the build's version name.
        assertTrue(shown.contains(a.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME));
        assertTrue(shown.contains(a.getString(R.string.about_text)));
        assertEquals(a.getString(R.string.about_label).toUpperCase(), a.getABTitle());
    }
}
