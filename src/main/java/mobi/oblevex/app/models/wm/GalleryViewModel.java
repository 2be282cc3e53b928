/*
 * Backs the photo picker for building an order. It gathers images from device albums, Google
 * Photos, two S3-backed feeds and decor albums, tracks which are selected, and saves them into a
 * Realm PreOrder. start begins a chain that ends in showBottom: a price lookup for the country,
 * then an optional restore of a saved pre-order, then a recount. showBottom rebuilds the selection
 * lists and posts the count and prices to the bottom bar. Each remote feed starts when a token or
 * bucket pair is posted into a source LiveData, which maps to a paged Listing exposed through
 * switchMap. preOrderData is shared with both paged repos, and the mode set by the next and back
 * actions decides where onPreOrderSaved navigates.
 */
package mobi.oblevex.app.models.wm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.beans.BottomContainer;
import mobi.oblevex.app.beans.DateUtils;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.GoogleErrorContainer;
import mobi.oblevex.app.beans.GroupItrek;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.Listing;
import mobi.oblevex.app.beans.NavigationContainer;
import mobi.oblevex.app.beans.NetworkStatus;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.PreOrderContainer;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.PromoAddedEvent;
import mobi.oblevex.app.models.AmazonPagedRepo;
import mobi.oblevex.app.models.GalleryModelController;
import mobi.oblevex.app.models.ListDataSource;
import mobi.oblevex.app.models.NetworkPagedRepo;
import mobi.oblevex.app.repo.net.UserCoupon;
import mobi.oblevex.app.utils.GooglePhotosUtils;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.OkHttpClient;

public class GalleryViewModel extends ViewModel {

    /**
     * mode starts at MODE_DEFAULT, under which onPreOrderSaved navigates nowhere; onBtnNextClick
     * and goBack set FORWARD and BACK before saving.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FORWARD = 1;
    private static final int MODE_BACK = 2;

    /**
     * Paged device-image lists keyed by the index passed to load; a negative index stores the
     * all-photos list under that same negative key.
     */
    public SparseArray<LiveData<PagedList<ImageActions>>> photosLists = new SparseArray<>();
    public MutableLiveData<Throwable> error = new MutableLiveData<>();
    public MutableLiveData<GoogleErrorContainer> errorGoogleAuth = new MutableLiveData<>();
    public MutableLiveData<Boolean> permissions = new MutableLiveData<>();
    public MutableLiveData<Boolean> progress = new MutableLiveData<>();
    public MutableLiveData<Boolean> googleBtn = new MutableLiveData<>();
    public MutableLiveData<Boolean> hint = new MutableLiveData<>();
    public MutableLiveData<NavigationContainer> navigation = new MutableLiveData<>();
    public MutableLiveData<Integer> needQuantity = new MutableLiveData<>();
    public MutableLiveData<BottomContainer> showBottomBar = new MutableLiveData<>();
    public MutableLiveData<List<Object>> decorAlbums = new MutableLiveData<>();
    public MutableLiveData<NetworkStatus> networkDecorState = new MutableLiveData<>();
    public MutableLiveData<UserCoupon> userCoupon = new MutableLiveData<>();
    /**
     * A new LiveData replaces this field on every recount, so an observer still holding the old
     * object sees no later changes.
     */
    public LiveData<PagedList<ImageActions>> selectedList;
    /**
     * Selected count plus restored pre-order images not matched in any loaded source; only
     * showBottom sets it.
     */
    private int counter;

    private NetworkPagedRepo repo;
    private AmazonPagedRepo repoAmazon;
    private MutableLiveData<String> googleToken = new MutableLiveData<>();
    /**
     * Each posted bearer token builds a fresh Listing with page size 30, and the two switchMaps
     * follow whichever Listing is current; like all Transformations, they only compute while
     * observed.
     */
    private LiveData<Listing<ImageActions>> googlePhotos = Transformations.map(googleToken, input -> repo.postsOfSource(input, 30));
    public LiveData<NetworkStatus> networkState = Transformations.switchMap(googlePhotos, listing -> listing.networkState);
    public LiveData<PagedList<ImageActions>> photosState = Transformations.switchMap(googlePhotos, listing -> listing.pagedList);

