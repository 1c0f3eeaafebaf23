/*
 * Response carrying a list of Medik facilities on top of the GenericResponse fields.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

public class FacilitiesResponse extends GenericResponse {

    private List<Medik> medik;

    public List<Medik> getMedik() {
        return medik;
    }

    public void setMedik(List<Medik> medik) {
        this.medik = medik;
    }
}
