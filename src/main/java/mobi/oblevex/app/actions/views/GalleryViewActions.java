/*
 * Gallery view contract: takes loaded device, Facebook, Instagram and Google album results,
 * navigates back, to review or to invite, shows the bottom bar with package pricing, warns on low
 * resolution or quantity, and shows referral credits.
 */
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
     * swapThreads is overloaded on List and boolean; a literal null can only resolve to this List
     * form.
     */
    void swapThreads(List<AlbumActions> items);

    void swapThreads(boolean loaded);

    void onBackAction();

    void onReviewAction(String response);

    String getPreOrderId();

    void requestPermissions();

    void goInvite(String response);

    void onInstagramTokenSaved(boolean success);

    /**
     * goReview shares PriceContainer and int singlePrice with showBottomBar but names the count
     * size.
     */
    void goReview(String id, int size, int singlePrice, PriceContainer packagePrice, String currency);

    /**
     * count, singlePrice and source are all int, so argument order must be checked by hand.
     */
    void showBottomBar(int count, PriceContainer packagePrice, int singlePrice, String currency, boolean showPrice, int source, double minPriceForFreeShipping);

    /**
     * The low-resolution warning gets the adapter ViewHolder and the position.
     */
    void showLowResAware(ImageActions image, BasePhotoAdapter.ViewHolder holder, int position);

    void showQuantityAware(int missing);

    boolean isNeedClean();

    /**
     * Credits then the valid-by date; InviteViewActions.populateReferralData puts the code first.
     */
    void populateReferralData(int credits, String validDate);

    void showProgress(boolean show);
}
