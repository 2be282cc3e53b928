/*
 * Holds one page of photos as an array, plus its paging cursors.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonPhotos {

    public NewFacebookJsonPhoto[] data;
    public NewFacebookJsonPaging paging;

}
