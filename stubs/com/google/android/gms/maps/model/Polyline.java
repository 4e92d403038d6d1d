// Stand-in for the Google Maps SDK's Polyline: a live line on a GoogleMap; its setters change what the
// map keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline extends PointsShape {
    private int color;
    private float width;
    private boolean geodesic;

    public Polyline(GoogleMap map, PolylineOptions options) {
        super(map, options.points, options.zIndex);
        color = options.color;
        width = options.width;
        geodesic = options.geodesic;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        map.redraw();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        map.redraw();
    }

    /** Kept only: segments are drawn straight on the stand-in map either way. */
    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }
}
