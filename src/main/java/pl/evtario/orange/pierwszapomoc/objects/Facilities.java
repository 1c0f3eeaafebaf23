/*
 * Holds a list of Place entries under the medik property.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import java.util.List;

public class Facilities {

    List<Place> medik;

    public List<Place> getMedik() {
        return medik;
    }

    public void setMedik(List<Place> medik) {
        this.medik = medik;
    }
}
