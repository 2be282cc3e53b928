/*
 * Holds one album: id, name, a cover photo reference and a nested page of its photos.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonAlbum {

    public String id;
    public String name;
    public NewFacebookJsonCoverPhoto cover_photo;
    public NewFacebookJsonPhotos photos;

}
