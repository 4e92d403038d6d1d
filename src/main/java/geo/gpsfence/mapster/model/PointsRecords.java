/*
 * Plain holder for one saved line or area row. The strings stay null and lineIndex stays 0 until
 * set. The kind flag holds text rather than a boolean; it is read with isDistance() and written
 * with setDistance().
 */
package geo.gpsfence.mapster.model;

/** One line or area of a saved measure: a PointRecord row. */
public class PointsRecords {
    private String pointId;
    private String points;
    private int lineIndex;
    private String iconname;
    private String isDistance;
    private String measureType;
    private String color;

    public String getPointId() { return pointId; }
    public void setPointId(String pointId) { this.pointId = pointId; }
    public String getPoints() { return points; }
    public void setPoints(String points) { this.points = points; }
    public int getLineIndex() { return lineIndex; }
    public void setLineIndex(int lineIndex) { this.lineIndex = lineIndex; }
    public String getIconname() { return iconname; }
    public void setIconname(String iconname) { this.iconname = iconname; }
    /** "Distance" or "Area". */
    public String isDistance() { return isDistance; }
    public void setDistance(String isDistance) { this.isDistance = isDistance; }
    public String getMeasureType() { return measureType; }
    public void setMeasureType(String measureType) { this.measureType = measureType; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
