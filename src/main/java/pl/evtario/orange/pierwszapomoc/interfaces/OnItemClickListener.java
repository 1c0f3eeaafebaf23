/*
 * Callback invoked with the User whose list item was clicked.
 */
package pl.evtario.orange.pierwszapomoc.interfaces;

import pl.evtario.orange.pierwszapomoc.db.objects.User;

public interface OnItemClickListener {
    void onItemClicked(User user);
}
