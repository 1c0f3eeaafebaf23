/*
 * Runs the app in a landscape tablet configuration. The first test goes through the first-launch
 * terms and close dialogs and finds the menu pinned beside the content with the top bar's menu
 * button hidden. Switching to portrait turns it back into a sliding menu behind that button, while
 * the open screen stays. The second test adds, previews and edits a reminder entirely in dialogs
 * over the calendar screen, with AsyncTasks run inline, and checks the stored doses. It uses
 * RemindersTest helpers for dates and calendar views, and StartScreenTest helpers for screen and
 * title.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.fragments.CaledarFragmentBase;
import pl.evtario.orange.pierwszapomoc.fragments.CalendarFragment;
import pl.evtario.orange.pierwszapomoc.widget.AddReminderDialog;
import pl.evtario.orange.pierwszapomoc.widget.PrivReminderDialog;

/**
 * A tablet in landscape (lock_screen false): the menu pinned beside the content, sliding again in
 * portrait, and the reminder form and preview in dialogs instead of screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class TabletTest {

    @Test
    public void landscapePinsTheMenuBesideTheContentAndPortraitSlidesItAgain() {
        // Starts from the state LaunchTest.fresh sets up, so the launch shows the terms and close
        // dialogs tapped next.
        LaunchTest.fresh();
        ActivityController<MainActivity> app = AppStart.launch();
        MainActivity a = app.get();
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        // The top bar's menu button is hidden or shown 100 ms after the menu is placed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With the menu pinned, the topic list and the start screen's emergency button are on
        // screen together.
        String screen = Screens.texts(a);
        assertTrue(screen, screen.contains("Cardiopulmonary resuscitation (CPR)\nChoking\nSevere bleeding\n"));
        assertTrue(screen, screen.contains(a.getString(R.string.start_emergency)));
        assertTrue(a.findViewById(R.id.b_menu_profiles).isShown());
        assertFalse(a.findViewById(R.id.abb_menu).isShown());

        Screens.tap(a, "Choking");
        assertEquals("StepsFragment", StartScreenTest.screen(a));
        assertEquals("CHOKING", StartScreenTest.title(a));
        // Opening a topic from the pinned menu does not hide the menu.
        assertTrue(a.findViewById(R.id.sc_menu_items).isShown());

        // The "+" merges port into the current qualifiers and replaces land; configurationChange
        // then delivers the new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+port");
        app.configurationChange();
        // Waits the same 100 ms as at launch for the top bar's menu button to be updated.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(a.findViewById(R.id.sc_menu_items).isShown());
        assertFalse(a.findViewById(R.id.menu_container).isShown());
        assertTrue(a.findViewById(R.id.abb_menu).isShown());
        // The steps screen opened in landscape is still shown after rotating.
        assertEquals("CHOKING", StartScreenTest.title(a));
        Screens.tap(a, a.getString(R.string.menu));
        assertTrue(a.getSlidingMenu().isMenuShowing());
        assertTrue(a.findViewById(R.id.sc_menu_items).isShown());
    }

    @Test
    public void remindersAreAddedAndPreviewedInDialogs() {
        MainActivity a = RemindersTest.start();
        Calendar from = RemindersTest.edgeMonday();
        // AsyncTasks then run inline on the calling thread, so database writes finish before a tap
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.tap(a, a.getString(R.string.add_reminder_button_label));
        // On a tablet the add form is a dialog, and the calendar stays the screen beneath it.
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof AddReminderDialog);
        assertEquals("CalendarFragment", StartScreenTest.screen(a));
        ((TextView) form.findViewById(R.id.et_add_reminder_name)).setText("Aspiryna");
        ((TextView) form.findViewById(R.id.et_add_reminder_count)).setText("2");
        RemindersTest.pickDate(form.findViewById(R.id.tv_add_reminder_date_from), from);
        // The range runs over seven calendar days, from the start day through six days later. With
        // the repeat left at every day and one time, that yields the seven doses checked below.
        RemindersTest.pickDate(form.findViewById(R.id.tv_add_reminder_date_to), RemindersTest.day(from, 6));
        form.findViewById(R.id.tv_add_reminder_hour).performClick();
        // Tapping the hour opens a TimePickerDialog, which is then the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8 h 5 min is stored zero-padded as "08:05", as the dose date check expects.
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The repeat dialog offers every day at first.
        form.findViewById(R.id.tv_add_reminder_repeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.b_repeat_save_options).performClick();
        // Saves the form. The looper is then idled so the dismissal and list refresh run.
        form.findViewById(R.id.tb_add_reminder).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(form.isShowing());
        assertEquals(7, RemindersTest.doses(a).size());
        // The first dose falls on the start day at the chosen time.
        assertEquals(RemindersTest.stored(from) + " 08:05", RemindersTest.doses(a).get(0).getDate());

        // Moves the month tab to the start month and selects the start day, so the reminder's name
        // shows and can be tapped.
        View month = RemindersTest.tab(a, CalendarFragment.CalendarItemType.MONTH);
        RemindersTest.showMonthOf(month, from);
        RemindersTest.tapDay(month, from);
        Screens.tap(a, "Aspiryna");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivReminderDialog);
        String preview = Screens.texts(a);
        // The preview lists its label, then each field label followed by its value, in this order.
        assertTrue(preview, preview.contains(a.getString(R.string.reminder_preview_label) + "\n" + a.getString(R.string.lbl_medicine_name)
                + "\nAspiryna\n" + a.getString(R.string.lbl_count) + "\n2\n" + a.getString(R.string.lbl_hour) + "\n08:05\n"));

        // Edit opens the form dialog on the stored reminder; saving keeps its doses.
        Screens.tap(a, a.getString(R.string.lbl_edit));
        // Edit reopens the form dialog filled from the stored reminder.
        form = ShadowDialog.getLatestDialog();
        assertEquals("Aspiryna", ((TextView) form.findViewById(R.id.et_add_reminder_name)).getText().toString());
        ((TextView) form.findViewById(R.id.et_add_reminder_count)).setText("3");
        form.findViewById(R.id.tb_add_reminder).performClick();
        ShadowLooper.idleMainLooper();
        // Reads back the reminder stored under id 1 and expects the edited count, held as a
        // string.
        assertEquals("3", DataBaseContentManager.getReminderById(a.getContentResolver(), 1).getCount());
        // Saving the edit leaves the number of doses at seven.
        assertEquals(7, RemindersTest.doses(a).size());

        // A reminder that is not stored shows no preview.
        CaledarFragmentBase monthView = (CaledarFragmentBase) a.getSupportFragmentManager().findFragmentByTag("CalendarFragment")
                .getChildFragmentManager().findFragmentByTag(CalendarFragment.CalendarItemType.MONTH.toString());
        // 99 is passed as an id for which no reminder is stored.
        monthView.showPrivReminder(99);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
