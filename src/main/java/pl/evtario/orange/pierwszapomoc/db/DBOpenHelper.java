/*
 * Creates and versions the local SQLite database that holds user profiles and, for each user, the
 * sickness entries, reminders and calendar items. Android's SQLiteOpenHelper calls onCreate once,
 * when the database file is first opened. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Sickness, reminder and calendar rows point to USER through userId, and
 * calendar rows also point to USER_REMINDERS through reminderId. The public table-name constants
 * let other database code address the same tables.
 */
package pl.evtario.orange.pierwszapomoc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper creating the user, sickness, reminder and calendar tables
 */

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = DBOpenHelper.class
            .getSimpleName();
    /**
     * Public so that other database code addresses the tables by exactly the names used in the
     * CREATE statements below.
     */
    public static final String USER_TABLE_NAME = "USER";
    public static final String USER_SICKNESS_TABLE = "USER_SICKNESS";
    public static final String USER_REMINDERS_TABLE = "USER_REMINDERS";
    public static final String USER_CALENDAR_TABLE = "USER_CALENDAR_DAYS";

    private static final String DATABASE_NAME = "pierwsza_pomoc_evtario";
    /**
     * onCreate runs only for a new database file. On devices that already have the database, a
     * schema change takes effect only through onUpgrade, and only after this number is raised.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The colour, gender and blood type columns hold INT codes, and isDefaultUser holds 1 or 0, as
     * written by DataBaseContentManager. birthDate is INT, while weight and height are TEXT.
     */
    private static final String USER_TABLE_CREATE_V1 = "CREATE TABLE "
            + USER_TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "secName TEXT, "
            + "image TEXT, "
            + "birthDate INT, "
            + "pesel TEXT, "
            + "hairColor INT, "
            + "eyesColor INT, "
            + "gender INT, "
            + "weight TEXT, "
            + "height TEXT, "
            + "emergencyPersonName TEXT, "
            + " emergencyPersonTel TEXT, "
            + "bloodType INT, "
            + "firstContactDoctorName TEXT, "
            + "firstContactDoctorSecName TEXT, "
            + "firstContactDoctorTel TEXT, "
            + "employerName TEXT, "
            + "employerNIP TEXT, "
            + "NFZNumber TEXT, "
            + "isDefaultUser INT" +
            ")";

    /**
     * objectType stores the integer value of a profile object's type, so this one table holds
     * items of every category, told apart only by that column.
     */
    private static final String USER_SICKNESS_TABLE_CREATE_V1 = "CREATE TABLE "
            + USER_SICKNESS_TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "userId INTEGER, "
            + "objectType INT, "
            + "FOREIGN KEY(userId) REFERENCES " + USER_TABLE_NAME + "(id)" +
            ")";

    /**
     * days and count are TEXT columns; days receives the single string built by the reminder's
     * prepareDaysString.
     */
    private static final String USER_REMINDERS_TABLE_CREATE_V1 = "CREATE TABLE "
            + USER_REMINDERS_TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "userId INTEGER, "
            + "hour INT, "
            + "note TEXT, "
            + "dateFrom INT, "
            + "dateTo INT, "
            + "count TEXT, "
            + "days TEXT, "
            + "FOREIGN KEY(userId) REFERENCES " + USER_TABLE_NAME + "(id)" +
            ")";

    /**
     * date is TEXT, and the query helpers both match it with LIKE and sort it as text. checked and
     * showedNotification are 1 or 0 flags.
     */
    private static final String USER_CALENDAR_TABLE_CREATE_V1 = "CREATE TABLE "
            + USER_CALENDAR_TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "userId INTEGER, "
            + "date TEXT, "
            + "checked INT, "
            + "reminderId INT, "
            + "showedNotification INT, "
            + "FOREIGN KEY(userId) REFERENCES " + USER_TABLE_NAME + "(id), "
            + "FOREIGN KEY(reminderId) REFERENCES " + USER_REMINDERS_TABLE + "(id)" +
            ")";


    private Context context;

    public DBOpenHelper(Context context) {
        // Only records the file name and version. SQLiteOpenHelper opens or creates the database
        // later, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any of these four statements
        // fails, none of the tables is kept.
        db.execSQL(USER_TABLE_CREATE_V1);
        db.execSQL(USER_SICKNESS_TABLE_CREATE_V1);
        db.execSQL(USER_REMINDERS_TABLE_CREATE_V1);
        db.execSQL(USER_CALENDAR_TABLE_CREATE_V1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one schema version exists, nothing to migrate
    }


}
