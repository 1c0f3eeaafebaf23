package pl.evtario.orange.pierwszapomoc.gamerunner.api;

/**
 * A school from the server's list; zipCode has the form NN-NNN.
 */
public class School {

    private String school;
    private String zipCode;
    private String city;

    public String getSchool() {
        return school;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }
}