    /**
     * The pair holds (folder, bucket) in that order and reaches repoAmazon.postsOfSource as first
     * and second.
     */
    private MutableLiveData<Pair<String, String>> iTrekBucket = new MutableLiveData<>();
    private LiveData<Listing<ImageActions>> iTrekPhotos = Transformations.map(iTrekBucket, input -> repoAmazon.postsOfSource(input.first, input.second, 30));
    public LiveData<NetworkStatus> networkItrekState = Transformations.switchMap(iTrekPhotos, listing -> listing.networkState);
    public LiveData<PagedList<ImageActions>> photosItrekState = Transformations.switchMap(iTrekPhotos, listing -> listing.pagedList);

    /**
     * Same pipeline as iTrekBucket for a second feed, kept separate so both paged lists can exist
     * side by side.
     */
    private MutableLiveData<Pair<String, String>> iTrekBucketMy = new MutableLiveData<>();
    private LiveData<Listing<ImageActions>> iTrekPhotosMy = Transformations.map(iTrekBucketMy, input -> repoAmazon.postsOfSource(input.first, input.second, 30));
    public LiveData<NetworkStatus> networkItrekStateMy = Transformations.switchMap(iTrekPhotosMy, listing -> listing.networkState);
    public LiveData<PagedList<ImageActions>> photosItrekStateMy = Transformations.switchMap(iTrekPhotosMy, listing -> listing.pagedList);

    private Realm realm;
    /**
     * Stays UNDEFINED until a price row loads; any value other than PPU sends isQuantityValid down
     * the package-size branch.
     */
    private String pricingModel = "UNDEFINED";
    private String currency = "USD";
    /**
     * Default per-item price, kept when no PPU price row is found.
     */
    private int singlePrice = 8;
    private PriceContainer packagePrice;
    /**
     * checkPreOrder treats null and empty alike as no saved order, but createOrUpdateOrder treats
     * only null as a new order.
     */
    private String preOrder;
    private int mode = MODE_DEFAULT;
    private double minPriceForFreeShipping = 0;

    /**
     * selectedImagesFull and selectedImages receive identical entries in showBottom; the first
     * backs selectedList, the second is what gets saved and sized for review.
     */
    private List<ImageActions> selectedImagesFull = new ArrayList<>();
    private List<ImageActions> selectedImages = new ArrayList<>();
    /**
     * Images whose isUnchecked flag is set; createOrUpdateOrder removes their matches from a
     * stored order.
     */
    private List<ImageActions> uncheckedImages = new ArrayList<>();
    /**
     * Shared by reference with both paged repos, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private List<PreOrderContainer> preOrderData = new ArrayList<>();
    /**
     * Image count of the restored PreOrder, used by showBottom to count stored images not found
     * among loaded ones.
     */
    private int previousUnknown;
    public List<GroupItrek> groups = new ArrayList<>();
    private CompositeDisposable compositeDisposable;
    private int referralBalance;
    /**
     * Set once the US fallback price lookup has been tried, which limits updatePrice to a single
     * retry.
     */
    private boolean priceDefault;

    public GalleryViewModel() {
        repo = new NetworkPagedRepo(new OkHttpClient(), preOrderData);
        repoAmazon = new AmazonPagedRepo(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()), preOrderData);
        realm = Realm.getDefaultInstance();
        compositeDisposable = new CompositeDisposable();
        // A PromoAddedEvent with activity 3 re-runs onPreOrderSaved for the current order, which
        // only navigates if next or back already set the mode.
        compositeDisposable.add(RxBus.getInstance().toObservable().subscribe(o -> {
            if (o instanceof PromoAddedEvent) {
                if (((PromoAddedEvent) o).getActivity() == 3) {
                    if (!TextUtils.isEmpty(preOrder)) {
                        onPreOrderSaved(preOrder);
                    }
                }
            }
        }));
        Context context = MyApp.getInstance();
        if (context != null) {
            // The coupon is stored as JSON. It is posted only when getCouponLasting reports time
            // left; an expired, unparsable or absent coupon posts null so observers get a definite
            // value. With no context, nothing is posted at all.
            String jsonCoupon = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("active_coupon", "");
            if (!TextUtils.isEmpty(jsonCoupon)) {
                try {
                    UserCoupon current = new Gson().fromJson(jsonCoupon, UserCoupon.class);
                    if (DateUtils.Companion.getCouponLasting(current.getExpiration_datetime()) > 0) {
                        userCoupon.postValue(current);
                    } else {
                        userCoupon.postValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    userCoupon.postValue(null);
                }
            } else {
                userCoupon.postValue(null);
            }
        }
    }

