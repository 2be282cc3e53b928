/*
 * Gallery model contract: loads albums from the device, from loadFbAlbums and from Instagram,
 * trades an Instagram code for a token, and saves or updates a pre-order.
 */
package mobi.oblevex.app.actions.models;

import android.content.Context;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.utils.ImagesProvider;

public interface GalleryModelActions extends BaseModelActions {

    /**
     * Device albums come through the given ImagesProvider. A Context is also needed here and by
     * both Instagram calls.
     */
    void loadDeviceAlbums(ImagesProvider provider, Context context);

    void loadFbAlbums();

    void loadInstagramAlbums(Context context);

    void requestInstagramToken(Context context, String code);

    void downloadSelected(List<ImageActions> selectedImages);

    void updatePreOrder(String orderId, List<ImageActions> addedImages, List<ImageActions> removedImages);

    void savePreOrder(List<ImageActions> images);
}
