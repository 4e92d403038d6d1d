/*
 * Holds the map state of one drawn line or area: its vertex markers, distance-label markers,
 * per-vertex shape data, the drawn Polyline or Polygon, and its colour, shape, width and id. The
 * three lists start empty and non-null, so callers can add to them straight away. The strings
 * start empty, and the width defaults to 5.
 */
package geo.gpsfence.mapster.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

/** One line or area on the map: its vertex markers, label markers, marker shapes and drawing. */
public class AllLineModel {
    private ArrayList<Marker> markerPoints = new ArrayList<>();
    private ArrayList<Marker> distMarkerList = new ArrayList<>();
    private ArrayList<MarkerShapeModel> markerShapModel = new ArrayList<>();
    private Polyline polyline;
    private Polygon polygon;
    private String color = "";
    private int colorCode;
    private int mapShap;
    private float lineWidth = 5f;
    private String lineId = "";

    public ArrayList<Marker> getMarkerPoints() { return markerPoints; }
    /**
     * The list setters store the caller's list itself, not a copy, so later changes through either
     * reference are seen by both.
     */
    public void setMarkerPoints(ArrayList<Marker> markerPoints) { this.markerPoints = markerPoints; }
    public ArrayList<Marker> getDistMarkerList() { return distMarkerList; }
    public void setDistMarkerList(ArrayList<Marker> distMarkerList) { this.distMarkerList = distMarkerList; }
    public ArrayList<MarkerShapeModel> getMarkerShapModel() { return markerShapModel; }
    public void setMarkerShapModel(ArrayList<MarkerShapeModel> markerShapModel) { this.markerShapModel = markerShapModel; }
    public Polyline getPolyline() { return polyline; }
    public void setPolyline(Polyline polyline) { this.polyline = polyline; }
    public Polygon getPolygon() { return polygon; }
    public void setPolygon(Polygon polygon) { this.polygon = polygon; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getColorCode() { return colorCode; }
    public void setColorCode(int colorCode) { this.colorCode = colorCode; }
    public int getMapShap() { return mapShap; }
    public void setMapShap(int mapShap) { this.mapShap = mapShap; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public String getLineId() { return lineId; }
    public void setLineId(String lineId) { this.lineId = lineId; }
}
