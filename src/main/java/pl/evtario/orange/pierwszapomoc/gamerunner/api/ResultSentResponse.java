/*
 * An empty class with no fields or methods.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.api;

public class ResultSentResponse {
}
