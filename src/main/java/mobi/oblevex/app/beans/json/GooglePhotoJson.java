/*
 * Holds one page of results: a list of media items and a nextPageToken string.
 */
package mobi.oblevex.app.beans.json;

import java.util.List;

public class GooglePhotoJson {
    public List<GooglePhotoMediaItemJson> mediaItems;
    public String nextPageToken;

}
