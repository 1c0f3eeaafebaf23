/*
 * Draws and drives every instance of the widget. Each start either redraws all widgets or handles
 * one tap that comes back through a PendingIntent carrying WIDGET_ID. Across starts it keeps the
 * user list and, per widget id, the index of the user that widget shows, so left and right taps
 * page through users with wraparound. On the newer layout the entry list is filled by
 * WidgetService's factory, and this service only points the list at the chosen user. On the older
 * layout the service queries the entries itself and fills up to two fixed rows. Taps on the name
 * or on an entry open MainActivity with USER and CALENDAR extras.
 */
package pl.evtario.orange.pierwszapomoc;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

public class UpdateWidgetService extends Service {
  /**
   * Action names set on the pending intents. USER and CALENDAR also serve as extra keys for
   * MainActivity.
   */
  public static final String UPDATE = "UPDATE";
  public static final String RIGHT = "RIGHT";
  public static final String LEFT = "LEFT";
  public static final String USER = "USER";
  public static final String APPID = "APPID";
  public static final String CALENDAR = "CALENDAR";
  private static final String TAG = "UpdateWidgetService";
  /**
   * Extra naming the widget a tap came from; a value of 0 means the start is not tied to one
   * widget.
   */
  private static final String WIDGET_ID = "WIDGET_ID";
  private int[] allWidgetIds;
  private AppWidgetManager appWidgetManager;
  private List<User> users;
  private List<Calendar> items;
  /**
   * Maps each widget id to the index in users of the user it shows.
   */
  private SparseIntArray allWidgetsIndexes = null;
  /**
   * Id of the user last drawn by changeBanner, read later in the same call for the MainActivity
   * intents.
   */
  private int currentUserId = -1;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {

    Log.i(TAG, "Called");
    appWidgetManager = AppWidgetManager.getInstance(this);
    ComponentName thisWidget = new ComponentName(this, PPWidgetProvider.class);
    allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

    for (int widgetId : allWidgetIds){
      Log.d(TAG, "widget " + widgetId);
    }

    if (allWidgetsIndexes == null) {
      allWidgetsIndexes = new SparseIntArray(allWidgetIds.length);
    }
    // Rebuilt only when the number of widgets changes. Surviving widgets keep their index, and new
    // ones start at 0.
    if (allWidgetIds.length != allWidgetsIndexes.size()) {
      SparseIntArray previousIndexes = allWidgetsIndexes;
      allWidgetsIndexes = new SparseIntArray(allWidgetIds.length);
      for (int id : allWidgetIds) {
        allWidgetsIndexes.put(id, previousIndexes.get(id, 0));
      }
    }

    // The user list is loaded on the first start or on an UPDATE action; other starts reuse the
    // cached list.
    if (users == null || (intent != null && UPDATE.equals(intent.getAction()))) {
      getBanners();
    }

    // The provider's start intent has no WIDGET_ID, and a null intent also gives 0, so both redraw
    // every widget at its current index.
    int widgetId = intent != null ? intent.getIntExtra(WIDGET_ID, 0): 0;

    if (widgetId == 0) {
      for( int i = 0; i < allWidgetIds.length; i++ ){
        changeBanner(0, allWidgetIds[i]);
      }

      return START_STICKY;
    }

    Log.d(TAG, "widget id = " + widgetId);

    // Non-null here, because a non-zero widgetId can only come from an intent.
    String action = intent.getAction();

    if (LEFT.equals(action)) {
      changeBanner(-1, widgetId);
    }
    else if (RIGHT.equals(action)) {
      changeBanner(1, widgetId);
    }
    else if (USER.equals(action)) {
      int userId = intent.getIntExtra(APPID, -1);

      // User ids of 0 or below open nothing.
      if (userId > 0) {
        Intent userIntent = new Intent(getBaseContext(), MainActivity.class);
        userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is userId, the user that the tapped widget shows.
        userIntent.putExtra(USER, userId);
        getApplication().startActivity(userIntent);
      }
    }
    else if (CALENDAR.equals(action)) {
      int calendarId = intent.getIntExtra(CALENDAR, -1);
      // Lets -1 through, the add-entry value, but not lower ids.
      if (calendarId >= -1) {
        Intent addIntent = new Intent(getBaseContext(), MainActivity.class);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addIntent.putExtra(CALENDAR, calendarId);
        getApplication().startActivity(addIntent);
      }
    }


    return START_STICKY;
  }

