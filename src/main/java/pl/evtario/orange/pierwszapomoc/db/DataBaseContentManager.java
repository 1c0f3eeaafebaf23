/*
 * Static helpers that move users, profile objects, reminders and calendar items between model
 * objects and the app's ContentProvider. Writes turn a model into ContentValues through the
 * private setValues overloads and pass them to insert or bulkInsert; any exception there is
 * printed and swallowed. Reads run a query, build one model per cursor row through that model's
 * Cursor constructor, and close the cursor. Calendar rows link to a user and a reminder through
 * userId and reminderId, and the delete helpers remove those linked rows with extra resolver
 * calls. The resolver always comes from the caller, and the class keeps no state.
 */
package pl.evtario.orange.pierwszapomoc.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

/**
 * Utility class to retrieve data from db
 */
public class DataBaseContentManager {
    /**
     * Sends the user as an insert to the user URI. With createNew false the row id is included, so
     * the provider receives the existing id; with true it is left out for the AUTOINCREMENT column
     * to fill. A failure is only printed, so callers cannot tell whether the write happened.
     */
    public static void updateUser(User user, ContentResolver resolver, boolean createNew) {
        try {
            resolver.insert(DataBaseContentProvider.CONTENT_URI_USER,
                    setValues(user, createNew));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the reminder's values. The id column is present only when the reminder's id is not
     * -1 (see setValues(Reminder)), and errors are printed and dropped.
     */
    public static void updateReminder(Reminder reminder, ContentResolver resolver) {
        try {
            resolver.insert(DataBaseContentProvider.CONTENT_URI_REMINDERS,
                    setValues(reminder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateCalendarItem(Calendar calendar, ContentResolver resolver) {
        try {
            resolver.insert(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                    setValues(calendar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ContentValues per calendar item, in list order, and hands them all to bulkInsert
     * in a single call. Building happens outside the try, so an exception from a model getter
     * reaches the caller, while a provider failure does not.
     */
    public static void updateCalendars(List<Calendar> calendarList, ContentResolver resolver) {
        ContentValues[] cvArray = new ContentValues[calendarList.size()];
        for (int i = 0; i < calendarList.size(); i++) {
            cvArray[i] = setValues(calendarList.get(i));
        }
        try {
            resolver.bulkInsert(DataBaseContentProvider.CONTENT_URI_CALENDAR, cvArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one profile object. As with the other writers, an id of -1 means a new row, and
     * errors are swallowed.
     */
    public static void updateProfileObject(ProfileObject profileObject, ContentResolver resolver) {
        try {
            resolver.insert(DataBaseContentProvider.CONTENT_URI_OBJECTS,
                    setValues(profileObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps every user field onto the USER columns defined in DBOpenHelper. Enum fields are stored
     * as their getValue() integer and the default flag as 1 or 0, so reading code must map those
     * integers back. The constructor argument is only an initial size hint for the map.
     */
    private static ContentValues setValues(User user, boolean createNew) {
        ContentValues cv = new ContentValues(createNew ? 20 : 21);
        if (!createNew)
            cv.put("id", user.getId());
        cv.put("name", user.getName());
        cv.put("secName", user.getSecName());
        cv.put("image", user.getImage());
        cv.put("birthDate", user.getBirthDate());
        cv.put("pesel", user.getPesel());
        // Hair colour, eye colour, gender and blood type must be non-null here, because getValue()
        // is called on each of them.
        cv.put("hairColor", user.getHairColor().getValue());
        cv.put("eyesColor", user.getEyesColor().getValue());
        cv.put("gender", user.getGender().getValue());
        cv.put("weight", user.getWeight());
        cv.put("height", user.getHeight());
        cv.put("emergencyPersonName", user.getEmergencyPersonName());
        cv.put("emergencyPersonTel", user.getEmergencyPersonTel());
        cv.put("bloodType", user.getBloodType().getValue());
        cv.put("firstContactDoctorName", user.getFirstContactDoctorName());
        cv.put("firstContactDoctorSecName", user.getFirstContactDoctorSecName());
        cv.put("firstContactDoctorTel", user.getFirstContactDoctorTel());
        cv.put("employerName", user.getEmployerName());
        cv.put("employerNIP", user.getEmployerNIP());
        cv.put("NFZNumber", user.getNFZNumber());
        cv.put("isDefaultUser", user.isDefaultUser() ? 1 : 0);

        return cv;
    }

    /**
     * An id of -1 marks an object that has no row yet; any other id is written so that the stored
     * row keeps it. The columns written match the USER_SICKNESS table.
     */
    private static ContentValues setValues(ProfileObject profileObject) {
        ContentValues cv = new ContentValues(profileObject.getId() == -1 ? 2 : 3);

        if (profileObject.getId() != -1)
            cv.put("id", profileObject.getId());

        cv.put("name", profileObject.getName());
        cv.put("userId", profileObject.getUserId());
        cv.put("objectType", profileObject.getObjectType().getValue());
        return cv;
    }

    /**
     * Uses the same -1 convention for the id. checked and showedNotification become 1 or 0, and
     * the closest-date queries compare showedNotification against the string 0.
     */
    private static ContentValues setValues(Calendar calendar) {
        ContentValues cv = new ContentValues(calendar.getId() == -1 ? 6 : 7);

        if (calendar.getId() != -1)
            cv.put("id", calendar.getId());

        cv.put("name", calendar.getName());
        cv.put("userId", calendar.getUserId());
        cv.put("date", calendar.getDate());
        cv.put("checked", calendar.isChecked() ? 1 : 0);
        cv.put("reminderId", calendar.getReminderId());

        //1 - true , 0 - false
        cv.put("showedNotification", calendar.isShowedNotification() ? 1 : 0);

        return cv;
    }

    /**
     * Uses the same -1 convention for the id. The reminder's days are flattened into one TEXT
     * value by prepareDaysString.
     */
    private static ContentValues setValues(Reminder reminder) {
        ContentValues cv = new ContentValues(reminder.getId() == -1 ? 7 : 8);

        if (reminder.getId() != -1)
            cv.put("id", reminder.getId());


        cv.put("name", reminder.getName());
        cv.put("userId", reminder.getUserId());
        cv.put("hour", reminder.getHour());
        cv.put("note", reminder.getNote());
        cv.put("dateFrom", reminder.getDateFrom());
        cv.put("dateTo", reminder.getDateTo());
        cv.put("count", reminder.getCount());
        cv.put("days", reminder.prepareDaysString());
        return cv;
    }


    /**
     * Reads every user row, ordered by id ascending, and builds a User from each; an empty table
     * gives an empty list.
     */
    public static List<User> getUsers(ContentResolver resolver) {

        List<User> userList = new ArrayList<>();

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_USER,
                null, null, null, "id");

        while (cursor.moveToNext()) {
            User user = new User(cursor);
            userList.add(user);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return userList;
    }

    /**
     * Fetches all user rows only to read their count, so any count above zero returns true.
     */
    public static boolean hasSomeUsers(ContentResolver resolver) {

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_USER,
                null, null, null, "id");

        boolean hasUsers = cursor.getCount() > 0;

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return hasUsers;
    }

    public static List<ProfileObject> getAllObjects(ContentResolver resolver) {

        List<ProfileObject> objectList = new ArrayList<>();

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_OBJECTS,
                null, null, null, "id");

        while (cursor.moveToNext()) {
            ProfileObject obj = new ProfileObject(cursor);
            objectList.add(obj);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return objectList;
    }

    /**
     * Selection arguments must be strings. For example, a type value of 2 and a user id of 5
     * become "2" and "5", and SQLite's type affinity lets them match the INT and INTEGER columns.
     */
    public static List<ProfileObject> getCategoryObjects(ContentResolver resolver, ProfileObject.ObjectType objectType, User user) {

        List<ProfileObject> objectList = new ArrayList<>();

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_OBJECTS,
                null, "objectType = ? AND userId = ?",
                new String[]{String.valueOf(objectType.getValue()), String.valueOf(user.getId())}, null);

        while (cursor.moveToNext()) {
            ProfileObject obj = new ProfileObject(cursor);
            objectList.add(obj);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return objectList;
    }

    /**
     * Orders by id ascending and takes the last row, so it returns the user with the highest id,
     * which with AUTOINCREMENT is the most recently inserted. Returns null when there are no
     * users.
     */
    public static User getLastUser(ContentResolver resolver) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_USER,
                null, null, null, "id");

        if (cursor.moveToLast()) {
            User user = new User(cursor);
            cursor.close();
            return user;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    /**
     * No sort order is given. If several rows have isDefaultUser 1, which one moveToLast reaches
     * depends on the provider's row order. Returns null when no user is flagged.
     */
    public static User getDefaultUser(ContentResolver resolver) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_USER,
                null, "isDefaultUser = ?", new String[]{String.valueOf(1)}, null);

        if (cursor.moveToLast()) {
            User user = new User(cursor);
            cursor.close();
            return user;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    /**
     * Looks up one user by primary key, so moveToFirst is enough. Returns null for an unknown id.
     * The calendar list helpers below use this call to check that the user exists.
     */
    public static User getUser(ContentResolver resolver, int userID) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_USER,
                null, "id = ?", new String[]{String.valueOf(userID)}, null);

        if (cursor.moveToFirst()) {
            User user = new User(cursor);
            cursor.close();
            return user;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    /**
     * Deletes by id alone, so an object still carrying -1 matches no row.
     */
    public static void deleteProfileItem(ProfileObject profileObject, ContentResolver cr) {
        cr.delete(DataBaseContentProvider.CONTENT_URI_OBJECTS, "id = ?", new String[]{String.valueOf(profileObject.getId())});
    }

    public static Calendar getCalendarItemById(ContentResolver resolver, int calendarItemId) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null, "id = ?", new String[]{String.valueOf(calendarItemId)}, null);

        if (cursor.moveToFirst()) {
            Calendar calendar = new Calendar(cursor);
            cursor.close();
            return calendar;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    public static Reminder getReminderById(ContentResolver resolver, int reminderID) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_REMINDERS,
                null, "id = ?", new String[]{String.valueOf(reminderID)}, null);

        if (cursor.moveToFirst()) {
            Reminder reminder = new Reminder(cursor);
            cursor.close();
            return reminder;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    /**
     * Orders by id and takes the last row, like getLastUser. Right after a new reminder is
     * inserted, this returns that row with its assigned id, provided no other reminder insert came
     * in between.
     */
    public static Reminder getLastReminder(ContentResolver resolver) {
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_REMINDERS,
                null, null, null, "id");

        if (cursor.moveToLast()) {
            Reminder reminder = new Reminder(cursor);
            cursor.close();
            return reminder;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    //lista kalendaria osobna

    public static List<Calendar> getCalendarItemByReminderId(ContentResolver resolver, int reminderID) {
        // No sort is passed, so the reminder's items come back in the provider's default order.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null, "reminderId = ?", new String[]{String.valueOf(reminderID)}, null);

        List<Calendar> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    // jedno kalendaria
    public static Calendar getCalendarSingleItemByReminderId(ContentResolver resolver, int reminderID) {
        // Ordered by id ascending, so this returns the first item created for the reminder, not
        // the one with the earliest date.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null, "reminderId = ?", new String[]{String.valueOf(reminderID)}, "id ASC");

        if (cursor.moveToFirst()) {
            Calendar calendar = new Calendar(cursor);
            cursor.close();
            return calendar;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    //pobranie najbliższej daty

    public static Calendar getCalendarClosestDate(ContentResolver resolver) {
        // Returns the earliest item whose notification has not been shown yet, across all users
        // and reminders. Because date is TEXT, "date ASC" is a string sort. It matches time order
        // only while every stored date uses the same zero-padded year-month-day layout, like the
        // pattern built in getCalendarListByDate.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null, "showedNotification = ?", new String[]{String.valueOf(0)}, "date ASC");

        if (cursor.moveToFirst()) {
            Calendar calendar = new Calendar(cursor);
            cursor.close();
            return calendar;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }


    public static Calendar getCalendarClosestDateNotForReminder(ContentResolver resolver, int reminderId) {
        // Same search as getCalendarClosestDate, but skips items that belong to the given
        // reminder.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "showedNotification = ? AND "
                        + "reminderId != ?"
                , new String[]{String.valueOf(0), String.valueOf(reminderId)}, "date ASC");

        if (cursor.moveToFirst()) {
            Calendar calendar = new Calendar(cursor);
            cursor.close();
            return calendar;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    public static Calendar getCalendarClosestDateForReminder(ContentResolver resolver, int reminderId) {
        // Limited to the given reminder's items; returns null when all of them have already been
        // shown.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "showedNotification = ? and "
                        + "reminderId = ?"
                , new String[]{String.valueOf(0), String.valueOf(reminderId)}, "date ASC");

        if (cursor.moveToFirst()) {
            Calendar calendar = new Calendar(cursor);
            cursor.close();
            return calendar;
        } else {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return null;
        }
    }

    /**
     * java.util.Calendar is written out in full because Calendar in this class means the stored
     * calendar item model.
     */
    public static ArrayList<Calendar> getCalendarListByDate(java.util.Calendar calendarInstance,
                                                            ContentResolver resolver, int userId) {

        // Looks up the user first, so an unknown id returns an empty list without querying the
        // calendar table.
        User user = getUser(resolver, userId);
        if (user == null) return new ArrayList<>();

        ArrayList<Calendar> list = new ArrayList<>();

        int month = calendarInstance.get(java.util.Calendar.MONTH);
        int day = calendarInstance.get(java.util.Calendar.DAY_OF_MONTH);

        // Builds a LIKE prefix of the year, a two-digit month and a two-digit day, followed by %,
        // so stored dates with any time after that day still match. For example, month 3 and day 7
        // append "-03-07", while month 11 and day 12 are appended unpadded.
        String dateStr = calendarInstance.get(java.util.Calendar.YEAR) + "-"
                + (month < 10 ? "0" : "") + month
                + "-" + (day < 10 ? "0" : "") + day + "%";

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "date LIKE ? AND "
                        + "userId = ?"
                , new String[]{dateStr, String.valueOf(user.getId())}, "date ASC");

        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Returns all of the user's calendar items, oldest date string first, or an empty list when
     * the user does not exist.
     */
    public static ArrayList<Calendar> getCalendarList(ContentResolver resolver, int userId) {

        User user = getUser(resolver, userId);
        if (user == null) return new ArrayList<>();

        ArrayList<Calendar> list = new ArrayList<>();

        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "userId = ?"
                , new String[]{String.valueOf(user.getId())}, "date ASC");

        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    public static ArrayList<Calendar> getCalendarListByReminderID(ContentResolver resolver, int reminderId) {
        // Checks that the reminder exists first, so an unknown reminder id yields an empty list.
        Reminder reminder = getReminderById(resolver, reminderId);
        if (reminder == null) return new ArrayList<>();

        ArrayList<Calendar> list = new ArrayList<>();
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "reminderId = ?"
                , new String[]{String.valueOf(reminder.getId())}, "date ASC");

        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Runs the same query as getCalendarList: every item of the user sorted by date, with no date
     * bound in the selection.
     */
    public static ArrayList<Calendar> getCalendarListFromToday(ContentResolver resolver, int userId) {

        User user = getUser(resolver, userId);
        if (user == null) return new ArrayList<>();

        ArrayList<Calendar> list = new ArrayList<>();
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "userId = ?"
                , new String[]{String.valueOf(user.getId())}, "date ASC");

        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    public static ArrayList<Calendar> getCalendarListByDate(ContentResolver resolver, int userId, String dateStr) {

        User user = getUser(resolver, userId);
        if (user == null) return new ArrayList<>();

        ArrayList<Calendar> list = new ArrayList<>();

        // dateStr is wrapped in % on both sides, so it matches anywhere in the stored date text.
        // For example, "05" matches a date whose month, day or time contains those digits.
        Cursor cursor = resolver.query(DataBaseContentProvider.CONTENT_URI_CALENDAR,
                null,
                "userId = ? AND "
                        + "date LIKE ?"
                , new String[]{String.valueOf(user.getId()), "%" + dateStr + "%"}, "date ASC");

        while (cursor.moveToNext()) {
            Calendar calendar = new Calendar(cursor);
            list.add(calendar);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Deletes the reminder row and then its calendar items. "IN" with one placeholder behaves like
     * reminderId = ?. The two deletes are separate resolver calls, so they are not applied
     * together.
     */
    public static void deleteReminderWithItems(ContentResolver cr, Reminder reminder) {

        cr.delete(DataBaseContentProvider.CONTENT_URI_REMINDERS, "id = ?",
                new String[]{String.valueOf(reminder.getId())});

        cr.delete(DataBaseContentProvider.CONTENT_URI_CALENDAR, "reminderId IN( ? )",
                new String[]{String.valueOf(reminder.getId())});

    }

    /**
     * Removes the reminder's calendar items but keeps the reminder row itself.
     */
    public static void deleteCalendarItemsByReminderId(ContentResolver cr, Reminder reminder) {

        cr.delete(DataBaseContentProvider.CONTENT_URI_CALENDAR, "reminderId = ?",
                new String[]{String.valueOf(reminder.getId())});
    }

    public static void deleteUser(User user, ContentResolver cr) {
        // Removes the user row, then that user's reminders and calendar items, each through its
        // own delete call rather than a database cascade.
        cr.delete(DataBaseContentProvider.CONTENT_URI_USER, "id = ?",
                new String[]{String.valueOf(user.getId())});

        cr.delete(DataBaseContentProvider.CONTENT_URI_REMINDERS, "userId = ?",
                new String[]{String.valueOf(user.getId())});

        cr.delete(DataBaseContentProvider.CONTENT_URI_CALENDAR, "userId = ?",
                new String[]{String.valueOf(user.getId())});
    }
}
