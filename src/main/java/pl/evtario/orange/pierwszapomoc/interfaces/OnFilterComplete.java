/*
 * Callback told how many items remain after filtering completes.
 */
package pl.evtario.orange.pierwszapomoc.interfaces;

public interface OnFilterComplete {
    void onFilteringCompleted(int itemsCount);
}
