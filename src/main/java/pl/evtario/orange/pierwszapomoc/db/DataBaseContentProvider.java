/*
 * Exposes four SQLite tables through one content provider. Each public CONTENT_URI_* ends in a
 * path that sURIMatcher turns into a code from 1 to 4, and delete, insert and query switch on that
 * code to pick a table named in DBOpenHelper. dbHelper is created in onCreate and dereferenced by
 * every data method, so those methods rely on the framework running onCreate first. Writes call
 * notifyChange on the request URI, and query registers its cursor on that same URI, so a cursor
 * loaded through a table URI hears of inserts and deletes made through it.
 */
package pl.evtario.orange.pierwszapomoc.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DataBaseContentProvider extends ContentProvider
{
    private DBOpenHelper dbHelper;

    /**
     * Match codes returned by sURIMatcher. Any other URI yields UriMatcher.NO_MATCH (-1), which
     * each switch sends to its default branch, or to null in getType.
     */
    private static final int USER = 1;
    private static final int USER_OBJECTS = 2;
    private static final int USER_REMINDERS = 3;
    private static final int USER_CALENDAR = 4;
    private static final String AUTHORITY = "pl.evtario.orange.pierwszapomoc.database.contentprovider";
    private static final String BASE_PATH_USER = "user";
    private static final String BASE_PATH_USER_OBJECTS = "user_object";
    private static final String BASE_PATH_USER_REMINDERS = "user_reminders";
    private static final String BASE_PATH_USER_CALENDAR = "user_calendar";

    public static final Uri CONTENT_URI_USER = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_USER);
    public static final Uri CONTENT_URI_OBJECTS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_USER_OBJECTS);
    public static final Uri CONTENT_URI_REMINDERS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_USER_REMINDERS);
    public static final Uri CONTENT_URI_CALENDAR = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_USER_CALENDAR);

    /**
     * These resolve to "vnd.android.cursor.dir/pierwszapomoc" and
     * "vnd.android.cursor.item/pierwszapomoc". getType returns its own longer per-table strings,
     * not these.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/pierwszapomoc";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/pierwszapomoc";

    /**
     * Paths are registered without "#" or "*" wildcards, so only bare table paths match. A URI
     * with an appended id, such as the ".../user/12" that insert returns, yields NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER, USER);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_OBJECTS, USER_OBJECTS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_REMINDERS, USER_REMINDERS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_CALENDAR, USER_CALENDAR);
    }

    /**
     * Deletes from the matched table, using selection as the WHERE clause. A null selection
     * removes every row of that table. Returns the number of rows SQLite reports deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uriType) {
            case USER:
                rowsDeleted = sqlDB.delete(DBOpenHelper.USER_TABLE_NAME, selection, selectionArgs);
                break;
            // The "user_object" path maps to DBOpenHelper.USER_SICKNESS_TABLE here, in insert and
            // in query.
            case USER_OBJECTS:
                rowsDeleted = sqlDB.delete(DBOpenHelper.USER_SICKNESS_TABLE, selection, selectionArgs);
                break;
            case USER_REMINDERS:
                rowsDeleted = sqlDB.delete(DBOpenHelper.USER_REMINDERS_TABLE, selection, selectionArgs);
                break;
            case USER_CALENDAR:
                rowsDeleted = sqlDB.delete(DBOpenHelper.USER_CALENDAR_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs after any matched URI, even when zero rows were deleted. An unknown URI throws
        // before reaching this line, so nothing is notified.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Maps each table code to a fixed directory MIME type, for example USER to
     * "vnd.android.cursor.dir/pierwszapomoc/user". Unlike the data methods, an unknown URI returns
     * null instead of throwing.
     */
    @Override
    public String getType(Uri uri) {
        int type = sURIMatcher.match(uri);
        switch (type)
        {
            case USER:
                return "vnd.android.cursor.dir/pierwszapomoc/user";
            case USER_OBJECTS:
                return "vnd.android.cursor.dir/pierwszapomoc/user_object";
            case USER_REMINDERS:
                return "vnd.android.cursor.dir/pierwszapomoc/user_reminders";
            case USER_CALENDAR:
                return "vnd.android.cursor.dir/pierwszapomoc/user_calendar";
        }
        return null;
    }

    /**
     * Uses CONFLICT_REPLACE: when the new row breaks a unique or primary-key constraint, SQLite
     * deletes the existing row and stores the new one. Inserting with an existing id therefore
     * overwrites that row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long _id;
        int type = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (type)
        {
            case USER:
                _id = sqlDB.insertWithOnConflict(DBOpenHelper.USER_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // notify all listeners of changes and return itemUri:
                getContext().getContentResolver().notifyChange(uri, null);
                // Every case returns the table's URI with the row id appended, e.g. ".../user/12", or
                // ".../user/-1" after a failed insert.
                return ContentUris.withAppendedId(uri, _id);
            case USER_OBJECTS:
                _id = sqlDB.insertWithOnConflict(DBOpenHelper.USER_SICKNESS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // notify all listeners of changes and return itemUri:
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, _id);
            case USER_REMINDERS:
                _id = sqlDB.insertWithOnConflict(DBOpenHelper.USER_REMINDERS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // notify all listeners of changes and return itemUri:
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, _id);
            case USER_CALENDAR:
                _id = sqlDB.insertWithOnConflict(DBOpenHelper.USER_CALENDAR_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // notify all listeners of changes and return itemUri:
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, _id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Only constructs the helper. Each data method obtains the database later through
     * getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DBOpenHelper(getContext());
        return false;
    }

    /**
     * The projection argument is not passed on; null selects every column in table order.
     * Index-based readers such as User(Cursor) and Reminder(Cursor) depend on that order.
     * selection, selectionArgs and sortOrder pass through unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        Cursor cursor;
        int URIType = sURIMatcher.match(uri);
        switch(URIType)
        {
            case USER:
                cursor =  sqlDB.query(DBOpenHelper.USER_TABLE_NAME, null, selection,selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified:
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case USER_OBJECTS:
                cursor =  sqlDB.query(DBOpenHelper.USER_SICKNESS_TABLE, null, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified:
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case USER_REMINDERS:
                cursor =  sqlDB.query(DBOpenHelper.USER_REMINDERS_TABLE, null, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified:
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case USER_CALENDAR:
                cursor =  sqlDB.query(DBOpenHelper.USER_CALENDAR_TABLE, null, selection,
                        selectionArgs, null, null, sortOrder);
                // make sure that potential listeners are getting notified:
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
