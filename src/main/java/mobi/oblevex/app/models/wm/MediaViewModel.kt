/*
 * Keeps a photo selection for an order, prices it by region and saves it as a Realm PreOrder
 * before the screen moves on. Calling start reads the stored preferences and looks up prices for
 * the device country, trying US prices once if that country has none. It then loads any earlier
 * pre-order into the selection and posts the bottom bar totals. Taps change selectedMedia, and
 * each tap posts new totals. Next or back checks the quantity where needed, writes the selection
 * to Realm and posts a NavigationContainer that depends on mode.
 */
package mobi.oblevex.app.models.wm

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.File
import java.util.UUID

import javax.inject.Inject

import mobi.oblevex.app.MyApp
import mobi.oblevex.app.beans.BottomContainer
import mobi.oblevex.app.beans.DateUtils
import mobi.oblevex.app.beans.DbImage
import mobi.oblevex.app.beans.DownloadResult
import mobi.oblevex.app.beans.GroupItrek
import mobi.oblevex.app.beans.ImageActions
import mobi.oblevex.app.beans.NavigationContainer
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.beans.PreOrder
import mobi.oblevex.app.beans.PreOrderContainer
import mobi.oblevex.app.beans.ProductPrice
import mobi.oblevex.app.bus.RxBus
import mobi.oblevex.app.bus.events.PromoAddedEvent
import mobi.oblevex.app.models.GalleryModelController
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.net.UserCoupon
import mobi.oblevex.app.utils.PriceContainer
import mobi.oblevex.app.utils.StringUtils

/**
 * Holds the gallery selection, regional pricing and the Realm pre-order that the selection is
 * saved into. Outputs are LiveData set with postValue, because some of them are set off the main
 * thread.
 */
class MediaViewModel @Inject constructor(repository: DataRepo) : BaseViewModel() {

    /**
     * Values for mode that pick which navigation onPreOrderSaved posts once a save has finished.
     */
    companion object {
        private const val MODE_FORWARD = 1
        private const val MODE_BACK = 2
    }

    /**
     * The starting value of mode; onPreOrderSaved posts nothing while mode still holds it.
     */
    private var MODE_DEFAULT = 0
    private var pricingModel: String = "UNDEFINED"
    /**
     * Id of the Realm PreOrder being edited; an empty string means a new PreOrder is created on
     * save.
     */
    private var preOrder: String = ""
    private var currency: String = "USD"
    /**
     * Price per item used until a PPU price row replaces it in updatePrice.
     */
    private var singlePrice: Int = 8
    /**
     * Set after the first empty price lookup so the fallback to US happens at most once.
     */
    private var priceDefault: Boolean = false
    private var packagePrice: PriceContainer? = null
    private var mode: Int = MODE_DEFAULT
    private var groups: MutableList<GroupItrek> = arrayListOf()
    /**
     * Pairs of upload file and image data from the saved PreOrder, which showBottom matches
     * against selected paths.
     */
    private var preOrderData: MutableList<PreOrderContainer> = arrayListOf()
    /**
     * Image count stored on the loaded PreOrder, from which showBottom subtracts the images it can
     * match.
     */
    private var previousUnknown: Int = 0
    /**
     * Total read by getSelectedImages, set by showBottom.
     */
    private var counter: Int = 0
    private var referralBalance: Int = 0
    private var minPriceForFreeShipping: Double = 0.0

    private var folders:LiveData<List<PhotoFolder>>? = null
    /**
     * Each paged list built in getMedia loads ten photos per page.
     */
    private var config: PagedList.Config = PagedList.Config.Builder()
            .setPageSize(10)
            .build()

    val userCoupon = MutableLiveData<UserCoupon>()
    val progress = MutableLiveData<Boolean>()
    val hint = MutableLiveData<Boolean>()
    val needQuantity = MutableLiveData<Int>()
    val navigation = MutableLiveData<NavigationContainer>()
    val error = MutableLiveData<Throwable>()
    val showBottomBar = MutableLiveData<BottomContainer>()
    val selectedMedia = MutableLiveData<MutableList<PhotoMedia>>()

