/*
 * Shows one week of a calendar as a strip of day cells, with a month and year header and a line
 * naming the selected day. Two Calendar fields drive it: weekSelected picks the week and is moved
 * seven days by the arrow buttons, while daySelected is set by tapping a cell. Every change calls
 * updateCalendarView, which rebuilds the strip, header and day line and then calls
 * refreshEventsView. onCreate must set both calendars before onCreateView runs, because the first
 * redraw reads them.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.tools.SimpleDate;

public class WeekCalendarFragment extends CaledarFragmentBase implements View.OnClickListener {

    private LinearLayout row;
    private TextView monthNameView;
    private TextView yearNameView;
    private View monthArrowPrev;
    private View monthArrowNext;
    private View rootView;

    private TextView dayNameView;

    /**
     * Despite its name, this field starts as a plain copy of weekSelected, not the first day of a
     * month.
     */
    private Calendar firstMonthDay;
    /**
     * Set to one month less one day after weekSelected's date, so 15 March gives 14 April.
     */
    private Calendar lastMonthDay;
    private Calendar firstGridDay;
    /**
     * Can be any date inside the shown week; only its weekday decides where the strip starts.
     */
    private Calendar weekSelected;

    /**
     * Returns a new fragment with no arguments; all of its state is set in onCreate.
     */
    public static WeekCalendarFragment getInstance(){
        return new WeekCalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The week shown is derived from weekSelected. daySelected is a separate clone, so moving
        // the week never changes the highlighted day. Both are set before the base class's
        // onCreate runs.
        weekSelected = Calendar.getInstance();
        daySelected = (Calendar) weekSelected.clone();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.calendar_single_week_page, container, false);
        // The host activity must be a PPBaseActivity; any other host makes this cast throw
        // ClassCastException.
        userId = ((PPBaseActivity)getActivity()).getSelectedUserId();

        row = (LinearLayout) rootView.findViewById(R.id.calendar_row_1);
        monthNameView = (TextView) rootView.findViewById(R.id.calendar_month_name);
        yearNameView = (TextView) rootView.findViewById(R.id.calendar_year);

        monthArrowPrev = rootView.findViewById(R.id.calendar_btn_prev_month);
        monthArrowNext = rootView.findViewById(R.id.calendar_btn_next_month);

        // All four header buttons send their clicks to this fragment's onClick, which tells them
        // apart by view id.
        monthArrowPrev.setOnClickListener(this);
        monthArrowNext.setOnClickListener(this);

        rootView.findViewById(R.id.calendar_month_add_reminder).setOnClickListener(this);
        rootView.findViewById(R.id.calendar_month_search).setOnClickListener(this);

        eventsListContainer = (LinearLayout) rootView.findViewById(R.id.calendar_grid_page_list_container);

        dayNameView = (TextView) rootView.findViewById(R.id.tv_week_calendar_day_name);

        setupButtonAddReminder(rootView);

        // This call must come after the lookups above, because updateCalendarView writes to row,
        // dayNameView and the header views.
        updateCalendarView();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A view matching none of the four ids falls to default, where a day cell is recognised by
        // the tag that updateCalendarView gives it.
        switch (v.getId()) {
            case R.id.calendar_btn_next_month:
                // Calendar.add carries into the month and year, so 28 December plus one week
                // becomes 4 January.
                weekSelected.add(Calendar.WEEK_OF_YEAR, 1);
                updateCalendarView();
                break;
            case R.id.calendar_btn_prev_month:
                weekSelected.add(Calendar.WEEK_OF_YEAR, -1);
                updateCalendarView();
                break;
            case R.id.calendar_month_search:
                // With no listener set, the search tap is ignored.
                if (onSearchClickListener != null) {
                    onSearchClickListener.onClick(v);
                }
                break;
            case R.id.calendar_month_add_reminder:
                addReminder();
                break;
            default:
                if (v.getTag(R.id.tag_related_day) != null) {
                    SimpleDate simpleDate = (SimpleDate) v.getTag(R.id.tag_related_day);
                    // The tapped date is rebuilt at midnight, and weekSelected is left unchanged,
                    // so the strip stays on the same week.
                    daySelected = Calendar.getInstance();
                    // SimpleDate's month is 0-based, as in Calendar, because updateCalendarView
                    // builds it from Calendar.MONTH.
                    daySelected.set(simpleDate.getYear(), simpleDate.getMonth(), simpleDate.getDay(), 0, 0, 0);
                    updateCalendarView();
                }
                break;
        }

    }
    private void updateCalendarView() {
        // Returns early while detached, because the resource lookups below need the host activity.
        if (getActivity() == null){
            return;
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Wednesday (4) reads day_names[3];
        // this means the array begins with Sunday.
        dayNameView.setText(getResources().getStringArray(R.array.day_names)[(daySelected.get(Calendar.DAY_OF_WEEK) - 1) % 7] + ", " + getString(R.string.date_format_week, daySelected.get(Calendar.DAY_OF_MONTH), getActivity().getBaseContext().getResources().getStringArray(R.array.events_month_names)[daySelected.get(Calendar.MONTH)], daySelected.get(Calendar.YEAR)));

        // Both copies are taken from clones, so moving the strip's start never changes
        // weekSelected.
        firstMonthDay = (Calendar) weekSelected.clone();
        firstGridDay = (Calendar) firstMonthDay.clone();

        // Days back from weekSelected to the locale's first weekday. For example, a Wednesday (4)
        // with Monday first (2) gives 2, so the strip starts on Monday; a Sunday (1) gives -1, which
        // wraps to 6. isThisOldDevice moves the start one day later.
        int offset = firstMonthDay.get(Calendar.DAY_OF_WEEK) - firstGridDay.getFirstDayOfWeek();
        offset = offset < 0 ? offset + 7 : offset;
        firstGridDay.add(Calendar.DATE, -offset + (isThisOldDevice? 1 : 0));

        lastMonthDay = (Calendar) firstMonthDay.clone();
        lastMonthDay.add(Calendar.MONTH, 1);
        lastMonthDay.add(Calendar.DATE, -1);


        // now is read once, so every cell is compared with the same moment.
        Calendar now = Calendar.getInstance();
        Calendar date = (Calendar) firstGridDay.clone();

        // There is one date per child of row, and the date moves one day per cell, so the layout's
        // child count sets how many days are shown.
        for(int i = 0; i < row.getChildCount(); i ++) {

            // The cell's date is captured here, before date moves on at the end of the loop.
            SimpleDate simpleDate = new SimpleDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

            // the view to be altered (a day of the week)
            View currentDayWrapper = row.getChildAt(i);

            TextView day = (TextView) currentDayWrapper.findViewById(R.id.calendar_day_item_name);
            ImageView background = (ImageView) currentDayWrapper.findViewById(R.id.iv_calendar_day_background);


            day.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            // White is the default text colour; only unselected days that are not today are
            // recoloured below.
            day.setTextColor(getResources().getColor(R.color.white));


            currentDayWrapper.setVisibility(View.VISIBLE);

            // Days are compared by day, month and year rather than with equals, because the time
            // of day differs between the calendars.
            Boolean isToday = date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date.get(Calendar.YEAR) == now.get(Calendar.YEAR);

            // Colour priority: the selected day gets an orange circle; otherwise today gets a
            // light orange circle; any other day is white, with grey text on Saturday and Sunday
            // and black text on weekdays.
            if(date.get(Calendar.DAY_OF_MONTH) == daySelected.get(Calendar.DAY_OF_MONTH) && date.get(Calendar.MONTH) == daySelected.get(Calendar.MONTH) && date.get(Calendar.YEAR) == daySelected.get(Calendar.YEAR)) {
                currentDayWrapper.setSelected(true);
                day.setSelected(true);
                background.setImageResource(R.drawable.orange_circle_background);
            } else {
                currentDayWrapper.setSelected(false);
                day.setSelected(false);
                if(!isToday) {
                    int dayofWeek = date.get(Calendar.DAY_OF_WEEK);
                    day.setTextColor(getResources().getColor(dayofWeek == Calendar.SUNDAY || dayofWeek == Calendar.SATURDAY ? R.color.gray_aaaaaa : R.color.black));
                    background.setImageResource(R.color.white);
                } else {
                    day.setTextColor(getResources().getColor(R.color.white));
                    background.setImageResource(R.drawable.light_orange_circle_background);
                }
            }
            // The tag lets onClick rebuild daySelected from this cell; the tag and the listener
            // are reset on every redraw because the cells are reused.
            currentDayWrapper.setTag(R.id.tag_related_day, simpleDate);
            currentDayWrapper.setOnClickListener(this);
            date.add(Calendar.DATE, 1);
        }

        // The header follows weekSelected, so a week spanning two months is labelled with
        // weekSelected's month.
        monthNameView.setText(getResources().getStringArray(R.array.month_names)[weekSelected.get(Calendar.MONTH)]);
        yearNameView.setText(String.valueOf(weekSelected.get(Calendar.YEAR)));
        // Called last, once the strip and header show the current daySelected and weekSelected.
        refreshEventsView();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void refreshItems() {
        super.refreshItems();

    }

}
