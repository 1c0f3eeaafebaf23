/*
 * Describes the GET request for the medical facilities file, which is parsed as a
 * FacilitiesResponse and saved under the same file name.
 */
package pl.evtario.orange.pierwszapomoc.api.methods;

import pl.evtario.orange.pierwszapomoc.objects.FacilitiesResponse;

public class getMedicalFacilities extends ApiMethod {

    /**
     * Constructor
     */

    public getMedicalFacilities() {
        super(RequestMethod.HTTP_GET);
        url = "files/med.json2.txt";
        responseClass = FacilitiesResponse.class;
        filename = "med.json2.txt";
    }
}
