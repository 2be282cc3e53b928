/*
 * Holds one image's url string with its int width and height.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJsonImage {

    public String url;
    public int width;
    public int height;

}
