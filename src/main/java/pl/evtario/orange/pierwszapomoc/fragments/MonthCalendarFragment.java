/*
 * Shows a month grid of up to six week rows of day cells. Arrows move the grid a month back or
 * forward, and there are search and add-reminder buttons plus an events list held by the base
 * class. monthSelected decides which month is drawn and daySelected which day is highlighted, and
 * both start at the current time in onCreate. onCreateView binds the views and draws once. Every
 * later change, from an arrow tap or a day tap, updates one or both calendars and calls
 * updateCalendarView, which rebuilds each cell's text, colour, background, visibility, tag and
 * listener and then refreshes the events list.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.tools.SimpleDate;

public class MonthCalendarFragment extends CaledarFragmentBase implements View.OnClickListener {
    private View monthArrowPrev;
    private View monthArrowNext;
    private TextView monthNameView;
    private TextView yearNameView;
    /**
     * The first day of the drawn month, used as the anchor for the grid start and for
     * lastMonthDay.
     */
    private Calendar firstMonthDay;
    private Calendar lastMonthDay;
    /**
     * The date shown in the top-left cell, which is the first day of the week on or before
     * firstMonthDay.
     */
    private Calendar firstGridDay;
    /**
     * Only its year and month matter; the arrows shift it by whole months while daySelected stays
     * where it is.
     */
    private Calendar monthSelected;
    /**
     * The six week rows in screen order, where index 5 is the optional sixth row.
     */
    private ArrayList<LinearLayout> calendarRows;
    private View rootView;
    private TextView selectedDayNameView;
    private TextView selectedDayNumberView;
    private TextView selectedMonthNameView;

    public static MonthCalendarFragment getInstance() {
        return new MonthCalendarFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        monthSelected = Calendar.getInstance();
        // This is a separate copy, so moving monthSelected with the arrows never changes the
        // highlighted day.
        daySelected = (Calendar) monthSelected.clone();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.calendar_grid_page, container, false);
        // The cast fails if the hosting activity is not a PPBaseActivity.
        userId = ((PPBaseActivity) getActivity()).getSelectedUserId();

        // These rows are filled before any drawing, because updateCalendarView walks them by index
        // and expects the optional sixth row at index 5.
        calendarRows = new ArrayList<>();
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_1));
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_2));
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_3));
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_4));
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_5));
        calendarRows.add((LinearLayout) rootView.findViewById(R.id.calendar_row_6));

        monthNameView = (TextView) rootView.findViewById(R.id.calendar_month_name);
        yearNameView = (TextView) rootView.findViewById(R.id.calendar_year);
        selectedDayNameView = (TextView) rootView.findViewById(R.id.tv_calendar_day_name);
        selectedDayNumberView = (TextView) rootView.findViewById(R.id.tv_calendar_day_number);
        selectedMonthNameView = (TextView) rootView.findViewById(R.id.tv_calendar_month_name);
        monthArrowPrev = rootView.findViewById(R.id.calendar_btn_prev_month);
        monthArrowNext = rootView.findViewById(R.id.calendar_btn_next_month);
        monthArrowPrev.setOnClickListener(this);
        monthArrowNext.setOnClickListener(this);
        rootView.findViewById(R.id.calendar_month_add_reminder).setOnClickListener(this);
        rootView.findViewById(R.id.calendar_month_search).setOnClickListener(this);

        eventsListContainer = (LinearLayout) rootView.findViewById(R.id.calendar_grid_page_list_container);

        setupButtonAddReminder(rootView);

        //generate calendar
        updateCalendarView();

        return rootView;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.calendar_btn_next_month:
                // Calendar.add rolls the year over, so December plus one month becomes January of
                // the next year; daySelected is not moved.
                monthSelected.add(Calendar.MONTH, 1);
                updateCalendarView();
                break;

            case R.id.calendar_btn_prev_month:
                monthSelected.add(Calendar.MONTH, -1);
                updateCalendarView();
                break;

            case R.id.calendar_month_add_reminder:
                addReminder();
                break;

            case R.id.calendar_month_search:
                if (onSearchClickListener != null) {
                    onSearchClickListener.onClick(view);
                }
                break;

            default:

                // Every grid cell carries the SimpleDate it showed at its last redraw, so a tap on
                // any day cell lands here.
                if (view.getTag(R.id.tag_related_day) != null) {
                    SimpleDate selectedDate = (SimpleDate) view.getTag(R.id.tag_related_day);

                    // Only the month is compared; when it differs, the year and month are both
                    // copied so the grid jumps to the tapped day's month.
                    if (selectedDate.getMonth() != monthSelected.get(Calendar.MONTH)) {
                        monthSelected.set(Calendar.YEAR, selectedDate.getYear());
                        monthSelected.set(Calendar.MONTH, selectedDate.getMonth());
                    }

                    daySelected = Calendar.getInstance();
                    // Hours, minutes and seconds are zeroed, and the cell comparison in
                    // updateCalendarView uses only day, month and year.
                    daySelected.set(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay(), 0, 0, 0);

                    updateCalendarView();
                }
                break;
        }
    }

    private void updateCalendarView() {
        //fragment may no longer be attached - check activity to prevent NullPointerException
        if (getActivity() == null) {
            return;
        }

        // Only tablets show the selected-day header. day_names is read with DAY_OF_WEEK minus one
        // because Sunday is 1, and the month arrays are indexed by the zero-based MONTH.
        if(((PPBaseActivity)getActivity()).isThisDeviceTablet()){
            selectedDayNameView.setText(getResources().getStringArray(R.array.day_names)[daySelected.get(Calendar.DAY_OF_WEEK) - 1]);
            selectedDayNumberView.setText(String.valueOf(daySelected.get(Calendar.DAY_OF_MONTH)));
            selectedMonthNameView.setText(getString(R.string.date_format_month,
                    getActivity().getBaseContext().getResources().getStringArray(R.array.events_month_names)[daySelected.get(Calendar.MONTH)],
                    daySelected.get(Calendar.YEAR)));
        }


        //get first day in month and first grid day in month
        firstMonthDay = (Calendar) monthSelected.clone();
        // Normally this is the 1st of the month. The old-device branch uses day 0, which a lenient
        // Calendar turns into the last day of the previous month, and the grid offset below adds
        // one day back for it.
        firstMonthDay.set(Calendar.DAY_OF_MONTH, isThisOldDevice ? 0 : 1);

        firstGridDay = (Calendar) firstMonthDay.clone();
        // This is the number of days between the first of the month and the locale's first day of
        // the week, wrapped into 0 to 6. For example, a month starting on Wednesday (4) with
        // Monday (2) as week start gives 2, so the grid starts two days earlier. A month starting
        // on Sunday (1) gives -1, which wraps to 6, so the grid starts on the Monday before.
        int diff = firstMonthDay.get(Calendar.DAY_OF_WEEK) - firstGridDay.getFirstDayOfWeek();
        diff = diff < 0 ? diff + 7 : diff;
        firstGridDay.add(Calendar.DAY_OF_MONTH, -diff + (isThisOldDevice ? 1 : 0));

        //get last day in month
        lastMonthDay = (Calendar) firstMonthDay.clone();
        // Going one month forward from the 1st and then one day back gives the month's last day,
        // for example March 1 to April 1 to March 31.
        lastMonthDay.add(Calendar.MONTH, 1);
        lastMonthDay.add(Calendar.DAY_OF_MONTH, -1);

        // Today is read once per redraw and shared by every cell.
        Calendar today = Calendar.getInstance();
        // This steps forward one day per cell in row order, which keeps cell positions and dates
        // in step.
        Calendar gridDay = (Calendar) firstGridDay.clone();

        for (int i = 0; i < calendarRows.size(); i++) {
            LinearLayout row = calendarRows.get(i);

            // The sixth row is drawn only when its first cell still falls in the selected month.
            // Otherwise it is hidden and the loop ends, so a month that fits in five weeks shows
            // five rows. The row is set visible again explicitly because an earlier month may have
            // hidden it.
            if (i == 5) {
                if (gridDay.get(Calendar.MONTH) != monthSelected.get(Calendar.MONTH)) {
                    row.setVisibility(View.GONE);
                    break;
                } else {
                    row.setVisibility(View.VISIBLE);
                }
            }

            for (int j = 0; j < row.getChildCount(); j++) {
                SimpleDate date = new SimpleDate(gridDay.get(Calendar.YEAR), gridDay.get(Calendar.MONTH), gridDay.get(Calendar.DAY_OF_MONTH));
                View view = row.getChildAt(j);

                TextView dayNumberView = (TextView) view.findViewById(R.id.calendar_day_item_name);
                ImageView ivBackground = (ImageView) view.findViewById(R.id.iv_calendar_day_background);
                dayNumberView.setText(String.valueOf(gridDay.get(Calendar.DAY_OF_MONTH)));

                //check if calendar grid day is in selected month
                boolean isSelectedMonth = true;
                if (gridDay.get(Calendar.MONTH) != monthSelected.get(Calendar.MONTH)) {
                    isSelectedMonth = false;
                } else {
                    // White is set first, and a selected in-month day keeps this colour because
                    // the selected branch below sets no colour of its own.
                    dayNumberView.setTextColor(getResources().getColor(R.color.white));
                }

                // For in-month cells the order of precedence is the selected day, then today, then
                // weekend grey, then weekday black.
                if (isSelectedMonth) {
                    view.setVisibility(View.VISIBLE);

                    //check if calendar grid day is today
                    Boolean isToday = false;
                    if (gridDay.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                            gridDay.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                            gridDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                        isToday = true;
                    }

                    if (gridDay.get(Calendar.DAY_OF_MONTH) == daySelected.get(Calendar.DAY_OF_MONTH) &&
                            gridDay.get(Calendar.MONTH) == daySelected.get(Calendar.MONTH) &&
                            gridDay.get(Calendar.YEAR) == daySelected.get(Calendar.YEAR)) {
                        view.setSelected(true);
                        dayNumberView.setSelected(true);
                        ivBackground.setImageResource(R.drawable.orange_circle_background);
                    } else {
                        view.setSelected(false);
                        dayNumberView.setSelected(false);

                        // Today is marked only when it is not also the selected day.
                        if (isToday) {
                            dayNumberView.setTextColor(getResources().getColor(R.color.white));

                            ivBackground.setImageResource(R.drawable.light_orange_circle_background);
                        } else {
                            int color;
                            if (gridDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                                    gridDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                                color = getResources().getColor(R.color.gray_aaaaaa);
                            } else {
                                color = getResources().getColor(R.color.black);
                            }

                            dayNumberView.setTextColor(color);

                            ivBackground.setImageResource(R.color.white);
                        }
                    }
                } else {
                    // Days of neighbouring months are INVISIBLE rather than GONE, so they keep
                    // their space and the columns stay aligned, but they show nothing.
                    view.setVisibility(View.INVISIBLE);
                    view.setSelected(false);
                    dayNumberView.setSelected(false);
                    dayNumberView.setTextColor(getResources().getColor(R.color.white));
                }

                // The tag and listener are set on every cell, visible or not, and replaced on each
                // redraw so that no cell keeps an old date.
                view.setTag(R.id.tag_related_day, date);
                view.setOnClickListener(this);

                gridDay.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        //update month name
        monthNameView.setText(getResources().getStringArray(R.array.month_names)[monthSelected.get(Calendar.MONTH)]);
        //update year
        yearNameView.setText(String.valueOf(monthSelected.get(Calendar.YEAR)));

        // This runs after the grid and header text are drawn, with monthSelected and daySelected
        // already updated.
        refreshEventsView();
    }
}
