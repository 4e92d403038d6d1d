package geo.gpsfence.mapster.model;

/** One vertex marker of a line or area: where it is, its icon (drawable id and name) and the shape type. */
public class MarkerShapeModel {
    /**
     * In degrees, like the LatLng the marker was placed at.
     */
    private double lati;
    private double longi;
    /**
     * A drawable resource ID. imageName is set separately and does not follow it.
     */
    private int image;
    private String imageName = "";
    private int mapShape;

    public double getLati() { return lati; }
    public void setLati(double lati) { this.lati = lati; }
    public double getLongi() { return longi; }
    public void setLongi(double longi) { this.longi = longi; }
    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public int getMapShape() { return mapShape; }
    public void setMapShape(int mapShape) { this.mapShape = mapShape; }
}
