/*
 * Holds one photo: id, source string, an array of image sizes and created_time as a string.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonPhoto {

    public String id;
    public String source;
    public NewFacebookJsonImage[] images;
    public String created_time;

}
