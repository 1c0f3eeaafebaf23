package pl.evtario.orange.pierwszapomoc.objects;

/**
 * Element type of Facilities. None of its content is used.
 */
public class Place {
}