    /**
     * Returns counter from the last showBottom, not the size of any list.
     */
    public int getSelectedImages() {
        return counter;
    }

    /**
     * Resets groups from JSON, records the pre-order id, posts the hint flag, optionally wipes
     * stored orders, then starts the price lookup that leads to the first recount.
     */
    public void start(String preOrder, boolean clean, String groups) {
        this.groups.clear();
        try {
            // Any parse failure leaves an empty list in place of the previous groups.
            this.groups = parseJSON(groups);
        } catch (Exception e) {
            this.groups = new ArrayList<>();
        }
        this.preOrder = preOrder;
        Context context = MyApp.getInstance();
        if (context != null) {
            referralBalance = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).getInt("user_referral_balance", 0);
            boolean isHintShown = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).getBoolean("user_show_gallery_hint", true);
            hint.postValue(isHintShown);
            StringUtils.getShortValidDate(context, 0);
        }
        if (clean) {
            // clean deletes every stored PreOrder, not only the one named by preOrder, and the
            // delete runs asynchronously.
            realm.executeTransactionAsync(bgRealm -> bgRealm.where(PreOrder.class).findAll().deleteAllFromRealm());
        }
        // equalTo on region is case-sensitive, so the country is upper-cased to match; US is the
        // fallback region.
        updatePrice(MyApp.getCountry().toUpperCase());
    }

    /**
     * Builds a paged list over one device album, or over all device photos when selectedIndex is
     * negative; any lookup failure yields an empty list.
     */
    public void load(int selectedIndex) {
        List<ImageActions> images;
        if (selectedIndex >= 0) {
            try {
                images = ImagesProvider.getInstance().getDeviceAlbumsArray().get(selectedIndex).getImages();
            } catch (Exception e) {
                images = new ArrayList<>();
            }
        } else {
            try {
                images = ImagesProvider.getInstance().getAllDevicePhotos();
            } catch (Exception e) {
                images = new ArrayList<>();
            }
        }
        // Runs checkChecked against preOrderData before the list is paged, so the paged items
        // already reflect its result.
        ImagesProvider.checkChecked(images, preOrderData);
        // Page size 20, prefetch 20, initial load 40 with placeholders; resetSelectedList uses the
        // same config.
        LiveData<PagedList<ImageActions>> data = new LivePagedListBuilder<>(new ListDataSource(images),
                new PagedList.Config.Builder()
                        .setPageSize(20)
                        .setPrefetchDistance(20)
                        .setInitialLoadSizeHint(40)
                        .setEnablePlaceholders(true)
                        .build()).build();
        photosLists.put(selectedIndex, data);
        // Recounts without animation after each album load.
        showBottom(false, 0);
    }

    private void resetSelectedList() {
        selectedList = new LivePagedListBuilder<>(new ListDataSource(selectedImagesFull),
                new PagedList.Config.Builder()
                        .setPageSize(20)
                        .setPrefetchDistance(20)
                        .setInitialLoadSizeHint(40)
                        .setEnablePlaceholders(true)
                        .build()).build();
    }

    /**
     * Stops at isQuantityValid, which posts needQuantity when too few images are chosen. If any
     * selected image is a network image, the images are downloaded first and progress shows until
     * the download callback.
     */
    public void onBtnNextClick() {
        if (isQuantityValid()) {
            mode = MODE_FORWARD;
            if (isOnlyLocalSelected()) {
                createOrUpdateOrder(selectedImages);
            } else {
                progress.postValue(true);
                downloadSelected(selectedImages);
            }
        }
    }

    /**
     * Unlike next, back skips the quantity check, so a partial selection is still saved; an empty
     * selection with no saved order just navigates back.
     */
    public void goBack() {
        mode = MODE_BACK;
        if (isOnlyLocalSelected()) {
            createOrUpdateOrder(selectedImages);
        } else {
            progress.postValue(true);
            downloadSelected(selectedImages);
        }
    }

    public void onPhotoClick(int position) {
        showBottom(true, position);
    }

    public void loadItrekAlbums(String bucket, String folder) {
        // Requests the feed only when its current list is absent or empty, so pages already loaded
        // are kept.
        if (!(photosItrekState.getValue() != null && photosItrekState.getValue().snapshot().size() > 0)) {
            iTrekBucket.postValue(new Pair<>(folder, bucket));
        }
    }

    public void loadDecors() {
        // Skips the request when decorAlbums already has entries.
        if (!(decorAlbums.getValue() != null && decorAlbums.getValue().size() > 0)) {
            repoAmazon.loadDecors(decorAlbums, networkDecorState, "oblevex-mobile-resources", NetworkHelper.AMAZON_DECOR_CATEGORIES);
        }
    }

    /**
     * With force, the feed reloads only when its list is empty. Without force, it reloads only
     * when bucket differs from the last requested one: asking for b2 after b1 posts a new pair,
     * while repeating b1 does nothing.
     */
    public void loadMyItrekAlbums(String bucket, String folder, boolean force) {
        if (force) {
            if (!(photosItrekStateMy.getValue() != null && photosItrekStateMy.getValue().snapshot().size() > 0)) {
                iTrekBucketMy.postValue(new Pair<>(folder, bucket));
            }
        } else {
            if (!(iTrekBucketMy.getValue() != null && bucket.equals(iTrekBucketMy.getValue().second))) {
                iTrekBucketMy.postValue(new Pair<>(folder, bucket));
            }
        }
    }

    /**
     * Does nothing if Google photos are already paged in. Without a stored Google user id it asks
     * for the Google button; otherwise it fetches a bearer token, and posting that token starts
     * paging.
     */
    public void loadGoogleAlbums() {
        if (!(photosState.getValue() != null && photosState.getValue().snapshot().size() > 0)) {
            Context context = MyApp.getInstance();
            if (context != null) {
                String userId = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("google_user_id", "");
                if (TextUtils.isEmpty(userId)) {
                    showGoogleBtn();
                } else {
                    GooglePhotosUtils.getInstance().fetchToken(context, userId, new GooglePhotosUtils.GooglePhotosUtilsCallback() {
                        @Override
                        public void onGooglePhotosFetched(String bearer) {
                            googleToken.postValue(bearer);
                        }

                        @Override
                        public void onGooglePhotosFetchingError(Exception e) {
                            // UserRecoverableAuthException extends GoogleAuthException, so it must
                            // be tested before the broader GoogleAuthException branch.
                            if (e instanceof IOException) {
                                //network error
                                onErrorUnrecover(e);
                            } else if (e instanceof UserRecoverableAuthException) {
                                //UserRecoverableAuthException
                                onErrorRecover((UserRecoverableAuthException) e);
                            } else if (e instanceof GoogleAuthException) {
                                //Non-recoverable exception
                                onErrorUnrecover(e);
                            } else {
                                onErrorUnrecover(e);
                            }
                        }
                    });
                }
            }
        }
    }

    public void showGoogleBtn() {
        googleBtn.postValue(true);
    }

    /**
     * Stores the account id and then retries loading, which now takes the token branch.
     */
    public void onAuthProceed(String id) {
        Context context = MyApp.getInstance();
        if (context != null) {
            context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putString("google_user_id", id).apply();
        }
        loadGoogleAlbums();
    }

    /**
     * Both error paths post a GoogleErrorContainer; this one passes the typed recoverable
     * exception.
     */
    private void onErrorRecover(UserRecoverableAuthException e) {
        errorGoogleAuth.postValue(new GoogleErrorContainer(e));
    }

    private void onErrorUnrecover(Exception e) {
        errorGoogleAuth.postValue(new GoogleErrorContainer(e));
    }

    /**
     * The flowable emits again whenever the matching ProductPrice rows change, and each emission
     * re-reads prices and re-runs the loading chain. A query error still proceeds to loading.
     */
    private void updatePrice(String region) {
        compositeDisposable.add(realm.where(ProductPrice.class)
                .equalTo("region", region)
                .findAllAsync().asFlowable()
                .filter(RealmResults::isLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productPrices -> {
                    if (productPrices != null && productPrices.size() > 0) {
                        currency = productPrices.get(0).getCurrency();
                        pricingModel = productPrices.get(0).getPricingModel();
                        // PPU refreshes singlePrice and any other model refreshes packagePrice, so
                        // only one of the two changes per emission.
                        if (pricingModel.equals("PPU")) {
                            singlePrice = StringUtils.getPricePerItem(productPrices);
                        } else {
                            packagePrice = StringUtils.getPricePerPackage(productPrices);
                        }
                        minPriceForFreeShipping = StringUtils.getShippingPriceForFree(productPrices);
                        loadDeviceAlbums();
                    } else {
                        // An empty result retries once with US: region DE with no rows queries US,
                        // and if US is empty too, loading proceeds with the default prices.
                        if (!priceDefault) {
                            priceDefault = true;
                            updatePrice("US");
                        } else {
                            loadDeviceAlbums();
                        }
                    }
                }, e -> loadDeviceAlbums()));
    }

    /**
     * Loading device albums first resolves any saved pre-order.
     */
    private void loadDeviceAlbums() {
        checkPreOrder();
    }

    /**
     * Gson needs the TypeToken to keep the List<GroupItrek> element type at runtime.
     */
    private List<GroupItrek> parseJSON(String json) {
        Gson gson = new Gson();
        List<GroupItrek> groups = gson.fromJson(json, new TypeToken<List<GroupItrek>>() {
        }.getType());
        Log.d("LLL", gson.toJson(groups));
        return groups;
    }

    private void checkPreOrder() {
        if (TextUtils.isEmpty(preOrder)) {
            // do not have pre-saved order
            proceedLoading();
        } else {
            // need to retrieve needed order
            getPreOrderData();
        }
    }

    private void proceedLoading() {
        showDeviceImages();
    }

    /**
     * Scans every PreOrder for the one whose id equals preOrder, then restores its images into
     * preOrderData; errors still continue to showBottom.
     */
    private void getPreOrderData() {
        compositeDisposable.add(realm.where(PreOrder.class)
                .findAllAsync().asFlowable()
                .filter(RealmResults::isLoaded)
                .map(items -> {
                    if (items != null) {
                        for (PreOrder current : items) {
                            if (current.getId().equals(preOrder)) {
                                return current;
                            }
                        }
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
                    if (item != null) {
                        // The stored count lets showBottom count restored images that are not yet
                        // loaded from any source.
                        previousUnknown = item.getImagesCount();
                        preOrderData.clear();
                        // Clears the provider's current selection before refilling preOrderData
                        // from the stored order.
                        ImagesProvider.getInstance().clearSelection();
                        for (DbImage image : item.getImages()) {
                            // Pairs each stored image's upload file name with its imageData.
                            preOrderData.add(new PreOrderContainer(
                                    image.getImageFileForUpload(), image.getImageData()
                            ));
                        }
                    }
                    proceedLoading();
                }, e -> proceedLoading()));
    }

    private void showDeviceImages() {
        showBottom(false, 0);
    }

    /**
     * Rebuilds the selected and unchecked lists from every image source, derives counter and posts
     * the bottom bar; needAnimate and selectedElement are only passed through. The lists are
     * cleared first so repeated calls don't accumulate entries.
     */
    private void showBottom(boolean needAnimate, int selectedElement) {
        selectedImagesFull.clear();
        selectedImages.clear();
        uncheckedImages.clear();
        // Device images come from ImagesProvider; the remote sources below are read from their
        // current paged snapshots, so pages not yet loaded contribute nothing.
        for (ImageActions current : ImagesProvider.getInstance().getAllImages()) {
            if (current.isSelected()) {
                selectedImages.add(current);
                selectedImagesFull.add(current);
            }
            if (current.isUnchecked()) {
                uncheckedImages.add(current);
            }
        }

        // Counts restored pre-order images that are present in loaded sources; device images match
        // by imageData, network images by networkId ending with "-<id>.jpg".
        int count = 0;
        for (PreOrderContainer container : preOrderData) {
            for (ImageActions current : ImagesProvider.getInstance().getAllImages()) {
                if (current.getImageData().equals(container.imageData)) {
                    count += 1;
                }
            }
        }

        // Only ImageActions entries of the decor list are counted; other objects in it are
        // skipped.
        if (decorAlbums.getValue() != null) {
            List<Object> list = decorAlbums.getValue();
            if (list != null) {
                for (Object current : list) {
                    if (current instanceof ImageActions) {
                        ImageActions container = (ImageActions) current;
                        if (container.isSelected()) {
                            selectedImages.add(container);
                            selectedImagesFull.add(container);
                        }
                        if (container.isUnchecked()) {
                            uncheckedImages.add(container);
                        }
                    }
                }

                for (PreOrderContainer preOrderContainer : preOrderData) {
                    for (Object current : list) {
                        if (current instanceof ImageActions) {
                            if (preOrderContainer.networkId.endsWith("-" + ((ImageActions) current).getId() + ".jpg")) {
                                count += 1;
                            }
                        }
                    }
                }
            }
        }

        // snapshot() gives a fixed copy, so paging that happens during the scan cannot change the
        // list being walked.
        if (photosState.getValue() != null) {
            List<ImageActions> list = photosState.getValue().snapshot();
            for (ImageActions current : list) {
                if (current.isSelected()) {
                    selectedImages.add(current);
                    selectedImagesFull.add(current);
                }
                if (current.isUnchecked()) {
                    uncheckedImages.add(current);
                }
            }

            for (PreOrderContainer container : preOrderData) {
                for (ImageActions current : list) {
                    if (container.networkId.endsWith("-" + current.getId() + ".jpg")) {
                        count += 1;
                    }
                }
            }
        }

        if (photosItrekState.getValue() != null) {
            List<ImageActions> list = photosItrekState.getValue().snapshot();
            for (ImageActions current : list) {
                if (current.isSelected()) {
                    selectedImages.add(current);
                    selectedImagesFull.add(current);
                }
                if (current.isUnchecked()) {
                    uncheckedImages.add(current);
                }
            }

            for (PreOrderContainer container : preOrderData) {
                for (ImageActions current : list) {
                    if (container.networkId.endsWith("-" + current.getId() + ".jpg")) {
                        count += 1;
                    }
                }
            }
        }

        if (photosItrekStateMy.getValue() != null) {
            List<ImageActions> list = photosItrekStateMy.getValue().snapshot();
            for (ImageActions current : list) {
                if (current.isSelected()) {
                    selectedImages.add(current);
                    selectedImagesFull.add(current);
                }
                if (current.isUnchecked()) {
                    uncheckedImages.add(current);
                }
            }

            for (PreOrderContainer container : preOrderData) {
                for (ImageActions current : list) {
                    if (container.networkId.endsWith("-" + current.getId() + ".jpg")) {
                        count += 1;
                    }
                }
            }
        }
        // Counts stored images matched in no source: previousUnknown 10 with 6 matched and 3
        // selected gives count 4 and counter 7. If matches exceed previousUnknown, the negative
        // count adds 0.
        count = previousUnknown - count;
        counter = selectedImages.size() + (count >= 0 ? count : 0);
        showBottomBar.postValue(new BottomContainer(selectedImages.size() + (count >= 0 ? count : 0),
                packagePrice, singlePrice, currency, needAnimate, selectedElement, minPriceForFreeShipping));

        // Rebuilt last so selectedList pages over the freshly filled selectedImagesFull.
        resetSelectedList();
    }

    /**
     * Counts as showBottom does: selected images plus the restored ones not found in any loaded
     * source.
     */
    public boolean isQuantityValid() {
        // PPU needs at least one image. Under the package model with pack sizes starting at 10 and
        // counter 7, it posts needQuantity 3 and fails.
        int size = counter;
        if (pricingModel.equals("PPU")) {
            if (size < 1) {
                needQuantity.postValue(1);
                return false;
            }
        } else {
            // need to check package size
            if (packagePrice != null && packagePrice.getPackSizes().size() > 0) {
                if (size < packagePrice.getPackSizes().get(0)) {
                    needQuantity.postValue(packagePrice.getPackSizes().get(0) - size);
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty selection also counts as local-only, so nothing is downloaded for it.
     */
    private boolean isOnlyLocalSelected() {
        boolean flag = true;
        for (ImageActions current : selectedImages) {
            if (current.isNetwork()) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * LoadImagesNet hands back the loaded list, which is then saved in place of the original
     * selection.
     */
    private void downloadSelected(List<ImageActions> selectedImages) {
        new GalleryModelController.LoadImagesNet(selectedImages, loaded -> {
            progress.postValue(false);
            createOrUpdateOrder(loaded);
        }).execute();
    }

    /**
     * With a preOrder id it merges into that stored order; otherwise it creates one under a random
     * UUID. The parameter shadows the field, so after a download the loaded list is what gets
     * stored.
     */
    private void createOrUpdateOrder(List<ImageActions> selectedImages) {
        if (preOrder != null) {
            // update preOrder
            realm.executeTransactionAsync(bgRealm -> {
                        // If no stored order has this id, nothing is written, but the success
                        // callback still runs onPreOrderSaved.
                        PreOrder order = bgRealm.where(PreOrder.class).equalTo("id", preOrder).findFirst();
                        if (order != null) {
                            for (ImageActions current : selectedImages) {
                                boolean isInDb = false;
                                for (DbImage prev : order.getImages()) {
                                    // An image is already stored when a device image has equal
                                    // imageData, or when the upload file name of a network image
                                    // ends with "-<id>.jpg".
                                    if ((!current.isNetwork() && current.getImageData().equals(prev.getImageData())) ||
                                            (current.isNetwork() && prev.getImageFileForUpload().endsWith("-" + current.getId() + ".jpg"))) {
                                        isInDb = true;
                                        break;
                                    }
                                }
                                // A new image gets a fresh DbImage filled by setData, and one
                                // already stored is left unchanged, so repeated saves add no
                                // duplicates.
                                if (!isInDb) {
                                    DbImage image = bgRealm.createObject(DbImage.class);
                                    image.setData(current);
                                    order.getImages().add(image);
                                }
                            }

                            // Matches are collected first and removed afterwards so
                            // order.getImages() is not modified while it is being iterated.
                            List<DbImage> toBeRemoved = new ArrayList<>();
                            for (ImageActions current : uncheckedImages) {
                                for (DbImage prev : order.getImages()) {
                                    if ((!current.isNetwork() && current.getImageData().equals(prev.getImageData())) ||
                                            (current.isNetwork() && prev.getImageFileForUpload().endsWith("-" + current.getId() + ".jpg"))) {
                                        toBeRemoved.add(prev);
                                    }
                                }
                            }

                            if (toBeRemoved.size() > 0) {
                                for (DbImage image : toBeRemoved) {
                                    order.getImages().remove(image);
                                    // For a network image, the file named by imageData is deleted
                                    // from disk, along with any cropped copy; delete failures are
                                    // ignored.
                                    if (image.isNetwork()) {
                                        try {
                                            new File(image.getImageData()).delete();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    if (!TextUtils.isEmpty(image.getCroppedImageData())) {
                                        try {
                                            new File(image.getCroppedImageData()).delete();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }

                            }
                        }
                    }
                    , () -> onPreOrderSaved(preOrder), this::onError);

        } else {
            // create new preOrder
            if (selectedImages.size() > 0) {
                // The id is generated outside the transaction so the success callback can pass the
                // same id to onPreOrderSaved.
                String id = UUID.randomUUID().toString();
                realm.executeTransactionAsync(bgRealm -> {
                    PreOrder toInsert = bgRealm.createObject(PreOrder.class, id);
                    for (ImageActions current : selectedImages) {
                        DbImage image = bgRealm.createObject(DbImage.class);
                        image.setData(current);
                        toInsert.getImages().add(image);
                    }
                }, () -> onPreOrderSaved(id), this::onError);
            } else {
                // back to albums
                navigation.postValue(NavigationContainer.createBack());
            }
        }
    }

    /**
     * FORWARD clears the selection and opens review with the size of the selectedImages field and
     * the current prices, and BACK returns. MODE_DEFAULT does nothing, as after a promo event
     * before any button press.
     */
    private void onPreOrderSaved(String preOrderId) {
        if (mode == MODE_FORWARD) {
            // proceed to review
            ImagesProvider.getInstance().clearSelection();
            navigation.postValue(NavigationContainer.createReview(preOrderId, selectedImages.size(), singlePrice, packagePrice, currency));
        } else if (mode == MODE_BACK) {
            // back to albums
            navigation.postValue(NavigationContainer.createBack());
        }
    }

    private void onError(Throwable throwable) {
        error.postValue(throwable);
    }

    /**
     * Closes this model's Realm and disposes the RxBus, price and pre-order subscriptions so they
     * stop calling into a cleared model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (realm != null) {
            realm.close();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Persists the flag only; the hint LiveData is not changed here, so the next start reads
     * false.
     */
    public void hideHint() {
        Context context = MyApp.getInstance();
        if (context != null) {
            context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putBoolean("user_show_gallery_hint", false).apply();
        }
    }

    /**
     * Recounts without animation, passing position through as the selected element.
     */
    public void reloadBottom(int position) {
        showBottom(false, position);
    }
}
