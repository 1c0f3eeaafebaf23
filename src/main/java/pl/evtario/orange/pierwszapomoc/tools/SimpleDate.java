package pl.evtario.orange.pierwszapomoc.tools;

/**
 * A day of the calendar grid. month is 0-based, as in java.util.Calendar.
 */
public class SimpleDate {

    private final int year;
    private final int month;
    private final int day;

    public SimpleDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
