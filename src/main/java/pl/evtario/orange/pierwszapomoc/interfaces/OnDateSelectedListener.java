/*
 * Callback receiving a picked day as separate fields and as a Date.
 */
package pl.evtario.orange.pierwszapomoc.interfaces;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day, Date date);
}
