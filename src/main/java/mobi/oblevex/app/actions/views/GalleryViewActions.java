package mobi.oblevex.app.actions.views;

import java.util.List;

import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.utils.PriceContainer;

public interface GalleryViewActions extends BaseViewActions {

    void deviceAlbumsLoaded(List<AlbumActions> albums);

    void facebookAlbumsLoaded(List<AlbumActions> albums);

    void instagramAlbumsLoaded(boolean albumsLoaded);

    void googleAlbumsLoaded(boolean albumsLoaded);

    /**
     * With the boolean overload beside it, a bare null argument resolves here, since boolean
     * cannot be null.
     */
    void swapThreads(List<AlbumActions> items);

    void swapThreads(boolean loadInBg);

    void onBackAction();

    void onReviewAction(String response);

    String getPreOrderId();

    void requestPermissions();

    void goInvite(String response);

    void onInstagramTokenSaved(boolean success);

    void goReview(String id, int size, int quantity, PriceContainer container, String code);

    /**
     * sum, quantity and withCount are all int, so argument order must be checked by hand.
     */
    void showBottomBar(int sum, PriceContainer container, int quantity, String band, boolean showPrice, int withCount, double minOrderPrice);

    void showLowResAware(ImageActions image, BasePhotoAdapter.ViewHolder holder, int position);

    void showQuantityAware(int maxQuantity);

    boolean isNeedClean();

    /**
     * Argument order is credits then code, the reverse of InviteViewActions.populateReferralData.
     */
    void populateReferralData(int credits, String code);

    void showProgress(boolean show);
}
