/*
 * Album model contract: adds saving, updating and downloading of chosen images to the pre-order
 * and price queries it inherits.
 */
package mobi.oblevex.app.actions.models;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;

public interface AlbumModelActions extends BaseModelActions {

    void savePreOrder(List<ImageActions> images);

    void updatePreOrder(String id, List<ImageActions> images, List<ImageActions> removed);

    void downloadSelected(List<ImageActions> selected);
}
