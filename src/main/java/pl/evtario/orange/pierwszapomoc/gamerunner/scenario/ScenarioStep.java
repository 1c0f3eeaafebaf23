package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

/**
 * Jeden krok scenariusza: pytanie, wyjaśnienie po złej odpowiedzi i numer poprawnej akcji.
 */

public class ScenarioStep {

    private String description;
    /**
     * Shown when the step is answered wrongly or not at all.
     */
    private String infoDescription;
    /**
     * One-based position of the right action in the scenario's actions.
     */
    private int correctActionId;

    public String getDescription() {
        return description;
    }

    public String getInfoDescription() {
        return infoDescription;
    }

    public int getCorrectActionId() {
        return correctActionId;
    }
}
