/*
 * Marker interface that declares no methods to implement.
 */
package pl.evtario.orange.pierwszapomoc.interfaces;

public interface OnItemDeleteListener {
}
