/*
 * Callback receiving a selected or not flag for each day.
 */
package pl.evtario.orange.pierwszapomoc.interfaces;

public interface OnDaysSelectedListener {
    void onDaysSelected(boolean[] days);
}
