package mobi.oblevex.app.beans;

import java.util.List;

public interface AlbumActions {

    /**
     * Method returns name of album.
     *
     * @return album name as String
     */
    String getDisplayName();

    /**
     * Method returns list of all images in album.
     *
     * @return list of ImageActions
     */
    List<ImageActions> getImages();

    /**
     * Method return size of list of selected images from album.
     *
     * @return size of selected images list
     */
    int getSelectedImagesSize();

    /**
     * Method return next page URL.
     *
     * @return URL of next page
     */
    String getNextPageUrl();

    /**
     * Null clears every selection. Otherwise only images matching an entry in the list end up
     * selected.
     */
    void resetImageSelection(List<ImageActions> selectedImages);

    void clearSelection();

    /**
     * Number of images currently marked selected.
     */
    int getSelected();
}
