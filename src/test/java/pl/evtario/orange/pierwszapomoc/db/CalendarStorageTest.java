/*
 * Robolectric test of dose entries stored through DataBaseContentManager.updateCalendars and read
 * back per day with getCalendarListByDate. Four entries for two user ids are spread over two days
 * of one month. A lookup returns only the given user's entries on that exact day, earliest hour
 * first, with name, ids and the checked flag intact. Days of the same month without entries, and
 * the same day number in the next month, give empty lists.
 */
package pl.evtario.orange.pierwszapomoc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

@RunWith(RobolectricTestRunner.class)
public class CalendarStorageTest {

    @Test
    public void storedCalendarItemsAreFoundByTheirDayAndUserOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        User user = new User();
        user.setName("Anna");
        // Stores one user before the entries that belong to user id 1.
        DataBaseContentManager.updateUser(user, resolver, true);
        // Dates as AddReminderFragment writes them: year, 0-based month, day, then the hour.
        DataBaseContentManager.updateCalendars(Arrays.asList(item("2027-00-05 20:00", 1, false),
                item("2027-00-05 08:05", 1, true), item("2027-00-15 08:05", 1, true), item("2027-00-05 09:00", 2, true)), resolver);

        // Only year, month and day are set and the current time of day is kept, so a lookup that
        // finds entries matches the day, not an exact instant.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(2027, java.util.Calendar.JANUARY, 5);
        List<Calendar> found = DataBaseContentManager.getCalendarListByDate(day, resolver, 1);
        // The 08:05 entry comes before 20:00 although 20:00 was stored first. The 09:00 entry on
        // the same day belongs to user 2 and is left out.
        assertEquals(Arrays.asList("2027-00-05 08:05", "2027-00-05 20:00"), dates(found));
        Calendar evening = found.get(1);
        assertEquals("Aspiryna", evening.getName());
        assertEquals(1, evening.getUserId());
        // Reminder id 7 and the unchecked state survive the round trip.
        assertEquals(7, evening.getReminderId());
        assertFalse(evening.isChecked());
        assertTrue(found.get(0).isChecked());

        day.set(java.util.Calendar.DAY_OF_MONTH, 15);
        assertEquals(Arrays.asList("2027-00-15 08:05"), dates(DataBaseContentManager.getCalendarListByDate(day, resolver, 1)));
        // Day 1 has no entries. Day 5 of the next month is also empty, so the month takes part in
        // the match, not only the day number.
        day.set(java.util.Calendar.DAY_OF_MONTH, 1);
        assertTrue(DataBaseContentManager.getCalendarListByDate(day, resolver, 1).isEmpty());
        day.set(2027, java.util.Calendar.FEBRUARY, 5);
        assertTrue(DataBaseContentManager.getCalendarListByDate(day, resolver, 1).isEmpty());
    }

    private static Calendar item(String date, int userId, boolean checked) {
        Calendar item = new Calendar();
        item.setName("Aspiryna");
        item.setUserId(userId);
        item.setReminderId(7);
        item.setDate(date);
        item.setChecked(checked);
        return item;
    }

    /**
     * Reduces entries to their date strings so results compare as ordered lists.
     */
    private static List<String> dates(List<Calendar> items) {
        List<String> dates = new ArrayList<>();
        for (Calendar item : items) {
            dates.add(item.getDate());
        }
        return dates;
    }
}
