/*
 * Drives the photo-picking screen. It loads prices for the user's country, then shows albums from
 * the device, Facebook, Instagram or Google, marks images already stored in an open pre-order, and
 * keeps a bottom bar showing the selected count and price. On each refresh of the bar, the
 * selection is read back from the shared ImagesProvider image list into selectedImages and
 * uncheckedImages. Moving forward or back first sets mode, then either saves the local selection
 * at once or has the model download network images, whose result comes back through imagesLoaded.
 * The saved pre-order id reaches onPreOrderSaved, where mode picks review, going back, or nothing.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.GalleryModelActions;
import mobi.oblevex.app.actions.presenters.GalleryPresenterActions;
import mobi.oblevex.app.actions.views.GalleryViewActions;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.PromoAddedEvent;
import mobi.oblevex.app.models.GalleryModelController;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class GalleryPresenter extends BasePresenter<GalleryViewActions, GalleryModelActions>
        implements GalleryPresenterActions.ViewActions, GalleryPresenterActions.ModelActions {

    /**
     * Filled only when the price result uses a model other than "PPU". While it is null,
     * isQuantityValid returns false and the screen cannot move forward.
     */
    private PriceContainer packagePrice;
    private String preOrder;
    private List<ImageActions> selectedImages;
    /**
     * Starts at the stored pre-order's image count and drops by one for each stored image matched
     * on this device. It is added to the selected count only while it is zero or more.
     */
    private int previousUnknown;
    /**
     * Per-item price shown until a "PPU" price result replaces it.
     */
    private int singlePrice = 8;
    /**
     * Set once the fallback "US" price request has been made, so an empty result triggers that
     * retry only once.
     */
    private boolean priceDefault;
    private String currency;
    /**
     * Any value other than "PPU", including this initial one, takes the package-price path in
     * isQuantityValid.
     */
    private String pricingModel;
    /**
     * Read by onPreOrderSaved to decide where to navigate. MODE_DEFAULT makes a save callback do
     * nothing.
     */
    private int mode = MODE_DEFAULT;
    /**
     * Rebuilt in showBottom and passed to updatePreOrder together with the chosen images.
     */
    private List<ImageActions> uncheckedImages;
    private double minPriceForFreeShipping;
    /**
     * Read from preferences in onCreate and handed to the view with a short valid date.
     */
    private int referralBalance;


    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FORWARD = 1;
    private static final int MODE_BACK = 2;

    public GalleryPresenter(GalleryViewActions view) {
        super(view);
        selectedImages = new ArrayList<>();
        uncheckedImages = new ArrayList<>();
        currency = "USD";
        minPriceForFreeShipping = 0;
        pricingModel = "UNDEFINED";
    }

    @Override
    protected GalleryModelActions createModelInstance() {
        return new GalleryModelController(this);
    }

    /**
     * The steps run in order: read the pre-order id, show referral data, optionally delete all
     * pre-orders, then request prices. The price callback is what finally loads the albums.
     */
    @Override
    public void onCreate() {
        if (getView() != null) {
            preOrder = getView().getPreOrderId();
            SharedPreferences prefs = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            referralBalance = prefs.getInt("user_referral_balance", 0);
            String validDate = StringUtils.getShortValidDate(getContext(), 0);
            getView().populateReferralData(referralBalance, validDate);
            if (getView().isNeedClean() && getModel() != null) {
                getModel().deleteAllPreOrders();
            }
            updatePrice(MyApp.getCountry().toUpperCase());
        }
    }

    @Override
    public void loadDeviceAlbums() {
        if (getView() != null) {
            // Albums already cached by ImagesProvider are shown directly. Otherwise the model
            // loads them and answers through deviceAlbumLoaded.
            if (ImagesProvider.getInstance().getDeviceAlbumsArray() != null) {
                checkAlbums(ImagesProvider.getInstance().getDeviceAlbumsArray(), GalleryActivity.DEVICE, false);
            } else {
                if (getModel() != null) {
                    getModel().loadDeviceAlbums(ImagesProvider.getInstance(), getContext());
                }
            }
        }
    }

    @Override
    public void goBack() {
        // Mode must be set before saving, because the save result arrives later in
        // onPreOrderSaved. Unlike onBtnNextClick, going back skips the quantity check.
        mode = MODE_BACK;
        if (isOnlyLocalSelected()) {
            createOrUpdateOrder(selectedImages);
        } else {
            if (getView() != null) getView().showProgress(true);
            // Network images are downloaded first. The model then calls imagesLoaded with the
            // downloaded list, which is saved instead of selectedImages.
            getModel().downloadSelected(selectedImages);
        }
    }

    @Override
    public void goReview() {
        if (getView() != null) {
            getView().onReviewAction(preOrder);
        }
    }

    @Override
    public void onPhotoClick(ImageActions item, int source) {
        // Passing true forces the price to show on the bar. The clicked item itself is not read;
        // the whole selection is rescanned.
        showBottom(true, source);
    }

    @Override
    public void onBtnNextClick() {
        // When the check fails, isQuantityValid has already told the view how many images are
        // missing, so nothing else happens here.
        if (isQuantityValid()) {
            mode = MODE_FORWARD;
            if (isOnlyLocalSelected()) {
                createOrUpdateOrder(selectedImages);
            } else {
                if (getView() != null) getView().showProgress(true);
                getModel().downloadSelected(selectedImages);
            }
        }
    }

    @Override
    public void onBtnInviteClick() {
        if (getView() != null) {
            getView().goInvite(preOrder);
        }
    }

    @Override
    public void checkFb(List<AlbumActions> albumActions) {
        checkAlbums(albumActions, GalleryActivity.FACEBOOK, false);
    }

    @Override
    public void checkInst(boolean inst) {
        // Instagram has no album list here, only a flag passed through to the view.
        checkAlbums(null, GalleryActivity.INSTAGRAM, inst);
    }

    @Override
    protected void subscribeOnEvents() {
        getCompositeDisposable().add(RxBus.getInstance().toObservable().subscribe(rxEvent -> {
            if (rxEvent instanceof PromoAddedEvent) {
                // Only promo events tagged GALLERY re-run the save callback. The current mode
                // decides the navigation.
                if (((PromoAddedEvent) rxEvent).getActivity() == PromoAddedEvent.Activity.GALLERY) {
                    // Re-running the save callback lets the current mode repeat the navigation
                    // once a promo is added on this screen.
                    if (!TextUtils.isEmpty(preOrder)) onPreOrderSaved(preOrder);
                }
            }
        }));
    }

    /**
     * Both lists are cleared and rebuilt from every image on each call, so they always mirror the
     * flags in ImagesProvider. Example: 3 images are selected here and previousUnknown is 2, so
     * the bar shows 5.
     */
    private void showBottom(boolean forcePrice, int source) {
        selectedImages.clear();
        uncheckedImages.clear();
        for (ImageActions i : ImagesProvider.getInstance().getAllImages()) {
            if (i.isSelected()) selectedImages.add(i);
            if (i.isUnchecked()) uncheckedImages.add(i);
        }
        if (getView() != null)
            getView().showBottomBar(selectedImages.size() + (previousUnknown >= 0 ? previousUnknown : 0), packagePrice, singlePrice, currency, forcePrice, source, minPriceForFreeShipping);
    }

    /**
     * An existing pre-order is updated even with an empty list. A new one is created only when
     * there is at least one image; with none, nothing is saved and the screen goes back.
     */
    private void createOrUpdateOrder(List<ImageActions> images) {
        if (getModel() != null) {
            if (preOrder != null) {
                getModel().updatePreOrder(preOrder, images, uncheckedImages);
            } else {
                // With an empty list and no pre-order, nothing is saved, so onPreOrderSaved never
                // fires and the view is sent back directly.
                if (images.size() > 0) {
                    getModel().savePreOrder(images);
                } else if (getView() != null) {
                    getView().onBackAction();
                }
            }
        }
    }

    /**
     * Under "PPU" at least 1 image is needed. Otherwise the first pack size is the minimum.
     * Example: pack size 10 and 7 images means the view is told 3 more are needed. Without
     * package prices (no price result arrived) the check fails and the view is told nothing.
     */
    private boolean isQuantityValid() {
        boolean isValidQuantity = false;
        // A negative previousUnknown adds nothing. Example: 4 selected and previousUnknown of -1
        // gives a quantity of 4.
        int quantity = selectedImages.size() + (previousUnknown >= 0 ? previousUnknown : 0);
        if (pricingModel.equals("PPU")) {
            if (quantity < 1) {
                if (getView() != null) getView().showQuantityAware(1);
                return isValidQuantity;
            }
        } else {
            if (packagePrice == null) return isValidQuantity;
            if (quantity < packagePrice.getPackSizes().get(0)) {
                if (getView() != null)
                    getView().showQuantityAware(packagePrice.getPackSizes().get(0) - quantity);
                return isValidQuantity;
            }
        }
        isValidQuantity = true;
        return isValidQuantity;
    }

    /**
     * Starts as true, so an empty selection also counts as local and is passed straight to
     * createOrUpdateOrder.
     */
    private boolean isOnlyLocalSelected() {
        boolean local = true;
        for (ImageActions item : selectedImages) {
            local &= !item.isNetwork();
        }
        return local;
    }

    private void checkAlbums(List<AlbumActions> albums, int from, boolean inst) {
        // With no pre-order id, the source is shown at once. Otherwise the stored pre-order is
        // loaded first so its images can be preselected.
        if (TextUtils.isEmpty(preOrder)) {
            getSelectedByChecked(albums, from, inst);
        } else {
            getSelectedByPreOrder(albums, from, inst);
        }
    }

    private void getSelectedByChecked(List<AlbumActions> albums, int from, boolean inst) {
        // A source value that matches no case shows nothing and leaves the bar unchanged.
        switch (from) {
            case GalleryActivity.DEVICE: {
                showDeviceImages();
                break;
            }
            case GalleryActivity.FACEBOOK: {
                showFacebookImages(albums);
                break;
            }
            case GalleryActivity.INSTAGRAM: {
                showInstagramImages(inst);
                break;
            }
            case GalleryActivity.GOOGLE: {
                showGoogleImages(inst);
                break;
            }
        }
    }

    // Marks images already stored in the pre-order as selected before showing the source
    private void getSelectedByPreOrder(List<AlbumActions> albums, int from, boolean inst) {

        if (getModel() != null) {
            getCompositeDisposable().add(
                    getModel().getPreOrder(preOrder).subscribe(
                            result -> {
                                if (result != null) {
                                    // Example: the stored pre-order has 5 images and 3 are matched
                                    // below, which leaves 2. These 2 are still counted though not
                                    // visible here. If more items match than the stored count, the
                                    // value goes negative and is then ignored.
                                    previousUnknown = result.getImagesCount();
                                    // Clearing first means that, after this pass, only images
                                    // stored in the pre-order are selected.
                                    ImagesProvider.getInstance().clearSelection();
                                    for (DbImage dbImage : result.getImages()) {
                                        for (ImageActions item : ImagesProvider.getInstance().getAllImages()) {
                                            // Network images are matched by the upload file name
                                            // ending with their id ("<millis>-<id>.jpg"). Local
                                            // images are matched by equal image data.
                                            if (item.isNetwork()) {
                                                if (dbImage.getImageFileForUpload().endsWith("-" + item.getId() + ".jpg")) {
                                                    item.setSelected(true);
                                                    // Network matches are also flagged as loaded; local
                                                    // matches are only selected.
                                                    item.setLoaded(true);
                                                    previousUnknown--;
                                                }
                                            } else {
                                                if (item.getImageData().equals(dbImage.getImageData())) {
                                                    item.setSelected(true);
                                                    previousUnknown--;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Both the success and error paths go on to show the source, so a
                                // failed or empty pre-order lookup still shows the albums, just
                                // without preselection.
                                getSelectedByChecked(albums, from, inst);
                            },
                            error -> getSelectedByChecked(albums, from, inst)));
        }
    }

    private void showDeviceImages() {
        if (getView() != null) getView().deviceAlbumsLoaded(ImagesProvider.getInstance().getDeviceAlbumsArray());
        showBottom(false, GalleryActivity.DEVICE);
    }

    /**
     * Takes currency and pricing model from the first entry. "PPU" sets singlePrice, and any other
     * model sets packagePrice. An empty result retries once with "US" and then loads albums with
     * the current defaults. An error also loads albums with the defaults, so the gallery appears
     * in every case.
     */
    private void updatePrice(String code) {
        getCompositeDisposable().add(
                getModel().getPrice(code).subscribe(
                        result -> {
                            if (result != null && result.size() > 0) {
                                currency = result.get(0).getCurrency();
                                pricingModel = result.get(0).getPricingModel();
                                if (pricingModel.equals("PPU")) {
                                    singlePrice = StringUtils.getPricePerItem(result);
                                } else {
                                    packagePrice = StringUtils.getPricePerPackage(result);
                                }
                                // Set for both pricing models and passed to the bottom bar on
                                // every refresh.
                                minPriceForFreeShipping = StringUtils.getShippingPriceForFree(result);
                                loadDeviceAlbums();
                            } else {
                                if (!priceDefault) {
                                    priceDefault = true;
                                    updatePrice("US");
                                } else {
                                    loadDeviceAlbums();
                                }
                            }
                        }, e -> {
                            loadDeviceAlbums();
                        }));
    }

    private void showFacebookImages(List<AlbumActions> albums) {
        if (getView() != null) getView().facebookAlbumsLoaded(albums);
        showBottom(false, GalleryActivity.FACEBOOK);
    }

    private void showInstagramImages(boolean inst) {
        if (getView() != null) getView().instagramAlbumsLoaded(inst);
        showBottom(false, GalleryActivity.INSTAGRAM);
    }

    private void showGoogleImages(boolean google) {
        if (getView() != null) getView().googleAlbumsLoaded(google);
        showBottom(false, GalleryActivity.GOOGLE);
    }

    @Override
    public void onError(Throwable error) {
        if (getView() != null) getView().showError(error);
    }

    @Override
    public void deviceAlbumLoaded(List<AlbumActions> albums) {
        // A null album list is treated as needing permissions. An empty list is still shown.
        if (albums == null) {
            if (getView() != null) getView().requestPermissions();
        } else {
            checkAlbums(albums, GalleryActivity.DEVICE, false);
        }
    }

    @Override
    public void onFbAlbumsLoaded(List<AlbumActions> albums) {
        if (getView() != null) getView().swapThreads(albums);
    }

    @Override
    public void onInstagramAlbumsLoaded(boolean instagram) {
        if (getView() != null) getView().swapThreads(instagram);
    }

    @Override
    public void onInstagramTokenSaved(boolean valid) {
        if (getView() != null) {
            getView().onInstagramTokenSaved(valid);
        }
    }

    @Override
    public void imagesLoaded(List<ImageActions> images) {
        // Progress is hidden before saving, because this callback ends the download started in
        // goBack or onBtnNextClick.
        if (getView() != null) getView().showProgress(false);
        createOrUpdateOrder(images);
    }

    @Override
    public void onPreOrderSaved(String preOrder) {
        if (getView() != null) {
            if (mode == MODE_FORWARD) {
                // The selection is cleared in ImagesProvider, but selectedImages keeps its
                // contents until the next showBottom, so the count passed to review is still the
                // saved one.
                ImagesProvider.getInstance().clearSelection();
                getView().goReview(preOrder, selectedImages.size(), singlePrice, packagePrice, currency);
            } else if (mode == MODE_BACK) {
                getView().onBackAction();
            }
        }
    }
}
