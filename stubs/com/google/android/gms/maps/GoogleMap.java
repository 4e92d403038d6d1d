// Stand-in for the Google Maps SDK's GoogleMap. Keeps the markers, polylines, polygons, camera, map type
// and listeners, and draws them plainly on its MapView (a plain background per map type, no tiles)
// through a web-mercator projection around the camera target, zoom and bearing. A tap on the view goes
// through the same projection to the marker-click listener when it lands on a marker, else to the
// map-click listener; pressing a draggable marker and moving drags it. redraw, remove and
// showInfoWindow are called by the stand-in's Marker, Polyline and Polygon.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Nothing here checks the calling thread; the Maps SDK's GoogleMap throws IllegalStateException
 * for calls made off the main thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the listener handled the click; false also shows the marker's window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to put getInfoContents in a plain frame. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final float density;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> shapes = new ArrayList<>();
    private int markerCount;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveListener cameraMoveListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private Bitmap defaultMarkerImage;
    private float downX, downY;
    private Marker pressedMarker;
    private boolean dragging;

    GoogleMap(MapView view) {
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * This only stores the flag: no location dot or button is drawn and no permission is checked.
     * The Maps SDK shows the device's location and throws SecurityException when the app lacks
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = fit(update.bounds, update.padding);
        } else {
            CameraPosition position = update.position;
            camera = new CameraPosition(position.target, clampZoom(position.zoom), position.bearing);
        }
        redraw();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        shapes.add(polyline);
        redraw();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        shapes.add(polygon);
        redraw();
        return polygon;
    }

    public void clear() {
        markers.clear();
        shapes.clear();
        infoWindowMarker = null;
        redraw();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Hands back, on the main thread, a picture of the map as drawn now (at the screen's size before layout). */
    public void snapshot(SnapshotReadyCallback callback) {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), width, height);
        mainHandler.post(() -> callback.onSnapshotReady(bitmap));
    }

    public void redraw() {
        view.postInvalidate();
    }

    public void remove(Object shape) {
        markers.remove(shape);
        shapes.remove(shape);
        if (shape == infoWindowMarker) infoWindowMarker = null;
        redraw();
    }

    /** Renders the marker's window once, as the adapter or the title (and snippet) gives it; nothing without either. */
    public void showInfoWindow(Marker marker) {
        View content = null;
        boolean framed = true;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            framed = content == null;
            if (content == null) content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            content = text;
        }
        if (content == null) return;
        if (framed) {
            FrameLayout frame = new FrameLayout(view.getContext());
            int padding = (int) (8 * density);
            frame.setPadding(padding, padding, padding, padding);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(content);
            content = frame;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        infoWindow = content;
        infoWindowMarker = marker;
        redraw();
    }

    // Projection: web mercator, 256 dp per world width at zoom 0, turned by the camera bearing.

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private double scale() {
        return 256.0 * density * Math.pow(2, camera.zoom);
    }

    /**
     * Points are placed on a single copy of the world, so the map does not repeat east-west as the
     * Maps SDK's map does.
     */
    float[] toScreen(LatLng point, int width, int height) {
        double dx = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * scale();
        double dy = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * scale();
        double turn = Math.toRadians(-camera.bearing);
        return new float[]{
                (float) (width / 2.0 + dx * Math.cos(turn) - dy * Math.sin(turn)),
                (float) (height / 2.0 + dx * Math.sin(turn) + dy * Math.cos(turn))};
    }

    LatLng fromScreen(float x, float y, int width, int height) {
        double sx = x - width / 2.0, sy = y - height / 2.0;
        double turn = Math.toRadians(camera.bearing);
        double dx = (sx * Math.cos(turn) - sy * Math.sin(turn)) / scale();
        double dy = (sx * Math.sin(turn) + sy * Math.cos(turn)) / scale();
        return new LatLng(latitudeOf(mercatorY(camera.target.latitude) + dy),
                (mercatorX(camera.target.longitude) + dx) * 360.0 - 180.0);
    }

    private static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("The map has no size yet: its view is not laid out");
        }
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double top = mercatorY(bounds.northeast.latitude), bottom = mercatorY(bounds.southwest.latitude);
        double fitX = Math.max(1, view.getWidth() - 2 * padding) / (spanX * 256.0 * density);
        double fitY = Math.max(1, view.getHeight() - 2 * padding) / ((bottom - top) * 256.0 * density);
        LatLng centre = new LatLng(latitudeOf((top + bottom) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, clampZoom(Math.log(Math.min(fitX, fitY)) / Math.log(2)), 0f);
    }

    // Drawing

    private Bitmap imageOf(Marker marker) {
        // Without an icon, each marker is drawn as a plain red 20 dp circle, not as the Maps SDK's
        // default red pin.
        if (marker.getIcon() != null) return marker.getIcon().toBitmap(view.getContext());
        if (defaultMarkerImage == null) {
            int size = (int) (20 * density);
            defaultMarkerImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            new Canvas(defaultMarkerImage).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return defaultMarkerImage;
    }

    void draw(Canvas canvas, int width, int height) {
        switch (mapType) {
            case MAP_TYPE_SATELLITE: canvas.drawColor(0xFF2E4A36); break;
            case MAP_TYPE_HYBRID: canvas.drawColor(0xFF4A4A36); break;
            case MAP_TYPE_TERRAIN: canvas.drawColor(0xFFD8E6C5); break;
            default: canvas.drawColor(0xFFEEEAE2);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Object> ordered = new ArrayList<>(shapes);
        ordered.sort(Comparator.comparingDouble(shape -> shape instanceof Polyline
                ? ((Polyline) shape).getZIndex() : ((Polygon) shape).getZIndex()));
        for (Object shape : ordered) {
            List<LatLng> points = shape instanceof Polyline ? ((Polyline) shape).getPoints() : ((Polygon) shape).getPoints();
            if (points.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toScreen(points.get(i), width, height);
                if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(polygon.getStrokeColor());
                paint.setStrokeWidth(polygon.getStrokeWidth());
            } else {
                paint.setColor(((Polyline) shape).getColor());
                paint.setStrokeWidth(((Polyline) shape).getWidth());
            }
            canvas.drawPath(path, paint);
        }
        List<Marker> orderedMarkers = new ArrayList<>(markers);
        orderedMarkers.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (Marker marker : orderedMarkers) {
            if (!marker.isVisible()) continue;
            Bitmap image = imageOf(marker);
            float[] p = toScreen(marker.getPosition(), width, height);
            canvas.save();
            canvas.translate(p[0], p[1]);
            canvas.rotate(marker.getRotation() - (marker.isFlat() ? camera.bearing : 0f));
            canvas.drawBitmap(image, -marker.getAnchorU() * image.getWidth(), -marker.getAnchorV() * image.getHeight(), null);
            canvas.restore();
        }
        if (infoWindowMarker != null && infoWindowMarker.isVisible()) {
            float[] p = toScreen(infoWindowMarker.getPosition(), width, height);
            float top = p[1] - infoWindowMarker.getAnchorV() * imageOf(infoWindowMarker).getHeight();
            canvas.save();
            canvas.translate(p[0] - infoWindow.getWidth() / 2f, top - infoWindow.getHeight());
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    // Touch

    private Marker markerAt(float x, float y) {
        float slop = 8 * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) continue;
            Bitmap image = imageOf(marker);
            float[] p = toScreen(marker.getPosition(), view.getWidth(), view.getHeight());
            float left = p[0] - marker.getAnchorU() * image.getWidth();
            float top = p[1] - marker.getAnchorV() * image.getHeight();
            if (x >= left - slop && x <= left + image.getWidth() + slop
                    && y >= top - slop && y <= top + image.getHeight() + slop) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Touch never pans, zooms or turns the camera here, and a move that is not a marker drag is
     * ignored; the Maps SDK moves the camera with gestures, as its UiSettings allow.
     */
    boolean onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        boolean moved = Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                pressedMarker = markerAt(x, y);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A draggable marker starts dragging as soon as the finger moves past the touch
                // slop; in the Maps SDK a drag starts only after a long press on the marker.
                if (pressedMarker != null && pressedMarker.isDraggable() && (dragging || moved)) {
                    pressedMarker.setPosition(fromScreen(x, y, view.getWidth(), view.getHeight()));
                    if (markerDragListener != null) {
                        if (dragging) markerDragListener.onMarkerDrag(pressedMarker);
                        else markerDragListener.onMarkerDragStart(pressedMarker);
                    }
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    pressedMarker.setPosition(fromScreen(x, y, view.getWidth(), view.getHeight()));
                    if (markerDragListener != null) markerDragListener.onMarkerDragEnd(pressedMarker);
                } else if (!moved) {
                    tap(x, y);
                }
                pressedMarker = null;
                dragging = false;
                break;
            default:
                pressedMarker = null;
                dragging = false;
        }
        return true;
    }

    private void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // A false return only shows the window here; the Maps SDK also moves the camera to the
            // marker.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
            return;
        }
        infoWindowMarker = null;
        redraw();
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y, view.getWidth(), view.getHeight()));
    }
}
