/*
 * Runs a photo picking screen for an order that needs at least three images. onCreate reads the
 * source and optional pre-order number from the view and takes the images of ImagesProvider's
 * displayed bucket; with a pre-order it first restores the selection from the stored pre-order,
 * then fetches prices and shows the album. Selection flags live on the shared ImageActions
 * objects, and showBottom rebuilds the local lists from them. The next button validates the count,
 * downloads any selected network images through the model, and saves or updates the pre-order,
 * with imagesLoaded and onPreOrderSaved continuing that flow.
 */
package mobi.oblevex.app.presenters;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.models.AlbumModelActions;
import mobi.oblevex.app.actions.presenters.AlbumPresenterActions;
import mobi.oblevex.app.actions.views.AlbumViewActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.models.AlbumModelController;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.StringUtils;

public class AlbumPresenter extends BasePresenter<AlbumViewActions, AlbumModelActions>
        implements AlbumPresenterActions.ViewActions, AlbumPresenterActions.ModelActions {

    private int source;
    private String preOrder;
    private List<ImageActions> images;
    /**
     * Fallback prices and currency, kept whenever the price request fails or returns an empty
     * list.
     */
    private int triplePrice = 49;
    private int singlePrice = 9;
    private String currency = "USD";

    private List<ImageActions> selectedImages = new ArrayList<>();
    private List<ImageActions> uncheckedImages = new ArrayList<>();
    /**
     * Counts stored pre-order images that matched no known image; this is added to the selected
     * count. Example: a pre-order of 5 with 3 matches leaves 2. It can fall below zero if more
     * images match than were stored, so readers clamp it at zero.
     */
    private int previousUnknown;


    public AlbumPresenter(AlbumViewActions view) {
        super(view);
    }

    @Override
    protected AlbumModelActions createModelInstance() {
        return new AlbumModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            source = getView().getSource();
            preOrder = getView().getPreOrderNumber();
            images = ImagesProvider.getInstance().getDisplayedBucket() != null ? ImagesProvider.getInstance().getDisplayedBucket().getImages() : null;

            // A missing bucket or image list sends the user back without setting a subtitle or
            // loading prices.
            if (images == null) {
                getView().goBack(source, preOrder);

                return;
            }

            String bucketName = ImagesProvider.getInstance().getDisplayedBucket().getDisplayName();
            getView().setSubtitle(getContext().getString(getResourceBySource(source)), bucketName);
            // An empty or null pre-order number means a fresh selection; otherwise the stored
            // selection is restored first.
            if (TextUtils.isEmpty(preOrder)) {
                getSelectedByChecked();
            } else {
                getSelectedByPreOrder();
            }
        }
    }

    @Override
    public void onBackBtnClick() {
        if (getView() != null) {
            getView().goBack(source, preOrder);
        }
    }

    @Override
    public void onPhotoClick(ImageActions imageActions) {
        showBottom(true);
    }

    @Override
    public void onBtnNextClick() {
        if (isQuantityValid()) {
            // A local-only selection goes straight to saving; if any network image is selected, it
            // is downloaded first and the save continues in imagesLoaded.
            if (isOnlyLocalSelected()) {
                createOrUpdateOrder(selectedImages);
            } else {
                if (getView() != null) getView().showProgress(true);

                getModel().downloadSelected(selectedImages);
            }
        }
    }

    @Override
    public void onLowClick() {
        if (getView() != null) {
            getView().showLowResAware();
        }
    }

    private boolean isQuantityValid() {
        // Also counts restored but unmatched images. Example: 1 selected plus previousUnknown 1
        // gives 2, so the view is told that 1 more is needed.
        int validateCount = selectedImages.size() + (previousUnknown < 0 ? 0 : previousUnknown);
        boolean valid = validateCount >= 3;
        if (!valid) {
            if (getView() != null) getView().showQuantityAware(3 - validateCount);
        }

        return valid;
    }

    private boolean isOnlyLocalSelected() {
        // Starts true, so an empty selection counts as local-only; the loop has no early exit.
        boolean result = true;
        for (ImageActions image : selectedImages) {
            result = result && !image.isNetwork();
        }

        return result;
    }

    private void createOrUpdateOrder(List<ImageActions> selected) {
        if (getModel() != null) {
            // An existing pre-order is updated even with an empty selection, which can pass
            // validation when previousUnknown is at least 3; a new pre-order is saved only when
            // something is selected.
            if (preOrder != null) {
                getModel().updatePreOrder(preOrder, selected, uncheckedImages);
            } else if (selected.size() > 0) {
                getModel().savePreOrder(selected);
            }
        }
    }

    private void showImages(String country) {
        // Added to the composite disposable so that onDestroy disposes it. Success and failure
        // both continue to showImagesNext, so the album appears even without prices.
        getCompositeDisposable().add(
                getModel().getPrice(country)
                        .subscribe(priceList -> {
                            if (priceList != null && priceList.size() > 0) {
                                currency = priceList.get(0).getCurrency();
                                triplePrice = StringUtils.getPricePerItem(3, priceList);
                                singlePrice = StringUtils.getPricePerItem(4, priceList);
                            }

                            showImagesNext();
                        }, throwable -> {
                            showImagesNext();
                        }));
    }

    private void showImagesNext() {
        if (getView() != null) {
            // source: 0 - device, 1 - Facebook, 2 - Instagram
            if (source == 0) {
                getView().showDeviceAlbum(images);
            } else if (source == 1) {
                getView().showFacebookAlbum(images);
            } else if (source == 2) {
                getView().showInstagramAlbum(images);
            }

            // The bottom bar is shown even when the source matches none of the three albums.
            showBottom(false);
        }
    }

    private void getSelectedByChecked() {
        showImages(MyApp.getCountry().toUpperCase());
    }

    private void getSelectedByPreOrder() {
        // Without a model, nothing is shown at all, not even the album.
        if (getModel() != null) {
            getCompositeDisposable().add(
                    getModel().getPreOrder(preOrder)
                            .subscribe(dbPreOrder -> {

                                if (dbPreOrder != null) {
                                    previousUnknown = dbPreOrder.getImagesCount();
                                    // Clears the prior selection so that only images from this
                                    // pre-order end up selected.
                                    ImagesProvider.getInstance().clearSelection();

                                    // Compares every stored image with every known image, so one
                                    // stored image can match several known ones.
                                    for (DbImage dbImage : dbPreOrder.getImages()) {
                                        for (ImageActions imageActions : ImagesProvider.getInstance().getAllImages()) {

                                            if (imageActions.isNetwork()) {
                                                // A network image matches when the stored upload
                                                // file name ends with its id, "<millis>-<id>.jpg".
                                                if (dbImage.getImageFileForUpload().endsWith("-" + imageActions.getId() + ".jpg")) {
                                                    imageActions.setSelected(true);
                                                    // Network matches are also marked loaded, unlike
                                                    // local ones, which are matched by equal image data.
                                                    imageActions.setLoaded(true);
                                                    previousUnknown--;
                                                }
                                            } else {
                                                if (imageActions.getImageData().equals(dbImage.getImageData())) {
                                                    imageActions.setSelected(true);
                                                    previousUnknown--;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Runs whether or not a pre-order was found; a failed lookup
                                // likewise skips the restore but still loads prices and the album.
                                showImages(MyApp.getCountry().toUpperCase());
                            }, throwable -> {
                                showImages(MyApp.getCountry().toUpperCase());
                            }));
        }
    }

    private void showBottom(boolean expand) {
        // Refills both lists from all provider images; an image lands in both lists if both of its
        // flags are set.
        selectedImages.clear();
        uncheckedImages.clear();
        List<ImageActions> all = ImagesProvider.getInstance().getAllImages();

        for (ImageActions imageActions : all) {
            if (imageActions.isSelected()) {
                selectedImages.add(imageActions);
            }

            if (imageActions.isUnchecked()) {
                uncheckedImages.add(imageActions);
            }
        }

        if (getView() != null) {
            // The reported count clamps a negative previousUnknown to zero, matching
            // isQuantityValid.
            getView().showBottomBar(selectedImages.size() + (previousUnknown < 0 ? 0 : previousUnknown), triplePrice, singlePrice, currency, expand, source);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (getView() != null) getView().showError(throwable);
    }

    @Override
    public void onPreOrderSaved(String preOrderId) {
        if (getView() != null) {
            // Clears the shared selection before leaving; the count sent is the selection size
            // from the last showBottom call.
            ImagesProvider.getInstance().clearSelection();
            getView().goReview(preOrderId, selectedImages.size(), singlePrice, triplePrice, currency);
        }
    }

    @Override
    public void imagesLoaded(List<ImageActions> loadedImages) {
        if (getView() != null) {
            getView().showProgress(false);
        }

        // Saves the list the model returned rather than selectedImages.
        createOrUpdateOrder(loadedImages);
    }

    private int getResourceBySource(int source) {
        int resId;

        // Source 0 and any unknown value fall through to the gallery subtitle.
        switch (source) {
            case 1:
                resId = R.string.gallery_tab_fb;
                break;
            case 2:
                resId = R.string.gallery_tab_instagram;
                break;
            default:
                resId = R.string.gallery_subtitle;
        }

        return resId;
    }
}
