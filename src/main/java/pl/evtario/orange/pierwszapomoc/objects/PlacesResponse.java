/*
 * Response whose categories payload is a list of Medik entries.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

public class PlacesResponse extends GenericMethodResponse<List<Medik>> {
}