  private void getBanners() {
    users = DataBaseContentManager.getUsers(getContentResolver());
    // A placeholder user keeps the list non-empty, so changeBanner always has someone to show.
    if (users.isEmpty()) {
      users.add(User.createNoUser(this));
    }
  }

  private int getFlag() {
    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; FLAG_IMMUTABLE
    // is added from API 23.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
  }

  public void changeBanner(int direction, int widgetId) {
    Log.d(TAG, "change banner " + widgetId);
    // Below API 15 the fixed two-row layout is used instead of a remote list.
    boolean useOldLayout = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1; //15

    RemoteViews view = new RemoteViews(getApplicationContext().getPackageName(), useOldLayout? R.layout.old_widget_layout: R.layout.widget_layout);

    if (users.size() == 0) {
      return;
    }

    // A widget not in the map reads as index 0. Indices wrap around: with 3 users, index 2 plus 1
    // becomes 0, and index 0 minus 1 becomes 2.
    int index = allWidgetsIndexes.get(widgetId);
    index += direction;

    if (index >= users.size()){
      index = 0;
    }
    else if (index < 0){
      index = users.size() - 1;
    }
    allWidgetsIndexes.put(widgetId, index);
    User user = users.get(index);

    view.setTextViewText(R.id.tv_widget_user_name, user.getName() + " " + user.getSecName());

    Intent userClickIntent = new Intent(this, UpdateWidgetService.class);
    currentUserId = user.getId();
    userClickIntent.setAction(USER);
    userClickIntent.putExtra(WIDGET_ID, widgetId);
    userClickIntent.putExtra(APPID, user.getId());
    // The request code is the widget id, so each widget gets its own PendingIntents; the USER,
    // LEFT and RIGHT intents of one widget differ by action and so stay distinct.
    PendingIntent pendingIntent = PendingIntent.getService(this, widgetId, userClickIntent, getFlag());
    view.setOnClickPendingIntent(R.id.tv_widget_user_name, pendingIntent);

    Intent privUserIntent = new Intent(this, UpdateWidgetService.class);
    privUserIntent.setAction(LEFT);
    privUserIntent.putExtra(WIDGET_ID, widgetId);
    pendingIntent = PendingIntent.getService(this, widgetId, privUserIntent, getFlag());
    view.setOnClickPendingIntent(R.id.b_widget_priv_user, pendingIntent);

    if (!useOldLayout) {
      Intent adapterIntent = new Intent(this, WidgetService.class);
      adapterIntent.putExtra(PPWidgetProvider.EXTRA_USER_ID, user.getId());
      // Puts the intent, extras included, into its data URI. Adapter intents for different users
      // therefore compare unequal, rather than being treated as the same intent when they differ
      // only in extras.
      adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
      view.setRemoteAdapter(R.id.lv_widget_items, adapterIntent);
      // Makes the host call onDataSetChanged on the list's factory.
      appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_widget_items);

      Intent calendarIntent = new Intent(this, MainActivity.class);
      calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      calendarIntent.putExtra(USER, currentUserId);
      // The template stays mutable, or the rows' fill-in intents (their CALENDAR id) are dropped.
      PendingIntent addPendingIntent =  PendingIntent.getActivity(this, 0, calendarIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      view.setPendingIntentTemplate(R.id.lv_widget_items, addPendingIntent);
    } else {
      java.util.Calendar calendar = java.util.Calendar.getInstance();
      String date = calendar.get(java.util.Calendar.YEAR) + "-" + (calendar.get(java.util.Calendar.MONTH) < 10 ? "0" : "") + calendar.get(java.util.Calendar.MONTH) + "-" + (calendar.get(java.util.Calendar.DAY_OF_MONTH) >= 10 ? "" : "0") + calendar.get(java.util.Calendar.DAY_OF_MONTH);
      items = DataBaseContentManager.getCalendarListByDate(getContentResolver(), currentUserId, date);

      Map<Integer, Reminder> reminderMap = new HashMap<>();
      for (Calendar cal : items) {
        reminderMap.put(cal.getReminderId(), DataBaseContentManager.getReminderById(getContentResolver(), cal.getReminderId()));
      }

      // With no entries only the "not found" label shows.
      if (items.isEmpty()) {
        view.setViewVisibility(R.id.widget_item_not_found, View.VISIBLE);
        view.setViewVisibility(R.id.widget_divider, View.GONE);
        view.setViewVisibility(R.id.widget_first_item, View.GONE);
        view.setViewVisibility(R.id.widget_second_item, View.GONE);
      } else {
        view.setViewVisibility(R.id.widget_item_not_found, View.GONE);


        if (items.size() >= 1) {
          view.setViewVisibility(R.id.widget_divider, View.GONE);
          view.setViewVisibility(R.id.widget_first_item, View.VISIBLE);
          view.setViewVisibility(R.id.widget_second_item, View.GONE);

          Reminder reminder = reminderMap.get(items.get(0).getReminderId());
          if (reminder != null) {
            view.setTextViewText(R.id.tv_calendar_item_name_first, reminder.getName());
            view.setTextViewText(R.id.tv_calendar_item_dose_first, reminder.getCount());
            // Shows the text after the first space of the entry's date as its time.
            view.setTextViewText(R.id.tv_calendar_item_hour_first, items.get(0).getDate().split(" ")[1]);

            Intent firstCalendarItem = new Intent(this, MainActivity.class);
            firstCalendarItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            firstCalendarItem.putExtra(CALENDAR, items.get(0).getId());
            firstCalendarItem.putExtra(USER, currentUserId);
            final PendingIntent firstItem = PendingIntent.getActivity(this, 6, firstCalendarItem, getFlag());
            view.setOnClickPendingIntent(R.id.widget_first_item, firstItem);
          }

        }

        if (items.size() >= 2) {
          view.setViewVisibility(R.id.widget_divider, View.VISIBLE);
          view.setViewVisibility(R.id.widget_second_item, View.VISIBLE);
          Reminder reminder = reminderMap.get(items.get(1).getReminderId());
          if (reminder != null) {
            view.setTextViewText(R.id.tv_calendar_item_name_sec, reminder.getName());
            view.setTextViewText(R.id.tv_calendar_item_dose_sec, reminder.getCount());
            view.setTextViewText(R.id.tv_calendar_item_hour_sec, items.get(1).getDate().split(" ")[1]);

            Intent secondCalendarItem = new Intent(this, MainActivity.class);
            secondCalendarItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            secondCalendarItem.putExtra(CALENDAR, items.get(1).getId());
            secondCalendarItem.putExtra(USER, currentUserId);
            final PendingIntent secondItem = PendingIntent.getActivity(this, 0, secondCalendarItem, getFlag());
            view.setOnClickPendingIntent(R.id.widget_second_item, secondItem);
          }
        }
      }

      Intent addCalendarIntent = new Intent(this, MainActivity.class);
      addCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // -1 asks MainActivity for a new entry, matching the list's add row.
      addCalendarIntent.putExtra(CALENDAR, -1);
      addCalendarIntent.putExtra(USER, currentUserId);
      view.setOnClickPendingIntent(R.id.widget_footer, PendingIntent.getActivity(this, 5, addCalendarIntent, getFlag()));
    }

    Intent nextUserIntent = new Intent(this, UpdateWidgetService.class);
    nextUserIntent.setAction(RIGHT);
    nextUserIntent.putExtra(WIDGET_ID, widgetId);
    pendingIntent = PendingIntent.getService(this, widgetId, nextUserIntent, getFlag());
    view.setOnClickPendingIntent(R.id.b_widget_next_user, pendingIntent);

    // Header date shown as day.month.year.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    String date = simpleDateFormat.format(new Date());
    view.setTextViewText(R.id.tv_widget_date, date);

    // Sends the whole view, replacing what the widget showed before.
    appWidgetManager.updateAppWidget(widgetId, view);

  }

}
