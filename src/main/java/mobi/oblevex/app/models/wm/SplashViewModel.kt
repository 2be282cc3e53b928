/*
 * Drives the splash screen's coupon fetch. It first clears stored media, then requests the
 * install's coupons, saves the first coupon and the referral code to shared preferences, and
 * publishes the outcome through two LiveData fields. The coupon request is built only inside the
 * clear callback, so it never starts before clearing reports a result. Success lands in coupon and
 * the failure's message lands in error.
 */
package mobi.oblevex.app.models.wm

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import javax.inject.Inject
import mobi.oblevex.app.MyApp
import mobi.oblevex.app.beans.IBaseListener
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.net.GetCouponBody
import mobi.oblevex.app.repo.net.GetCouponResponse
import mobi.oblevex.app.utils.AppMetaData
import mobi.oblevex.app.utils.media.MediaFetcher
import mobi.oblevex.app.utils.request

class SplashViewModel() : BaseViewModel() {

    /**
     * Receives the message of a failed coupon request, and postValue lets it be set from any
     * thread.
     */
    val error = MutableLiveData<String>()
    val coupon = MutableLiveData<GetCouponResponse>()

    @Inject
    constructor(repository: DataRepo) : this() {
        this.repository = repository
    }

    /**
     * The advertisingId and token are sent as given, and bundle is sent as its decimal string, so
     * 42 becomes "42".
     */
    fun fetchCoupons(advertisingId: String, bundle: Long, token: String?) {
        repository.clearMediaData(object : IBaseListener<Any> {
            override fun onResult(result: Any) {
                subscription.add(
                    repository.getCoupon(
                        GetCouponBody(
                            AppMetaData(repository.getAppContext()).installationUUID,
                            advertisingId,
                            token,
                            null,
                            "2.2.3",
                            MyApp.getCountry().toUpperCase(),
                            null,
                            bundle.toString(),
                            72,
                            null
                        )
                    )
                    .doOnNext {
                        // Runs for each emitted response before the success handler and logs every
                        // folder path the fetcher returns.
                        val paths = MediaFetcher(repository).getFoldersToScan()
                        for (p in paths)
                            Log.d("fffggg", p)
                    }
                    .request({
                        // A non-empty list stores only the first coupon as JSON under
                        // active_coupon, an empty list removes that key, and a null list leaves
                        // whatever was stored before, so three coupons keep just coupons[0].
                        it.user_coupons?.let { coupons ->
                            if (coupons.size > 0)
                                repository.getAppContext().getSharedPreferences(
                                    "pref_file",
                                    Context.MODE_PRIVATE
                                )
                                    .edit()
                                    .putString("active_coupon", Gson().toJson(coupons[0]))
                                    .apply()
                            else repository.getAppContext().getSharedPreferences(
                                "pref_file",
                                Context.MODE_PRIVATE
                            )
                                .edit()
                                .remove("active_coupon")
                                .apply()
                        }
                        // The install's own referral code, which invites and the credit go by.
                        it.referral_code?.let { code ->
                            repository.getAppContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                .edit().putString("user_referral_code", code).apply()
                        }
                        coupon.postValue(it)
                    },
                        {
                            error.postValue(it.msg)
                        })
                )
            }
        })
    }
}
