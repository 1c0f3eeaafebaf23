// Stand-in for Google Maps (com.google.android.gms.maps): only what the app calls.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its camera, markers and the one open info window. Positions are placed
 * with the Web Mercator projection around the camera target, the whole world being 256 dp wide
 * at zoom 0 and twice as wide at each further level. Camera changes reach the listener on the
 * main thread after the call that made them.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * getInfoWindow gives the whole window; when it gives null, getInfoContents gives what goes
     * inside the plain white frame; when that is null too, the frame shows the title and snippet.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, mapView);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /**
     * Moves the camera at once; there is no animation.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        mapView.invalidate();
        cameraChanged();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The camera target is drawn in the middle of the area left inside the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Screen position in pixels of the map view, for the current camera. Used by the stand-in
     * cluster manager.
     */
    public PointF toScreenLocation(LatLng position) {
        double scale = 256 * Math.pow(2, camera.zoom) * mapView.getResources().getDisplayMetrics().density;
        float x = paddingLeft + (mapView.getWidth() - paddingLeft - paddingRight) / 2f;
        float y = paddingTop + (mapView.getHeight() - paddingTop - paddingBottom) / 2f;
        return new PointF((float) (x + (worldX(position) - worldX(camera.target)) * scale),
                (float) (y + (worldY(position) - worldY(camera.target)) * scale));
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double lat = Math.toRadians(p.latitude);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    void cameraChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private RectF iconRect(Marker marker) {
        MarkerOptions o = marker.getOptions();
        Bitmap icon = o.getIcon().getBitmap(mapView.getContext());
        PointF p = toScreenLocation(o.getPosition());
        float left = p.x - o.getAnchorU() * icon.getWidth();
        float top = p.y - o.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /**
     * The info window stands centred above its marker's icon.
     */
    private RectF infoRect() {
        RectF icon = iconRect(infoMarker);
        float left = icon.centerX() - infoView.getWidth() / 2f;
        return new RectF(left, icon.top - infoView.getHeight(), left + infoView.getWidth(), icon.top);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xee, 0xec, 0xe4));
        for (Marker marker : markers) {
            RectF r = iconRect(marker);
            canvas.drawBitmap(marker.getOptions().getIcon().getBitmap(mapView.getContext()), r.left, r.top, null);
        }
        if (infoView != null && markers.contains(infoMarker)) {
            RectF r = infoRect();
            canvas.save();
            canvas.translate(r.left, r.top);
            infoView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on the open info window goes to the info-window listener; a tap on a marker (the top
     * one) to the marker listener, and unless that consumes it the marker's info window opens and
     * the camera centres on the marker; a tap elsewhere closes the info window.
     */
    void tap(float x, float y) {
        if (infoView != null && markers.contains(infoMarker) && infoRect().contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                    animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(marker.getPosition(), camera.zoom, 0, 0)));
                }
                return;
            }
        }
        infoView = null;
        mapView.invalidate();
    }

    private void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            String title = marker.getOptions().getTitle();
            if (contents == null && title == null) {
                return;
            }
            if (contents == null) {
                TextView text = new TextView(mapView.getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(mapView.getContext());
            int padding = (int) (8 * mapView.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            view = frame;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        infoMarker = marker;
        infoView = view;
        mapView.invalidate();
    }
}
