/*
 * Declares the four coupon and user calls with the same signatures as Swagger, each returning an
 * RxJava Observable of its reply type.
 */
package mobi.oblevex.app.repo.net

import io.reactivex.Observable

interface NetHelper {
    fun getCoupon(body: GetCouponBody): Observable<GetCouponResponse>
    fun validateCoupon(body: ValidateCouponBody): Observable<ValidateCouponResponse>
    fun activateCoupon(body: ActivateCouponBody): Observable<ActivateCouponResponse>
    fun createUser(body: CreateUserBody): Observable<CreateUserResponse>
}
