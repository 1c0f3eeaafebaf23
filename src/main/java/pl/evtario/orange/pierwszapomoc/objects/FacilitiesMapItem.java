/*
 * Map cluster item for a Medik facility. It keeps the coordinates and the Medik object, and it is
 * drawn with the ico_luxmed icon.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import com.google.android.gms.maps.model.LatLng;

import pl.evtario.orange.pierwszapomoc.R;

/**
 * Obiekt facility na mapie
 */
public class FacilitiesMapItem extends MapItem {

    /**
     * Hides MapItem's null field so that getPosition returns these coordinates.
     */
    private final LatLng mPosition;

    private Medik facility;

    public FacilitiesMapItem(double lat, double lng, Medik facility) {
        mPosition = new LatLng(lat, lng);
        this.facility = facility;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public Medik getFacility() {
        return facility;
    }

    @Override
    public int getIcoId() {
        return R.drawable.ico_luxmed;
    }
}
