package pl.evtario.orange.pierwszapomoc.objects;

/**
 * Category section "more". None of its content is used.
 */
public class More {
}
