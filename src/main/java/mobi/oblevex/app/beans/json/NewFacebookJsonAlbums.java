/*
 * Holds one page of albums as an array, plus its paging cursors.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonAlbums {

    public NewFacebookJsonAlbum[] data;
    public NewFacebookJsonPaging paging;

}
