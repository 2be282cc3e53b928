/*
 * Adds RxJava helpers that deliver results on the Android main thread. They also turn every
 * failure into an ExceptionWrapper before passing it to the caller's error callback.
 */
package mobi.oblevex.app.utils

import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import mobi.oblevex.app.beans.ExceptionWrapper
import org.json.JSONObject
import retrofit2.HttpException

fun <T> Observable<T>.toFront(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.request(result: (T) -> Unit, error: (ExceptionWrapper) -> Unit): Disposable = toFront()
            .subscribe({ result.invoke(it) }, {
                try {
                    when (it) {
                        is UnknownHostException -> { // HOSTNAME_NOT_RESOLVED
                            error.invoke(ExceptionWrapper("NETWORK: ${it.message}", 998))
                        }
                        is HttpException -> {
                            // Joins the error body's message, error and status fields with the
                            // HTTP status message and skips the empty parts. For example, a body
                            // {"message":"Bad"} on a 400 "Bad Request" gives "Bad, 0, Bad
                            // Request", because a missing status reads as 0.
                            var message = try {
                                val errorBody = it.response()?.errorBody()
                                val json = JSONObject(errorBody?.string() ?: "")
                                val errorMessage = json.optString("message")
                                val errorCodeMessage = json.optString("error")
                                val errorCode = json.optInt("status")

                                arrayListOf(errorMessage, errorCodeMessage, errorCode.toString(), it.message())
                                        .filterNot { TextUtils.isEmpty(it) }
                                        .let { TextUtils.join(", ", it) }

                            } catch (e: Exception) {
                                // Reached when the body is absent or is not JSON, since JSONObject
                                // throws on an empty string.
                                it.message()
                            }
                            error.invoke(ExceptionWrapper(message, it.code()))
                        }
                        is ExceptionWrapper -> {
                            error.invoke(it)
                        }
                        else -> {
                            it.message?.let {
                                error.invoke(ExceptionWrapper(it))
                            } ?: error.invoke(ExceptionWrapper())
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while building the wrapper, including one thrown by the error
                    // callback itself, ends with a default ExceptionWrapper being passed to the
                    // callback.
                    error.invoke(ExceptionWrapper())
                }

            })
