/*
 * Empty class that declares no fields or methods.
 */
package pl.evtario.orange.pierwszapomoc.objects;

public class UserData {
}
