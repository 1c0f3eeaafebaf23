package pl.evtario.orange.pierwszapomoc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.fragments.MapsFragment;
import pl.evtario.orange.pierwszapomoc.objects.FacilitiesMapItem;
import pl.evtario.orange.pierwszapomoc.objects.MapItem;
import pl.evtario.orange.pierwszapomoc.objects.Medik;

/**
 * Renders facility map items: a single item gets its own icon, and a group of two or more gets a
 * count badge.
 */
public class FacilitesRender extends DefaultClusterRenderer<FacilitiesMapItem> {
    private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mImageView;
    private final ImageView mClusterImageView;

    private Context context;
    public FacilitesRender(Context context, MapsFragment mainFragment, ClusterManager<FacilitiesMapItem> clusterManager, GoogleMap map) {
        // The base renderer gets the application context, while the icon generators use the
        // context passed in.
        super(context.getApplicationContext(), map, clusterManager);
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);
        mIconGenerator = new IconGenerator(context);

        // A null background drops the generator's default bubble, so only the content view is
        // drawn.
        mIconGenerator.setBackground(null);
        mClusterIconGenerator.setBackground(null);

        View multiProfile = mainFragment.getPpBaseActivity().getLayoutInflater().inflate(R.layout.multi_profile, null);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
        // One shared ImageView draws every single-item icon, and its image is replaced before each
        // makeIcon.
        mImageView = new ImageView(context.getApplicationContext());
        // WRAP_CONTENT keeps each bitmap at its drawable's own size.
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIconGenerator.setContentView(mImageView);
    }

    @Override
    protected void onBeforeClusterItemRendered(FacilitiesMapItem item, MarkerOptions markerOptions) {
        Medik facility = item.getFacility();
        // Set the image first, because makeIcon captures the view as it is at that moment.
        mImageView.setImageResource(item.getIcoId());
        Bitmap icon = mIconGenerator.makeIcon();
        // The marker title is the facility's name and shows when the marker is tapped.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(facility.getName());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<FacilitiesMapItem> cluster, MarkerOptions markerOptions) {

        List<Drawable> drawables = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));

        for (MapItem p : cluster.getItems()) {
            // Collect 4 at most.
            if (drawables.size() == 4) break;
            Drawable d = context.getResources().getDrawable(p.getIcoId());
            drawables.add(d);
        }

        // The badge shows the full cluster size, e.g. "7", however many icons were collected.
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }
}
