/*
 * Holds a media item's width, height and creationTime, all as strings rather than numbers, plus a
 * nested photo details object.
 */
package mobi.oblevex.app.beans.json;

public class GooglePhotoMediaMetaJson {
    public String width;
    public String height;
    public String creationTime;
    public GooglePhotoMediaPhotoJson photo;

}
