/*
 * Holds one reminder dose row: its name, owning user, scheduled time, checked flag, reminder id
 * and whether its notification was shown. It is filled either through setters or straight from a
 * database cursor row, with columns read by position rather than by name.
 */
package pl.evtario.orange.pierwszapomoc.db.objects;

import android.database.Cursor;

/**
 * One dose of a reminder on a given day. date is "YYYY-MM-DD HH:mm" with a 0-based month.
 */
public class Calendar {

    /**
     * These defaults are what a dose built with the no-argument constructor carries until its
     * setters run.
     */
    private int id = -1;
    private String name = "";
    private int userId = -1;
    private String date = "";
    private boolean checked = false;
    private int reminderId = -1;
    private boolean showedNotification = false;

    public Calendar() {
    }

    /**
     * Reads columns 0 to 6 by position, so the cursor must carry every column in table order.
     */
    public Calendar(Cursor cursor) {
        // The column order is id, name, userId, date, checked, reminderId, showedNotification;
        // reordering the table's columns silently swaps values here.
        this.id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.userId = cursor.getInt(2);
        this.date = cursor.getString(3);
        // Flags are stored as integers, and only 1 reads as true, so 0 or any other value gives
        // false.
        this.checked = cursor.getInt(4) == 1;
        this.reminderId = cursor.getInt(5);
        this.showedNotification = cursor.getInt(6) == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public boolean isShowedNotification() {
        return showedNotification;
    }

    public void setShowedNotification(boolean showedNotification) {
        this.showedNotification = showedNotification;
    }
}
