/*
 * Holds one album's images and tracks which ones are selected by reading and setting each image's
 * own selected flag. No separate set of selections is kept. A caller can restore a selection from
 * a list of picked images, clear it, or count it. nextPageUrl is stored for the caller to fetch
 * more images.
 */
package mobi.oblevex.app.beans;

import java.util.ArrayList;
import java.util.List;

public class Album implements AlbumActions {

    /**
     * setImages replaces this reference with the caller's list rather than copying it, so later
     * changes to that list show up here.
     */
    protected List<ImageActions> images = new ArrayList<>();
    private String nextPageUrl;
    private String displayName;

    public Album(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<ImageActions> getImages() {
        return images;
    }

    /**
     * Counts images whose flag is set. It gives the same result as getSelected.
     */
    @Override
    public int getSelectedImagesSize() {
        int result = 0;
        for (ImageActions image : images) {
            if (image.isSelected()) {
                result++;
            }
        }
        return result;
    }

    @Override
    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setImages(List<ImageActions> images) {
        this.images = images;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    /**
     * A null list deselects every image. Otherwise each image is selected exactly when it matches
     * some entry in selectedImages, so images absent from the list are turned off.
     */
    @Override
    public void resetImageSelection(List<ImageActions> selectedImages) {
        if (selectedImages == null) {
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setSelected(false);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setSelected(matchById(images.get(i), selectedImages));
            }
        }
    }

    /**
     * An entry matches only if getId() compares equal under == and getImageData() is equal. Both
     * checks must pass.
     */
    private boolean matchById(ImageActions image, List<ImageActions> selectedImages) {
        for (ImageActions selectedImage : selectedImages) {
            if (selectedImage.getId() == image.getId() && selectedImage.getImageData().equals(image.getImageData())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearSelection() {
        for (ImageActions image : images) {
            image.setSelected(false);
        }
    }

    @Override
    public int getSelected() {
        int selected = 0;
        for (ImageActions image : images) {
            selected += image.isSelected() ? 1 : 0;
        }
        return selected;
    }
}
