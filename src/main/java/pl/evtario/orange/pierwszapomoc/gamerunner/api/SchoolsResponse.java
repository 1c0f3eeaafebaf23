/*
 * Wraps the server's school list; getSchools returns null if the reply carried no list.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.api;

import java.util.List;

/**
 * Body of GET schools.
 */
public class SchoolsResponse {

    private List<School> schools;

    public List<School> getSchools() {
        return schools;
    }
}
