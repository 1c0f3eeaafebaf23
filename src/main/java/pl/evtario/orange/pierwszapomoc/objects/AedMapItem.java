/*
 * Map cluster item for an AED point. It keeps the coordinates and the AedPoint it marks, and it is
 * drawn with the AED icon.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import com.google.android.gms.maps.model.LatLng;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.aed.AedPoint;

public class AedMapItem extends MapItem {

    /**
     * Hides MapItem's null field of the same name, which is why getPosition is overridden here.
     */
    private final LatLng mPosition;

    private AedPoint point;

    public AedMapItem(double lat, double lng, AedPoint point) {
        mPosition = new LatLng(lat, lng);
        this.point = point;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public AedPoint getPoint() {
        return point;
    }

    @Override
    public int getIcoId() {
        return R.drawable.ico_aed;
    }
}
