/*
 * Holds one reminder row in memory and converts its seven day flags to and from a pipe-separated
 * text form. The Cursor constructor decodes column 8 with prepareArray, and prepareDaysString
 * produces the same format from the current flags.
 */
package pl.evtario.orange.pierwszapomoc.db.objects;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reminder {

    private int id = -1;
    private String name = "";
    private int userId = -1;
    private long hour = 0L;
    private String note = "";
    private long dateFrom = 0L;
    private long dateTo = 0L;
    private String count = "";
    private boolean[] days = new boolean[7];

    /**
     * A new reminder starts with all seven flags true. A reminder read from a cursor gets its
     * flags from prepareArray instead, where any missing position is false.
     */
    public Reminder() {
        for(int i=0; i<days.length; i++)
            days[i] = true;
    }

    /**
     * Reads positions 0 to 8 of the cursor's current row, so the row's columns must be in this
     * order.
     */
    public Reminder(Cursor cursor)
    {
        this.id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.userId = cursor.getInt(2);
        this.hour = cursor.getLong(3);
        this.note = cursor.getString(4);
        this.dateFrom = cursor.getLong(5);
        this.dateTo = cursor.getLong(6);
        this.count = cursor.getString(7);
        this.days = prepareArray(cursor.getString(8));

    }

    /**
     * Each run of digits fills the next slot and is true only for the value 1. For example,
     * "1|0|1" gives true, false, true and then four false; empty or null text gives all false. Any
     * non-digit separator is accepted, and more than seven numbers throw
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] prepareArray(String value) {
        boolean[] days = new boolean[7];
        if(!TextUtils.isEmpty(value)) {
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(value);
            int dayIndex =0;
            while (m.find()) {
                String snumber = m.group();
                days[dayIndex] = Integer.parseInt(snumber) == 1 ? true : false;
                dayIndex++;
            }
        }
        return days;
    }

    /**
     * Writes each flag as 1 or 0 with "|" between them, so all true gives "1|1|1|1|1|1|1", which
     * prepareArray reads back.
     */
    public String prepareDaysString()
    {
        String separator = "";
        StringBuilder builder = new StringBuilder();
        for(boolean b: this.days) {
            builder.append(separator + (b?1:0));
            if (!separator.equals("|")) {
                separator = "|";
            }
        }
        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getHour() {
        return hour;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Returns the internal array itself, so a caller's changes alter this reminder. setDays
     * likewise keeps the caller's array.
     */
    public boolean[] getDays() {
        return days;
    }

    public void setDays(boolean[] days) {
        this.days = days;
    }
}
