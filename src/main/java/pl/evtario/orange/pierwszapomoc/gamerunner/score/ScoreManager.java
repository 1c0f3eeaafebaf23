/*
 * Keeps one shared tally, created lazily by getInstance. It holds a running point total plus a
 * per-scene count and maximum. resetIntermediate clears the per-scene values and leaves the total
 * untouched.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.score;

/**
 * Singleton do watku gry. Przechowuje wyniki.
 */

public class ScoreManager {

    private int points = 0;
    private int intermediatePoints = 0;
    private int maxIntermediatePoints = 0;

    private static ScoreManager scoreManager;

    public static ScoreManager getInstance() {
        if(scoreManager == null) {
            scoreManager = new ScoreManager();
        }
        return scoreManager;
    }

    public void addPoints() {
        points++;
    }

    public int getPoints() {
        return points;
    }

    public void addIntermediatePoints() {
        intermediatePoints++;
    }

    /**
     * Set once per scene; it becomes the denominator in getSceneResult.
     */
    public void setMaxIntermediatePoints(int maxIntermediatePoints) {
        this.maxIntermediatePoints = maxIntermediatePoints;
    }

    /**
     * Ta metoda zwraca procentowe wyniki w zaokrągleniu
     * @return String
     */
    public String getSceneResult() {
        float scenePoints = intermediatePoints;
        float maxScenePoints = maxIntermediatePoints;

        // Float division gives the percentage before rounding. For example, 2 of 3 gives 66.67,
        // which rounds to 67 and is returned as "67%".
        int result = Math.round(scenePoints/maxScenePoints*100);

        return result + "%";
    }

    public int getIntermediatePoints() {
        return intermediatePoints;
    }

    public void resetIntermediate() {
        intermediatePoints = 0;
        maxIntermediatePoints = 0;
    }
}
