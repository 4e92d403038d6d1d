/*
 * Carries four String values for a marker's info window: latitude and longitude as plain decimal
 * text, and the same pair in degree form. The class only stores them and does no formatting or
 * conversion, so callers must set text that is ready to show.
 */
package geo.gpsfence.mapster.utils;

/** What a marker's info window shows: its coordinates as decimals and as degrees. */
public class InfoWindowData {
    private String latitude;
    private String longitude;
    private String degreelatitude;
    private String degreelongitude;

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getDegreelatitude() { return degreelatitude; }
    public void setDegreelatitude(String degreelatitude) { this.degreelatitude = degreelatitude; }
    public String getDegreelongitude() { return degreelongitude; }
    public void setDegreelongitude(String degreelongitude) { this.degreelongitude = degreelongitude; }
}
