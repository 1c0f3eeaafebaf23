/*
 * Lets the user create, edit or delete a medicine reminder for one user, and expands it into one
 * dated calendar entry for each selected weekday between a start date and an end date. A static
 * factory puts either a start timestamp or an existing reminder id into the arguments, together
 * with the user id. onCreate loads the reminder and the user, and onCreateView wires the views,
 * fills them and tracks which required fields hold text. The pickers and the repeat dialog write
 * into the shared reminder and the date and hour fields, which saving validates and then reads in
 * a background task that writes entries, moves the active alarm and asks the widget service to
 * refresh.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.UpdateWidgetService;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.interfaces.OnDateSelectedListener;
import pl.evtario.orange.pierwszapomoc.interfaces.OnDaysSelectedListener;
import pl.evtario.orange.pierwszapomoc.widget.DatePickerExtendedDialog;
import pl.evtario.orange.pierwszapomoc.widget.RepeatDialog;

public class AddReminderFragment extends PPFragment implements View.OnClickListener {
    private EditText countET;
    private EditText nameET;
    private EditText noteET;

    private TextView fromDateTV;
    private TextView toDateTV;

    private TextView hourTV;

    private TextView repeatTV;

    private RepeatDialog repeatDialog;

    /**
     * Starts as a blank Reminder, and onCreate replaces it with the stored one when an id is
     * passed. The pickers, the repeat dialog and the save path all write into this one object.
     */
    private Reminder reminder = new Reminder();

    private Date fromDate;
    private Date toDate;

    /**
     * Picker state, with months 0-based as Calendar gives them. These values seed the date dialogs
     * each time they reopen.
     */
    private int fromDay, fromMonth, fromYear;
    private int toDay, toMonth, toYear;
    /**
     * The dose time as a 24-hour hour and a minute. Both stay 0 until setupData or the time picker
     * sets them, and addNewReminders formats the time of every entry from them.
     */
    private int hour, minutes;

    private View delete;

    private ToggleButton saveButton;
    private User user;
    /**
     * Maps each required view's id to whether its trimmed text is non-empty. The save toggle's
     * checked state shows whether every value is true.
     */
    private Map<Integer, Boolean> requiedFields = new HashMap<>();
    /**
     * Created only when the span is over 50 days, then dismissed when the background task ends.
     */
    private ProgressDialog dialog;

    /**
     * Truncates the given Calendar to midnight in place, so the caller's object changes too. With
     * null, the current instant is stored without truncation. No id is put in the arguments, so
     * onCreate treats this as a new reminder.
     */
    public static AddReminderFragment getInstance(Calendar date, int userId) {
        AddReminderFragment fragment = new AddReminderFragment();
        Bundle args = new Bundle();
        if (date != null) {
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            args.putLong("timestamp", date.getTimeInMillis());
        } else {
            args.putLong("timestamp", Calendar.getInstance().getTimeInMillis());
        }
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With an id and no timestamp, onCreate loads the stored reminder and keeps its own dates and
     * hour.
     */
    public static AddReminderFragment getInstance(int reminderId, int userId) {
        AddReminderFragment fragment = new AddReminderFragment();
        Bundle args = new Bundle();
        args.putInt("id", reminderId);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("id")) {
            // An existing reminder replaces the blank one. The timestamp branch below runs only
            // for the new-reminder factory, which puts no id.
            reminder = DataBaseContentManager.getReminderById(ppBaseActivity.getContentResolver(), args.getInt("id"));
        }
        if (args != null && args.containsKey("userId")) {
            user = DataBaseContentManager.getUser(ppBaseActivity.getContentResolver(), args.getInt("userId"));
        }
        if (args != null && args.containsKey("timestamp")) {
            long timestamp = args.getLong("timestamp");
            // A new reminder starts on the passed day, with its dose time set to the current
            // moment. Only the hour and minute of that time are used later.
            reminder.setDateFrom(timestamp);
            reminder.setHour(Calendar.getInstance().getTimeInMillis());
        }
    }

    @Override
    void setTitle() {
        setTitle(R.string.add_reminder_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add_reminder_layout, container, false);
        // Without a user nothing is wired, so the returned layout has no listeners and saving
        // cannot be reached.
        if (user == null) {
            ppBaseActivity.showInfo(R.string.calendar_user_not_found, true);
            return root;
        }
        setupConnections(root);
        // Must run after setupConnections, which sets the view ids and the save toggle it reads.
        // It must also run before setupData and loadSimpleData, so that the text they put into the
        // watched fields turns those entries back to true.
        resetRequiredFields(false);
        setupData();
        // An id of 0 or above means a stored reminder. A new one keeps -1, so its name, note,
        // count and repeat fields stay empty and the delete button stays hidden.
        if (reminder != null && reminder.getId() >= 0) {
            loadSimpleData();
        }
        return root;
    }

    private void loadSimpleData() {
        nameET.setText(reminder.getName());
        noteET.setText(reminder.getNote());
        countET.setText(reminder.getCount());
        // Builds the repeat dialog with the stored weekdays already selected. createRepeatDialog
        // builds only once, so a later tap on the repeat field reuses this dialog and its
        // selection.
        createRepeatDialog(reminder.getDays());
        convertArrayToString(reminder.getDays());
        delete.setVisibility(View.VISIBLE);
    }

    private void setupData() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", new Locale("pl", "PL"));
        SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm", new Locale("pl", "PL"));
        Date hourDate = null;
        Calendar cal1 = Calendar.getInstance();
        if (reminder.getDateFrom() != 0) {
            fromDate = new Date(reminder.getDateFrom());
            String dateStr = formatter.format(fromDate);
            cal1.setTime(fromDate);
            fromDateTV.setText(dateStr);
        }
        fromMonth = cal1.get(Calendar.MONTH);
        fromDay = cal1.get(Calendar.DAY_OF_MONTH);
        fromYear = cal1.get(Calendar.YEAR);
        Calendar cal2 = Calendar.getInstance();
        // With no end date the text is a single space. After trimming it counts as empty, so both
        // the required-field map and checkData treat the end date as missing, and the end-date
        // picker opens on today.
        if (reminder.getDateTo() != 0) {
            toDate = new Date(reminder.getDateTo());
            String dateStr = formatter.format(toDate);
            cal2.setTime(toDate);
            toDateTV.setText(dateStr);
        } else {
            toDateTV.setText(" ");
        }
        toMonth = cal2.get(Calendar.MONTH);
        toDay = cal2.get(Calendar.DAY_OF_MONTH);
        toYear = cal2.get(Calendar.YEAR);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tapping the toggle flips it, and this forces it back to whether every required
                // field is filled, so the user cannot change its state by hand. Setting it to the
                // value it already has does not fire the listener again.
                buttonView.setChecked(checkFields());
            }
        };

        saveButton.setOnCheckedChangeListener(listener);

        delete.setOnClickListener(this);

        // cal2 is reused here only to split the stored instant into an hour and a minute. With no
        // stored hour, the time picker opens at 00:00.
        if (reminder.getHour() != 0) {
            hourDate = new Date(reminder.getHour());
            String hourText = hourFormatter.format(hourDate);
            cal2.setTime(hourDate);
            hourTV.setText(hourText);
            this.hour = cal2.get(Calendar.HOUR_OF_DAY);
            minutes = cal2.get(Calendar.MINUTE);
        }

    }

    private void setupConnections(View root) {
        countET = (EditText) root.findViewById(R.id.et_add_reminder_count);
        nameET = (EditText) root.findViewById(R.id.et_add_reminder_name);
        noteET = (EditText) root.findViewById(R.id.et_add_reminder_note);
        fromDateTV = (TextView) root.findViewById(R.id.tv_add_reminder_date_from);
        toDateTV = (TextView) root.findViewById(R.id.tv_add_reminder_date_to);
        hourTV = (TextView) root.findViewById(R.id.tv_add_reminder_hour);
        saveButton = (ToggleButton) root.findViewById(R.id.tb_add_reminder);
        repeatTV = (TextView) root.findViewById(R.id.tv_add_reminder_repeat);
        delete = root.findViewById(R.id.tb_delete_reminder);
        saveButton.setOnClickListener(this);
        toDateTV.setOnClickListener(this);
        fromDateTV.setOnClickListener(this);
        hourTV.setOnClickListener(this);
        repeatTV.setOnClickListener(this);
        // Every field in the required map gets a watcher. The note field is optional and has none.
        setupRequiedFieldListener(countET);
        setupRequiedFieldListener(nameET);
        setupRequiedFieldListener(fromDateTV);
        setupRequiedFieldListener(toDateTV);
        setupRequiedFieldListener(hourTV);
        setupRequiedFieldListener(repeatTV);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_reminder_date_from: {
                DatePickerExtendedDialog datePickerDialog = new DatePickerExtendedDialog(
                        ppBaseActivity, R.style.TimeDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Returns early when the picker is not shown, so a callback that
                                // arrives after the dialog has gone leaves the dates untouched.
                                if (!view.isShown()) {
                                    return;
                                }
                                setupDate(view, year, monthOfYear, dayOfMonth, fromDateTV, new OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(int year, int month, int day, Date date) {
                                        fromDay = day;
                                        fromMonth = month;
                                        fromYear = year;
                                        // The reminder's stored start and fromDate both take the
                                        // parsed midnight of the chosen day. fromDate later drives
                                        // the span count and the first entry.
                                        reminder.setDateFrom(date.getTime());
                                        fromDate = date;
                                    }
                                });
                            }
                        }, fromYear,
                        fromMonth, fromDay);
                datePickerDialog.setCountingForward(false);
                datePickerDialog.setTitle("");
                datePickerDialog.show();
                break;
            }
            case R.id.tv_add_reminder_date_to: {
                DatePickerExtendedDialog datePickerDialog = new DatePickerExtendedDialog(
                        ppBaseActivity, R.style.TimeDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                if (!view.isShown()) {
                                    return;
                                }
                                setupDate(view, year, monthOfYear, dayOfMonth, toDateTV, new OnDateSelectedListener() {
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
                        }, toYear,
                        toMonth, toDay);
                datePickerDialog.setCountingForward(false);
                datePickerDialog.setTitle("");
                datePickerDialog.show();
                break;
            }
            case R.id.tb_delete_reminder: {
                pl.evtario.orange.pierwszapomoc.db.objects.Calendar closestItem = DataBaseContentManager.getCalendarClosestDateForReminder(ppBaseActivity.getContentResolver(), reminder.getId());
                // Only the reminder's closest entry can be the active alarm. When it is, the
                // active id passes to the nearest entry of another reminder, or to -1 when none is
                // left.
                if (closestItem != null && closestItem.getId() == ppBaseActivity.getPPApplication().getSettings().getActiveCalendarItemId()) {
                    // nalezy wylaczyc alarm dla tego przypomnienia i ustawic dla przypomnienia, ktore po nim nastapi
                    pl.evtario.orange.pierwszapomoc.db.objects.Calendar nextClosestItem = DataBaseContentManager.getCalendarClosestDateNotForReminder(ppBaseActivity.getContentResolver(), reminder.getId());
                    ppBaseActivity.stopAlarm(closestItem);
                    if (nextClosestItem != null) {
                        ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(nextClosestItem.getId());
                        ppBaseActivity.setAlarm(nextClosestItem);

                    } else {
                        ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(-1);
                    }
                } else {
                    // Otherwise the alarm of each of this reminder's entries is stopped, whether
                    // or not it was the active one.
                    List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> list = DataBaseContentManager.getCalendarListByReminderID(ppBaseActivity.getContentResolver(), reminder.getId());
                    for (pl.evtario.orange.pierwszapomoc.db.objects.Calendar item : list) {
                        ppBaseActivity.stopAlarm(item);
                    }
                }
                // Deletion comes after the alarm handling because the lookups above read this
                // reminder's entries from the database.
                DataBaseContentManager.deleteReminderWithItems(ppBaseActivity.getContentResolver(), reminder);
                Intent i = new Intent(ppBaseActivity, UpdateWidgetService.class);
                i.setAction(UpdateWidgetService.UPDATE);
                ppBaseActivity.startService(i);
                ppBaseActivity.forceBackPressed();
                break;
            }
            case R.id.tb_add_reminder: {
                // checkData shows the first problem it finds and returns false, leaving the form
                // as it is.
                if (!checkData()) {
                    return;
                }

                ppBaseActivity.closeKeyboard();
                String name = nameET.getText().toString();
                reminder.setName(name);
                reminder.setNote(noteET.getText().toString());
                reminder.setCount(countET.getText().toString());
                reminder.setUserId(user.getId());

                // The reminder row is written before its entries, so the entries have a reminder
                // id to point to.
                DataBaseContentManager.updateReminder(reminder, ppBaseActivity.getContentResolver());

                // Fixed before any id is assigned below, so it is true only for a reminder that
                // had a stored id when the form opened.
                boolean isEditMode = reminder.getId() != -1;

                final HashMap<String, pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calendarMap = new HashMap<>();
                if (isEditMode) {
                    // Old entries are keyed by the date part of their text, before the space. A
                    // day saved again therefore keeps its row id, notification flag and checked
                    // flag even when the dose time has changed.
                    List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calendars = DataBaseContentManager.getCalendarItemByReminderId(ppBaseActivity.getContentResolver(), reminder.getId());
                    for (pl.evtario.orange.pierwszapomoc.db.objects.Calendar cal : calendars) {
                        String date = cal.getDate();
                        String[] dateArray = date.split(" ");
                        calendarMap.put(dateArray[0], cal);
                    }
                }
                if (reminder.getId() == -1) {
                    // A new reminder takes the id of the reminder that getLastReminder returns. If
                    // there is none, the save stops here without writing entries and without
                    // leaving the screen.
                    Reminder lastReminder = DataBaseContentManager.getLastReminder(ppBaseActivity.getContentResolver());
                    if (lastReminder != null) {
                        reminder.setId(lastReminder.getId());
                    } else {
                        break;
                    }
                } else {
                    // An edited reminder's entries are removed before they are regenerated. The
                    // map built above still holds their ids so they can be reused.
                    DataBaseContentManager.deleteCalendarItemsByReminderId(ppBaseActivity.getContentResolver(), reminder);
                }
                // Computed on the UI thread from the validated dates. Only the days in this count
                // that fall on a picked weekday become entries.
                final int days = daysBetween(fromDate, toDate);
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        if (days > 50) {
                            dialog = new ProgressDialog(ppBaseActivity);
                            dialog.setTitle(R.string.please_wait);
                            dialog.show();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        addNewReminders(days, name, calendarMap);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The screen is left only after the entries and alarms are written. Any
                        // exception thrown while dismissing the dialog or going back is discarded.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ppBaseActivity.forceBackPressed();
                        } catch (Exception e) {
                        }
                    }
                };
                task.execute();
                break;
            }
            case R.id.tv_add_reminder_hour: {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ppBaseActivity, R.style.TimeDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads the hour and the minute to two digits, so 7 and 5 give 07:05.
                        String value = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                        hourTV.setText(value);
                        hour = hourOfDay;
                        minutes = minute;
                        // Stored on today's date with the current seconds. checkData later puts in
                        // the start day, so only the hour and minute matter.
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        reminder.setHour(c.getTimeInMillis());
                    }
                }, hour, minutes, true);
                timePickerDialog.show();
                break;
            }
            case R.id.tv_add_reminder_repeat: {
                prepareDialog();
                break;
            }
        }
    }

    /**
     * Runs inside doInBackground and reads fromDate, hour, minutes, reminder and user from the
     * fragment. It walks the given number of consecutive days from fromDate, skips the weekdays
     * that were not picked, and builds one entry for each day it keeps. All entries go to
     * updateCalendars in a single call.
     */
    private void addNewReminders(int days, String name, HashMap<String, pl.evtario.orange.pierwszapomoc.db.objects.Calendar> calendarMap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> toAdd = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            if (!isReminderSetForDate(calendar, reminder.getDays())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                continue;
            }
            String hourString = (hour < 10 ? "0" : "") + hour + ":" + (minutes < 10 ? "0" : "") + minutes;
            pl.evtario.orange.pierwszapomoc.db.objects.Calendar cal = new pl.evtario.orange.pierwszapomoc.db.objects.Calendar();
            cal.setUserId(user.getId());
            cal.setChecked(true);
            cal.setName(name);
            cal.setReminderId(reminder.getId());
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The month is written as Calendar.MONTH gives it, counting from 0, so day 5 of the
            // third month at 8:05 becomes yyyy-02-05 08:05. The map key below is the same text
            // without the time, matching how the edit path split the stored dates.
            cal.setDate(calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day + " " + hourString);
            pl.evtario.orange.pierwszapomoc.db.objects.Calendar item = calendarMap.get(calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day);
            // A day that existed before keeps its id, notification flag and checked state. A new
            // day starts checked.
            if (item != null) {
                cal.setId(item.getId());
                cal.setShowedNotification(item.isShowedNotification());
                cal.setChecked(item.isChecked());
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            toAdd.add(cal);
        }
        DataBaseContentManager.updateCalendars(toAdd, ppBaseActivity.getContentResolver());


        if (!toAdd.isEmpty()) {
            // ustawiamy alarm po dodaniu przypomnienia
            pl.evtario.orange.pierwszapomoc.db.objects.Calendar item = DataBaseContentManager.getCalendarSingleItemByReminderId(ppBaseActivity.getContentResolver(), reminder.getId());
            if (item != null) {
                // The active item's alarm is stopped only when this reminder's first dose comes
                // before it, so an earlier dose keeps its alarm.
                if (ppBaseActivity.getPPApplication().getSettings().getActiveCalendarItemId() > -1) {
                    pl.evtario.orange.pierwszapomoc.db.objects.Calendar prevItem = DataBaseContentManager.getCalendarItemById(ppBaseActivity.getContentResolver(), ppBaseActivity.getPPApplication().getSettings().getActiveCalendarItemId());
                    if (compareStringDate(item, prevItem)) {
                        ppBaseActivity.stopAlarm(prevItem);
                    }
                }
                // This reminder's entry becomes the active alarm whether or not the previous alarm
                // was stopped.
                ppBaseActivity.setAlarm(item);
                ppBaseActivity.getPPApplication().getSettings().setActiveCalendarItemId(item.getId());
            }
        }

        // The widget refresh is requested even when no entry was written.
        Intent i = new Intent(ppBaseActivity, UpdateWidgetService.class);
        i.setAction(UpdateWidgetService.UPDATE);
        ppBaseActivity.startService(i);
    }


    public static boolean compareStringDate(pl.evtario.orange.pierwszapomoc.db.objects.Calendar item1, pl.evtario.orange.pierwszapomoc.db.objects.Calendar item2) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("pl", "PL"));
            Date date1 = formatter.parse(item1.getDate());
            Date date2 = formatter.parse(item2.getDate());

            // True when item2 is later than item1. Also returns true when either date fails to
            // parse with "yyyy-MM-dd HH:mm". The texts are compared, as their month is 0-based: they
            // sort as the dates do, while the parsed dates read the 29th-31st with the month before.
            return item2.getDate().compareTo(item1.getDate()) > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean isReminderSetForDate(java.util.Calendar calendar, boolean[] days) {
        // Maps Calendar's weekday to an index that starts on Monday. Monday (2) gives 0 and
        // Saturday (7) gives 5, while Sunday (1) is moved to 8 to give 6. The days array must
        // therefore hold seven flags in Monday-first order.
        int dayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY ? 8 : calendar.get(java.util.Calendar.DAY_OF_WEEK);
        return days[dayOfWeek - 2];
    }


    private void setupDate(DatePicker view, int year, int monthOfYear, int dayOfMonth, TextView dateTV, OnDateSelectedListener listener) {
        // Builds day-month-year text with a 1-based month padded to two digits, so monthOfYear 8
        // gives 09 and 9 gives 10. The day is not padded, and dd still parses 5-03-yyyy as the
        // 5th. If parsing fails, the text is still shown but the listener is not called.
        String dateValue = dayOfMonth + "-" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1) + "-" + year;
        dateTV.setText(dateValue);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", new Locale("pl", "PL"));
        try {
            Date date = format.parse(dateValue);
            listener.onDateSelected(year, monthOfYear, dayOfMonth, date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing its message. The text
     * checks come first, so the date comparison below runs only once both date fields show text.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_medicine_name));
            return false;
        }
        if (TextUtils.isEmpty(countET.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_count));
            return false;
        }
        if (TextUtils.isEmpty(hourTV.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_hour));
            return false;
        }
        if (TextUtils.isEmpty(fromDateTV.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_date_from));
            return false;
        }
        if (TextUtils.isEmpty(toDateTV.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_date_to));
            return false;
        }
        // Compares the midnights of the picked days, so a start and an end on the same day pass.
        if (fromDate.compareTo(toDate) > 0) {
            ppBaseActivity.showInfo(getString(R.string.error_date_incorrect_input));
            return false;
        }
        if (TextUtils.isEmpty(repeatTV.getText().toString().trim())) {
            ppBaseActivity.showInfo(getString(R.string.error_reminder));
            return false;
        }
        if (Integer.parseInt(countET.getText().toString()) <= 0) {
            ppBaseActivity.showInfo(getString(R.string.error_count_min));
            return false;
        }
        // Joins the chosen hour and minute to the start day. For example, an 08:00 dose that
        // starts today is refused after 08:00 today, and a later start day always passes.
        Calendar calTimeHour = Calendar.getInstance();
        calTimeHour.setTimeInMillis(reminder.getHour());
        Calendar calTimeDay = Calendar.getInstance();
        calTimeDay.setTimeInMillis(reminder.getDateFrom());
        calTimeHour.set(Calendar.YEAR, calTimeDay.get(Calendar.YEAR));
        calTimeHour.set(Calendar.MONTH, calTimeDay.get(Calendar.MONTH));
        calTimeHour.set(Calendar.DAY_OF_MONTH, calTimeDay.get(Calendar.DAY_OF_MONTH));
        if (calTimeHour.getTime().before(Calendar.getInstance().getTime())) {
            ppBaseActivity.showInfo(getString(R.string.error_date_incorrect_input_past));
            return false;
        }
        return true;
    }

    /**
     * Also returns true when the map is empty.
     */
    private boolean checkFields() {
        for (Boolean state : requiedFields.values()) {
            if (!state) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called before setupData attaches the toggle's listener, so this sets the toggle directly.
     */
    private void resetRequiredFields(boolean defaultValue) {
        requiedFields.clear();
        requiedFields.put(countET.getId(), defaultValue);
        requiedFields.put(nameET.getId(), defaultValue);
        requiedFields.put(fromDateTV.getId(), defaultValue);
        requiedFields.put(toDateTV.getId(), defaultValue);
        requiedFields.put(hourTV.getId(), defaultValue);
        requiedFields.put(repeatTV.getId(), defaultValue);
        this.saveButton.setChecked(defaultValue);
    }

    private void setupRequiedFieldListener(final TextView field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                // Each edit refreshes only this field's entry and then the toggle. Text made only
                // of spaces counts as empty.
                requiedFields.put(field.getId(), !value.isEmpty());
                saveButton.setChecked(checkFields());
            }
        });
    }

    @Override
    public String getTagName() {
        return "AddReminderFragment";
    }

    public int daysBetween(Date startDate, Date endDate) {
        long endInstant = endDate.getTime();

        long startInstant = startDate.getTime();

        // DAY_IN_MILLIS is 86,400,000 ms. The division is rounded, as a span over a
        // clock change is an hour short or long, and the +1 counts both ends: from-midnight to
        // to-midnight two days later gives 2 + 1 = 3.
        int presumedDays = (int) Math.round((endInstant - startInstant) / (double) DateUtils.DAY_IN_MILLIS);

        return presumedDays + 1;
    }

    private void prepareDialog() {
        // dialog z wyborem dla ktorych dni powinno ustawiac alarmy
        createRepeatDialog(null);
        repeatDialog.show();
    }


    private void createRepeatDialog(boolean[] days) {
        // The dialog and its listener are built once per fragment. Later calls with other days do
        // not change the dialog.
        if (repeatDialog == null) {
            repeatDialog = new RepeatDialog(ppBaseActivity);
            repeatDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimationFromDown;
            repeatDialog.getWindow().setGravity(Gravity.BOTTOM);
            repeatDialog.setCanceledOnTouchOutside(true);
            repeatDialog.setOnDaysSelectedListener(new OnDaysSelectedListener() {
                @Override
                public void onDaysSelected(boolean[] days) {
                    // A confirmed selection replaces the reminder's weekdays and the field's text.
                    // Through the field's watcher, that text also updates the required-field map.
                    reminder.setDays(days);
                    convertArrayToString(days);
                }
            });
            if (days != null) {
                repeatDialog.setDays(days);
            }
        }
    }

    /**
     * Takes labels from the short weekday array by the same index as the days array and joins them
     * with a comma and a space. With only the Monday and Wednesday flags set, the text is the
     * first and third labels. When every flag is set, the daily label is used instead.
     */
    private void convertArrayToString(boolean[] days) {
        String[] dayNames = getResources().getStringArray(R.array.events_day_of_week_short);
        StringBuilder result = new StringBuilder();
        String prefix = "";
        boolean isAll = true;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                result.append(prefix + dayNames[i]);
                if (!prefix.equals(", ")) {
                    prefix = ", ";
                }
            } else {
                isAll = false;
            }
        }
        repeatTV.setText(isAll ? getString(R.string.remind_daily) : result.toString());
    }
}
