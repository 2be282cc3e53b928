/*
 * Album built from a name and a cover photo id, with a URL for the next page of photos. getCover
 * chooses the cover from the album's images and caches it.
 */
package mobi.oblevex.app.beans;

public class NewFacebookAlbum extends Album implements AlbumActions {

    private final String coverPhotoId;
    private String nextPhotosPageUrl;
    private NetworkImage cover;

    public NewFacebookAlbum(String name, String coverPhotoId) {
        super(name);
        this.coverPhotoId = coverPhotoId;
    }

    /**
     * Returns the first image whose string id matches coverPhotoId, otherwise the first image.
     * Once set, the cover is cached, so later changes to images do not affect it. When images is
     * empty the method returns null and searches again on the next call. Each image must be a
     * NetworkImage, or the cast throws.
     */
    public NetworkImage getCover() {
        if (cover == null) {
            if (coverPhotoId != null && coverPhotoId.length() > 0) {
                for (ImageActions image : images) {
                    if (coverPhotoId.equals(image.getStringId())) {
                        cover = (NetworkImage) image;
                        return cover;
                    }
                }
            }
            if (images.size() > 0) {
                cover = (NetworkImage) images.get(0);
            }
        }
        return cover;
    }

    public String getNextPhotosPageUrl() {
        return nextPhotosPageUrl;
    }

    public void setNextPhotosPageUrl(String nextPhotosPageUrl) {
        this.nextPhotosPageUrl = nextPhotosPageUrl;
    }
}
