/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served here; the real map
 * is drawn by the Google Play services app). This one draws nothing: it keeps the camera and the markers,
 * lines, shapes and overlays the app puts on it so that they can be read back (getMarkers() …), and calls
 * the app's listeners as the real map does. The camera moves at once; animations finish (onFinish, then the
 * camera-idle listener) on the main looper after their duration. Taps and drags, which the renderer would
 * report, are handed in through clickMarker, clickMap, longClickMap and dragMarker.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no clear(), which the real map offers to remove everything added to it at once.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final int DEFAULT_ANIMATION_MS = 300;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int nextId = 0;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private Runnable runningAnimation;
    private CancelableCallback runningCallback;

    private MapStyleOptions mapStyle;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // ---- what is drawn on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + nextId++, options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        if (options.getImage() == null) throw new IllegalArgumentException("Options doesn't specify an image");
        if (options.getLocation() == null && options.getBounds() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        GroundOverlay overlay = new GroundOverlay("go" + nextId++, options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) throw new IllegalArgumentException("Options doesn't specify a tile provider");
        TileOverlay overlay = new TileOverlay("to" + nextId++, options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Stand-in read-back: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in read-back: the polylines now on the map. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in read-back: the polygons now on the map. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** Stand-in read-back: the circles now on the map. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    /** Stand-in read-back: the ground overlays now on the map. */
    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(groundOverlays));
    }

    /** Stand-in read-back: the tile overlays now on the map. */
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update(update);
        stopAnimation();
        moveTo(next, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        handler.post(this::cameraIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        CameraPosition next = update(update);
        stopAnimation();
        moveTo(next, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        runningCallback = callback;
        runningAnimation = new Runnable() {
            @Override
            public void run() {
                if (runningAnimation != this) return;
                runningAnimation = null;
                runningCallback = null;
                if (callback != null) callback.onFinish();
                cameraIdle();
            }
        };
        handler.postDelayed(runningAnimation, durationMs);
    }

    public void stopAnimation() {
        if (runningAnimation == null) return;
        handler.removeCallbacks(runningAnimation);
        CancelableCallback callback = runningCallback;
        runningAnimation = null;
        runningCallback = null;
        if (callback != null) callback.onCancel();
    }

    private void moveTo(CameraPosition next, int reason) {
        // A fixed range here; the real map's maximum zoom depends on where the camera is and on
        // the map type.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = zoom == next.zoom ? next : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    private void cameraIdle() {
        if (runningAnimation == null && onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    private double density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- settings (nothing is drawn, so the map type and layers change nothing)

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The type is dropped here; the real map switches to it and reports it from getMapType().
     */
    public void setMapType(int type) {
    }

    /**
     * Returns nothing here, while the real method returns whether indoor maps could be turned on.
     */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    /** Sets (or with null clears) the map's style; false when the style is not a JSON array of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    // ---- listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** Called once when the map has been drawn, i.e. (here) as soon as its view has a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (view.getWidth() > 0 && view.getHeight() > 0) handler.post(this::mapLoaded);
    }

    void onViewSized() {
        if (onMapLoadedCallback != null) handler.post(this::mapLoaded);
    }

    private void mapLoaded() {
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    // ---- input the renderer would report

    /** Stand-in input: the user taps the marker. Unless the listener consumes it, the camera centres on it. */
    public void clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        // The real map also opens the marker's info window here; this one only moves the camera.
        if (!consumed) {
            CameraPosition next = update(CameraUpdateFactory.newLatLng(marker.getPosition()));
            stopAnimation();
            moveTo(next, OnCameraMoveStartedListener.REASON_API_ANIMATION);
            handler.post(this::cameraIdle);
        }
    }

    /** Stand-in input: the user taps the map (not a marker) at the point. */
    public void clickMap(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** Stand-in input: the user long-presses the map at the point. */
    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }

    /** Stand-in input: the user drags a draggable marker to the point. */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) return;
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    private CameraPosition update(CameraUpdate update) {
        return update.apply(camera, view.getWidth(), view.getHeight(), density());
    }
}
