/*
 * Plain mutable holder whose public fields are set by the constructor and can be changed
 * afterwards by any caller.
 */
package lanratia.lapaapp;

/** A place: latitude, longitude and accuracy in metres. */
public class LocationData {
    public float latitude;
    public float longitude;
    public int accuracy;

    public LocationData(float latitude, float longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
