/*
 * Holds camera details; focalLength and isoEquivalent are boxed, so either stays null when never
 * assigned.
 */
package mobi.oblevex.app.beans.json;

public class GooglePhotoMediaPhotoJson {
    public String cameraMake;
    public String cameraModel;
    public Double focalLength;
    public Integer isoEquivalent;
}
