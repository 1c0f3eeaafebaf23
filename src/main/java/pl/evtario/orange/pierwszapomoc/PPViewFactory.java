/*
 * Feeds the rows of the widget's scrolling list for one user. On construction and on each data
 * refresh it loads that user's calendar entries for a day string built from the current calendar
 * fields, and caches each entry's reminder by reminder id. getViewAt then turns a position into a
 * row. Each entry row shows the reminder name, dose and time, and carries its calendar id as a
 * fill-in extra for the list's click template. The list always ends with one extra row that opens
 * the add-reminder path.
 */
package pl.evtario.orange.pierwszapomoc;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;

public class PPViewFactory implements RemoteViewsService.RemoteViewsFactory {

  /**
   * Calendar entries for the user; onDataSetChanged replaces the whole list.
   */
  private List<Calendar> items;
  private Context ctxt = null;
  private int appWidgetId;
  private Map<Integer, Reminder> reminders = new HashMap<>();
  /**
   * Comes from the adapter intent; it stays -1 when the intent has no EXTRA_USER_ID.
   */
  private int userID = -1;

  public PPViewFactory(Context ctxt, Intent intent) {
    this.ctxt = ctxt;
    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    userID = intent.getIntExtra(PPWidgetProvider.EXTRA_USER_ID, -1);

    java.util.Calendar calendar = java.util.Calendar.getInstance();
    // Year, month field and day joined with hyphens; the month and the day get a leading zero when
    // below ten. The result is the date value passed to getCalendarListByDate.
    String date = calendar.get(java.util.Calendar.YEAR) + "-" + (calendar.get(java.util.Calendar.MONTH) < 10 ? "0" : "") + calendar.get(java.util.Calendar.MONTH) + "-" + (calendar.get(java.util.Calendar.DAY_OF_MONTH) >= 10 ? "" : "0") + calendar.get(java.util.Calendar.DAY_OF_MONTH);
    items = DataBaseContentManager.getCalendarListByDate(ctxt.getContentResolver(), userID, date);
    for (Calendar cal : items) {
      reminders.put(cal.getReminderId(), DataBaseContentManager.getReminderById(ctxt.getContentResolver(), cal.getReminderId()));
    }
  }

  @Override
  public int getCount() {
    // One row more than the entries, and two when there are none. For example, 3 entries give 4
    // rows with the add row at position 3. No entries give 2 rows: a "not found" message at 0 and
    // the add row at 1.
    return items.isEmpty() ? 2: items.size() + 1;
  }

  @Override
  public RemoteViews getViewAt(int position) {
    // Positions past the entries get null, which sends them to the message branch below.
    Calendar calendar = (items.size() > position) ? items.get(position): null;
    Reminder reminder = calendar != null ? reminders.get(calendar.getReminderId()): null;

    RemoteViews row = new RemoteViews(ctxt.getPackageName(), R.layout.widget_item_layout);

    try {
      // An entry whose reminder lookup came back null also takes the message branch, so it shows
      // the "not found" text instead of its data.
      if (calendar != null  && reminder != null) {
        row.setViewVisibility(R.id.iv_calendar_item_message_ico, View.GONE);
        row.setViewVisibility(R.id.tv_calendar_item_name, View.VISIBLE);
        row.setViewVisibility(R.id.tv_calendar_item_dose, View.VISIBLE);
        row.setViewVisibility(R.id.tv_calendar_item_hour, View.VISIBLE);

        row.setViewVisibility(R.id.tv_calendar_item_message, View.GONE);

        row.setTextViewText(R.id.tv_calendar_item_name, reminder.getName());
        row.setTextViewText(R.id.tv_calendar_item_dose, reminder.getCount());
        // Takes the part after the first space of the entry's date as the shown time; a date
        // without a space throws, and the catch below returns the row as far as it was filled.
        row.setTextViewText(R.id.tv_calendar_item_hour, calendar.getDate().split(" ")[1]);
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // These extras are merged into the list's pending intent template, so MainActivity
        // receives this entry's CALENDAR id alongside the template's USER id.
        extras.putInt(UpdateWidgetService.CALENDAR, calendar.getId());

        intent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.ll_widget_contener, intent);

      } else {

        row.setViewVisibility(R.id.tv_calendar_item_name, View.GONE);
        row.setViewVisibility(R.id.tv_calendar_item_dose, View.GONE);
        row.setViewVisibility(R.id.tv_calendar_item_hour, View.GONE);

        row.setViewVisibility(R.id.tv_calendar_item_message, View.VISIBLE);
        // Only the last position is the add row; any other row reaching this branch shows the "not
        // found" text.
        if (position == getCount()-1) {
          Intent intent = new Intent();
          Bundle extras = new Bundle();
          // -1 marks a request for a new entry rather than an existing one.
          extras.putInt(UpdateWidgetService.CALENDAR, -1);

          intent.putExtras(extras);
          row.setOnClickFillInIntent(R.id.ll_widget_contener, intent);

          row.setTextColor(R.id.tv_calendar_item_message, ctxt.getResources().getColor(R.color.gray_c2c2c2));
          row.setTextViewText(R.id.tv_calendar_item_message, ctxt.getString(R.string.add_reminder_button_label));
          row.setViewVisibility(R.id.iv_calendar_item_message_ico, View.VISIBLE);
        } else {
          row.setTextColor(R.id.tv_calendar_item_message, ctxt.getResources().getColor(R.color.black));

          row.setViewVisibility(R.id.iv_calendar_item_message_ico, View.GONE);
          row.setTextViewText(R.id.tv_calendar_item_message, ctxt.getString(R.string.widget_items_not_found));
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return row;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null lets the host show its default loading row.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    // Every row is inflated from widget_item_layout, so there is one view type.
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, which a refresh may give to other rows, so they are not stable.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onDataSetChanged() {
    // The database reads run on a worker thread, but join blocks this callback until they finish.
    // The host therefore reads the new items on its next getCount and getViewAt.
    final Thread thread = new Thread() {
      @Override
      public void run() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        String date = calendar.get(java.util.Calendar.YEAR) + "-" + (calendar.get(java.util.Calendar.MONTH) < 10 ? "0" : "") + calendar.get(java.util.Calendar.MONTH) + "-" + (calendar.get(java.util.Calendar.DAY_OF_MONTH) >= 10 ? "" : "0") + calendar.get(java.util.Calendar.DAY_OF_MONTH);
        items = DataBaseContentManager.getCalendarListByDate(ctxt.getContentResolver(), userID, date);
        for (Calendar cal : items) {
          reminders.put(cal.getReminderId(), DataBaseContentManager.getReminderById(ctxt.getContentResolver(), cal.getReminderId()));
        }
      }
    };

    thread.start();
    try {
      thread.join();
    } catch (InterruptedException ignore) { }
  }
}