    init {
        this.repository = repository
        // A promo added with activity 3 repeats the post-save navigation for the current
        // pre-order, and that navigation follows the current mode.
        subscription.add(RxBus.getInstance().toObservable().subscribe(Consumer {
            when(it) {
                is PromoAddedEvent -> {
                    if (it.activity == 3 && !preOrder.isNullOrEmpty()) {
                        onPreOrderSaved(preOrder)
                    }
                }
            }
        }))

        // The saved coupon JSON is posted only while DateUtils reports time left on it; a missing,
        // expired or unparsable coupon posts null instead.
        val activeCoupon = repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("active_coupon", "")
        if (!activeCoupon.isNullOrEmpty()) {
            try {
                val coupon: UserCoupon = Gson().fromJson(activeCoupon, UserCoupon::class.java)
                if (DateUtils.getCouponLasting(coupon.expiration_datetime) > 0) {
                    userCoupon.postValue(coupon)
                } else {
                    userCoupon.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                userCoupon.postValue(null)
            }

        } else {
            userCoupon.postValue(null)
        }
    }

    /**
     * Must run before the selection is used, since it sets the pre-order id and starts the price
     * lookup that leads to the first bottom bar post.
     */
    fun start(preOrder: String?, cleanPreOrder: Boolean, itrek: String) {
        groups.clear()
        try {
            // If the JSON cannot be read into a list, groups becomes an empty list; this includes
            // the text "null", which gives a null that fails the cast in parseJSON.
            groups = parseJSON(itrek)
        } catch (e: Exception) {
            groups = ArrayList<GroupItrek>()
        }

        this.preOrder = preOrder ?: ""
        referralBalance = repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getInt("user_referral_balance", 0)
        val showGalleryHint = repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getBoolean("user_show_gallery_hint", true)
        hint.postValue(showGalleryHint)

        if (cleanPreOrder) {
            // Deletes every stored PreOrder, not only the one whose id was passed, and does so in
            // a background transaction without waiting for it to finish.
            realm.executeTransactionAsync({
                it.where(PreOrder::class.java).findAll().deleteAllFromRealm()
            }, null, null)
        }

        val currentCountry: String = MyApp.getCountry()
        updatePrice(currentCountry.toUpperCase())
    }

    /**
     * Asks the repository once and returns the same LiveData on later calls.
     */
    fun getLiveFolders(): LiveData<List<PhotoFolder>> {
        if (folders == null) {
            folders = repository.getFoldersLive()
        }
        return folders!!
    }

    /**
     * Builds a new paged LiveData on each call, from one folder's path or from all photos when
     * folder is null.
     */
    fun getMedia(folder: PhotoFolder?): LiveData<PagedList<PhotoMedia>> {
        if (folder != null) {
            return  LivePagedListBuilder(repository.getPhotosPaged(folder.path), config)
                    .build()
        } else {
            return LivePagedListBuilder(repository.getAllPhotosPaged(), config)
                    .build()
        }
    }

    fun onBtnNextClick() {
        // If the quantity check fails, nothing is saved, and needQuantity may already have been
        // posted.
        if (isQuantityValid()) {
            mode = MODE_FORWARD
            if (isOnlyLocalSelected()) {
                createOrUpdateOrder(selectedMedia.value ?: arrayListOf())
            } else {
                progress.postValue(true)
            }
        }
    }

    fun getSelectedImages() = counter

    fun goBack() {
        mode = MODE_BACK
        if (isOnlyLocalSelected()) {
            createOrUpdateOrder(selectedMedia.value ?: arrayListOf())
        } else {
            progress.postValue(true)
        }
    }

    fun hideHint() {
        repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putBoolean("user_show_gallery_hint", false).apply()
    }

    /**
     * Toggles selection by path, so two PhotoMedia objects with the same path count as the same
     * photo.
     */
    fun onPhotoClick(selected: PhotoMedia) {
        val existing = selectedMedia.value?.find { it.path ==  selected.path}
        if (existing == null) {
            // The current list instance is changed in place and then set at once (a tap runs on
            // the main thread), so showBottom below counts the new selection.
            val new = selectedMedia.value ?: mutableListOf()
            new.add(selected)
            selectedMedia.value = new
        } else {
            // The current list is changed in place before postValue is called, so showBottom below
            // already sees the removal whenever the list existed.
            val new = selectedMedia.value ?: mutableListOf()
            try {
                new.remove(existing)
            } catch (exc: Exception) {}
            selectedMedia.postValue(new)
        }
        showBottom(true, 0)
    }

    private fun onPreOrderSaved(preOrderId: String) {
        if (mode == MODE_FORWARD) {
            // The size is read before the selection is cleared, so the review screen gets the
            // number of photos that were saved.
            val size = selectedMedia.value?.size ?: 0
            selectedMedia.postValue(null)
            navigation.postValue(NavigationContainer.createReview(preOrderId, size, singlePrice, packagePrice, currency))
        } else if (mode == MODE_BACK) {
            navigation.postValue(NavigationContainer.createBack())
        }
    }

    /**
     * Returns false and posts how many photos are still missing when too few are selected. For
     * example, with pack sizes [20, 40] and 15 selected, it posts 5. A pricing model other than
     * PPU with no package price or no pack sizes returns false and posts nothing.
     */
    private fun isQuantityValid(): Boolean {
        val size = selectedMedia.value?.size ?: 0
        if (pricingModel == "PPU") {
            if (size < 1) {
                needQuantity.postValue(1)
                return false
            }
        } else if (packagePrice != null) {
            if ((packagePrice?.packSizes?.size ?: 0) > 0) {
                if (size < packagePrice?.packSizes!![0]) {
                    needQuantity.postValue(packagePrice?.packSizes!![0] - size)
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }

    private fun updatePrice(region: String) {
        // A Realm async query gives a Flowable that can emit again when the price rows change, and
        // only loaded results get through the filter. Each emission repeats the loading chain.
        subscription.add(realm.where(ProductPrice::class.java)
                .equalTo("region", region).findAllAsync().asFlowable()
                .filter { it.isLoaded }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                        if (it != null && it.size > 0) {
                            // Currency and pricing model come from the first row only; StringUtils
                            // works out the prices from all rows.
                            currency = it?.get(0)?.currency ?: "USD"
                            pricingModel = it?.get(0)?.pricingModel ?: "UNDEFINED"

                            if (pricingModel == "PPU") {
                                singlePrice = StringUtils.getPricePerItem(it)
                            } else {
                                packagePrice = StringUtils.getPricePerPackage(it)
                            }
                            minPriceForFreeShipping = StringUtils.getShippingPriceForFree(it)

                            loadDeviceAlbums()
                        } else {
                            // no prices for this region: fall back to US once
                            if (!priceDefault) {
                                priceDefault = true
                                updatePrice("US")
                            } else {
                                loadDeviceAlbums()
                            }
                        }
                }, {
                    // A failed lookup still continues to loading, so the current prices are kept.
                    loadDeviceAlbums()
                })
        )
    }

    private fun loadDeviceAlbums() {
            checkPreOrder()
    }

    /**
     * Without a pre-order id, only the bottom bar is posted; otherwise the saved pre-order is
     * loaded into the selection first.
     */
    private fun checkPreOrder() {
        if (preOrder.isNullOrEmpty()) {
            proceedLoading()
        } else {
            getPreOrderData()
        }
    }

    private fun proceedLoading() {
        showDeviceImages()
    }

    private fun getPreOrderData() {
        subscription.add(realm.where(PreOrder::class.java).findAllAsync().asFlowable()
                .filter { it.isLoaded }
                .map {
                    // Goes through every PreOrder and keeps the last one whose id matches.
                    var found: PreOrder? = null
                    if (it.isNotEmpty()) {
                        it.forEach { it1 ->
                            if (it1.id == preOrder) {
                                found = it1
                            }
                        }
                    }
                    found
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null) {
                        // Replaces both the match data and the selection with the stored images,
                        // so showBottom can tell which saved images are still selected.
                        previousUnknown = it.imagesCount
                        preOrderData.clear()
                        selectedMedia.postValue(null)
                        it.images.forEach { image ->
                            preOrderData.add(PreOrderContainer(image.imageFileForUpload, image.imageData))
                        }

                        selectedMedia.postValue(it.images.map { dbImage ->
                            PhotoMedia(null, dbImage.fileName, dbImage.imageData, dbImage.imageWidth, dbImage.imageHeight, dbImage.thumbnailData, "", 0, true, dbImage.isNetwork)
                        }.toMutableList())
                    }
                    // Loading goes on whether or not a pre-order was found, and also after an
                    // error.
                    proceedLoading()
                }, {
                    proceedLoading()
                }))

    }

