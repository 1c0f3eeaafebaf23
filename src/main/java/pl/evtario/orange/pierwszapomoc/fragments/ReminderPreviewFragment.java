/*
 * Shows a read-only summary of one stored reminder and lets the user act on it. onCreate loads the
 * reminder from the database using ids in the arguments, and may also load a calendar entry.
 * onCreateView binds the views and fills them through setupData, and onResume reloads the reminder
 * and fills them again. The single button either opens the reminder editor or, when a calendar
 * entry was loaded, marks that entry as handled and leaves. Without a reminder the fragment closes
 * itself.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;

public class ReminderPreviewFragment extends PPFragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; onResume checks it for null to tell whether the views exist
     * yet.
     */
    private View contener;
    private TextView fromDate, toDate, hour, repeat, count, name, note;
    private Reminder reminder;
    private Button edit;
    /**
     * Loaded only when the arguments carry a calendar id, which only
     * getInstanceLaunchedFromNotification adds; it changes the button's label and action.
     */
    private Calendar calendarItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contener = inflater.inflate(R.layout.priview_reminder_layout, container, false);
        fromDate = (TextView) contener.findViewById(R.id.tv_preview_reminder_date_from);
        toDate = (TextView) contener.findViewById(R.id.tv_preview_reminder_date_to);
        hour = (TextView) contener.findViewById(R.id.tv_preview_reminder_hour);
        repeat = (TextView) contener.findViewById(R.id.tv_preview_reminder_repeat);
        count = (TextView) contener.findViewById(R.id.tv_preview_reminder_count);
        name = (TextView) contener.findViewById(R.id.tv_preview_reminder_name);
        note = (TextView) contener.findViewById(R.id.tv_preview_reminder_note);
        edit = (Button) contener.findViewById(R.id.b_preview_edit_reminder);
        edit.setOnClickListener(this);

        setupData();

        return contener;
    }

    private void setupData() {

        // A missing reminder closes the screen. This covers an absent id or no matching row. The
        // back press is posted 50 ms later on the root view, so it runs after onCreateView has
        // returned rather than inside it.
        if (reminder == null) {
            contener.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ppBaseActivity.forceBackPressed();
                }
            }, 50);
            return;
        } else {

            name.setText(reminder.getName());
            note.setText(reminder.getNote());
            count.setText(reminder.getCount());

            String[] items = getResources().getStringArray(R.array.events_day_of_week_short);
            String dni = "";
            String separator = "";
            boolean repeatDaily = true;
            // Days map to the short day names by index, so each index of getDays() needs an entry
            // in that array. Example: {true,false,true,false,false,false,false} builds items[0] +
            // ", " + items[2], and that string is shown because index 1 cleared repeatDaily. All
            // true, or an empty array, shows the daily label.
            for (int x = 0; x < reminder.getDays().length; x++) {
                if (reminder.getDays()[x]) {
                    dni += separator + items[x];
                    // The separator is empty before the first chosen day, so the text never starts
                    // with a comma.
                    if (!separator.equals(", ")) {
                        separator = ", ";
                    }
                } else {
                    repeatDaily = false;
                }
            }
            repeat.setText(repeatDaily ? getString(R.string.remind_daily) : dni);

            hour.setText(convertTime(reminder.getHour(), true));
            fromDate.setText(convertTime(reminder.getDateFrom(), false));
            toDate.setText(convertTime(reminder.getDateTo(), false));

            if (calendarItem != null) {
                edit.setText(getString(R.string.reminder_priv_accept));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static ReminderPreviewFragment getInstance(int reminderId) {
        ReminderPreviewFragment fragment = new ReminderPreviewFragment();

        Bundle args = new Bundle();
        args.putInt("reminderId", reminderId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ReminderPreviewFragment getInstanceLaunchedFromNotification(int reminderId, int calednarId) {
        ReminderPreviewFragment fragment = new ReminderPreviewFragment();

        Bundle args = new Bundle();
        args.putInt("reminderId", reminderId);
        args.putBoolean("launchedFromNotification", true);
        args.putInt("calendarId", calednarId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories set arguments, so the bundle is expected to be non-null; an absent key
        // leaves the matching field null.
        Bundle args = getArguments();
        if (args.containsKey("reminderId")) {
            reminder = DataBaseContentManager.getReminderById(ppBaseActivity.getContentResolver(), args.getInt("reminderId"));
        }

        if (args.containsKey("calendarId")) {
            calendarItem = DataBaseContentManager.getCalendarItemById(ppBaseActivity.getContentResolver(), args.getInt("calendarId"));
        }
    }


    @Override
    void setTitle() {
        setTitle(R.string.reminder_preview_label);
    }


    @Override
    public String getTagName() {
        return "ReminderPreviewFragment";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_preview_edit_reminder:
                // Accepting marks the calendar entry unchecked and its notification shown, saves
                // it and leaves. Without a calendar entry the editor opens for this reminder and
                // the selected user.
                if (calendarItem != null) {
                    calendarItem.setChecked(false);
                    calendarItem.setShowedNotification(true);
                    DataBaseContentManager.updateCalendarItem(calendarItem, ppBaseActivity.getContentResolver());
                    ppBaseActivity.forceBackPressed();
                } else {
                    ppBaseActivity.pushFragment(AddReminderFragment.getInstance(reminder.getId(), ppBaseActivity.getSelectedUserId()));
                }
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads by id so that edits saved while another fragment was on top are shown. This is
        // skipped before the view exists. It is also skipped when no reminder was found, since
        // setupData would post another back press.
        if (contener != null && reminder != null) {
            reminder = DataBaseContentManager.getReminderById(ppBaseActivity.getContentResolver(), reminder.getId());
            setupData();
        }
    }


    /**
     * Formats epoch milliseconds in the default time zone with a Polish locale. With hourOnly it
     * uses 24-hour "HH:mm", else "yyyy-MM-dd"; nine in the evening gives "21:00".
     */
    public String convertTime(long timeInMillis, boolean hourOnly) {

        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        SimpleDateFormat format;

        if (hourOnly)
            format = new SimpleDateFormat("HH:mm", new Locale("pl", "PL"));
        else
            format = new SimpleDateFormat("yyyy-MM-dd", new Locale("pl", "PL"));
        return format.format(cal.getTime());
    }
}
