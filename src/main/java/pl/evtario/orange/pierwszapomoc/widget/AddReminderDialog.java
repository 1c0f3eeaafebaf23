/*
 * A dialog that creates, edits or deletes a reminder with a name, count, note, date range, hour
 * and set of weekdays, then turns it into one dated calendar row per matching day. The constructor
 * either loads a stored reminder or starts a new one on the given day, finds the views, resets the
 * required-field map and fills the views. Text watchers on the fields keep the save toggle checked
 * only while every tracked field has text. onClick handles the save, delete and picker clicks.
 * Saving writes the reminder, then addNewReminders builds the rows in the background, moves the
 * active alarm if needed and asks the widget service to refresh.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.UpdateWidgetService;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.interfaces.OnDateSelectedListener;
import pl.evtario.orange.pierwszapomoc.interfaces.OnDaysSelectedListener;

public class AddReminderDialog extends Dialog implements DialogInterface, View.OnClickListener {
    private Reminder reminder = new Reminder();
    /**
     * Maps a view id to whether that field holds non-blank text. The save toggle is checked only
     * when every entry is true.
     */
    private Map<Integer, Boolean> requiedFields = new HashMap<>();
    private EditText countET, nameET, noteET;
    private TextView fromDateTV, toDateTV, hourTV, repeatTV;
    /**
     * Set by setupData from stored milliseconds or by the date pickers. For a new reminder toDate
     * stays null until an end date is picked.
     */
    private Date fromDate, toDate;
    /**
     * Months here are 0-based, as DatePicker uses them, and these values open the pickers on the
     * current choice.
     */
    private int fromDay, fromMonth, fromYear;
    private int toDay, toMonth, toYear;
    /**
     * Hour and minutes in 24-hour form, used to build each row's time text. For a new reminder
     * they come from the current time that the constructor stores in the reminder.
     */
    private int hour, minutes;
    private ToggleButton saveButton;
    private Context context;
    private ViewGroup content;
    private LayoutInflater inflater;
    private View.OnClickListener onChangeListener;
    private User user;
    private View delete;
    private RepeatDialog repeatDialog;
    private ProgressDialog dialog;
    private PPBaseActivity ppBaseActivity;

    /**
     * An id of -1 starts a new reminder on the day in from. Any other id loads that reminder, and
     * from is then not used.
     */
    public AddReminderDialog(Context context, PPBaseActivity ppBaseActivity, int id, User user, Calendar from) {
        super(context, R.style.PPTheme_Dialog_ChooseDialog);
        this.ppBaseActivity = ppBaseActivity;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.add_reminder_layout_dialog
                , null);
        setContentView(content);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is half the shorter screen side and the height half the longer one, whatever
        // the orientation. For example, 1080x1920 in portrait gives 540x960, and 1920x1080 in
        // landscape also gives 540x960.
        layoutParams.width = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? context.getResources().getDisplayMetrics().heightPixels / 2
                : context.getResources().getDisplayMetrics().widthPixels / 2;
        layoutParams.height = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? context.getResources().getDisplayMetrics().widthPixels / 2
                : context.getResources().getDisplayMetrics().heightPixels / 2;
        getWindow().setAttributes(layoutParams);
        this.user = user;
        if (id != -1) {
            reminder = DataBaseContentManager.getReminderById(ppBaseActivity.getContentResolver(), id);
        } else {
            // Truncates the caller's Calendar to midnight in place, so the start date is stored as
            // the very beginning of that day.
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);

            // The current time is stored as the hour, so setupData shows and keeps the time of
            // opening until the user picks one.
            reminder.setHour(Calendar.getInstance().getTimeInMillis());
            reminder.setDateFrom(from.getTimeInMillis());
        }
        // setupConnections must run first because the later steps use its views.
        // resetRequiredFields runs before setupData, so the texts that setupData writes fire the
        // watchers and replace the false defaults.
        setupConnections(content);
        resetRequiredFields(false);
        setupData();
        // Only a stored reminder, with an id of 0 or more, gets its name, note, count and weekdays
        // loaded.
        if (reminder != null && reminder.getId() >= 0) loadSimpleData();
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside the inflated layout, so setTitle and the other lookups find this
        // dialog's own views.
        return content.findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        textView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        textView.setText(titleId);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tb_add_reminder:
                // checkData shows a message for the first invalid field and returns false, in
                // which case nothing is saved.
                if (checkData()) {
                    ppBaseActivity.closeKeyboard();
                    final String name = nameET.getText().toString();
                    reminder.setName(name);
                    reminder.setNote(noteET.getText().toString());
                    reminder.setCount(countET.getText().toString());
                    reminder.setUserId(user.getId());
                    DataBaseContentManager.updateReminder(reminder, ppBaseActivity.getContentResolver());
                    // An id still equal to -1 after the write is treated as a new reminder.
                    boolean isEditMode = (reminder.getId() != -1);
                    final HashMap<String, pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calenendars = new HashMap<>();
                    // The old rows are mapped by their date part, such as "2024-02-05", before
                    // they are deleted below. This lets addNewReminders keep their ids and their
                    // checked and notified flags for days that remain.
                    if (isEditMode) {
                        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> existedCalendarItems = DataBaseContentManager.getCalendarItemByReminderId(ppBaseActivity.getContentResolver(), reminder.getId());
                        for (pl.evtario.orange.pierwszapomoc.db.objects.Calendar item : existedCalendarItems) {
                            calenendars.put(item.getDate().split(" ")[0], item);
                        }
                    }
                    if (reminder.getId() == -1) {
                        // A new reminder takes the id of the last stored reminder. If none is
                        // found, the method returns with the dialog still open and no rows
                        // written.
                        Reminder lastReminder = DataBaseContentManager.getLastReminder(ppBaseActivity.getContentResolver());
                        if (lastReminder != null) {
                            reminder.setId(lastReminder.getId());
                        } else return;
                    } else {
                        DataBaseContentManager.deleteCalendarItemsByReminderId(ppBaseActivity.getContentResolver(), reminder);
                    }

                    // An inclusive day count, so a one-day range gives 1.
                    final int days = daysBetween(fromDate, toDate);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            // A progress dialog is shown only for ranges longer than 50 days.
                            if (days > 50) {
                                dialog = new ProgressDialog(ppBaseActivity);
                                dialog.setTitle(R.string.please_wait);
                                dialog.show();
                            }
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs off the UI thread and does all the row writes, the alarm
                            // changes and the widget service start.
                            addNewReminders(days, name, calenendars);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            try {
                                // The dialog field is set only when the progress dialog was shown,
                                // so a short range skips this.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // The change listener receives the save view. Any exception thrown
                                // while notifying or dismissing is caught and ignored.
                                if (onChangeListener != null) onChangeListener.onClick(v);
                                dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }.execute();


                }
                break;
            case R.id.tb_delete_reminder:
                // If this reminder's closest row holds the active alarm, that alarm is stopped.
                // The active id then moves to the closest row of any other reminder, or to -1 when
                // there is none.
                pl.evtario.orange.pierwszapomoc.db.objects.Calendar closestDate = DataBaseContentManager.getCalendarClosestDateForReminder(ppBaseActivity.getContentResolver(), reminder.getId());
                if (closestDate != null && closestDate.getId() == ppBaseActivity.getPPApplication().getSettings().getActiveCalendarItemId()) {
                    pl.evtario.orange.pierwszapomoc.db.objects.Calendar nextClosestDate = DataBaseContentManager.getCalendarClosestDateNotForReminder(ppBaseActivity.getContentResolver(), reminder.getId());
                    ppBaseActivity.stopAlarm(closestDate);
                    if (nextClosestDate != null) {
                        ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(nextClosestDate.getId());
                        ppBaseActivity.setAlarm(nextClosestDate);
                    } else {
                        ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(-1);
                    }
                }
                // The delete runs after the handover because the closest-row lookups need this
                // reminder's rows to still exist.
                DataBaseContentManager.deleteReminderWithItems(ppBaseActivity.getContentResolver(), reminder);

                if (onChangeListener != null) onChangeListener.onClick(v);
                dismiss();
                break;
            case R.id.tv_add_reminder_date_from:
                DatePickerExtendedDialog datePickerDialog = new DatePickerExtendedDialog(ppBaseActivity, R.style.TimeDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (!view.isShown()) return;
                        // The picked date is written to fromDateTV. Only when it parses are the
                        // start fields, reminder.dateFrom and fromDate updated.
                        setupDate(view, year, month, dayOfMonth, fromDateTV, new OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int month, int day, Date date) {
                                fromDay = day;
                                fromMonth = month;
                                fromYear = year;
                                reminder.setDateFrom(date.getTime());
                                fromDate = date;
                            }
                        });
                    }
                }, fromYear, fromMonth, fromDay);
                datePickerDialog.setCountingForward(false);
                datePickerDialog.setTitle("");
                datePickerDialog.show();
                break;
            case R.id.tv_add_reminder_date_to:
                datePickerDialog = new DatePickerExtendedDialog(ppBaseActivity, R.style.TimeDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // ignore the callback when the picker is no longer shown
                        if (!view.isShown()) return;
                        // Same as the start date, but it updates the end fields, reminder.dateTo
                        // and toDate.
                        setupDate(view, year, month, dayOfMonth, toDateTV, new OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int month, int day, Date date) {
                                toDay = day;
                                toMonth = month;
                                toYear = year;
                                reminder.setDateTo(date.getTime());
                                toDate = date;
                            }
                        });
                    }
                }, toYear, toMonth, toDay);
                datePickerDialog.setCountingForward(false);
                datePickerDialog.setTitle("");

                datePickerDialog.show();
                break;
            case R.id.tv_add_reminder_hour:
                TimePickerDialog timePickerDialog = new TimePickerDialog(ppBaseActivity, R.style.TimeDialogTheme, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-pads both parts, so 9 and 5 give "09:05".
                        String time = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                        hourTV.setText(time);
                        hour = hourOfDay;
                        minutes = minute;
                        // Stores today's date at the picked hour and minute, keeping the current
                        // seconds. setupData reads back only the hour and minute.
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        calendar.setTime(new Date());

                        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
                        calendar.set(java.util.Calendar.MINUTE, minute);
                        reminder.setHour(calendar.getTimeInMillis());

                    }
                }, hour, minutes, true);
                timePickerDialog.show();
                break;
            case R.id.tv_add_reminder_repeat:
                prepareDialog();

                break;
        }

    }

    /**
     * Walks days consecutive dates starting at fromDate and builds a row for each date whose
     * weekday is selected. It needs fromDate, a real reminder id and a days array of at least
     * seven entries. It writes all the rows in one update call, then adjusts the active alarm and
     * asks the widget service to refresh. If days is 0 or less, no rows are built.
     */
    private void addNewReminders(int days, String name, HashMap<String, pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calenendars) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(fromDate);
        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calendarList = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            if (isReminderSetForDate(calendar, reminder.getDays())) {
                // The same "HH:mm" text is used for every row, taken from the dialog's hour and
                // minutes fields.
                String hourString = (this.hour < 10 ? "0" : "") + this.hour + ":" + (minutes < 10 ? "0" : "") + minutes;
                pl.evtario.orange.pierwszapomoc.db.objects.Calendar calendarItem = new pl.evtario.orange.pierwszapomoc.db.objects.Calendar();
                calendarItem.setUserId(user.getId());
                calendarItem.setChecked(true);
                calendarItem.setName(name);
                calendarItem.setReminderId(reminder.getId());
                int month = calendar.get(java.util.Calendar.MONTH);
                int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is 0-based and is written unchanged. So 5 March 2024 at 8:30
                // becomes "2024-02-05 08:30", the format the stored rows and compareStringDate
                // also use.
                String date = calendar.get(java.util.Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day + " " + hourString;
                calendarItem.setDate(date);

                // The key is the same text without the time, so it matches the split(" ")[0] keys
                // built in onClick.
                pl.evtario.orange.pierwszapomoc.db.objects.Calendar previousCalendarItem = calenendars.get(calendar.get(java.util.Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day);
                if (previousCalendarItem != null) {
                    // A kept row reuses its old id and keeps its notified and checked flags
                    // instead of being reset to checked.
                    calendarItem.setId(previousCalendarItem.getId());
                    calendarItem.setShowedNotification(previousCalendarItem.isShowedNotification());
                    calendarItem.setChecked(previousCalendarItem.isChecked());
                }

                // The calendar is advanced in both branches, so each pass of the loop covers
                // exactly one day.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendarList.add(calendarItem);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        DataBaseContentManager.updateCalendars(calendarList, ppBaseActivity.getContentResolver());

        int currentClosest = ppBaseActivity.getPPApplication().getSettings().getActiveCalendarItemId();


        // With no active alarm (-1), this reminder's closest row becomes active. Otherwise the
        // active alarm is replaced only when compareStringDate returns true, meaning the current
        // row is later or either lookup failed.
        if (!calendarList.isEmpty()) {
            pl.evtario.orange.pierwszapomoc.db.objects.Calendar closestDate = DataBaseContentManager.getCalendarSingleItemByReminderId(ppBaseActivity.getContentResolver(), reminder.getId());
            if (currentClosest == -1) {
                if (closestDate != null) {
                    ppBaseActivity.setAlarm(closestDate);
                    ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(closestDate.getId());
                }
            } else {
                pl.evtario.orange.pierwszapomoc.db.objects.Calendar current = DataBaseContentManager.getCalendarItemById(ppBaseActivity.getContentResolver(), currentClosest);
                if (compareStringDate(closestDate, current)) {
                    ppBaseActivity.stopAlarm(DataBaseContentManager.getCalendarItemById(ppBaseActivity.getContentResolver(), currentClosest));
                    if (closestDate != null) {
                        ppBaseActivity.setAlarm(closestDate);
                        ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(closestDate.getId());
                    }
                }
            }
        }


        // The widget refresh runs even when no rows were built.
        Intent intentService = new Intent(ppBaseActivity, UpdateWidgetService.class);
        intentService.setAction(UpdateWidgetService.UPDATE);
        ppBaseActivity.startService(intentService);
    }

    public void setListeners(View.OnClickListener listener) {
        onChangeListener = listener;
    }

    private void loadSimpleData() {
        nameET.setText(reminder.getName());
        noteET.setText(reminder.getNote());
        countET.setText(reminder.getCount());
        // The repeat dialog is created here with the stored weekdays, so a later prepareDialog
        // opens it already set.
        createRepeatDialog(reminder.getDays());
        // Writes the weekday text, which also fires repeatTV's watcher.
        convertArrayToString(reminder.getDays());
        // Shows the delete button.
        delete.setVisibility(View.VISIBLE);


    }

    private void setupData() {
        // Dates are shown as zero-padded dd-MM-yyyy. When no date is stored, the picker fields
        // fall back to today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("pl", "PL"));
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", new Locale("pl", "PL"));
        Calendar calendar = Calendar.getInstance();
        if (reminder.getDateFrom() != 0) {
            fromDate = new Date(reminder.getDateFrom());
            String date = dateFormat.format(fromDate);
            calendar.setTime(fromDate);

            fromDateTV.setText(date);
        }
        fromMonth = calendar.get(Calendar.MONTH);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance();

        if (reminder.getDateTo() != 0) {
            toDate = new Date(reminder.getDateTo());
            String date = dateFormat.format(toDate);
            calendar.setTime(toDate);
            toDateTV.setText(date);
        } else {
            // A single space marks an unset end date. It counts as empty both in checkData and in
            // the text watcher.
            toDateTV.setText(" ");
        }
        toMonth = calendar.get(Calendar.MONTH);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = calendar.get(Calendar.YEAR);
        // A direct tap on the toggle is forced back to the state of the required fields. Setting
        // the same value again ends the callback loop.
        saveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(checkFields());
            }
        });
        delete.setOnClickListener(this);
        if (reminder.getHour() != 0) {
            Date hourDate = new Date(reminder.getHour());
            String hourText = hourFormat.format(hourDate);

            // Reuses the calendar from the end date only to pull the hour and minute from the
            // stored time.
            calendar.setTime(hourDate);


            hourTV.setText(hourText);
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minutes = calendar.get(Calendar.MINUTE);
        }
    }

    private void setupConnections(View content) {
        countET = (EditText) content.findViewById(R.id.et_add_reminder_count);
        nameET = (EditText) content.findViewById(R.id.et_add_reminder_name);
        noteET = (EditText) content.findViewById(R.id.et_add_reminder_note);

        fromDateTV = (TextView) content.findViewById(R.id.tv_add_reminder_date_from);
        toDateTV = (TextView) content.findViewById(R.id.tv_add_reminder_date_to);
        hourTV = (TextView) content.findViewById(R.id.tv_add_reminder_hour);
        saveButton = (ToggleButton) content.findViewById(R.id.tb_add_reminder);
        repeatTV = (TextView) content.findViewById(R.id.tv_add_reminder_repeat);
        delete = content.findViewById(R.id.tb_delete_reminder);
        // Every click target routes to onClick, which switches on the view id.
        saveButton.setOnClickListener(this);
        toDateTV.setOnClickListener(this);
        fromDateTV.setOnClickListener(this);
        hourTV.setOnClickListener(this);
        repeatTV.setOnClickListener(this);
        // Six fields get watchers, but resetRequiredFields seeds only five. repeatTV has no entry
        // until its text first changes, so until then it does not hold the toggle unchecked.
        setupRequiedFieldListener(countET);
        setupRequiedFieldListener(nameET);
        setupRequiedFieldListener(fromDateTV);
        setupRequiedFieldListener(toDateTV);
        setupRequiedFieldListener(hourTV);
        setupRequiedFieldListener(repeatTV);


    }

    /**
     * This returns true when currentItem is later than newItem. Any failure, including a null
     * item or an unparsable date, also returns true. The texts are compared, as their month is
     * 0-based: they sort as the dates do, while the parsed dates read the 29th-31st with the month
     * before.
     */
    public static boolean compareStringDate(pl.evtario.orange.pierwszapomoc.db.objects.Calendar newItem, pl.evtario.orange.pierwszapomoc.db.objects.Calendar currentItem) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("pl", "PL"));
            Date date = dateFormat.parse(newItem.getDate());
            Date currentDate = dateFormat.parse(currentItem.getDate());
            return currentItem.getDate().compareTo(newItem.getDate()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean isReminderSetForDate(Calendar calendar, boolean[] days) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Sunday is moved to 8 so that Monday
        // (2) maps to index 0, Saturday (7) to 5 and Sunday to 6.
        int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

        dayNumber = dayNumber == Calendar.SUNDAY ? 8 : dayNumber;

        return days[dayNumber - 2]; //pn=0  nd=6

    }


    private void setupDate(DatePicker view, int year, int month, int dayOfMonth, TextView dateTV, OnDateSelectedListener listener) {
        // The month is shifted to 1-based and zero-padded, but the day is not. For example, 7
        // March 2024 (month 2) gives "7-03-2024", and parsing with dd still reads a one-digit day
        // between the dashes.
        String date = dayOfMonth + "-" + (month + 1 < 10 ? "0" : "") + (month + 1) + "-" + year;
        dateTV.setText(date);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("pl", "PL"));
            listener.onDateSelected(year, month, dayOfMonth, dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private boolean checkData() {
        if (TextUtils.isEmpty(nameET.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_medicine_name));
        } else if (TextUtils.isEmpty(countET.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_count));
        } else if (TextUtils.isEmpty(hourTV.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_hour));
        } else if (TextUtils.isEmpty(fromDateTV.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_date_from));
        } else if (TextUtils.isEmpty(toDateTV.getText().toString()) || " ".equals(toDateTV.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_date_to));
        } else if (fromDate.compareTo(toDate) > 0) {
            ppBaseActivity.showInfo(context.getString(R.string.error_date_incorrect_input));
        } else if (TextUtils.isEmpty(repeatTV.getText().toString())) {
            ppBaseActivity.showInfo(context.getString(R.string.error_reminder));
        } else if (Integer.parseInt(countET.getText().toString()) <= 0) {
            ppBaseActivity.showInfo(context.getString(R.string.error_count_min));
        } else {
            return true;
        }
        return false;
    }

    private boolean checkFields() {
        // Returns true when the map is empty or every value is true, and false on the first false
        // entry.
        Collection<Boolean> values = requiedFields.values();
        for (Boolean value : values) {
            if (!value) return false;
        }
        return true;
    }

    private void resetRequiredFields(boolean value) {
        // The map is cleared and refilled, and the toggle is set to match the given value.
        requiedFields.clear();
        requiedFields.put(countET.getId(), value);
        requiedFields.put(nameET.getId(), value);
        requiedFields.put(fromDateTV.getId(), value);
        requiedFields.put(toDateTV.getId(), value);
        requiedFields.put(hourTV.getId(), value);
        saveButton.setChecked(value);
    }

    private void setupRequiedFieldListener(final TextView field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty or a single space marks the field as missing, and the toggle
                // is then recomputed from all entries.
                requiedFields.put(field.getId(), !TextUtils.isEmpty(s) && !" ".equals(s.toString()));
                saveButton.setChecked(checkFields());
            }
        });
    }

    public int daysBetween(Date d1, Date d2) {
        // The count includes both ends, with whole days taken by rounded division of milliseconds,
        // as a span over a clock change is an hour short or long. The same date gives 0 + 1 = 1
        // day. From the 1st to the 3rd is 172,800,000 ms / 86,400,000 = 2, plus 1, so 3 days.
        return (int) Math.round((d2.getTime() - d1.getTime()) / (double) DateUtils.DAY_IN_MILLIS) + 1;
    }

    private void prepareDialog() {
        // Passing null keeps an existing repeat dialog and its current selection.
        createRepeatDialog(null);
        repeatDialog.show();
    }

    private void createRepeatDialog(boolean[] days) {
        // The repeat dialog is built only once. The days argument is applied only on that first
        // creation, and later calls with days do nothing.
        if (repeatDialog == null) {
            repeatDialog = new RepeatDialog(ppBaseActivity);
            repeatDialog.getWindow()
                    .getAttributes().windowAnimations = R.style.DialogSlideAnimationFromDown;
            repeatDialog.getWindow().setGravity(Gravity.BOTTOM);
            repeatDialog.setCanceledOnTouchOutside(true);
            repeatDialog.setOnDaysSelectedListener(new OnDaysSelectedListener() {
                @Override
                public void onDaysSelected(boolean[] days) {
                    // Each selection is stored in the reminder at once and shown as text through
                    // convertArrayToString.
                    reminder.setDays(days);
                    convertArrayToString(days);
                }
            });


            if (days != null) {
                repeatDialog.setDays(days);
            }
        }
    }

    private void convertArrayToString(boolean[] days) {
        String separator = ", ";
        String daysOfWeek[] = context.getResources().getStringArray(R.array.events_day_of_week_short);
        StringBuilder stringBuilder = new StringBuilder();
        boolean existedFullWeek = true;
        String prefix = "";
        // Joins the short weekday names of the selected entries with ", ", adding the separator
        // from the second name on. For example, the first and third selected give the first and
        // third short names joined by ", ".
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                stringBuilder.append(prefix + daysOfWeek[i]);
                if (!prefix.equals(separator)) {
                    prefix = separator;
                }
            } else {
                existedFullWeek = false;
            }
        }
        String repeatText = "";
        // When every entry is selected, the daily text replaces the list. If none is selected the
        // text is empty, which checkData rejects as a missing repeat.
        if (existedFullWeek) {
            repeatText = context.getString(R.string.remind_daily);
        } else {
            repeatText = stringBuilder.toString();
        }

        repeatTV.setText(repeatText);
    }


    @Override
    public void show() {
        // Defers to Dialog.show, since the size and content were already set in the constructor.
        super.show();
    }
}
