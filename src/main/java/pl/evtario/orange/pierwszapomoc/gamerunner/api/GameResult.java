/*
 * Immutable score record, fixed by its constructor and read through getters. It carries the points
 * together with the player's sex, age, place, attendance flag and school.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.api;

/**
 * Body of POST results. city, postCode and school are null when the player was not present at the
 * training.
 */
public class GameResult {

    private final int points;
    private final String sex;
    private final int age;
    private final String city;
    private final String postCode;
    private final boolean present;
    private final String school;

    /**
     * Stores every argument as given with no checks, so nulls and out-of-range ages or points pass
     * through unchanged.
     */
    public GameResult(int points, String sex, int age, String city, String postCode, boolean present, String school) {
        this.points = points;
        this.sex = sex;
        this.age = age;
        this.city = city;
        this.postCode = postCode;
        this.present = present;
        this.school = school;
    }

    public int getPoints() {
        return points;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getPostCode() {
        return postCode;
    }

    public boolean isPresent() {
        return present;
    }

    public String getSchool() {
        return school;
    }
}
