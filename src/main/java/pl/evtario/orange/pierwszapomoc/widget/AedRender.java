/*
 * Renders AED map items for a Google Maps cluster manager. A lone item becomes a marker whose
 * bitmap is the item's icon resource and whose title is the point's name. A group of two or more
 * becomes one marker drawn from the multi_profile layout, with the item count passed as text. Two
 * IconGenerator instances with their backgrounds removed make these bitmaps. The single-item
 * generator reuses one shared ImageView, so its image must be set before each makeIcon call.
 */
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
import pl.evtario.orange.pierwszapomoc.aed.AedPoint;
import pl.evtario.orange.pierwszapomoc.fragments.MapsFragment;
import pl.evtario.orange.pierwszapomoc.objects.AedMapItem;
import pl.evtario.orange.pierwszapomoc.objects.MapItem;

public class AedRender extends DefaultClusterRenderer<AedMapItem> {
    /**
     * Makes single-item bitmaps by drawing mImageView, whose image is swapped for each item.
     */
    private final IconGenerator mIconGenerator;
    /**
     * Makes cluster bitmaps from the inflated multi_profile view.
     */
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mImageView;
    private final ImageView mClusterImageView;

    private Context context;
    public AedRender(Context context, MapsFragment mainFragment, ClusterManager<AedMapItem> clusterManager, GoogleMap map) {
        // The base renderer gets the application context, while the icon generators get the
        // context passed in.
        super(context.getApplicationContext(), map, clusterManager);
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);
        mIconGenerator = new IconGenerator(context);

        // Clearing both backgrounds makes each bitmap show only its content view, with no default
        // frame around it.
        mIconGenerator.setBackground(null);
        mClusterIconGenerator.setBackground(null);

        View multiProfile = mainFragment.getPpBaseActivity().getLayoutInflater().inflate(R.layout.multi_profile, null);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
        // Wrapping its content lets each generated bitmap follow the size of the item's drawable.
        mImageView = new ImageView(context.getApplicationContext());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIconGenerator.setContentView(mImageView);
    }

    @Override
    protected void onBeforeClusterItemRendered(AedMapItem item, MarkerOptions markerOptions) {
        AedPoint aedPoint = item.getPoint();
        // The shared view is updated first because makeIcon draws its current state; in the other
        // order this marker would get the previous item's icon.
        mImageView.setImageResource(item.getIcoId());
        Bitmap icon = mIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(aedPoint.getName());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<AedMapItem> cluster, MarkerOptions markerOptions) {

        List<Drawable> drawables = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));

        for (MapItem p : cluster.getItems()) {
            // Collect 4 at most.
            if (drawables.size() == 4) break;
                Drawable d = context.getResources().getDrawable(p.getIcoId());
                drawables.add(d);
        }

        // The cluster size is the text handed to the generator, for example "7" for seven grouped
        // points.
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    /**
     * So two points close together show as one count marker, while a single point keeps its own
     * icon and title.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }
}
