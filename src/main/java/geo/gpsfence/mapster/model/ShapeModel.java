package geo.gpsfence.mapster.model;

/** A marker shape offered in the shape sheet: its drawable and its name. */
public class ShapeModel {
    private final int id;
    /**
     * A drawable resource id; id is the entry's own number, separate from it.
     */
    private final int shapeImage;
    private final String shapeName;

    public ShapeModel(int id, int shapeImage, String shapeName) {
        this.id = id;
        this.shapeImage = shapeImage;
        this.shapeName = shapeName;
    }

    public int getId() { return id; }
    public int getShapeImage() { return shapeImage; }
    public String getShapeName() { return shapeName; }
}
