/*
 * Holds the scenario list read from JSON; getScenarios returns null when the data has no list.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

import java.util.List;

/**
 * Zawartość scenarios.json.
 */

public class ScenariosData {

    private List<Scenario> scenarios;

    public List<Scenario> getScenarios() {
        return scenarios;
    }
}
