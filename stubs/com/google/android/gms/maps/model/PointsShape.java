// Part of the Google Maps stand-in: what Polyline and Polygon share, their points on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

abstract class PointsShape {
    final GoogleMap map;
    private List<LatLng> points;
    private final float zIndex;

    PointsShape(GoogleMap map, List<LatLng> points, float zIndex) {
        this.map = map;
        this.points = new ArrayList<>(points);
        this.zIndex = zIndex;
    }

    /** A copy: changing it does not change the shape; setPoints does. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        map.redraw();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
