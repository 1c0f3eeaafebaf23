/*
 * Checks the app's first launch under Robolectric: a users file in an older JSON format is written
 * before launching, and the launch must copy the bundled files into app storage, move that user
 * and their allergies and sicknesses into the database, and show the terms dialog. Accepting the
 * terms and closing the info popup clears the first-launch flag, so a second launch goes straight
 * to the start screen; declining finishes the activity and leaves the flag set. fresh and started
 * also serve other test classes, making AsyncTasks run inline and launching the app past the
 * terms.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.tools.BundleStaticKey;

/** A launch from the launcher, the first-launch work and the terms dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Robolectric gives each test its own application, so files written here do not reach other
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fresh();
    }

    /** The data tasks run at once; the static gate of PPBaseActivity is open as on a fresh start. */
    static void fresh() {
        // Runnable::run as the executor runs each AsyncTask's background work on the calling
        // thread, so data loaded during launch is in place once setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The chained assignment sets all three static flags to true.
        PPBaseActivity.isBasicDataTaskFinished = PPBaseActivity.isFacilitesTaskFinished = PPBaseActivity.canClickAgain = true;
    }

    /** A first launch with the terms accepted: the start screen with the shipped data loaded. */
    static MainActivity started() {
        // Called again here because callers from other classes do not run this class's @Before.
        fresh();
        MainActivity a = AppStart.launch().get();
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        return a;
    }

    @Test
    public void firstLaunchCopiesAssetsConvertsTheOldUserAndAcceptedTermsLeadToTheStartScreen() throws Exception {
        // writeUTF stores a two-byte length followed by modified UTF-8, the form the app reads
        // from the file named by BundleStaticKey.USERS.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput(BundleStaticKey.USERS, Context.MODE_PRIVATE))) {
            out.writeUTF("{\"Users\":[{\"id\":7,\"Imie\":\"Jan\",\"nazw\":\"Kowalski\",\"data_urodzenia\":\"5-3-1990\","
                    + "\"alergie\":\"pollen, nuts\",\"choroby\":\"asthma\",\"leki\":\"\",\"Szczepienia\":\"\",\"wzrok\":\"\"}]}");
        }
        ActivityController<MainActivity> first = AppStart.launch();
        MainActivity a = first.get();

        for (String name : new String[]{"basicdata.json", "med.json2.txt", "aed.json", "ico_rko.png", "head_rko.png", "step_rko_dlonie.png"}) {
            assertTrue(name + " copied", new File(app.getFilesDir(), name).isFile());
        }
        // The converted user keeps id 7 from the file and becomes the default user.
        User user = DataBaseContentManager.getDefaultUser(app.getContentResolver());
        assertEquals("Jan", user.getName());
        assertEquals(7, user.getId());
        List<ProfileObject> allergies = DataBaseContentManager.getCategoryObjects(app.getContentResolver(), ProfileObject.ObjectType.ALLERGY, user);
        // "pollen, nuts" is split at the comma into two allergy entries, while "asthma" yields one
        // sickness.
        assertEquals(2, allergies.size());
        assertEquals(1, DataBaseContentManager.getCategoryObjects(app.getContentResolver(), ProfileObject.ObjectType.SICKNESS, user).size());
        // The menu header shows first name and surname joined by a space.
        assertEquals("Jan Kowalski", ((TextView) a.findViewById(R.id.tv_menu_user_name)).getText().toString());

        assertTrue(Screens.texts(a).contains(a.getString(R.string.statut_accept)));
        Screens.tap(a, a.getString(R.string.statut_accept));
        // Accepting the terms brings up the info popup, which must be closed to finish the first
        // launch.
        assertTrue(Screens.texts(a).contains(a.getString(R.string.popup_info)));
        Screens.tap(a, a.getString(R.string.close));
        // The first-launch flag is cleared only once the terms are accepted and the popup closed.
        assertFalse(a.getPPApplication().getSettings().isAppLoadForFirstTime());
        // The full lifecycle is torn down so the second launch starts like a real relaunch.
        first.pause().stop().destroy();

        MainActivity later = AppStart.launch().get();
        String texts = Screens.texts(later);
        // With the flag cleared, the second launch shows no terms but the start screen with its
        // emergency and 112 buttons.
        assertFalse(texts, texts.contains(a.getString(R.string.statut_accept)));
        assertTrue(texts, texts.contains(a.getString(R.string.start_emergency)));
        assertTrue(texts, texts.contains(a.getString(R.string.call_112)));
    }

    @Test
    public void declinedTermsCloseTheAppAndAskAgainNextTime() {
        MainActivity a = AppStart.launch().get();
        Screens.tap(a, a.getString(R.string.statut_not_accept));
        assertTrue(a.isFinishing());
        // The flag stays set after a decline, so the next launch shows the terms again.
        assertTrue(a.getPPApplication().getSettings().isAppLoadForFirstTime());
    }
}
