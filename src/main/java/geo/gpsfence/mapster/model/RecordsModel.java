/*
 * Holds one saved measure's fields as Strings: the point id its point records share, a file name,
 * date text, map snapshot text and a group id. Every setter stores its argument as given, null
 * included, with no checks.
 */
package geo.gpsfence.mapster.model;

/** One saved measure: a GroupData row. */
public class RecordsModel {
    private String pointId;
    private String fileName;
    private String date;
    private String map_snapshot;
    private String groudId;

    public String getPointId() { return pointId; }
    public void setPointId(String pointId) { this.pointId = pointId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getMap_snapshot() { return map_snapshot; }
    public void setMap_snapshot(String map_snapshot) { this.map_snapshot = map_snapshot; }
    public String getGroudId() { return groudId; }
    public void setGroudId(String groudId) { this.groudId = groudId; }
}
