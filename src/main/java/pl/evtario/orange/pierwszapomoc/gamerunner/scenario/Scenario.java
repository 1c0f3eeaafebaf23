package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa oznaczająca jeden scenariusz.
 */

public class Scenario {

    private ArrayList<Action> actions;
    private int correctActionId;

    private String background;

    private String victimBackground;
    private AnimationData animation;
    private List<ScenarioStep> steps;

    /**
     * The value -1 means no step has been taken yet, so the first getNextStep returns
     * steps.get(0). ScenarioManager bypasses this by setting step 0 and index 0 itself.
     */
    private int currentStepIndex = -1;
    private ScenarioStep currentStep = null;

    private int victimStartX;
    private int victimStartY;

    private String endMessage;

    /**
     * Getter pobierajacy Texture tla ofiary
     * @return Texture
     */
    public Texture getVictimBackgroundTexture() {
        // Each call loads a new Texture from the path, so every caller holds its own copy and must
        // dispose of it.
        return new Texture(victimBackground);
    }

    /**
     * getter victimBackground
     * @return String
     */
    public String getVictimBackground() {
        return victimBackground;
    }

    /**
     * Setter for victim background
     * @param victimBackground String
     */
    public void setVictimBackground(String victimBackground) {
        this.victimBackground = victimBackground;
    }

    /**
     * Setter
     * @param currentStepIndex int
     */
    public void setCurrentStepIndex(int currentStepIndex) {
        this.currentStepIndex = currentStepIndex;
    }

    /**
     * Setter
     * @param currentStep ScenearioStep
     */
    public void setCurrentStep(ScenarioStep currentStep) {
        this.currentStep = currentStep;
    }

    /**
     * Getter kroków
     * @return List<ScenarioStep>
     */
    public List<ScenarioStep> getSteps() {
        return steps;
    }

    /**
     * Ustawiacz kroków
     * @param steps List<ScenarioStep>
     */
    public void setSteps(List<ScenarioStep> steps) {
        this.steps = steps;
    }

    /**
     * Ustawienie tła
     * @param background String
     */
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Setter animacji
     * @param animation
     */
    public void setAnimation(AnimationData animation) {
        this.animation = animation;
    }

    /**
     * getter akcji
     * @return ArrayList<Action>
     */
    public ArrayList<Action> getActions() {
        return actions;
    }

    /**
     * Setter dla akcji
     * @param actions ArrayList<Action>
     */
    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    /**
     * getter
     * @return
     */
    public int getCorrectActionId() {
        return correctActionId;
    }

    public void setCorrectActionId(int correctActionId) {
        this.correctActionId = correctActionId;
    }

    public Texture getBackgroundTexture() {
        // Like the victim background, this builds a new Texture on every call, owned by the
        // caller.
        return new Texture(background);
    }

    public int getVictimStartX() {
        return victimStartX;
    }

    public void setVictimStartX(int victimStartX) {
        this.victimStartX = victimStartX;
    }

    public TextureRegion[] getAnimationFrames() {
        // The atlas is loaded again on every call, and the result holds exactly count frames. Like
        // the backgrounds, the frames' textures are the caller's to dispose of.
        return provideRegions(animation);
    }

    /**
     * Metoda zwraca nastepny krok, bieza ten kolejny i ustawia.
     * No i zwiększa indeks. To wszystko.
     * @return
     */
    public ScenarioStep getNextStep() {

        // After the last step, the index and current step stay unchanged, so repeated calls keep
        // returning the last step. With an empty list, the result is null.
        if(hasMoreSteps()) {
            currentStep = steps.get(currentStepIndex+1);
            currentStepIndex++;
        }

        return currentStep;
    }

    /**
     * Pobiera aktualny krok
     * @return
     */
    public ScenarioStep getCurrentStep() {
        return currentStep;
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public boolean hasMoreSteps() {
        // With three steps, this is true at index -1, 0 and 1, and false at index 2. An empty list
        // gives false even at -1.
        return currentStepIndex < steps.size()-1;
    }
    
    public String getEndMessage() {
        return endMessage;
    }

    public void setEndMessage(String endMessage) {
        this.endMessage = endMessage;
    }

    /**
     * Wywołuje regiony do rysowania animacji.
     * @param animation AnimationData
     * @return TextureRegion[]
     */
    private TextureRegion[] provideRegions(AnimationData animation) {
        // The atlas path is fixed, so every scenario's animation frames must live in this one
        // atlas.
        TextureAtlas atlas = new TextureAtlas("klatki_packed/ludek_atlas.atlas");
        Skin skin = new Skin(atlas);

        // The array length equals count, and a count of 0 gives an empty array.
        TextureRegion[] frames = new TextureRegion[animation.getCount()];
        for(int i=0; i<animation.getCount(); i++) {
            frames[i] = skin.getRegion(animation.getRegionPrefix()+i);
        }
        return frames;
    }

    /**
     * Maksymalna liczba punktów - po jednym za każdy krok.
     * @return
     */
    public int getMaxPoints() {
        // Each step is worth one point, so the step count is the maximum.
        return steps.size();
    }

    public int getVictimStartY() {
        return victimStartY;
    }

    public void setVictimStartY(int victimStartY) {
        this.victimStartY = victimStartY;
    }
}
