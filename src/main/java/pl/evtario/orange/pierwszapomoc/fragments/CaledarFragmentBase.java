/*
 * Base fragment for calendar screens. It lists the entries of the selected day for the selected
 * user, each row showing the entry's name, time and dose, and it opens screens for adding or
 * previewing reminders. refreshItems runs from onResume and when a dialog's listener fires. It
 * reads the user from the activity, clears both caches and rebuilds the list through
 * refreshEventsView, which builds each row with createItemView. Entries are cached in a
 * SparseArray keyed by a day code, and reminders in one keyed by reminder id. eventsListContainer
 * and daySelected must be set before anything is drawn.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.widget.AddReminderDialog;
import pl.evtario.orange.pierwszapomoc.widget.PrivReminderDialog;

public class CaledarFragmentBase extends Fragment {

    protected View addReminderView;
    protected int userId;
    protected Calendar daySelected;
    protected LinearLayout eventsListContainer;
    /**
     * Maps a day code (built in refreshEventsView) to that day's calendar entries.
     */
    protected SparseArray<ArrayList<pl.evtario.orange.pierwszapomoc.db.objects.Calendar>> dayCalendarMap = new SparseArray<ArrayList<pl.evtario.orange.pierwszapomoc.db.objects.Calendar>>();
    /**
     * Maps a reminder id to its reminder, so entries that share a reminder load it only once per
     * refresh.
     */
    protected SparseArray<Reminder> dayReminderMap = new SparseArray<Reminder>();
    protected boolean isThisOldDevice = false;
    protected View.OnClickListener onSearchClickListener;

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True below API level 11 (Honeycomb).
        isThisOldDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public void refreshItems() {
        // The user is re-read before the null check, so it is updated even when nothing can be
        // drawn yet.
        userId = ((PPBaseActivity) getActivity()).getSelectedUserId();
        if (eventsListContainer == null || daySelected == null)
            return;
        dayCalendarMap.clear();
        dayReminderMap.clear();
        refreshEventsView();
    }

    protected void refreshEventsView() {
        eventsListContainer.removeAllViews();
        // The day code is year times 100000, plus the zero-based month times 100, plus the day.
        // Month and day add at most 11*100+31 = 1131, which stays below 100000, so different days
        // never share a code. For example, month index 2 and day 15 add 215.
        int dayKey = daySelected.get(Calendar.YEAR) * 100000 + daySelected.get(Calendar.MONTH) * 100 + daySelected.get(Calendar.DAY_OF_MONTH);
        ArrayList<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> dayItems = dayCalendarMap.get(dayKey);
        // On a cache miss, the day is loaded from the database. refreshItems clears this cache
        // first, so only direct calls to refreshEventsView reuse earlier loads.
        if (dayItems == null) {
            dayItems = DataBaseContentManager.getCalendarListByDate(daySelected, getActivity().getContentResolver(), userId);
            dayCalendarMap.put(dayKey, dayItems);
        }
        if (dayItems.isEmpty())
            return;

        if (this instanceof WeekCalendarFragment){
            // Gives about one pixel per 160 dpi of horizontal density, rounded. xdpi 320 gives 2
            // px, and xdpi 80 gives 1 px because 0.5 rounds up.
            int dividerHeightPx = Math.round(1f * getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
            View divider = new View(getActivity());
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeightPx));
            divider.setBackgroundResource(R.color.gray_cccccc);
            eventsListContainer.addView(divider);
        }

        for (final pl.evtario.orange.pierwszapomoc.db.objects.Calendar item : dayItems) {
            Reminder reminder = dayReminderMap.get(item.getReminderId());
            if (reminder == null) {
                reminder = DataBaseContentManager.getReminderById(getActivity().getContentResolver(), item.getReminderId());
            }
            // An entry whose reminder is not found in the cache or the database gets no row.
            if (reminder == null) {
                continue;
            }
            dayReminderMap.put(reminder.getId(), reminder);
            try {
                eventsListContainer.addView(createItemView(item, reminder));
            } catch (Exception e){
                DataBaseContentManager.deleteReminderWithItems(getActivity().getContentResolver(), reminder);
                e.printStackTrace();
            }
        }
    }

    protected View createItemView(final pl.evtario.orange.pierwszapomoc.db.objects.Calendar item, final Reminder reminder) {
        View reminderView = LayoutInflater.from(getActivity()).inflate(R.layout.calendar_item_layout, eventsListContainer, false);
        // The date must contain a space with the time after it. Otherwise datetime[1] throws, and
        // the caller deletes the reminder.
        String[] datetime = item.getDate().split(" ");
        String time = datetime[1];
        ((TextView) reminderView.findViewById(R.id.tv_calendar_item_name)).setText(item.getName());
        ((TextView) reminderView.findViewById(R.id.tv_calendar_item_hour)).setText(time);
        // The count is stored as text. A value that is not an integer throws
        // NumberFormatException, with the same outcome.
        int count = Integer.parseInt(reminder.getCount());

        int dosageRes;
        // Picks the dose wording by count: 1 or less gives single, 2 to 4 gives few, 5 or more
        // gives multiple. For example, "3" picks calendar_few_dose. The raw count text fills the
        // string's format argument.
        if (count <= 1) {
            dosageRes = R.string.calendar_single_dose;
        } else if (count > 1 && count <= 4) {
            dosageRes = R.string.calendar_few_dose;
        } else {
            dosageRes = R.string.calendar_multiple_dose;
        }

        ((TextView) reminderView.findViewById(R.id.tv_calendar_item_dose)).setText(getString(dosageRes, reminder.getCount()));
        CheckBox checkBox = (CheckBox) reminderView.findViewById(R.id.cb_calendar_item_check);
        // The checked state is set before the listener is attached, so building the row writes
        // nothing to the database and does not touch the alarm.
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                // The notification flag is always set to the opposite of the checked state. The
                // item is saved before updateAlarm receives it.
                item.setShowedNotification(!isChecked);
                DataBaseContentManager.updateCalendarItem(item, getActivity().getContentResolver());
                ((PPBaseActivity) getActivity()).updateAlarm(item);
            }
        });

        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivReminder(reminder.getId());
            }
        });
        return reminderView;
    }

    public void setOnSearchClickListener(View.OnClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public void addReminder() {
        addReminder(-1);
    }

    public void addReminder(int reminderId) {
        // Without a user record for userId, only a message is shown. Tablets get a dialog that
        // slides in at the top-right corner, closes on an outside touch and refreshes the list
        // when its listener fires. Other devices push AddReminderFragment for the selected day and
        // user.
        PPBaseActivity activity = (PPBaseActivity) getActivity();
        User user = DataBaseContentManager.getUser(activity.getContentResolver(), userId);
        if (user != null) {
            if (activity.isThisDeviceTablet()) {
                AddReminderDialog dialog = new AddReminderDialog(activity, activity, reminderId, user, daySelected);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimationFromRight;
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                dialog.setListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshItems();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                ((PPBaseActivity) getActivity()).pushFragment(AddReminderFragment.getInstance(daySelected, userId));
            }
        } else {
            activity.showInfo(activity.getString(R.string.NO_SELECTED_USER));
        }
    }

    public void showPrivReminder(int reminderId) {
        PPBaseActivity activity = (PPBaseActivity) getActivity();
        // Tablets get the same top-right sliding dialog, which refreshes the list through its
        // listener. Other devices push ReminderPreviewFragment for this reminder.
        if (activity.isThisDeviceTablet()) {
            PrivReminderDialog dialog = new PrivReminderDialog(activity, activity, this, reminderId);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimationFromRight;
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
            dialog.setListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshItems();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            ((PPBaseActivity) getActivity()).pushFragment(pl.evtario.orange.pierwszapomoc.fragments.ReminderPreviewFragment.getInstance(reminderId));
        }
    }

    protected void setupButtonAddReminder(View rootView) {
        // The root view must contain b_add_reminder_big, because setting the listener on a null
        // result throws.
        addReminderView = rootView.findViewById(R.id.b_add_reminder_big);
        addReminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addReminder();
            }
        });
    }


    public void updateCalendar(int userId) {
        this.userId = userId;
        refreshItems();
    }

}
