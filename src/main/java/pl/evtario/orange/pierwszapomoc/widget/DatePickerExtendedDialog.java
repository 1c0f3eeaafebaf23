/*
 * Wraps DatePickerDialog around a DatePicker inflated from datepicker_layout and keeps the chosen
 * date on one side of today. Every change the picker reports passes through onDateChanged. It
 * clamps the date to no later than today in forward mode (the default) or no earlier than today in
 * backward mode, and enforces year 1 as the minimum. It then pushes any correction back into the
 * picker and rewrites the title as a short weekday plus a long date. The positive button reports
 * the picker's date to the callback, and the date survives state save and restore under three
 * bundle keys.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import pl.evtario.orange.pierwszapomoc.R;

public class DatePickerExtendedDialog extends DatePickerDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    private	static final String	YEAR		= "year";
    private	static final String	MONTH		= "month";
    private	static final String	DAY		= "day";
    /**
     * Lowest year allowed; any year below it resets the date to January 1 of this year.
     */
    private static final int MIN_YEAR = 1;

    private final DateFormat mDateFormat;
    private final Calendar mCalendar;
    private final String[] mWeekDays;
    private final DatePicker mDatePicker;
    private int mInitialYear, mInitialMonth, mInitialDay;
    private final OnDateSetListener mCallBack;

    /**
     * When true, dates after today are pulled back to today; when false, dates before today are
     * pushed up to today.
     */
    private boolean isCountingForward = true;

    public DatePickerExtendedDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                    int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        mCallBack = callBack;
        mInitialYear = year;
        mInitialMonth = monthOfYear;
        mInitialDay = dayOfMonth;
        // The format, calendar and weekday names must be set before updateTitle runs a few steps
        // below.
        mDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        mCalendar = Calendar.getInstance();
        // getShortWeekdays is indexed by Calendar.SUNDAY through SATURDAY (values 1 to 7), so
        // updateTitle can use DAY_OF_WEEK directly as the index.
        mWeekDays = new DateFormatSymbols().getShortWeekdays();
        updateTitle(mInitialYear, mInitialMonth, mInitialDay);
        View view = LayoutInflater.from(context).inflate(R.layout.datepicker_layout, null, false);
        mDatePicker = (DatePicker) view.findViewById(R.id.dataPicker);
        // Replaces the dialog's view with the inflated picker.
        setView(mDatePicker);
        // Registering this class as the listener routes every date change through onDateChanged.
        mDatePicker.init(mInitialYear, mInitialMonth, mInitialDay, this);
    }
    public DatePickerExtendedDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                    int dayOfMonth) {
        this(context, R.style.DatePicker, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports a date, and only when a callback was given; other
        // buttons do nothing here.
        if (mCallBack != null) {
            mDatePicker.requestFocus();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Values are read from the picker at click time, so they already include any
                    // clamping done in onDateChanged.
                    mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                            mDatePicker.getDayOfMonth());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Today is read fresh on every change, so the limit follows the clock.
        Calendar calendar = Calendar.getInstance();
        int yearCurrentFromClock = calendar.get(Calendar.YEAR);
        int monthCurrenFromClock = calendar.get(Calendar.MONTH);
        int dayCurrentFromClock = calendar.get(Calendar.DAY_OF_MONTH);
        boolean shouldUpdate = false;
        // Checks run year, then month, then day, each only when the larger unit equals today's, so
        // a clamped year or month lets the next check apply too. In forward mode, a later day in
        // the current month becomes today's day. A date in a later year first gets the current
        // year, and then its month and day are compared with today's in turn. Months are
        // zero-based, as in Calendar.
        if(isCountingForward){
            if(year > yearCurrentFromClock){
                year = yearCurrentFromClock;
                shouldUpdate = true;
            }
            if(year == yearCurrentFromClock){
                if(monthOfYear > monthCurrenFromClock){
                    monthOfYear = monthCurrenFromClock;
                    shouldUpdate = true;
                }
                if(monthOfYear == monthCurrenFromClock){
                    if(dayOfMonth > dayCurrentFromClock){
                        dayOfMonth = dayCurrentFromClock;
                        shouldUpdate = true;
                    }
                }
            }
        }else{

            if(year < yearCurrentFromClock){
                year = yearCurrentFromClock;
                shouldUpdate = true;
            }
            if(year == yearCurrentFromClock){
                if(monthOfYear < monthCurrenFromClock){
                    shouldUpdate = true;
                    monthOfYear = monthCurrenFromClock;
                }
                if(monthOfYear == monthCurrenFromClock){
                    if(dayOfMonth < dayCurrentFromClock){
                        dayOfMonth = dayCurrentFromClock;
                        shouldUpdate = true;
                    }
                }
            }
        }

        // Applied after the today check in both modes.
        if(year < MIN_YEAR){
            year = MIN_YEAR;
            dayOfMonth=1;
            monthOfYear = Calendar.JANUARY;
            shouldUpdate = true;
        }
        // The picker moves only when something changed; if it reports the corrected date back to
        // this listener, that pass finds nothing to clamp and stops there.
        if(shouldUpdate)
            mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
        // The title uses the clamped values even when the picker was not moved.
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Stores the date as the new initial values, then moves the picker to it.
        mInitialYear = year;
        mInitialMonth = monthOfYear;
        mInitialDay = dayOfMonth;
        mDatePicker.updateDate(mInitialYear, mInitialMonth, mInitialDay);
    }

    private void updateTitle(int year, int month, int day) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // A date falling on a Monday, for instance, gets the short Monday name, a comma, and the
        // locale's long date format.
        final String title = mWeekDays[mCalendar.get(Calendar.DAY_OF_WEEK)] + ", "
                + mDateFormat.format(mCalendar.getTime());
        setTitle(title);
    }


    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves what the picker currently shows, not the initial values.
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MONTH);
        final int day = savedInstanceState.getInt(DAY);
        // Re-initializing with this class as the listener keeps clamping active after a restore,
        // and the title is then rebuilt from the restored date.
        mDatePicker.init(year, month, day, this);
        updateTitle(year, month, day);
    }
    /**
     * These getters read straight from the picker, so they return the date currently shown,
     * already clamped, with the month zero-based.
     */
    public int getDay() {
        return mDatePicker.getDayOfMonth();
    }
    public int getMonth() {
        return mDatePicker.getMonth();
    }
    public int getYear() {
        return mDatePicker.getYear();
    }

    /**
     *  Limits the selectable dates relative to the present date.
     *  @param is_counting_forward true to clamp dates after today to today, false to clamp dates before today
     */
    public void setCountingForward(boolean is_counting_forward) {
        // Takes effect on the next date change; the date already shown is not rechecked.
        this.isCountingForward = is_counting_forward;
    }

}
