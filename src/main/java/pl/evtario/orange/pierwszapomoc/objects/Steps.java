package pl.evtario.orange.pierwszapomoc.objects;

import pl.evtario.orange.pierwszapomoc.objects.base.LocalizedModel;

/**
 * One step of a topic: a localized name and text.
 */
public class Steps extends LocalizedModel {
}
