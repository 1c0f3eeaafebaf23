/*
 * Shows one stored reminder read-only in a dialog, with a button that hands the reminder back to
 * the calendar fragment for editing. The constructor inflates the layout, binds the text views,
 * loads the reminder by id through DataBaseContentManager and then fills the views in setupData.
 * When no reminder is found, setupData dismisses and show() does nothing, so the dialog never
 * appears. Pressing edit passes the reminder id to the fragment's addReminder and closes the
 * dialog.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.fragments.CaledarFragmentBase;

public class PrivReminderDialog extends Dialog implements DialogInterface, View.OnClickListener {

    private CaledarFragmentBase calendarFragment;
    private Context context;
    private ViewGroup content;
    private LayoutInflater inflater;

    private TextView fromDate;
    private TextView toDate;
    private TextView hour;
    private TextView repeat;
    private TextView count;
    private TextView name;
    private TextView note;

    private Button edit;

    private Reminder reminder;


    private View.OnClickListener editReminder;

    private PPBaseActivity ppBaseActivity;

    private Calendar calendarItem;

    public PrivReminderDialog(Context context, PPBaseActivity ppBaseActivity, CaledarFragmentBase calendarFragment, int remindID) {
        super(context, R.style.PPTheme_Dialog_ChooseDialog);
        this.ppBaseActivity = ppBaseActivity;
        this.context = context;
        this.calendarFragment = calendarFragment;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.priview_reminder_layout, null);
        setContentView(content);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width takes half of the shorter screen side and the height half of the longer one,
        // so the size stays the same when the screen rotates. Example: 1080x1920 in portrait gives
        // 540x960, and 1920x1080 in landscape also gives 540x960.
        params.width = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels) / 2;
        params.height = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? context.getResources().getDisplayMetrics().widthPixels : context.getResources().getDisplayMetrics().heightPixels) / 2;
        getWindow().setAttributes(params);


        fromDate = (TextView) content.findViewById(R.id.tv_preview_reminder_date_from);
        toDate = (TextView) content.findViewById(R.id.tv_preview_reminder_date_to);
        hour = (TextView) content.findViewById(R.id.tv_preview_reminder_hour);
        repeat = (TextView) content.findViewById(R.id.tv_preview_reminder_repeat);
        count = (TextView) content.findViewById(R.id.tv_preview_reminder_count);
        name = (TextView) content.findViewById(R.id.tv_preview_reminder_name);
        note = (TextView) content.findViewById(R.id.tv_preview_reminder_note);

        edit = (Button) content.findViewById(R.id.b_preview_edit_reminder);
        edit.setOnClickListener(this);
        // The reminder may be null here; setupData and show() both handle that case.
        reminder = DataBaseContentManager.getReminderById(ppBaseActivity.getContentResolver(), remindID);

        setupData();
    }

    /**
     * Looks up views only inside the inflated layout, so lookups work from the constructor on,
     * including those in setTitle.
     */
    @Override
    public View findViewById(int id) {
        return content.findViewById(id);
    }

    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);

    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.dialog_title)).setText(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only for a shown dialog, and show() requires a loaded reminder, so reminder
            // is not null here.
            case R.id.b_preview_edit_reminder:
                calendarFragment.addReminder(reminder.getId());
                this.dismiss();
                break;
        }
    }

    public void setListeners(View.OnClickListener editReminder) {
        this.editReminder = editReminder;
    }

    /**
     * With no reminder the dialog is not shown, as the dismiss() in setupData comes before show().
     */
    @Override
    public void show() {
        if (reminder != null) {
            super.show();
        }
    }

    /**
     * With no reminder the dialog is closed instead of showing empty fields.
     */
    private void setupData() {
        if (reminder == null) {
            dismiss();
            return;
        }

        name.setText(reminder.getName());
        note.setText(reminder.getNote());
        count.setText(reminder.getCount());

        // Short weekday names are indexed in step with reminder.getDays(), so this array must have
        // at least as many entries as that flags array.
        String days[] = context.getResources().getStringArray(R.array.events_day_of_week_short);

        StringBuilder repeatDays = new StringBuilder();
        String prepand = "";
        boolean daily = true;
        // Builds a comma-separated list of the chosen days and clears daily on the first unchecked
        // day. Example: flags {true, false, true, false, false, false, false} give the first and
        // third names joined as "A, C" with daily false. When every flag is true, or the flags
        // array is empty, daily stays true and the remind_daily string is shown instead.
        for (int i = 0; i < reminder.getDays().length; i++) {
            if (reminder.getDays()[i]) {
                repeatDays.append(prepand + days[i]);

                // The separator is empty only before the first chosen day, so the list never
                // starts with a comma.
                if (!prepand.equals(", ")) {
                    prepand = ", ";
                }
            } else {
                daily = false;
            }
        }


        repeat.setText(daily ? context.getString(R.string.remind_daily) : repeatDays.toString());

        hour.setText(convertTime(reminder.getHour(), true));

        fromDate.setText(convertTime(reminder.getDateFrom(), false));
        toDate.setText(convertTime(reminder.getDateTo(), false));
        // The edit button keeps its layout text unless a calendar item is set.
        if (calendarItem != null) {
            edit.setText(context.getString(R.string.reminder_priv_accept));
        }


    }

    /**
     * When hourOnly is true the result is the time of day as "HH:mm"; otherwise it is the date as
     * "yyyy-MM-dd". It is rendered in the default time zone. Example: 0 ms with a UTC zone gives
     * "00:00" or "1970-01-01".
     */
    public String convertTime(long time, boolean hourOnly) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);

        SimpleDateFormat formater = new SimpleDateFormat(hourOnly ? "HH:mm" : "yyyy-MM-dd", new Locale("pl", "PL"));
        return formater.format(calendar.getTime());
    }

}
