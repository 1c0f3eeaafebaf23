/*
 * Response whose categories payload is a plain list of objects.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

public class OnlyMessagesGenericMethodResponse extends GenericMethodResponse<List<Object>> {
}
