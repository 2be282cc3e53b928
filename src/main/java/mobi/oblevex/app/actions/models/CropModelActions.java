/*
 * Crop model contract: each image operation takes a pre-order id, an ImageReplica and its list
 * position, while requestBitmap works from a uri string.
 */
package mobi.oblevex.app.actions.models;

import mobi.oblevex.app.beans.ImageReplica;

public interface CropModelActions extends BaseModelActions {

    void requestBitmap(String uri, boolean preview);

    void cropAndSave(String id, ImageReplica replica, int position);

    void delete(String id, ImageReplica replica, int position);

    void saveImage(String id, ImageReplica replica, int position);
}
