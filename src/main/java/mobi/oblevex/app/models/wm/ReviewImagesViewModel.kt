package mobi.oblevex.app.models.wm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import javax.inject.Inject
import mobi.oblevex.app.MyApp
import mobi.oblevex.app.R
import mobi.oblevex.app.beans.DateUtils
import mobi.oblevex.app.beans.ProgressContainer
import mobi.oblevex.app.beans.PromoContainer
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.net.ActivateCouponBody
import mobi.oblevex.app.repo.net.UserCoupon
import mobi.oblevex.app.repo.net.ValidateCouponBody
import mobi.oblevex.app.utils.AppMetaData
import mobi.oblevex.app.utils.request

/**
 * The review screen's coupons: activating a code, and validating the active coupon against the
 * order.
 */
class ReviewImagesViewModel
@Inject constructor(repository: DataRepo) : BaseViewModel() {

    val progress = MutableLiveData<ProgressContainer>()
    val error = MutableLiveData<String>()
    /**
     * A coupon just activated, shown in the coupon dialog.
     */
    val coupon = MutableLiveData<UserCoupon>()
    val validated = MutableLiveData<PromoContainer>()
    /**
     * The active coupon while it lasts, or null.
     */
    val counter = MutableLiveData<UserCoupon>()

    init {
        this.repository = repository
        // The stored active coupon counts only while it lasts; otherwise observers get null.
        val activeCoupon = prefs().getString("active_coupon", "")
        counter.value = try {
            Gson().fromJson(activeCoupon, UserCoupon::class.java)
                    ?.takeIf { DateUtils.getCouponLasting(it.expiration_datetime) > 0 }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Activates the code for this install. A valid one becomes the active coupon and, with
     * validate set, is checked against the order at once.
     */
    fun activateCoupon(code: String, validate: Boolean, shippingTotal: Double, productsTotal: Double, quantity: Int, bundleId: Long) {
        progress.value = ProgressContainer(true, R.string.checking_promo)
        subscription.add(repository.activateCoupon(ActivateCouponBody(uuid(), code))
                .request({
                    progress.value = ProgressContainer(false)
                    val userCoupon = it.user_coupon
                    if (!it.is_valid || userCoupon == null) {
                        error.value = it.error_message
                    } else {
                        prefs().edit().putString("active_coupon", Gson().toJson(userCoupon)).apply()
                        counter.value = userCoupon
                        coupon.value = userCoupon
                        if (validate) validateCoupon(userCoupon, shippingTotal + productsTotal, quantity, bundleId)
                    }
                }, {
                    progress.value = ProgressContainer(false)
                    error.value = it.msg
                }))
    }

    fun validateCoupon(coupon: UserCoupon?, total: Double, quantity: Int, bundleId: Long) {
        if (coupon == null) return
        subscription.add(repository.validateCoupon(ValidateCouponBody(uuid(), bundleId, total, quantity, coupon.id,
                coupon.coupon_code, MyApp.getCountry().toUpperCase()))
                .request({
                    if (it.is_valid) validated.value = PromoContainer(coupon.coupon_code, it.value_off)
                    else error.value = it.error_message
                }, {
                    error.value = it.msg
                }))
    }

    private fun uuid(): String = AppMetaData(repository.getAppContext()).getInstallationUUID()

    private fun prefs() = repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE)
}
