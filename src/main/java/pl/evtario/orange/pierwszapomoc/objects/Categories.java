/*
 * Data holder grouping four category objects: accident, emergency, information and more. Each is
 * exposed through a getter and setter pair, and DataResponse carries this object as its categories
 * payload.
 */
package pl.evtario.orange.pierwszapomoc.objects;

public class Categories {
    private Accident accident;
    private Emergency emergency;
    private Information information;
    private More more;

    public Accident getAccident() {
        return accident;
    }

    public void setAccident(Accident accident) {
        this.accident = accident;
    }

    public Emergency getEmergency() {
        return emergency;
    }

    public void setEmergency(Emergency emergency) {
        this.emergency = emergency;
    }

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public More getMore() {
        return more;
    }

    public void setMore(More more) {
        this.more = more;
    }
}
