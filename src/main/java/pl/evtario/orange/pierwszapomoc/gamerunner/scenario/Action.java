package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

/**
 * Odpowiedź do wyboru, wspólna dla wszystkich kroków scenariusza.
 */

public class Action {

    private String description;

    public String getDescription() {
        return description;
    }
}
