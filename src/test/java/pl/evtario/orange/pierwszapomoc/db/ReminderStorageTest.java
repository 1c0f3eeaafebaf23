/*
 * Robolectric round trip of a reminder through the content provider. A row is inserted from raw
 * ContentValues, then the first row of a query is turned back into a Reminder by its Cursor
 * constructor. The copy is compared on name, hour and days.
 */
package pl.evtario.orange.pierwszapomoc.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;

@RunWith(RobolectricTestRunner.class)
public class ReminderStorageTest {

    @Test
    public void providerStoresAReminderAndReadsItBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Reminder reminder = new Reminder();
        // Seven flags, one per weekday. prepareDaysString turns them into the days column value,
        // which the Cursor constructor must parse back into an equal array.
        reminder.setDays(new boolean[]{true, false, true, false, false, false, true});
        ContentValues values = new ContentValues();
        values.put("name", "Aspiryna");
        values.put("userId", 1);
        // Eight hours in milliseconds: 8 × 60 × 60 × 1000 = 28 800 000.
        values.put("hour", 8 * 60 * 60 * 1000L);
        values.put("days", reminder.prepareDaysString());
        resolver.insert(DataBaseContentProvider.CONTENT_URI_REMINDERS, values);

        // The cursor is closed by try-with-resources; moveToFirst being true shows the insert
        // produced a row.
        try (Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_REMINDERS, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            Reminder stored = new Reminder(cursor);
            assertEquals("Aspiryna", stored.getName());
            assertEquals(8 * 60 * 60 * 1000L, stored.getHour());
            assertArrayEquals(reminder.getDays(), stored.getDays());
        }
    }
}
