/*
 * Drives the home screen by publishing price, video-playback, review-navigation and coupon state
 * through LiveData fields that the screen observes. start queries Realm prices for the device
 * country and falls back to US. checkFirstRun activates any deep-link promo code stored in shared
 * preferences and restores the saved video flag. Video state lives in isVideoPlaying and is saved
 * under "user_video_play_flag" when playback stops. All Rx work goes into the inherited
 * subscription, so it ends when the ViewModel is cleared.
 */
package mobi.oblevex.app.models.wm

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import mobi.oblevex.app.MyApp
import mobi.oblevex.app.beans.HomePriceContainer
import mobi.oblevex.app.beans.PlayVideoContainer
import mobi.oblevex.app.beans.ProductPrice
import mobi.oblevex.app.bus.RxBus
import mobi.oblevex.app.bus.events.PromoAddedEvent
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.net.ActivateCouponBody
import mobi.oblevex.app.repo.net.UserCoupon
import mobi.oblevex.app.utils.AppMetaData
import mobi.oblevex.app.utils.request
import mobi.oblevex.app.utils.StringUtils

class HomeViewModel
@Inject constructor(repository: DataRepo) : BaseViewModel() {

    val showPrice = MutableLiveData<HomePriceContainer>()
    val playVideo = MutableLiveData<PlayVideoContainer>()
    val goReview = MutableLiveData<Boolean>()
    val coupon = MutableLiveData<UserCoupon>()

    // Holds the playing state last posted to playVideo. checkFirstRun sets it from preferences,
    // defaulting to true.
    private var isVideoPlaying: Boolean = false

    init {
        this.repository = repository
        // Bus events arrive for the ViewModel's whole lifetime because the disposable is added to
        // subscription. Only a PromoAddedEvent whose getActivity() is 1 posts goReview; all other
        // events are ignored.
        subscription.add(RxBus.getInstance().toObservable().subscribe {
            if (it is PromoAddedEvent && it.getActivity() == 1) {
                goReview.postValue(true)
            }
        })
    }

    fun start() {
        // The country is upper-cased so it compares the same way as the "US" fallback region in
        // updatePrice.
        val region = MyApp.getCountry().toUpperCase()
        updatePrice(region)
    }

    fun checkFirstRun() {
        val deepLinkCode = repository.getAppContext()
                .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                .getString("deep_link_promo_code", "")
        // If no deep-link code is stored, activation is skipped.
        if (!TextUtils.isEmpty(deepLinkCode)) {
            activate(deepLinkCode)
        }
        isVideoPlaying = repository.getAppContext()
                .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                .getBoolean("user_video_play_flag", true)
        // The second argument is false here, while onVideoClick passes true.
        playVideo.postValue(PlayVideoContainer(isVideoPlaying, false))
    }

    // Stops playback and saves the flag as false, so later checkFirstRun calls post the video as
    // not playing. This method posts nothing to playVideo.
    fun onVideoFinished() {
        isVideoPlaying = false
        repository.getAppContext()
                .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("user_video_play_flag", false)
                .apply()
    }

    // Toggles playback and posts the new state. Only stopping saves the flag, so this method never
    // writes the stored flag back to true.
    fun onVideoClick() {
        isVideoPlaying = !isVideoPlaying
        playVideo.postValue(PlayVideoContainer(isVideoPlaying, true))
        if (!isVideoPlaying) {
            repository.getAppContext()
                    .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("user_video_play_flag", false)
                    .apply()
        }
    }

    // Watches ProductPrice rows for the region with an async query. asFlowable emits again
    // whenever the results change, and the filter drops emissions made before the query has
    // loaded.
    private fun updatePrice(region: String) {
        subscription.add(realm.where<ProductPrice>(ProductPrice::class.java)
                .equalTo("region", region)
                .findAllAsync()
                .asFlowable()
                .filter { it.isLoaded }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The first row's currency and pricingModel are used for the whole result. A
                    // "PPU" model uses getPricePerItem; any other value uses getPricePerPackage.
                    // Example: no rows for "FR" leads to updatePrice("US"). If US also has no
                    // rows, region equals "US", so nothing is posted.
                    if (it != null && it.size > 0) {
                        val currencySign = it[0]?.currency
                        val pricingModel = it[0]?.pricingModel
                        val isFreeShip = StringUtils.isFreeShipping(it)
                        if (pricingModel == "PPU") {
                            val pricePerItem = StringUtils.getPricePerItem(it)
                            showPrice.postValue(HomePriceContainer.createPPU(currencySign, pricePerItem, isFreeShip))
                        } else {
                            val pricePerPkg = StringUtils.getPricePerPackage(it)
                            showPrice.postValue(HomePriceContainer.createPKG(currencySign, pricePerPkg, isFreeShip))
                        }
                    } else if (region != "US") {
                        // No prices for this region: fall back to US once
                        updatePrice("US")
                    }
                }, {
                    // On an error, a fixed PPU price is posted with "USD", 8 and free shipping set
                    // to true.
                    showPrice.postValue(HomePriceContainer.createPPU("USD", 8, true))
                })
        )
    }

    // A null code does nothing. The request sends the installation UUID together with the code.
    // Preferences change only inside the first callback of request, so if that callback does not
    // run, the deep-link code stays stored for the next checkFirstRun.
    private fun activate(code: String?) {
        code?.let {
            subscription.add(
                    repository
                            .activateCoupon(ActivateCouponBody(AppMetaData(repository.getAppContext()).getInstallationUUID(), it))
                            .request({
                                // A rejected code drops the deep-link code, so it is not sent
                                // again, and discards any stored active coupon.
                                if (!it.is_valid) {
                                    trackMixPanel("P1_Home_T_rejected")
                                    sendErrorPromo(it.error_message, code)
                                    // Both keys are removed through one editor and saved with a
                                    // single apply.
                                    val ed = repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit()
                                    ed.remove("deep_link_promo_code")
                                    ed.remove("active_coupon")
                                    ed.apply()
                                } else {
                                    trackMixPanel("P1_Home_T_activated")
                                    val u = it.user_coupon
                                    // The coupon is posted to observers before it is saved.
                                    coupon.postValue(u)
                                    // The code is removed once the server answers, so it is never
                                    // sent twice.
                                    repository.getAppContext()
                                            .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                            .edit()
                                            .remove("deep_link_promo_code")
                                            .apply()
                                    // Saved as JSON from a new default Gson, not the lenient one
                                    // provided by AndroidModule.
                                    repository.getAppContext()
                                            .getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("active_coupon", Gson().toJson(u))
                                            .apply()
                                }
                            }, {})
            )
        }
    }

    // Links the Crashlytics logs to the installation UUID. A null error message is logged as an
    // empty string.
    private fun sendErrorPromo(result: String?, code: String?) {
        Crashlytics.setUserIdentifier(AppMetaData(repository.getAppContext()).getInstallationUUID())
        Crashlytics.log("Failed promocode: " + code)
        Crashlytics.log("Error message: " + (result ?: ""))
    }

}
