/*
 * Reacts to widget update broadcasts by starting UpdateWidgetService, which looks up and redraws
 * every instance of this widget itself. The ids and manager passed in are therefore not used here.
 */
package pl.evtario.orange.pierwszapomoc;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class PPWidgetProvider extends AppWidgetProvider {

  public static String EXTRA_CALENDAR_ID = "pl.evtario.orange.pierwszapomoc.widget.CALENDAR";
  /**
   * Extra key for the user id that UpdateWidgetService puts on the adapter intent and
   * PPViewFactory reads.
   */
  public static String EXTRA_USER_ID = "pl.evtario.orange.pierwszapomoc.widget.USER";

  @Override
  public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
    Intent i = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
    context.startService(i);
  }
}
