/*
 * Base cluster item whose own position field is always null, so subclasses declare their own field
 * and override getPosition.
 */
package pl.evtario.orange.pierwszapomoc.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import pl.evtario.orange.pierwszapomoc.R;

public class MapItem implements ClusterItem {

    protected final LatLng mPosition = null;


    @Override
    public LatLng getPosition() {
        return mPosition;
    }


    public int getIcoId() {
        return R.drawable.ico_luxmed;
    }
}
