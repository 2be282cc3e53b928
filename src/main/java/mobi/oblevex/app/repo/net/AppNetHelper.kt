package mobi.oblevex.app.repo.net

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import mobi.oblevex.app.utils.constants.NetworkHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's Retrofit calls. Every call runs on the io scheduler, so what callers chain before
 * observeOn (the start-up media scan, for one) stays off the main thread.
 */
@Singleton
class AppNetHelper @Inject constructor(gson: Gson) : NetHelper {

    private val swagger: Swagger = Retrofit.Builder()
            .baseUrl(NetworkHelper.BASE_URL)
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(Swagger::class.java)

    override fun getCoupon(body: GetCouponBody): Observable<GetCouponResponse> = swagger.getCoupon(body)

    override fun validateCoupon(body: ValidateCouponBody): Observable<ValidateCouponResponse> = swagger.validateCoupon(body)

    override fun activateCoupon(body: ActivateCouponBody): Observable<ActivateCouponResponse> = swagger.activateCoupon(body)

    override fun createUser(body: CreateUserBody): Observable<CreateUserResponse> = swagger.createUser(body)
}
