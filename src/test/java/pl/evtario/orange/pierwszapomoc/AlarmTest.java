package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.alarm.AlarmReceiver;
import pl.evtario.orange.pierwszapomoc.alarm.AlarmService;

/**
 * The alarm of the next dose, its notification, and the reminder preview it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void storedReminderSetsTheFirstDoseAlarmWhoseNotificationOpensThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = RemindersTest.start();
        // A 29th to 31st: its stored month is 0-based, which the alarm time must not be misread by.
        Calendar from = RemindersTest.edgeMonday();
        RemindersTest.addReminder(a, from, 13, RemindersTest.MON_WED_SUN);
        List<pl.evtario.orange.pierwszapomoc.db.objects.Calendar> doses = RemindersTest.doses(a);

        // The stored reminder sets one alarm, for its first dose, that wakes AlarmReceiver.
        runAlarmService(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at(from, 8, 5), alarm.getTriggerAtMs());
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        Intent fired = operation.getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(doses.get(0).getId(), fired.getIntExtra("id", -1));

        // Fired as the system does: the notification is posted and the next dose's alarm is set.
        new AlarmReceiver().onReceive(app, fired);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(doses.get(0).getId());
        assertEquals(app.getString(R.string.notification_calendar_title_with_user, "Anna"),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_calendar_message, "Aspiryna"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        runAlarmService(app);
        assertEquals(at(RemindersTest.day(from, 2), 8, 5), alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Tapping the notification opens the reminder preview, where the dose is marked taken.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        String texts = Screens.texts(opened);
        assertTrue(texts, texts.contains(opened.getString(R.string.reminder_preview_label).toUpperCase() + "\n"));
        assertTrue(texts, texts.contains("Aspiryna"));
        Screens.tap(opened, opened.getString(R.string.reminder_priv_accept));
        pl.evtario.orange.pierwszapomoc.db.objects.Calendar taken = RemindersTest.doses(a).get(0);
        assertFalse(taken.isChecked());
        assertTrue(taken.isShowedNotification());
    }

    @Test
    public void aNewReminderTakesTheAlarmOnlyWhenItsFirstDoseComesFirst() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = RemindersTest.start();
        // A 31 March: its stored text, with the 0-based month, parses as 31 February, that is 3 March.
        Calendar march31 = RemindersTest.day(Calendar.getInstance(), 7);
        while (march31.get(Calendar.MONTH) != Calendar.MARCH || march31.get(Calendar.DAY_OF_MONTH) != 31) {
            march31.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        RemindersTest.addReminder(a, RemindersTest.day(march31, 7), 0, 0, 1, 2, 3, 4, 5, 6);

        // An earlier dose takes the one alarm; a later one leaves it where it is.
        RemindersTest.addReminder(a, march31, 0, 0, 1, 2, 3, 4, 5, 6);
        runAlarmService(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(march31, 8, 5), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        RemindersTest.addReminder(a, RemindersTest.day(march31, 1), 0, 0, 1, 2, 3, 4, 5, 6);
        runAlarmService(app);
        assertEquals(at(march31, 8, 5), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** Runs the AlarmService requests started so far, in order, as the system would. */
    private static void runAlarmService(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AlarmService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(AlarmService.class, started).create().handleIntent();
            }
        }
    }

    private static long at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }
}
