package pl.evtario.orange.pierwszapomoc.objects;

import pl.evtario.orange.pierwszapomoc.objects.base.CategoryModel;

/**
 * Category section with its id and topics.
 */
public class Emergency extends CategoryModel {
}
