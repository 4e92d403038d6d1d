// Stand-in for the Google Maps SDK's Polygon: a live closed shape on a GoogleMap; its setters change what
// the map keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polygon extends PointsShape {
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public Polygon(GoogleMap map, PolygonOptions options) {
        super(map, options.points, options.zIndex);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        map.redraw();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        map.redraw();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        map.redraw();
    }
}
