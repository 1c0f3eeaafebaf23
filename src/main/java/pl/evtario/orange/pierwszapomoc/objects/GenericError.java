/*
 * Error response that skips unknown JSON properties instead of failing on them.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericError extends GenericResponse {
}
