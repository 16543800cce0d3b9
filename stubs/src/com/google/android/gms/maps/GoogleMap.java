/* Stand-in for Google Maps' GoogleMap (the real SDK is not served here): no tiles are drawn;
 * it keeps its markers and camera and shows each marker as a view in the map's FrameLayout,
 * placed by an equirectangular projection (256 * 2^zoom pixels per 360 degrees) around the
 * camera target. Marker and background clicks go to the app's listeners. */
package com.google.android.gms.maps;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps markers in insertion order, each with its view; a camera move or a map resize re-places
 * every view from the current camera. Each Marker's callback removes its view. Camera moves run
 * synchronously and call the idle listener at once.
 */
public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final FrameLayout layout;
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(FrameLayout layout) {
        this.layout = layout;
        layout.setOnClickListener(v -> {
            if (mapClickListener != null) {
                // Passes the camera target, not the tapped point as the real map does.
                mapClickListener.onMapClick(camera.target);
            }
        });
        layout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                reproject();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        final Marker[] holder = new Marker[1];
        final Marker marker = new Marker(options, () -> {
            View view = markers.remove(holder[0]);
            if (view != null) {
                layout.removeView(view);
            }
        });
        holder[0] = marker;

        View view;
        int width;
        int height;
        if (options.getIcon() != null && options.getIcon().getBitmap() != null) {
            ImageView image = new ImageView(layout.getContext());
            image.setImageBitmap(options.getIcon().getBitmap());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            width = options.getIcon().getBitmap().getWidth();
            height = options.getIcon().getBitmap().getHeight();
            view = image;
        } else {
            // No icon (the current-location marker): a small blue dot.
            float density = layout.getResources().getDisplayMetrics().density;
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFF4285F4);
            dot.setStroke(Math.round(2 * density), 0xFFFFFFFF);
            view = new View(layout.getContext());
            view.setBackground(dot);
            width = height = Math.round(14 * density);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        view.setContentDescription(options.getTitle());
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The boolean from onMarkerClick is ignored; on false, the real map also centres
                // on the marker and opens its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.put(marker, view);
        layout.addView(view);
        place(marker, view);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.zoom;
        if (update.bounds != null) {
            int width = update.width > 0 ? update.width : layout.getWidth();
            int height = update.height > 0 ? update.height : layout.getHeight();
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0: the map has not been laid out");
            }
            zoom = fitZoom(update.bounds, update.padding, width, height);
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        camera = new CameraPosition(update.target, zoom);
        reproject();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** Same as moveCamera: nothing is animated here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    private float fitZoom(LatLngBounds bounds, int padding, int width, int height) {
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double ppd = Double.POSITIVE_INFINITY;
        if (lngSpan > 0) ppd = Math.min(ppd, w / lngSpan);
        if (latSpan > 0) ppd = Math.min(ppd, h / latSpan);
        if (Double.isInfinite(ppd)) {
            return MAX_ZOOM;
        }
        // Latitude is treated as linear here, while the real map fits bounds in Web Mercator, so
        // bounds at high latitudes get a different zoom.
        return (float) (Math.log(ppd * 360.0 / 256.0) / Math.log(2));
    }

    private void reproject() {
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            place(e.getKey(), e.getValue());
        }
    }

    private void place(Marker marker, View view) {
        double ppd = pixelsPerDegree(camera.zoom);
        LatLng p = marker.getPosition();
        double x = layout.getWidth() / 2.0 + (p.longitude - camera.target.longitude) * ppd;
        double y = layout.getHeight() / 2.0 - (p.latitude - camera.target.latitude) * ppd;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        MarkerOptions o = marker.getOptions();
        view.setTranslationX((float) (x - o.getAnchorU() * lp.width));
        view.setTranslationY((float) (y - o.getAnchorV() * lp.height));
    }
}
