package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import pl.evtario.orange.pierwszapomoc.fragments.CalendarFragment;
import pl.evtario.orange.pierwszapomoc.tools.SimpleDate;

/**
 * The week view in Poland, where a week starts on Monday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL")
public class CalendarTest {

    @Test
    public void weekStripOnASundayHoldsThatSunday() {
        MainActivity a = RemindersTest.start();
        View week = RemindersTest.tab(a, CalendarFragment.CalendarItemType.WEEK);
        Fragment calendar = a.getSupportFragmentManager().findFragmentByTag("CalendarFragment");
        Fragment weekView = calendar.getChildFragmentManager().findFragmentByTag(CalendarFragment.CalendarItemType.WEEK.toString());

        // The strip follows the day the view was opened on, today; a test cannot choose today, so
        // that day is moved to a Sunday, and the next-week arrow redraws the strip from it.
        Calendar shown = ReflectionHelpers.getField(weekView, "weekSelected");
        assertEquals(Calendar.MONDAY, shown.getFirstDayOfWeek());
        while (shown.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            shown.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar sunday = RemindersTest.day(shown, 7);
        week.findViewById(R.id.calendar_btn_next_month).performClick();

        // Monday to that Sunday.
        ViewGroup strip = week.findViewById(R.id.calendar_row_1);
        assertEquals(7, strip.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(RemindersTest.stored(RemindersTest.day(sunday, i - 6)),
                    RemindersTest.stored((SimpleDate) strip.getChildAt(i).getTag(R.id.tag_related_day)));
        }
    }
}
