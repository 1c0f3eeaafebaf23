/*
 * Hands the widget list a PPViewFactory built from the adapter intent, which carries the user id.
 */
package pl.evtario.orange.pierwszapomoc;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new PPViewFactory(this.getApplicationContext(), intent);
  }
}
