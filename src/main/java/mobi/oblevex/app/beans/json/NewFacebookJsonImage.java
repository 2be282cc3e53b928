/*
 * Holds one image size: int height and width and the source string.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonImage {

    public int height;
    public String source;
    public int width;

}
