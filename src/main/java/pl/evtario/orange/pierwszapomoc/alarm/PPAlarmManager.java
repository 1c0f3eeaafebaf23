/*
 * Turns a calendar entry into a reminder alarm, or cancels one, only by sending CREATE or CANCEL
 * intents to AlarmService keyed by the entry's id. The notification text comes from string
 * resources. The title names the entry's user when that user is found, and the message names the
 * entry.
 */
package pl.evtario.orange.pierwszapomoc.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

public class PPAlarmManager
{
    public static void startAlarm(Context context, Calendar calendarItem)
    {
        //BUILD TEXT
        User user = DataBaseContentManager.getUser(context.getContentResolver(), calendarItem.getUserId());
        // When the user id finds no record, a title without a user is used.
        String title = user!=null ? context.getString(R.string.notification_calendar_title_with_user,user.getName()) : context.getString(R.string.notification_calendar_title_without_user);
        String message = context.getString(R.string.notification_calendar_message, calendarItem.getName());

        try
        {
            // Dates are stored as "yyyy-MM-dd HH:mm" text and parsed in the device's default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("pl", "PL"));
            Date date = sdf.parse(calendarItem.getDate());
            GregorianCalendar GCalendar = new GregorianCalendar();
            GCalendar.setTime(date);
            // The stored month is 0-based, so the day is set from the text as it is: parsed, a
            // "2027-02-31" (31 March) is read as 31 February and rolled over to 3 March.
            String[] dateParts = calendarItem.getDate().split("[- ]");
            // set(year, month, day) keeps the hour and minute that were parsed, so the alarm keeps
            // the stored time of day.
            GCalendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));

            startAlarm(context, calendarItem.getId(), title, message, GCalendar.getTimeInMillis());
        } catch (ParseException e)
        {
            // A date that can't be parsed schedules no alarm; the stack trace is only printed.
            e.printStackTrace();
        }
    }

    public static void cancelNotification(Context context, Calendar calendarItem)
    {
        // Removes the posted notification and sends the request to cancel the pending alarm, both
        // under the entry's id.
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(calendarItem.getId());
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("id", calendarItem.getId());
        intent.setAction(AlarmService.CANCEL);
        context.startService(intent);
    }

    /**
     * Builds the CREATE request for AlarmService with the id, text and trigger time as extras.
     */
    private static void startAlarm(Context context, int id, String title, String message, long timeInMillis)
    {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("time", timeInMillis);
        intent.setAction(AlarmService.CREATE);
        context.startService(intent);
    }
}
