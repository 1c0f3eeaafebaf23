/*
 * Response whose categories payload is a single Categories object.
 */
package pl.evtario.orange.pierwszapomoc.objects;

public class DataResponse extends GenericMethodResponse<Categories> {
}
