/*
 * Plain data holder for one stored photo object: its key, eTag, bucket name and long size.
 */
package mobi.oblevex.app.beans.json;

public class AmazonPhotoJson {
    public String key;
    public String eTag;
    public String bucketName;
    public long size;
}
