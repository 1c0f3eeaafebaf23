/*
 * Describes the GET request that fetches the basic data update, which is parsed as a DataResponse
 * and saved to basicdata.json.
 */
package pl.evtario.orange.pierwszapomoc.api.methods;

import pl.evtario.orange.pierwszapomoc.objects.DataResponse;

/**
 * This class represent method DownloadData
 */

public class DownloadData extends ApiMethod {

    /**
     * Constructor
     */

    public DownloadData() {
        super(RequestMethod.HTTP_GET);
        url = "mobiles_v2/update";
        responseClass = DataResponse.class;
        filename = "basicdata.json";
    }
}
