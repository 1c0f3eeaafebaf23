/*
 * Sets or cancels the wall-clock alarm that later broadcasts to AlarmReceiver. It is driven by
 * intents from PPAlarmManager that carry the action CREATE or CANCEL and the extras id, title,
 * message and time. Requests run one at a time on the IntentService worker thread. Each alarm is
 * keyed by the calendar item id, used as the PendingIntent request code, so a CANCEL with the same
 * id matches the alarm that a CREATE set.
 */
package pl.evtario.orange.pierwszapomoc.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class AlarmService extends IntentService
{
    public static final String CREATE = "CREATE";
    public static final String CANCEL = "CANCEL";
    public static final String TAG = "PierwszaPomoc_AlarmService";

    /**
     * Limits handling to the two known actions, so any other action, including null, is ignored.
     */
    private IntentFilter matcher = new IntentFilter();

    public AlarmService()
    {
        super(TAG);
        matcher.addAction(CREATE);
        matcher.addAction(CANCEL);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();
        int id = intent.getIntExtra("id", 0);
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        long timeInMillis = intent.getLongExtra("time", 0);

        if (matcher.matchAction(action)) execute(action, id, title, message, timeInMillis);
    }

    private void execute(String action, int id, String title, String message, long timeInMillis)
    {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(this, AlarmReceiver.class);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);

        // Extras are not compared when PendingIntents are matched, so the cancel path finds the
        // alarm even with null title and message. FLAG_UPDATE_CURRENT copies new extras into an
        // existing pending intent.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, id, notificationIntent, getFlag());

        if (CREATE.equals(action))
        {
            // Any alarm already set for this id is cleared before the new time is set.
            alarmManager.cancel(broadcast);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, broadcast);
        } else if (CANCEL.equals(action)) alarmManager.cancel(broadcast);
    }

    private int getFlag()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
