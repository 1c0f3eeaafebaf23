/*
 * Loads every scenario from the bundled scenarios.json once, in the constructor, and then walks
 * through them in order, holding the active scenario and its index. Callers advance steps inside
 * the active scenario with getNextStep and move on with getNextScenario, which rewinds the new
 * scenario to its first step.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * Klasa kontrolująca scenariusze. Tworzy i przekazuje dane.
 */

public class ScenarioManager {

    private static final String LOGTAG = "SCENARIO_MGR";

    private List<Scenario> scenarios;
    private Scenario currentScenario = null;
    /**
     * Stays -1 until the JSON loads; after that it indexes the active scenario and only grows
     * while hasMoreScenarios is true.
     */
    private int currentScenarioIndex = -1;

    /**
     * Getter dla aktualneog scenariusza
     * @return Scenario
     */
    public Scenario getCurrentScenario() {
        return currentScenario;
    }

    public ScenarioManager() {
        ScenariosData scenariosData = null;

        //Konwersja do data_classes
        ObjectMapper mapper = new ObjectMapper();
        // Opened from the internal assets and decoded as UTF-8 before Jackson maps it onto
        // ScenariosData.
        Reader in = Gdx.files.internal("scenarios.json").reader("UTF8");

        try {
            scenariosData = mapper.readValue(in, ScenariosData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading fails, the data stays null, so the scenario list stays null and there is no
        // current scenario.
        if(scenariosData != null) {
            scenarios = scenariosData.getScenarios();
            currentScenarioIndex = 0;
            currentScenario = scenarios.get(currentScenarioIndex);
            // Step 0 becomes current at index 0, so the first getNextStep call moves to step 1.
            // The step list must not be empty.
            currentScenario.setCurrentStep(currentScenario.getSteps().get(0));
            currentScenario.setCurrentStepIndex(0);

        }
    }

    public int getCurrentScenarioIndex() {
        return currentScenarioIndex;
    }

    /**
     * todo taka sama metoda jest w Scenario
     * @return
     */
    public ScenarioStep getNextStep() {
        ScenarioStep step = null;
        if(currentScenario != null) {
            step = currentScenario.getNextStep();
            // Scenario.getNextStep hands back the last step again once steps run out, so the
            // result is null only when there is no current step.
            if(step != null) {
                Gdx.app.log(LOGTAG, "Current step:" + currentScenario.getCurrentStep().getDescription());
            }
        }

        return step;
    }

    public Scenario getNextScenario() {
        if(hasMoreScenarios()) {
            currentScenario = scenarios.get(++currentScenarioIndex);
            currentScenario.setCurrentStep(currentScenario.getSteps().get(0)); //ustawiamy na wstepny
            currentScenario.setCurrentStepIndex(0);
            return currentScenario;
        } else {
            return null;
        }
    }

    public boolean hasMoreScenarios() {
        return currentScenarioIndex < scenarios.size()-1;
    }
}
