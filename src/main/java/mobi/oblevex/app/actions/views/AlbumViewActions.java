package mobi.oblevex.app.actions.views;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;

public interface AlbumViewActions extends BaseViewActions {

    void showDeviceAlbum(List<ImageActions> images);

    void showFacebookAlbum(List<ImageActions> images);

    void showInstagramAlbum(List<ImageActions> images);

    void goBack(int selection, String preOrderId);

    /**
     * count, selected and size are adjacent ints, so swapped arguments still compile.
     */
    void goReview(String preOrderId, int count, int selected, int size, String band);

    void finish();

    void setSubtitle(String units, String pkg);

    int getSource();

    String getPreOrderNumber();

    /**
     * sum, quantity and photos are adjacent ints; a wrong order compiles without warning.
     */
    void showBottomBar(int sum, int quantity, int photos, String band, boolean showPrice, int withCount);

    void showLowResAware();

    void showQuantityAware(int maxQuantity);

    void showProgress(boolean show);
}