    private fun showDeviceImages() {
        showBottom(false, 0)
    }

    /**
     * Works out the bottom bar total. Each saved image whose data matches a selected path lowers
     * the count of unmatched saved images, and a result below zero counts as 0. For example, with
     * 5 saved images, 3 matched and 4 selected, unknownLeft is 2 and the total is 6.
     */
    private fun showBottom(click: Boolean, source: Int) {
        var unknownLeft = previousUnknown
        var selectedImages = 0

        preOrderData.forEach {
            val found = selectedMedia.value ?: arrayListOf()
            found.forEach { media ->
                if (media.path == it.imageData) {
                    selectedImages++
                }
            }
        }

        unknownLeft -= selectedImages

        // With a selection present, counter is just its size; only with no selection does it fall
        // back to the unmatched count.
        selectedMedia.value?.let { counter = it.size } ?: run { counter = 0 + if (unknownLeft >= 0) unknownLeft else 0 }

        showBottomBar.postValue(BottomContainer((selectedMedia.value?.size ?: 0) + if (unknownLeft >= 0) unknownLeft else 0, packagePrice, singlePrice, currency, click, source, minPriceForFreeShipping))
    }

    /**
     * Runs the write in a background Realm transaction; on success onPreOrderSaved posts
     * navigation for the current mode, and on failure the error is posted.
     */
    private fun createOrUpdateOrder(photos: List<PhotoMedia>) {
        if (!TextUtils.isEmpty(preOrder)) {
            realm.executeTransactionAsync({ realm ->
                val item = realm.where(PreOrder::class.java).equalTo("id", preOrder).findFirst()
                if (item != null) {
                    // Stored images whose data does not match any selected path are collected here
                    // and removed after the new ones are added.
                    val removedItems = item.images.filter {
                        photos.find { i ->
                            i.path == it.imageData
                        } == null
                    }
                    photos.forEach {
                        val stored = item.images.find { image ->
                            if (!it.network) it.path == image.imageData else image.imageFileForUpload.contains("${it.id}")
                        }
                        if (stored == null) {
                            val dbImage = realm.createObject<DbImage>(DbImage::class.java)
                            dbImage.setData(it)
                            item.images.add(dbImage)
                        }
                    }
                    if (removedItems.size > 0) {
                        removedItems.forEach { dbImage ->
                            item.images.remove(dbImage)
                            // Files are deleted for network images and for crop files; other
                            // removed images keep their files on disk.
                            if (dbImage.isNetwork) {
                                try {
                                    File(dbImage.imageData).delete()
                                } catch (e: Exception) {
                                    //ignore
                                }
                            }
                            if (!dbImage.croppedImageData.isNullOrEmpty()) {
                                try {
                                    File(dbImage.croppedImageData).delete()
                                } catch (e: Exception) {
                                    //ignore
                                }
                            }
                        }
                    }
                }
            }, {
                onPreOrderSaved(preOrder)
            }, {
                onError(it)
            })
        } else {
            if (photos.isNotEmpty()) {
                // A new random id names the new PreOrder, and that id is the one passed on to the
                // review navigation.
                val id = UUID.randomUUID().toString()
                realm.executeTransactionAsync({ realm ->
                    val item = realm.createObject<PreOrder>(PreOrder::class.java, id)
                    photos.forEach {
                        val dbImage = realm.createObject<DbImage>(DbImage::class.java)
                        dbImage.setData(it)
                        item.images?.add(dbImage)
                    }
                }, {
                    onPreOrderSaved(id)
                }, {
                    onError(it)
                })
            } else {
                // With no pre-order and nothing selected, nothing is written and the screen goes
                // straight back.
                navigation.postValue(NavigationContainer.createBack())
            }
        }
    }

    private fun onError(it: Throwable) {
        error.postValue(it)
    }

    private fun downloadSelected(selectedImages: List<ImageActions>) {
        GalleryModelController.LoadImagesNet(selectedImages, object : DownloadResult {
            override fun onDownloaded(savedImages: List<ImageActions>) {
                progress.postValue(false)
            }
        }).execute()
    }

    /**
     * The TypeToken keeps the element type so Gson builds GroupItrek objects; the result is then
     * cast to a mutable list.
     */
    private fun parseJSON(source: String): MutableList<GroupItrek> {
        val sType = object : TypeToken<List<GroupItrek>>() { }.type
        return Gson().fromJson<List<GroupItrek>>(source, sType) as MutableList<GroupItrek>
    }

    private fun isOnlyLocalSelected(): Boolean {
        return true
    }
}
