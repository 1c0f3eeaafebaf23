package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.fragments.CalendarFragment;
import pl.evtario.orange.pierwszapomoc.tools.SimpleDate;

/**
 * Reminders as a user adds and uses them: the form, the month, week and day views, the preview,
 * editing, marking a dose taken and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** Monday, Wednesday and Sunday in the form's Monday-first repeat days. */
    static final int[] MON_WED_SUN = {0, 2, 6};

    @Test
    public void addedReminderGivesItsDosesInTheMonthWeekAndDayViews() {
        MainActivity a = start();
        Calendar from = edgeMonday();
        addReminder(a, from, 13, MON_WED_SUN);

        // One dose on each Monday, Wednesday and Sunday of the two weeks, both ends included.
        List<String> expected = new ArrayList<>();
        for (int offset : new int[]{0, 2, 6, 7, 9, 13}) {
            expected.add(stored(day(from, offset)) + " 08:05");
        }
        assertEquals(expected, storedDates(a));

        // Month view: the selected day lists its dose, the day before lists none.
        View month = tab(a, CalendarFragment.CalendarItemType.MONTH);
        showMonthOf(month, from);
        assertTrue(tapDay(month, day(from, -1)));
        assertFalse(texts(month).contains("Aspiryna"));
        assertTrue(tapDay(month, from));
        assertTrue(texts(month).contains("08:05\nAspiryna\n" + a.getString(R.string.calendar_few_dose, "2")));

        // Week view: step to the week of the first Sunday and pick it.
        View week = tab(a, CalendarFragment.CalendarItemType.WEEK);
        while (!tapDay(week, day(from, 6))) {
            week.findViewById(R.id.calendar_btn_next_month).performClick();
        }
        assertTrue(texts(week).contains("08:05\nAspiryna"));

        // Day view: every dose under its day's header; the search keeps only matching names.
        View days = tab(a, CalendarFragment.CalendarItemType.DAY);
        String texts = texts(days);
        assertTrue(texts, texts.contains(header(a, from)) && texts.contains(header(a, day(from, 2))));
        TextView search = days.findViewById(R.id.et_calendar_day_search);
        search.setText("xyz");
        ShadowLooper.idleMainLooper();
        assertEquals("xyz\n" + a.getString(R.string.lbl_clear) + "\n" + a.getString(R.string.lbl_no_reminders_found) + "\n", texts(days));
        search.setText("ASP");
        ShadowLooper.idleMainLooper();
        assertTrue(texts(days).startsWith("ASP\n" + a.getString(R.string.lbl_clear) + "\n08:05\nAspiryna"));
    }

    @Test
    public void previewEditMarkTakenAndDelete() {
        MainActivity a = start();
        Calendar from = edgeMonday();
        addReminder(a, from, 13, MON_WED_SUN);
        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> doses = doses(a);

        View month = tab(a, CalendarFragment.CalendarItemType.MONTH);
        showMonthOf(month, from);
        tapDay(month, from);
        Screens.tap(a, "Aspiryna");
        String preview = Screens.texts(a);
        assertTrue(preview, preview.contains("Aspiryna\n" + a.getString(R.string.lbl_count) + "\n2\n"
                + a.getString(R.string.lbl_hour) + "\n08:05\n"));
        String[] names = a.getResources().getStringArray(R.array.events_day_of_week_short);
        assertTrue(preview, preview.contains(names[0] + ", " + names[2] + ", " + names[6] + "\n"
                + a.getString(R.string.lbl_note) + "\nafter a meal"));

        // Editing keeps the doses (same rows, same dates) and the preview shows the new count;
        // a day turned on in the repeat dialog that is then closed with back is not kept.
        Screens.tap(a, a.getString(R.string.lbl_edit));
        a.findViewById(R.id.tv_add_reminder_repeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.tb_repeat_day_1).performClick();
        repeat.onBackPressed();
        setText(a, R.id.et_add_reminder_count, "3");
        save(a);
        assertTrue(Screens.texts(a).contains(a.getString(R.string.lbl_count) + "\n3\n"));
        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> edited = doses(a);
        assertEquals(doses.size(), edited.size());
        assertEquals(doses.get(0).getId(), edited.get(0).getId());
        assertEquals(doses.get(0).getDate(), edited.get(0).getDate());

        // Marking the dose taken (unchecking it) stores it as done, with no notification due.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        month = tab(a, CalendarFragment.CalendarItemType.MONTH);
        tapDay(month, from);
        CheckBox check = month.findViewById(R.id.cb_calendar_item_check);
        assertTrue(check.isChecked());
        check.performClick();
        pl.evtario.orange.pierwszapomoc.db.objects.Calendar taken = doses(a).get(0);
        assertFalse(taken.isChecked());
        assertTrue(taken.isShowedNotification());

        // Deleting removes the reminder and all its doses.
        Screens.tap(a, "Aspiryna");
        Screens.tap(a, a.getString(R.string.lbl_edit));
        Screens.tap(a, a.getString(R.string.delete));
        assertTrue(doses(a).isEmpty());
        assertNull(DataBaseContentManager.getReminderById(a.getContentResolver(), 1));

        // A widget row of a dose deleted since opens the start screen.
        Intent row = new Intent(a, MainActivity.class).putExtra(UpdateWidgetService.CALENDAR, doses.get(0).getId());
        assertEquals("StartFragment", StartScreenTest.screen(Robolectric.buildActivity(MainActivity.class, row).setup().get()));
    }

    @Test
    public void aRangeOverTheSpringClockChangeKeepsItsLastDay() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            MainActivity a = start();
            // The day before the clocks go forward, at least a week ahead.
            Calendar before = day(Calendar.getInstance(), 7);
            while (TimeZone.getDefault().inDaylightTime(before.getTime()) || !TimeZone.getDefault().inDaylightTime(day(before, 1).getTime())) {
                before.add(Calendar.DAY_OF_MONTH, 1);
            }
            addReminder(a, day(before, -3), 6, 0, 1, 2, 3, 4, 5, 6);
            assertEquals(7, doses(a).size());
            assertEquals(stored(day(before, 3)) + " 08:05", doses(a).get(6).getDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void missingOrWrongFieldsGiveTheirErrors() {
        MainActivity a = start();
        Screens.tap(a, a.getString(R.string.add_reminder_button_label));
        Calendar soon = day(Calendar.getInstance(), 5);
        assertError(a, R.string.error_medicine_name);
        setText(a, R.id.et_add_reminder_name, "Aspiryna");
        assertError(a, R.string.error_count);
        setText(a, R.id.et_add_reminder_count, "0");
        assertError(a, R.string.error_date_to);
        pickDate(a.findViewById(R.id.tv_add_reminder_date_from), soon);
        pickDate(a.findViewById(R.id.tv_add_reminder_date_to), day(soon, -1));
        assertError(a, R.string.error_date_incorrect_input);
        pickDate(a.findViewById(R.id.tv_add_reminder_date_to), soon);
        assertError(a, R.string.error_reminder);
        pickDays(a, MON_WED_SUN);
        assertError(a, R.string.error_count_min);
        setText(a, R.id.et_add_reminder_count, "1");
        pickDate(a.findViewById(R.id.tv_add_reminder_date_from), Calendar.getInstance());
        pickTime(a, 0, 0);
        assertError(a, R.string.error_date_incorrect_input_past);
        assertTrue(storedDates(a).isEmpty());
    }

    /** Stores the profile Anna Nowak, starts the app, accepts the terms and opens the calendar. */
    static MainActivity start() {
        User user = new User();
        user.setName("Anna");
        user.setSecName("Nowak");
        user.setDefaultUser(true);
        DataBaseContentManager.updateUser(user, RuntimeEnvironment.getApplication().getContentResolver(), true);
        MainActivity a = AppStart.launch().get();
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        a.findViewById(R.id.b_start_screen_calendar).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * A Monday at least a week ahead that is a 29th to 31st with a shorter month before it, so a
     * reader that parsed the stored 0-based month leniently would land days later.
     */
    static Calendar edgeMonday() {
        Calendar day = day(Calendar.getInstance(), 7);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY
                || day.get(Calendar.DAY_OF_MONTH) <= day(day, -day.get(Calendar.DAY_OF_MONTH)).get(Calendar.DAY_OF_MONTH)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** Adds "Aspiryna", 2 doses at 08:05, from the given day for the given span, on the days. */
    static void addReminder(MainActivity a, Calendar from, int span, int... days) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.tap(a, a.getString(R.string.add_reminder_button_label));
        setText(a, R.id.et_add_reminder_name, "Aspiryna");
        setText(a, R.id.et_add_reminder_count, "2");
        setText(a, R.id.et_add_reminder_note, "after a meal");
        pickDate(a.findViewById(R.id.tv_add_reminder_date_from), from);
        pickDate(a.findViewById(R.id.tv_add_reminder_date_to), day(from, span));
        pickTime(a, 8, 5);
        pickDays(a, days);
        save(a);
    }

    static Calendar day(Calendar day, int offset) {
        Calendar result = (Calendar) day.clone();
        result.add(Calendar.DAY_OF_MONTH, offset);
        return result;
    }

    /** The stored form of a day: year, 0-based month, day. */
    static String stored(Calendar day) {
        return stored(new SimpleDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
    }

    static String stored(SimpleDate day) {
        return String.format("%d-%02d-%02d", day.getYear(), day.getMonth(), day.getDay());
    }

    static List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> doses(MainActivity a) {
        return DataBaseContentManager.getCalendarList(a.getContentResolver(), 1);
    }

    private static List<String> storedDates(MainActivity a) {
        List<String> dates = new ArrayList<>();
        for (pl.evtario.orange.pierwszapomoc.db.objects.Calendar dose : doses(a)) {
            dates.add(dose.getDate());
        }
        return dates;
    }

    private static String header(MainActivity a, Calendar day) {
        return day.get(Calendar.DAY_OF_MONTH) + " " + a.getResources().getStringArray(R.array.month_names)[day.get(Calendar.MONTH)]
                + " " + day.get(Calendar.YEAR);
    }

    private static void setText(MainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the date field and sets day in the date dialog it opens. */
    static void pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(MainActivity a, int hour, int minute) {
        a.findViewById(R.id.tv_add_reminder_hour).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickDays(MainActivity a, int... days) {
        a.findViewById(R.id.tv_add_reminder_repeat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_repeat_selected_days).performClick();
        boolean[] on = new boolean[7];
        for (int day : days) {
            on[day] = true;
        }
        for (int i = 0; i < 7; i++) {
            if (!on[i]) {
                dialog.findViewById(a.getResources().getIdentifier("tb_repeat_day_" + i, "id", a.getPackageName())).performClick();
            }
        }
        dialog.findViewById(R.id.b_repeat_save_options).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void save(MainActivity a) {
        a.findViewById(R.id.tb_add_reminder).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertError(MainActivity a, int error) {
        save(a);
        assertTrue(Screens.texts(a).contains(a.getString(error)));
        Screens.tap(a, a.getString(R.string.close));
    }

    /**
     * Shows a calendar tab and returns its content. Robolectric's TabHost stand-in only passes the
     * tab change to the listener, as a tap does, and leaves every tab's content shown, so the
     * checks look inside one tab.
     */
    static View tab(MainActivity a, CalendarFragment.CalendarItemType type) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(type.getValue());
        ShadowLooper.idleMainLooper();
        return a.findViewById(type.getTabId());
    }

    /** The texts shown inside root, one a line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root.isShown() && root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    /** Steps the month view to the month of day. */
    static void showMonthOf(View month, Calendar day) {
        String name = month.getResources().getStringArray(R.array.month_names)[day.get(Calendar.MONTH)];
        while (!texts(month).contains(name + "\n" + day.get(Calendar.YEAR))) {
            month.findViewById(R.id.calendar_btn_next_month).performClick();
        }
    }

    /** Taps the shown calendar cell of day; false when no such cell is shown. */
    static boolean tapDay(View root, Calendar day) {
        View cell = cell(root, day);
        if (cell != null) {
            cell.performClick();
            ShadowLooper.idleMainLooper();
        }
        return cell != null;
    }

    private static View cell(View view, Calendar day) {
        Object tag = view.isShown() ? view.getTag(R.id.tag_related_day) : null;
        if (tag instanceof SimpleDate && stored((SimpleDate) tag).equals(stored(day))) {
            return view;
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
