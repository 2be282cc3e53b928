package mobi.oblevex.app.actions.views;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;

public interface AlbumViewActions extends BaseViewActions {

    void showDeviceAlbum(List<ImageActions> images);

    void showFacebookAlbum(List<ImageActions> images);

    void showInstagramAlbum(List<ImageActions> images);

    void goBack(int source, String preOrderId);

    /**
     * count, singlePrice and triplePrice are adjacent ints, so swapped arguments still compile.
     */
    void goReview(String preOrderId, int count, int singlePrice, int triplePrice, String currency);

    void finish();

    void setSubtitle(String sourceName, String bucketName);

    int getSource();

    String getPreOrderNumber();

    /**
     * count, triplePrice and singlePrice are adjacent ints; a wrong order compiles without warning.
     */
    void showBottomBar(int count, int triplePrice, int singlePrice, String currency, boolean showPrice, int source);

    void showLowResAware();

    void showQuantityAware(int missing);

    void showProgress(boolean show);
}
