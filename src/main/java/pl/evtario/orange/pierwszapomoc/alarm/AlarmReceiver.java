/*
 * Handles a reminder alarm going off. It posts a notification that opens MainActivity, marks the
 * calendar entry as shown, and schedules the alarm for the entry that comes next. The notification
 * id is the calendar item's id, so a later notify with the same id replaces it and
 * PPAlarmManager.cancelNotification can remove it. Shared preferences then record the reminder
 * just shown under "ReminderId" and the next scheduled item under "CalendarItemId", which is -1
 * when there is none.
 */
package pl.evtario.orange.pierwszapomoc.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.MainActivity;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra gives id 0.
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra(MainActivity.FLAG_LAUNCHED_FROM_NOTIFICATION, true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 1 is the same for every reminder, and FLAG_ONE_SHOT lets the pending intent
        // be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent, getFlag());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(resultPendingIntent).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(title).setContentText(message);

        // From Lollipop on, a white icon tinted green replaces the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setSmallIcon(R.drawable.ic_launcher_white);
            builder.setColor(context.getResources().getColor(R.color.green_23ad39));
        }

        Notification notification = builder.build();
        // The auto-cancel flag is set on the built notification as well as through setAutoCancel,
        // so a tap clears the notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);

        //set next notification
        Calendar calendarItem = DataBaseContentManager.getCalendarItemById(context.getContentResolver(), id);
        // If no entry with this id exists, the method stops after notifying: nothing is marked, no
        // next alarm is set and the preferences are left unchanged.
        if (calendarItem == null) return;

        calendarItem.setShowedNotification(true);
        // The entry is saved as shown before the closest date is looked up, so the lookup reads
        // the updated row.
        DataBaseContentManager.updateCalendarItem(calendarItem, context.getContentResolver());

        Calendar nextCalendarItem = DataBaseContentManager.getCalendarClosestDate(context.getContentResolver());
        prefs = context.getSharedPreferences(Settings.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (nextCalendarItem == null) editor.putInt("CalendarItemId", -1);
        else
        {
            PPAlarmManager.startAlarm(context, nextCalendarItem);
            editor.putInt("CalendarItemId", nextCalendarItem.getId());
        }
        editor.putInt("ReminderId", id);
        // commit writes the preferences synchronously, before onReceive returns.
        editor.commit();
    }

    private int getFlag()
    {
        // FLAG_IMMUTABLE is added only from Android M on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_ONE_SHOT;
    }
}
