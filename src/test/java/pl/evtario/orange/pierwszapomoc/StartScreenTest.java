/*
 * Drives the started MainActivity by taps and back presses, then checks which screen shows in the
 * main view (by its fragment tag) and which upper-case title the top bar shows. screen and title
 * read that state, and TabletTest reuses them. tapRow finds a visible ListView row by its text and
 * passes the tap to the list's item listener. tapRow and back drain the main looper after acting,
 * so fragment changes and dialog dismissals have run before the next assertion.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.fragments.PPFragment;
import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidLauncher;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;

/**
 * The start screen, the slide menu, the top bar and the quit dialog. The screen is tall
 * enough for the menu list to show its footer (settings, about); native graphics as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    /** The tag of the screen shown in the main view. */
    static String screen(MainActivity a) {
        // The cast means a fragment of another type in main_view throws ClassCastException, and an
        // empty main_view throws NullPointerException, so either one fails the test at once.
        return ((PPFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_view)).getTagName();
    }

    static String title(MainActivity a) {
        // Tests compare this with an upper-cased label, e.g. the steps of "Choking" are titled
        // "CHOKING".
        return ((TextView) a.findViewById(R.id.abb_title)).getText().toString();
    }

    /** Taps the shown list row that reads text, as a list passes a tap on a row to its listener. */
    static void tapRow(Activity a, String text) {
        // Windows are tried in the order Screens.windows gives them, and the first window holding
        // a matching row is the one tapped.
        for (View root : Screens.windows(a)) {
            if (tapRow(root, text)) {
                // Runs the work the item listener queued, such as a fragment transaction, before
                // the caller asserts on the new screen.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure lists every visible text, so the message shows what was on screen instead of
        // the row.
        throw new AssertionError("No row reads " + text + ":\n" + Screens.texts(a));
    }

    private static boolean tapRow(View view, String text) {
        // Hidden subtrees and leaf views are skipped, so only rows of a list that is currently
        // shown can be tapped.
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child counts as a row only when its parent is a ListView, and its whole subtree is
            // searched for the text. Other groups are descended into. Only rows the list has laid
            // out are its children, so rows scrolled out of view are not found.
            if (view instanceof ListView && reads(child, text)) {
                ListView list = (ListView) view;
                // getPositionForView maps the row view to its adapter position, which the list's
                // OnItemClickListener receives. The id argument is always 0 here.
                list.performItemClick(child, list.getPositionForView(child), 0);
                return true;
            }
            if (tapRow(child, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean reads(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals needs the whole text to match, so "Choking" does not match a longer
            // label. The search is depth first and, unlike tapRow, ignores visibility.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (reads(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        // onBackPressed may pop a fragment or open the quit dialog, and idling lets that happen
        // before the next check.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the start screen's four buttons in turn and returns to it with back after each. Back
     * on the start screen then asks before quitting: "no" keeps the activity, and "yes" finishes
     * it.
     */
    @Test
    public void startScreenOpensTopicsGetReadyCalendarDials112AndAsksBeforeQuitting() {
        MainActivity a = LaunchTest.started();
        assertEquals("StartFragment", screen(a));
        assertEquals(a.getString(R.string.app_display_name).toUpperCase(), title(a));

        Screens.tap(a, a.getString(R.string.start_emergency));
        String dialog = Screens.texts(a);
        // The emergency dialog lists exactly these three topics in this order. "Road accident"
        // belongs to the get-ready list instead.
        assertTrue(dialog, dialog.contains("Cardiopulmonary resuscitation (CPR)\nChoking\nSevere bleeding\n"));
        assertFalse(dialog, dialog.contains("Road accident"));
        // The topics are rows of a list inside the dialog, so they are tapped through the list's
        // item listener.
        tapRow(a, "Choking");
        assertEquals("StepsFragment", screen(a));
        assertEquals("CHOKING", title(a));
        // Choosing a topic closes the dialog, so the other topics are no longer on screen.
        assertFalse(Screens.texts(a).contains("Severe bleeding"));
        back(a);
        assertEquals("StartFragment", screen(a));

        Screens.tap(a, a.getString(R.string.get_ready_label));
        assertEquals("ListFragment", screen(a));
        assertEquals("GET READY", title(a));
        String list = Screens.texts(a);
        assertTrue(list, list.contains("Emergency numbers\nFirst-aid kit\nRoad accident\nFractures\n"));
        assertFalse(list, list.contains("Choking"));
        back(a);

        Screens.tap(a, a.getString(R.string.calendar_label));
        assertEquals("CalendarFragment", screen(a));
        assertEquals("CALENDAR", title(a));
        back(a);

        Screens.tap(a, a.getString(R.string.call_112));
        // The 112 button starts a dial intent rather than a call, so no call permission is
        // involved.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        // On the start screen the first back does not finish the activity. It shows the quit
        // question.
        back(a);
        assertTrue(Screens.texts(a).contains(a.getString(R.string.quit_question)));
        Screens.tap(a, a.getString(R.string.misc_no));
        assertFalse(a.isFinishing());
        assertEquals("StartFragment", screen(a));
        back(a);
        Screens.tap(a, a.getString(R.string.misc_yes));
        assertTrue(a.isFinishing());
    }

    /**
     * The slide menu shows the stored emergency topics under their header, with icons decoded to
     * bitmaps. Choosing a topic closes the menu and opens its steps.
     */
    @Test
    public void slideMenuListsTheStoredEmergencyTopicsAndOpensTheirSteps() {
        MainActivity a = LaunchTest.started();
        Screens.tap(a, a.getString(R.string.menu));
        assertTrue(a.getSlidingMenu().isMenuShowing());
        String menu = Screens.texts(a);
        assertTrue(menu, menu.contains(a.getString(R.string.menu_emergency_header)
                + "\nCardiopulmonary resuscitation (CPR)\nChoking\nSevere bleeding\n"));
        ListView items = a.findViewById(R.id.sc_menu_items);
        // Child 1 is the second laid-out row, which follows the header in the list's text order.
        ImageView icon = items.getChildAt(1).findViewById(R.id.iv_menu_item_icon);
        // A BitmapDrawable with a bitmap means the icon image was decoded, not just that a
        // drawable was set.
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

        Screens.tap(a, "Severe bleeding");
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals("StepsFragment", screen(a));
        assertEquals("SEVERE BLEEDING", title(a));

        // The menu button toggles, so two taps open the menu and close it again.
        Screens.tap(a, a.getString(R.string.menu));
        Screens.tap(a, a.getString(R.string.menu));
        assertFalse(a.getSlidingMenu().isMenuShowing());
    }

    /**
     * Each menu entry opens its screen and title. The profiles screen alone shows the top bar's
     * add button, and setting the search icon leaves the back button hidden.
     */
    @Test
    public void menuEntriesAndTopBarOpenTheirScreens() {
        MainActivity a = LaunchTest.started();
        // Each row holds the label tapped, the expected fragment tag and the label whose
        // upper-case form is the expected title. The login entry opens the add-profile form under
        // the profiles title.
        Object[][] entries = {
                {R.string.profiles_label, "ProfilesFragment", R.string.profiles_label},
                {R.string.calendar_label, "CalendarFragment", R.string.calendar_label},
                {R.string.get_ready_label, "ListFragment", R.string.get_ready_label},
                {R.string.map_label, "FacilitiesListFragment", R.string.map_label},
                {R.string.aed_list_caption, "AedListFragment", R.string.aed_list_caption},
                {R.string.settings_label, "SettingsFragment", R.string.settings_label},
                {R.string.about_label, "AboutFragment", R.string.about_label},
                {R.string.menu_login, "AddProfileFragment", R.string.profiles_label},
        };
        for (Object[] entry : entries) {
            // Choosing an entry closes the menu, so it is reopened before every entry.
            Screens.tap(a, a.getString(R.string.menu));
            Screens.tap(a, a.getString((Integer) entry[0]));
            assertFalse(a.getSlidingMenu().isMenuShowing());
            assertEquals(entry[1], screen(a));
            assertEquals(a.getString((Integer) entry[2]).toUpperCase(), title(a));
        }
        Screens.tap(a, a.getString(R.string.menu));
        // The quiz entry is missing under the default English settings; the Polish test shows it.
        assertFalse("no quiz in English", Screens.texts(a).contains(a.getString(R.string.menu_quiz)));

        // The top bar's add button shows on the profiles list only and opens a new profile.
        Screens.tap(a, a.getString(R.string.profiles_label));
        assertEquals(View.VISIBLE, a.findViewById(R.id.abb_add).getVisibility());
        Screens.tap(a, a.getString(R.string.add));
        assertEquals("AddProfileFragment", screen(a));
        back(a);
        // The first back leaves the add-profile form for the profiles list, and the second returns
        // to the start screen, where the add button is gone again.
        back(a);
        assertEquals("StartFragment", screen(a));
        assertEquals(View.GONE, a.findViewById(R.id.abb_add).getVisibility());
        // The search icon's status does not reach the back button.
        TopBarButtonsManager.setIcons(a, a.setupIcon(TopBarButtonsManager.Icons.Search, TopBarButtonsManager.Status.Show));
        assertEquals(View.GONE, a.findViewById(R.id.abb_back).getVisibility());
    }

    /**
     * Under Polish settings the menu offers the quiz, which starts AndroidLauncher as a separate
     * activity.
     */
    @Test
    public void quizEntryShowsInPolishAndStartsTheGame() {
        // The language is stored before launch, so the activity starts with Polish strings, as the
        // check on the next line confirms.
        new Settings(RuntimeEnvironment.getApplication()).setLanguage("pl");
        MainActivity a = LaunchTest.started();
        assertEquals("Nagły wypadek", a.getString(R.string.start_emergency));
        Screens.tap(a, a.getString(R.string.menu));
        Screens.tap(a, a.getString(R.string.menu_quiz));
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), game.getComponent().getClassName());
    }
}
