package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

/**
 * The home-screen widget: today's doses of a user, switching users, and taps that open the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetListsTodaysDosesSwitchesUsersAndOpensTheApp() {
        user("Anna");
        user("Jan");
        Reminder reminder = new Reminder();
        reminder.setName("Aspiryna");
        reminder.setUserId(1);
        reminder.setCount("2");
        DataBaseContentManager.updateReminder(reminder, app.getContentResolver());
        java.util.Calendar now = java.util.Calendar.getInstance();
        DataBaseContentManager.updateCalendars(Arrays.asList(dose(RemindersTest.stored(now) + " 08:05"),
                dose(RemindersTest.stored(RemindersTest.day(now, 1)) + " 09:00")), app.getContentResolver());
        int today = DataBaseContentManager.getCalendarList(app.getContentResolver(), 1).get(0).getId();

        // The host redraws the widget from each update, as a launcher's host view does.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(PPWidgetProvider.class, R.layout.widget_layout);
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Today's dose of the first user, then the row that adds one; tomorrow's is not listed.
        View widget = widgets.getViewFor(id);
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals("‹\nAnna Nowak\n›\n" + date + "\n08:05\nAspiryna\n2\n" + app.getString(R.string.add_reminder_button_label) + "\n",
                texts(widget));

        // Tapping the dose opens the app on its reminder.
        Intent open = tapRow(widget, 0);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(UpdateWidgetService.USER, -2));
        assertEquals(today, open.getIntExtra(UpdateWidgetService.CALENDAR, -2));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        String texts = Screens.texts(opened);
        assertTrue(texts, texts.contains("Aspiryna") && texts.contains(opened.getString(R.string.reminder_priv_accept)));

        // Next shows the second user, who has no dose today; the last row adds a reminder for them.
        widget = press(widgets, id, service, R.id.b_widget_next_user);
        assertEquals("‹\nJan Nowak\n›\n" + date + "\n" + app.getString(R.string.widget_items_not_found) + "\n"
                + app.getString(R.string.add_reminder_button_label) + "\n", texts(widget));
        open = tapRow(widget, 1);
        assertEquals(-1, open.getIntExtra(UpdateWidgetService.CALENDAR, -2));
        assertEquals(2, open.getIntExtra(UpdateWidgetService.USER, -2));

        // Previous goes back to the first user, and tapping the name opens their calendar.
        widget = press(widgets, id, service, R.id.b_widget_priv_user);
        assertTrue(texts(widget).startsWith("‹\nAnna Nowak\n"));
        press(widgets, id, service, R.id.tv_widget_user_name);
        open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(UpdateWidgetService.USER, -2));
    }

    @Test
    public void eachWidgetKeepsItsUserThroughARedrawAndOpensThatUser() {
        user("Anna");
        user("Jan");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int first = widgets.createWidget(PPWidgetProvider.class, R.layout.widget_layout);
        int second = widgets.createWidget(PPWidgetProvider.class, R.layout.widget_layout);
        // Each new widget asked for the same redraw of all; the service runs the last request.
        shadowOf(app).getNextStartedService();
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        press(widgets, second, service, R.id.b_widget_next_user);

        // A redraw of every widget, as the provider asks for, keeps the second one on Jan.
        service.withIntent(new Intent(app, UpdateWidgetService.class)).startCommand(0, 3);
        assertTrue(texts(widgets.getViewFor(second)).startsWith("‹\nJan Nowak\n"));

        // Tapping the name on the first widget, drawn before the second, opens Anna.
        press(widgets, first, service, R.id.tv_widget_user_name);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra(UpdateWidgetService.USER, -2));
    }

    private void user(String name) {
        User user = new User();
        user.setName(name);
        user.setSecName("Nowak");
        DataBaseContentManager.updateUser(user, app.getContentResolver(), true);
    }

    private static Calendar dose(String date) {
        Calendar dose = new Calendar();
        dose.setName("Aspiryna");
        dose.setUserId(1);
        dose.setReminderId(1);
        dose.setDate(date);
        return dose;
    }

    /** Taps a widget button and hands the service the request its PendingIntent started. */
    private View press(ShadowAppWidgetManager widgets, int id, ServiceController<UpdateWidgetService> service, int button) {
        widgets.getViewFor(id).findViewById(button).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        return widgets.getViewFor(id);
    }

    /**
     * Taps a row of the widget's list as the launcher does: the row is a collection item inside
     * the list, so its fill-in intent completes the list's template. Returns the started intent.
     */
    private Intent tapRow(View widget, int position) {
        ListView list = widget.findViewById(R.id.lv_widget_items);
        RemoteViews item = (RemoteViews) list.getAdapter().getItem(position);
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = item.apply(app, list);
        ReflectionHelpers.setField(row, "mParent", list);
        list.performItemClick(row, position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the widget's visible views and list rows, one a line. */
    private String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                out.append(texts(((ListView) view).getAdapter().getView(i, null, (ListView) view)));
            }
        }
        return out.toString();
    }
}
