package mobi.oblevex.app.repo.net

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative, so they resolve against the Retrofit base URL. Every call is a POST that
 * carries a body.
 */
interface Swagger {

    /**
     * Get available coupons of user
     */
    @POST("api/v7/infra/app_installs/startup")
    fun getCoupon(@Body body: GetCouponBody): Observable<GetCouponResponse>

    /**
     * Validate coupon applied to purchase
     */
    @POST("api/v7/payments/coupons/validate")
    fun validateCoupon(@Body body: ValidateCouponBody): Observable<ValidateCouponResponse>

    /**
     * Apply coupon to purchase
     */
    @POST("api/v7/payments/coupons/activate")
    fun activateCoupon(@Body body: ActivateCouponBody): Observable<ActivateCouponResponse>

    /**
     * Create new user
     */
    @POST("api/v7/orders/users/create")
    fun createUser(@Body body: CreateUserBody): Observable<CreateUserResponse>
}
