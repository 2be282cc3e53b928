/*
 * Contract for an image that adds pixel size, thumbnail and full data, a network marker and the
 * owning album to the id, name and flag accessors that Image already provides.
 */
package mobi.oblevex.app.beans;

public interface ImageActions {
    String getId();
    String getStringId();
    int getImageWidth();
    int getImageHeight();
    String getThumbnailData();
    String getImageData();
    String getAlbumDisplayName();
    boolean isNetwork();
    boolean isLowResolution();
    boolean isSelected();
    void setId(String id);
    void setSelected(boolean selected);
    boolean isUnchecked();
    void setUnchecked(boolean unchecked);
    boolean isLoaded();
    void setLoaded(boolean loaded);
    AlbumActions getAlbum();
}
