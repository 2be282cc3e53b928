/*
 * Holds one media item: id, productUrl, baseUrl, mimeType, filename and its nested metadata
 * object.
 */
package mobi.oblevex.app.beans.json;

public class GooglePhotoMediaItemJson {
    public String id;
    public String productUrl;
    public String baseUrl;
    public String mimeType;
    public String filename;

    public GooglePhotoMediaMetaJson mediaMetadata;

}
