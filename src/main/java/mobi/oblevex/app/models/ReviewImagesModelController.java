/*
 * Backs the order review screen. It reads stored shipping addresses and cards from Realm, edits
 * the images of a pre-order, and sends promo, referral, order, payment and card-removal requests
 * to the server. Local changes run as asynchronous Realm transactions on the shared realm field.
 * Each network call is a one-shot AsyncTask that posts JSON with OkHttp in doInBackground and
 * hands a parsed result, or null, to its listener in onPostExecute. Every result goes back through
 * getPresenter(), which is checked for null first, so a result that arrives when no presenter is
 * set is dropped.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.ReviewImagesModelActions;
import mobi.oblevex.app.actions.presenters.ReviewImagesPresenterActions;
import mobi.oblevex.app.beans.CardDeleteRequest;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.CreditValueRequest;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.Order;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.ValidateRequest;
import mobi.oblevex.app.beans.json.ChargeResponse;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.beans.json.ValidateReferralCodeResponse;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReviewImagesModelController extends BaseModelController<ReviewImagesPresenterActions.ModelActions> implements ReviewImagesModelActions {

    /**
     * The presenter is handed to BaseModelController, which returns it through getPresenter() for
     * every callback in this class.
     */
    public ReviewImagesModelController(ReviewImagesPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public Flowable<RealmResults<ShippingAddress>> getAddress() {
        // Runs the address query asynchronously and exposes it as a Flowable that emits the
        // results again whenever stored addresses change. observeOn delivers those emissions on
        // the main thread.
        return realm.where(ShippingAddress.class).findAllAsync().asFlowable().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<RealmResults<CreditCard>> getCards() {
        // Same pattern as getAddress, over all stored cards.
        return realm.where(CreditCard.class).findAllAsync().asFlowable().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void deleteCard(final String uuid, final long id) {
        // The server removal runs first. The local card row is deleted only when the request
        // reports no failure, so a rejected request leaves the card in Realm and the presenter
        // gets a "server error" instead.
        new CardDeleting(uuid, id, failed -> {
            if (!failed) {
                realm.executeTransactionAsync(realm -> {
                    // The transaction looks the card up by id again in its own Realm instance and
                    // skips the delete if the card is already gone.
                    CreditCard card = realm.where(CreditCard.class).equalTo("id", id).findFirst();
                    if (card != null) {
                        card.deleteFromRealm();
                    }
                }, () -> {
                    // Runs after the commit. The error callback is null, so only a committed
                    // deletion reaches the presenter.
                    if (getPresenter() != null) {
                        getPresenter().onCardDeleted();
                    }
                }, null);
            } else {
                if (getPresenter() != null) {
                    getPresenter().onError(new Throwable("server error"));
                }
            }
        }).execute();
    }

    @Override
    public void processPaymentSaved(String customer, NewPayment.SavedCard payment) {
        // The result is the parsed ChargeResponse, or null when the call threw or failed with an
        // empty body. The presenter receives it either way.
        new SavedPayment(payment, customer, result -> {
            if (getPresenter() != null) {
                getPresenter().onPaymentDone(result);
            }
        }).execute();
    }

    @Override
    public void processPaymentFree(NewPayment.FreeCoupon payment) {
        // Same reporting as processPaymentSaved, for the coupon payment.
        new FreePayment(payment, result -> {
            if (getPresenter() != null) {
                getPresenter().onPaymentDone(result);
            }
        }).execute();
    }

    @Override
    public void processPaymentItrek(NewPayment.FreeItrek payment) {
        // Same reporting as processPaymentSaved, for the FreeItrek payment.
        new ItrekPayment(payment, result -> {
            if (getPresenter() != null) {
                getPresenter().onPaymentDone(result);
            }
        }).execute();
    }

    @Override
    public void createOrder(final String referralCode, final String preOrderId, final String uuid, final String currency,
                            final int totalPrice, final int productsPrice, final int shippingPrice,
                            final int discountAmount, final long bundleId, final String couponCode, final String emailAddress) {

        // The transaction body is built by CreateOrderTransaction from this controller and every
        // argument. Only a thrown error is reported here; success is reported later by the order
        // request.
        realm.executeTransactionAsync(new CreateOrderTransaction(this, referralCode, preOrderId, uuid, currency, totalPrice, productsPrice,
                shippingPrice, discountAmount, bundleId, couponCode, emailAddress), throwable -> {
            if (getPresenter() != null) {
                getPresenter().onError(throwable);
            }
        });
    }

    /**
     * The body of createOrder's transaction, run by CreateOrderTransaction with the values it
     * was given.
     */
    void createOrderInTransaction(final String referralCode, final String preOrderId, final String uuid, final String currency,
                                  final int totalPrice, final int productsPrice, final int shippingPrice, final int discountAmount,
                                  final long bundleId, final String couponCode, final String emailAddress, Realm realm) {
        // Runs inside the transaction on a background Realm. If the pre-order id is unknown or no
        // address is stored, nothing is sent and the presenter gets no callback at all.
        PreOrder order = realm.where(PreOrder.class).equalTo("id", preOrderId).findFirst();
        // Only the first stored address is used, whichever one Realm returns first.
        ShippingAddress address = realm.where(ShippingAddress.class).findFirst();
        if (order != null && address != null) {
            // Numbers the images by list position, 0 to size-1, and these writes are committed
            // with the transaction. With three images, the names are set from 0, 1 and 2.
            for (int i = 0; i < order.getImages().size(); i++) {
                order.getImages().get(i).setUploadingName(i);
            }
            // The country code is upper-cased, so a stored "us" is sent as "US".
            Order sentOrder = new Order(referralCode, uuid, order, address, currency,
                    totalPrice, productsPrice, shippingPrice, discountAmount, bundleId, MyApp.getCountry().toUpperCase(),
                    couponCode, emailAddress);
            // The presenter receives the parsed OrderJsonData, or null on any failure, along with
            // the uuid and the name taken from the sent order.
            new OrderRequest(sentOrder, resultData -> {
                if (getPresenter() != null) {
                    getPresenter().onOrderCreated(resultData, uuid, sentOrder.getName());
                }
            }).execute();
        }
    }

    @Override
    public void deleteAddress() {
        // Removes only the first stored address, the same one createOrderInTransaction would use.
        // No error callback is given, so a failed transaction is not reported.
        realm.executeTransactionAsync(realm -> {
            ShippingAddress address = realm.where(ShippingAddress.class).findFirst();
            if (address != null) {
                address.deleteFromRealm();
            }
        }, () -> {
            if (getPresenter() != null) {
                getPresenter().onAddressDeleted();
            }
        }, null);
    }

    @Override
    public void validateReferralCode(CreditValueRequest request) {
        // The response may be the server's parsed reply even when the request failed but returned
        // a body. It is null only when there was no body or the call threw.
        new ReferralCode(request, response -> {
            if (getPresenter() != null) {
                getPresenter().validatedReferralCode(response);
            }
        }).execute();
    }

    @Override
    public void updatePreOrder(final String id, final int position, final int count) {
        realm.executeTransactionAsync(realm -> {
            PreOrder order = realm.where(PreOrder.class).equalTo("id", id).findFirst();
            // position indexes the pre-order's image list as it stands inside this transaction.
            // Anything thrown here, such as an out-of-range position, goes to the error callback
            // below.
            DbImage image = order.getImages().get(position);
            image.setCount(count);
        }, throwable -> {
            if (getPresenter() != null) {
                getPresenter().onError(throwable);
            }
        });
    }

    @Override
    public void updatePreOrder(final String id, final int position) {
        realm.executeTransactionAsync(realm -> {
            // Deletes the image's files from disk first, then removes the image at position from
            // the pre-order.
            PreOrder order = realm.where(PreOrder.class).equalTo("id", id).findFirst();
            if (order != null) {
                DbImage image = order.getImages().get(position);
                // The main image file is deleted only for images flagged isNetwork. Failures while
                // deleting are ignored, so the row is still removed.
                if (image != null && image.isNetwork()) {
                    try {
                        File file = new File(image.getImageData());
                        file.delete();
                    } catch (Exception e) {
                        // skip
                    }
                }
                if (image != null) {
                    // A cropped copy is deleted whenever a path is stored, whatever isNetwork
                    // says.
                    if (!TextUtils.isEmpty(image.getCroppedImageData())) {
                        try {
                            File file = new File(image.getCroppedImageData());
                            file.delete();
                        } catch (Exception e) {
                            // skip
                        }
                    }
                    // Removing shifts later images down by one. Removing position 1 from [a, b, c]
                    // leaves [a, c], with c now at position 1, so callers must not reuse old
                    // positions.
                    order.getImages().remove(position);
                }
            }
        }, () -> {
            // Also fires when the pre-order was not found, because the transaction still commits
            // with no change.
            if (getPresenter() != null) {
                getPresenter().onImageDeleted();
            }
        }, throwable -> {
            if (getPresenter() != null) {
                getPresenter().onError(throwable);
            }
        });
    }

    @Override
    public void addCroppedImage(final String id, final int position, final String path) {
        // Stores only the cropped file's path. Success is not reported; only errors reach the
        // presenter.
        realm.executeTransactionAsync(realm -> {
            PreOrder order = realm.where(PreOrder.class).equalTo("id", id).findFirst();
            if (order != null) {
                DbImage image = order.getImages().get(position);
                if (image != null) {
                    image.setCroppedImageData(path);
                }
            }
        }, throwable -> {
            if (getPresenter() != null) {
                getPresenter().onError(throwable);
            }
        });
    }

    @Override
    public void validatePromo(String uuid, long bundle, String promo, double shippingTotal,
                              double productsTotal, String currency, int count, final boolean showError) {
        // The body carries the promo, upper-cased country, currency, item count and both totals,
        // while the bundle id goes into the URL. The callback passes promo and showError back
        // unchanged with the response, which is null on failure.
        new Validate(new ValidateRequest(uuid, promo,
                MyApp.getCountry().toUpperCase(), currency, count, shippingTotal, productsTotal), bundle, response -> {
            if (getPresenter() != null) {
                getPresenter().validated(response, promo, showError);
            }
        }).execute();
    }

    /**
     * Posts a promo validation request. isError is set in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the main thread after the background step finishes.
     */
    private static class Validate extends AsyncTask<Void, Void, String> {

        /**
         * Each task builds its own client, and a task instance can be executed only once.
         */
        private OkHttpClient httpClient = new OkHttpClient();
        private ValidateRequest data;
        private long bundle;
        private boolean isError;
        private Validate.Listener listener;

        Validate(ValidateRequest data, long bundle, Validate.Listener listener) {
            this.data = data;
            this.bundle = bundle;
            this.listener = listener;
        }

        private String getUrl() {
            String url = NetworkHelper.URL_VALIDATE_CODE;
            // The bundle becomes a query parameter only when it is positive. Bundle 12 gives
            // URL_VALIDATE_CODE plus "?bundle_id=12"; 0 leaves the base URL.
            if (bundle > 0) {
                url = url.concat("?bundle_id=" + bundle + "");
            }
            Log.d("PPP", url + "");
            Log.d("PPP", new Gson().toJson(data) + "");
            return url;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The ValidateRequest is serialized with Gson as the JSON body.
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(data));
            Request request = new Request.Builder().url(getUrl())
                    .post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    // Only the first line of the body is read, so the reply must be JSON on a
                    // single line.
                    json = r.readLine();
                } else {
                    // For a non-success status the body is not read, and the listener later gets
                    // null.
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (isError) {
                if (listener != null) {
                    listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<ValidateCodeResponse>() {
                }.getType();
                // Gson maps the single line onto ValidateCodeResponse, and the listener gets
                // whatever that yields.
                ValidateCodeResponse response = new Gson().fromJson(json, type);
                Log.d("PPP", json + "");
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        public interface Listener {
            void onResult(ValidateCodeResponse result);
        }
    }

    /**
     * Posts the referral credit request. Unlike Validate, it also reads the body of a failed
     * response.
     */
    private static class ReferralCode extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();
        private CreditValueRequest data;
        private boolean isError;
        private ReferralCode.Listener listener;

        ReferralCode(CreditValueRequest data, ReferralCode.Listener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // json starts empty, so a thrown call leaves it empty and onPostExecute reports null.
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(data));
            String url = NetworkHelper.URL_REFERRALS_VALUE;
            Log.d("PPP", url + "");
            Log.d("PPP", new Gson().toJson(data) + "");
            Request request = new Request.Builder().url(url)
                    .post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                } else {
                    // The error body is kept so onPostExecute can parse it.
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            Log.d("PPP", "result: " + json);
            if (isError) {
                // A failed call with a body still yields a parsed response, so the listener cannot
                // tell a rejection from a success by nullness alone. Null means the call threw or
                // the body was empty.
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<ValidateReferralCodeResponse>() {
                    }.getType();
                    ValidateReferralCodeResponse response = new Gson().fromJson(json, type);
                    if (listener != null) {
                        listener.onResult(response);
                    }
                } else if (listener != null) {
                    listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<ValidateReferralCodeResponse>() {
                }.getType();
                ValidateReferralCodeResponse response = new Gson().fromJson(json, type);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        public interface Listener {
            void onResult(ValidateReferralCodeResponse result);
        }
    }

    /**
     * Posts the whole Order as JSON to URL_ORDER.
     */
    private static class OrderRequest extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();
        private Order order;
        private boolean isError;
        private OrderRequest.Listener listener;

        OrderRequest(Order order, OrderRequest.Listener listener) {
            this.order = order;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(order));
            Request request = new Request.Builder().url(NetworkHelper.URL_ORDER).post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                } else {
                    Log.d("PPP", "create " + response.code());
                    // The error body is read only so onPostExecute can log it.
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // Any failure gives null, whether or not a body came back.
            if (isError) {
                if (listener != null) {
                    Log.d("PPP", "error " + json);
                    listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<OrderJsonData>() {
                }.getType();
                OrderJsonData data = new Gson().fromJson(json, type);
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        }

        public interface Listener {
            void onResult(OrderJsonData data);
        }
    }

    /**
     * Asks the server to remove a saved card for the customer uuid. The reported value says
     * whether the call failed, not whether it succeeded.
     */
    private static class CardDeleting extends AsyncTask<Void, Void, Boolean> {

        private OkHttpClient httpClient = new OkHttpClient();
        private String uuid;
        private long card;
        private boolean isError;
        private Listener listener;

        CardDeleting(String uuid, long card, Listener listener) {
            this.uuid = uuid;
            this.card = card;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            CardDeleteRequest deleteRequest = new CardDeleteRequest(card);
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(deleteRequest));
            // With uuid "abc", the URL is URL_CARD followed by "abc/sources/remove".
            String url = NetworkHelper.URL_CARD + uuid + "/sources/remove";
            Log.d("NNNN", url);
            Request request = new Request.Builder().url(url).post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                // Any non-success status counts as failure, and the body is never read.
                isError = !response.isSuccessful();
                Log.d("NNNN", "er " + isError + ", code " + response.code());
            } catch (Exception e) {
                isError = true;
            }
            // true means the removal failed.
            return isError;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                // Passes the isError field, which holds the same value as result.
                listener.onResult(isError);
            }
        }

        public interface Listener {
            void onResult(boolean error);
        }
    }

    /**
     * Charges a saved card for the customer user, handling error bodies the same way as
     * ReferralCode.
     */
    private static class SavedPayment extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();
        private NewPayment.SavedCard charge;
        private String user;
        private boolean isError;
        private SavedPayment.Listener listener;

        SavedPayment(NewPayment.SavedCard charge, String user, SavedPayment.Listener listener) {
            this.charge = charge;
            this.user = user;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(charge));
            // The customer id is a path segment, as in the card removal URL.
            String url = NetworkHelper.URL_CARD + user + "/sources/charge";
            Log.d("PPP", url + "");
            Log.d("PPP", new Gson().toJson(charge) + "");

            Request request = new Request.Builder().url(url)
                    .post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                } else {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            Log.d("PPP", "result: " + json);
            if (isError) {
                // An error body is parsed into a ChargeResponse and passed on like a success. Only
                // an empty body or a thrown call gives null.
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<ChargeResponse>() {
                    }.getType();
                    ChargeResponse response = new Gson().fromJson(json, type);
                    if (listener != null) {
                        listener.onResult(response);
                    }
                } else if (listener != null) {
                    listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<ChargeResponse>() {
                }.getType();
                ChargeResponse response = new Gson().fromJson(json, type);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        public interface Listener {
            void onResult(ChargeResponse result);
        }
    }

    /**
     * Posts the FreeItrek payment to URL_ITREK, reading the body on both success and failure.
     */
    private static class ItrekPayment extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();
        private NewPayment.FreeItrek charge;
        private boolean isError;
        private ItrekPayment.Listener listener;

        ItrekPayment(NewPayment.FreeItrek charge, ItrekPayment.Listener listener) {
            this.charge = charge;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(charge));
            String url = NetworkHelper.URL_ITREK;
            Log.d("PPP", url + "");
            Log.d("PPP", new Gson().toJson(charge) + "");

            Request request = new Request.Builder().url(url)
                    .post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                } else {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (isError) {
                if (!TextUtils.isEmpty(json)) {
                    // Parsing an error body is wrapped in a try, so a body that does not parse as
                    // a ChargeResponse yields null instead of an exception on the main thread.
                    try {
                        Type type = new TypeToken<ChargeResponse>() {
                        }.getType();
                        ChargeResponse response = new Gson().fromJson(json, type);
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            } else {
                Type type = new TypeToken<ChargeResponse>() {
                }.getType();
                // On success the single line is parsed directly.
                ChargeResponse response = new Gson().fromJson(json, type);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        public interface Listener {
            void onResult(ChargeResponse result);
        }
    }

    /**
     * Posts the coupon payment to URL_COUPON, handling error bodies the same way as SavedPayment.
     */
    private static class FreePayment extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();
        private NewPayment.FreeCoupon charge;
        private boolean isError;
        private FreePayment.Listener listener;

        FreePayment(NewPayment.FreeCoupon charge, FreePayment.Listener listener) {
            this.charge = charge;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(charge));
            String url = NetworkHelper.URL_COUPON;
            Log.d("PPP", url + "");
            Log.d("PPP", new Gson().toJson(charge) + "");

            Request request = new Request.Builder().url(url)
                    .post(body).build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                } else {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    json = r.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (isError) {
                // A non-empty error body is parsed and passed on. An empty one gives null.
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<ChargeResponse>() {
                    }.getType();
                    ChargeResponse response = new Gson().fromJson(json, type);
                    if (listener != null) {
                        listener.onResult(response);
                    }
                } else if (listener != null) {
                    listener.onResult(null);
                }
            } else {
                Log.d("PPP", json);
                Type type = new TypeToken<ChargeResponse>() {
                }.getType();
                ChargeResponse response = new Gson().fromJson(json, type);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        public interface Listener {
            void onResult(ChargeResponse result);
        }
    }
}
