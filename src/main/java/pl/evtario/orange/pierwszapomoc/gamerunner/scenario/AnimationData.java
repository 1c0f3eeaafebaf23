package pl.evtario.orange.pierwszapomoc.gamerunner.scenario;

/**
 * Dane animacji: prefiks nazwy regionu w atlasie i liczba klatek.
 */

public class AnimationData {

    /**
     * Frame names are the prefix plus 0 to count-1. For example, prefix "walk" with count 3 gives
     * walk0, walk1 and walk2.
     */
    private String regionPrefix;
    private int count;

    public String getRegionPrefix() {
        return regionPrefix;
    }
    public void setRegionPrefix(String regionPrefix) {
        this.regionPrefix = regionPrefix;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
