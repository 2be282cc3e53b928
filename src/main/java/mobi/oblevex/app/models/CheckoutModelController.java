/*
 * Backs the checkout screen by keeping shipping addresses and saved cards in Realm, exposed as
 * main-thread Flowables, and by sending payments, orders, card removal, card sync and backend user
 * creation over HTTP through small AsyncTask subclasses. Each task builds a JSON body with Gson,
 * makes a blocking OkHttp call in doInBackground, records failure in an isError field, and hands a
 * parsed result or an error flag to its listener in onPostExecute on the main thread. The public
 * methods wire those listeners to Realm writes or to presenter callbacks, and every presenter call
 * is guarded by a null check. Some steps depend on order: a card is deleted locally only after the
 * server accepts its removal, and stored cards are replaced only after a non-empty list arrives.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.CheckoutModelActions;
import mobi.oblevex.app.actions.presenters.CheckoutPresenterActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.Card;
import mobi.oblevex.app.beans.CardDeleteRequest;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.NewUser;
import mobi.oblevex.app.beans.Order;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.StripeChargeResponse;
import mobi.oblevex.app.beans.json.UserCardJsonData;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CheckoutModelController extends BaseModelController<CheckoutPresenterActions.ModelActions>
        implements CheckoutModelActions {

    public CheckoutModelController(CheckoutPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public Flowable<RealmResults<ShippingAddress>> getAddress() {
        // The query runs asynchronously, and the Flowable emits the results again after each
        // change to ShippingAddress rows, delivered on the main thread so subscribers can update
        // views directly.
        return realm
                .where(ShippingAddress.class)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<RealmResults<CreditCard>> getCards() {
        // Same pattern as getAddress for cards; the list it emits is refreshed whenever
        // getStoredCard or deleteCard write to CreditCard.
        return realm
                .where(CreditCard.class)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void saveAddress(Address bean) {
        // The lambda's realm parameter is the background transaction's own instance and shadows
        // the field, so the new object must be created through it; the current time in
        // milliseconds becomes the new row's primary key.
        realm.executeTransactionAsync(realm -> {

            ShippingAddress address = realm.createObject(ShippingAddress.class, System.currentTimeMillis());

                    if (address != null) {
                        address.setName(bean.getName());
                        address.setLastName(bean.getLastName());
                        address.setEmail(bean.getEmail());
                        address.setCountry(bean.getCountry());
                        address.setCity(bean.getCity());
                        address.setState(bean.getState());
                        address.setStreet_a(bean.getStreet_a());
                        address.setStreet_b(bean.getStreet_b());
                        address.setZip(bean.getZip());
                    }

        }, () -> {
            // Success and error callbacks run on the thread that started the transaction, after it
            // commits or is rolled back.
            if (getPresenter() != null) {
                getPresenter().onAddressSaved();
            }
        }, error -> {
            if (getPresenter() != null) {
                getPresenter().onError(error);
            }
        });
    }

    @Override
    public void editAddress(Address bean) {
        realm.executeTransactionAsync(realm -> {

            ShippingAddress address;

            // An id above zero means an existing row to update, and zero or less adds a new one as
            // saveAddress does; if no row matches a positive id, nothing is written and the
            // success callback still runs.
            if (bean.getId() > 0) {
                address = realm.where(ShippingAddress.class).equalTo("id", bean.getId()).findFirst();
            } else {
                address = realm.createObject(ShippingAddress.class, System.currentTimeMillis());
            }

            if (address != null) {
                address.setName(bean.getName());
                address.setLastName(bean.getLastName());
                address.setEmail(bean.getEmail());
                address.setCountry(bean.getCountry());
                address.setCity(bean.getCity());
                address.setState(bean.getState());
                address.setStreet_a(bean.getStreet_a());
                address.setStreet_b(bean.getStreet_b());
                address.setZip(bean.getZip());
            }

        }, () -> {
            if (getPresenter() != null) {
                getPresenter().onAddressSaved();
            }
        }, error -> {
            if (getPresenter() != null) {
                getPresenter().onError(error);
            }
        });
    }

    /**
     * The customer's saved cards (URL_CARD + user + "/sources"), stored as the launch stores them:
     * a non-empty list replaces the stored cards, keyed by the map's integer keys.
     */
    @Override
    public void getStoredCard(String user) {
        new StoredCards(user, cards -> {
            if (cards != null && !cards.isEmpty()) {
                // No presenter callback exists here, so screens see the new cards only through the
                // Flowable from getCards.
                realm.executeTransactionAsync(realm -> {
                    realm.where(CreditCard.class).findAll().deleteAllFromRealm();
                    for (Map.Entry<Integer, UserCardJsonData> card : cards.entrySet()) {
                        realm.copyToRealm(new CreditCard(card.getKey(), card.getValue()));
                    }
                });
            }
        }).execute();
    }

    @Override
    public void processPayment(NewPayment.NewCard bean) {
        new FirstPayment(bean, charge -> {
            if (getPresenter() != null) {
                // charge is null when the request failed or threw; the card's persist flag is
                // passed along unchanged.
                getPresenter().onPaymentDone(charge, bean.isPersistSource());
            }
        }).execute();
    }

    @Override
    public void processPaymentSaved(String user, NewPayment.SavedCard bean) {
        new SavedPayment(bean, user, success -> {
            if (getPresenter() != null) {
                // The flag named success is SavedPayment's error flag: true means the charge
                // request got a non-2xx status or threw.
                getPresenter().onPaymentDone(success);
            }
        }).execute();
    }

    @Override
    public void createOrder(String preOrderId, String uuid, String currency, int totalPrice, int productsPrice, int shippingPrice, boolean isPaypal, String coupon) {
        // The lookups and the image numbering run inside one write transaction, so the uploading
        // names set below are committed with it.
        realm.executeTransactionAsync(realm -> {
            PreOrder preOrder = realm.where(PreOrder.class)
                            .equalTo("id", preOrderId)
                            .findFirst();
            
            ShippingAddress address = realm.where(ShippingAddress.class)
                            .findFirst();

            // With no matching pre-order or no stored address nothing is sent, and since no
            // success callback is registered, the presenter is not told.
            if (preOrder != null && address != null) {

                // Each image receives its list index through setUploadingName, so three images get
                // 0, 1 and 2.
                for (int i = 0; i < preOrder.getImages().size(); i++) {
                    preOrder.getImages().get(i).setUploadingName(i);
                }


                // The three prices are passed through as the caller gave them, with no total
                // computed here, and the app country is upper-cased before it goes into the order.
                Order toSave = new Order(
                        "",
                        uuid,
                        preOrder,
                        address,
                        currency,
                        totalPrice,
                        productsPrice,
                        shippingPrice,
                        0,
                        0L,
                        MyApp.getCountry().toUpperCase(),
                        coupon,
                        "");


                // The request starts from inside the transaction lambda; its listener gets the
                // parsed order, or null on failure, and forwards it with isPaypal and uuid as
                // given.
                new OrderRequest(toSave, result -> {
                    if (getPresenter() != null) {
                        getPresenter().onOrderCreated(result, isPaypal, uuid, toSave.getName());
                    }

                }).execute();

            }

        }, error -> {
            if (getPresenter() != null) {
                getPresenter().onError(error);
            }
        });
    }

    @Override
    public void deleteCard(String user_id, Card card2Delete) {
        // The server removal comes first and the local row is deleted only when the server reports
        // success, so a failed request leaves the card listed by getCards.
        new CardDeleting(user_id, card2Delete.getId(), error -> {

            if (!error) {


                realm.executeTransactionAsync(realm -> {

                    // Looked up by the same id sent to the server; if the row is already gone, the
                    // transaction still succeeds and onCardDeleted fires.
                    CreditCard card = realm.where(CreditCard.class).equalTo("id", card2Delete.getId()).findFirst();
                    if (card != null) {
                        card.deleteFromRealm();
                    }

                }, () -> {
                    if (getPresenter() != null) {
                        getPresenter().onCardDeleted();
                    }
                }, null);

            } else {

                // Any non-2xx status or exception reaches the presenter as this same generic
                // error.
                if (getPresenter() != null) {
                    getPresenter().onError(new Throwable("server error"));
                }

            }

        }).execute();
    }

    @Override
    public void createBackendUser(String uuid) {
        realm.executeTransactionAsync(realm -> {

            RealmResults<ShippingAddress> addresses = realm.where(ShippingAddress.class).findAll();
            // The backend user takes its name and email from the first stored address. With none
            // stored, no request is made and the presenter is told true (failed).
            if (addresses != null && addresses.size() > 0 && addresses.get(0) != null) {
                // The flag handed to onUserSaved is UserCreate's error flag, so true again means
                // failure, as in the no-address case.
                new UserCreate(
                        uuid,
                        addresses.get(0).getName(),
                        addresses.get(0).getLastName(),
                        addresses.get(0).getEmail(),
                        success -> {
                            if (getPresenter() != null) {
                                getPresenter().onUserSaved(success);
                            }
                        }).execute();
            } else {
                if (getPresenter() != null) {
                    getPresenter().onUserSaved(true);
                }
            }
        });
    }

    /**
     * Charges a new card by posting the NewCard as JSON to URL_PAY_FIRST, then passes the parsed
     * charge to the listener, or null when the call failed.
     */
    private static class FirstPayment extends AsyncTask <Void, Void, String> {

        public interface Listener {
            void onResult(StripeChargeResponse result);
        }

        /**
         * Each task builds its own OkHttpClient and uses it for its single call.
         */
        private OkHttpClient httpClient;
        private NewPayment.NewCard charge;
        private Listener l;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in order, so the
         * main thread sees the value written in the background.
         */
        private boolean isError;

        FirstPayment(NewPayment.NewCard charge, Listener l) {
            this.httpClient = new OkHttpClient();
            this.charge = charge;
            this.l = l;

        }

        @Override
        protected String doInBackground(Void... params) {
            String answer = "";

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(charge));
            Request request = new Request.Builder()
                    .url(NetworkHelper.URL_PAY_FIRST)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    // Only the first line of the body is read, so the response must fit on one
                    // line; an empty body makes readLine return null.
                    answer = r.readLine();
                } else {
                    isError = true;
                }

            } catch (Exception ex) {
                isError = true;
            }

            return answer;
        }

        @Override
        protected void onPostExecute(String answer) {

            StripeChargeResponse result = null;

            // On error the listener gets null without parsing, so the still-empty answer never
            // reaches Gson.
            if (isError) {
                if (l != null) {
                    l.onResult(result);
                }
            } else {

                Type type = new TypeToken<StripeChargeResponse>(){}.getType();
                // Gson maps the single line onto StripeChargeResponse; a null line yields a null
                // result.
                result = new Gson().fromJson(answer, type);

                if (l != null) {
                    l.onResult(result);
                }
            }
        }
    }

    /**
     * Charges a card already stored for the user by posting the SavedCard; only success or failure
     * comes back, because the response body is never read.
     */
    private static class SavedPayment extends AsyncTask <Void, Void, Boolean> {

        public interface Listener {
            void onResult(boolean error);
        }

        private OkHttpClient httpClient;
        private NewPayment.SavedCard charge;
        private String user;
        private Listener l;
        private boolean isError;

        SavedPayment(NewPayment.SavedCard charge, String user, Listener l) {
            this.httpClient = new OkHttpClient();
            this.charge = charge;
            this.user = user;
            this.l = l;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(charge));
            // For a user "u1" the URL is URL_CARD followed by "u1/sources/charge".
            String url = NetworkHelper.URL_CARD + user + "/sources/charge";
            Log.d("NNNN", url);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                // Any 2xx status counts as success, and a 4xx or 5xx sets the error flag just as
                // an exception does.
                isError = !response.isSuccessful();

                Log.d("NNNN", "er " + isError + ", code " + response.code());

            } catch (Exception ex) {
                isError = true;
            }

            return isError;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            if (l != null) {
                // The field and the error parameter hold the same value, since doInBackground
                // returns isError.
                l.onResult(isError);
            }
        }
    }

    /**
     * Posts the built Order as JSON to URL_ORDER and returns the server's reply as OrderJsonData,
     * or null on a non-2xx status or an exception.
     */
    private static class OrderRequest extends AsyncTask <Void, Void, String> {

        public interface Listener {
            void onResult(OrderJsonData order);
        }

        private OkHttpClient httpClient;
        private Order order;
        private Listener l;
        private boolean isError;

        OrderRequest(Order order, Listener l) {
            this.httpClient = new OkHttpClient();
            this.order = order;
            this.l = l;
        }

        @Override
        protected String doInBackground(Void... params) {
            String answer = "";

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, new Gson().toJson(order));

            Request request = new Request.Builder()
                    .url(NetworkHelper.URL_ORDER)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    // As in FirstPayment, one line is read and later parsed in onPostExecute.
                    answer = r.readLine();
                } else {
                    isError = true;
                }

            } catch (Exception ex) {
                isError = true;
            }

            return answer;
        }

        @Override
        protected void onPostExecute(String answer) {

            OrderJsonData result = null;

            if (isError) {
                if (l != null) {
                    l.onResult(result);
                }
            } else {

                Type type = new TypeToken<OrderJsonData>(){}.getType();
                result = new Gson().fromJson(answer, type);

                if (l != null) {
                    l.onResult(result);
                }
            }
        }
    }

    /**
     * Asks the server to remove one card from the user's sources; the body is the card id wrapped
     * in a CardDeleteRequest, and the only result is an error flag.
     */
    private static class CardDeleting extends AsyncTask <Void, Void, Boolean> {

        public interface Listener {
            void onResult(boolean error);
        }

        private OkHttpClient httpClient;
        private String uuid;
        private long card;
        private Listener l;
        private boolean isError;

        CardDeleting(String uuid, long card, Listener l) {
            this.httpClient = new OkHttpClient();
            this.uuid = uuid;
            this.card = card;
            this.l = l;
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            CardDeleteRequest deleteRequest = new CardDeleteRequest(card);

            RequestBody body = RequestBody.create(JSON, new Gson().toJson(deleteRequest));

            // For a uuid "abc" this is URL_CARD followed by "abc/sources/remove".
            String url = NetworkHelper.URL_CARD + uuid + "/sources/remove";

            Log.d("NNNN", url);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                isError = !response.isSuccessful();

                Log.d("NNNN", "er " + isError + ", code " + response.code());

            } catch (Exception ex) {
                isError = true;
            }

            return isError;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            if (l != null) {
                l.onResult(isError);
            }
        }
    }

    /**
     * Reads a customer's saved cards, keyed by card id. The result is null on a non-2xx status or
     * exception.
     */
    private static class StoredCards extends AsyncTask <Void, Void, String> {

        public interface Listener {
            void onResult(HashMap<Integer, UserCardJsonData> cards);
        }

        private OkHttpClient httpClient;
        private String user;
        private Listener l;
        private boolean isError;

        StoredCards(String user, Listener l) {
            this.httpClient = new OkHttpClient();
            this.user = user;
            this.l = l;
        }

        @Override
        protected String doInBackground(Void... params) {
            String answer = "";

            // A plain GET with no request body.
            Request request = new Request.Builder()
                    .url(NetworkHelper.URL_CARD + user + "/sources")
                    .get()
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    answer = r.readLine();
                } else {
                    isError = true;
                }

            } catch (Exception ex) {
                isError = true;
            }

            return answer;
        }

        @Override
        protected void onPostExecute(String answer) {
            if (l != null) {
                // Gson turns each JSON object key into an Integer, so {"7": {...}} becomes an
                // entry under key 7.
                Type type = new TypeToken<HashMap<Integer, UserCardJsonData>>(){}.getType();
                l.onResult(isError ? null : new Gson().fromJson(answer, type));
            }
        }
    }

    /**
     * Registers the user with the backend by posting a NewUser to URL_USER; the listener receives
     * true on failure.
     */
    private static class UserCreate extends AsyncTask <Void, Void, Boolean> {

        public interface Listener {
            void onResult(boolean error);
        }

        private OkHttpClient httpClient;
        private String uuid;
        private String name;
        private Listener l;
        private String email;
        private String lastName;
        private boolean isError;

        UserCreate(String uuid, String name, String lastName, String email, Listener l) {
            this.httpClient = new OkHttpClient();
            this.uuid = uuid;
            this.name = name;
            this.lastName = lastName;
            this.email = email;
            this.l = l;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // The body carries the uuid together with the name, last name and email taken from the
            // first stored address.
            NewUser newUser = new NewUser(
                    uuid,
                    name,
                    lastName,
                    email
            );

            RequestBody body = RequestBody.create(JSON, new Gson().toJson(newUser));

            Request request = new Request.Builder()
                    .url(NetworkHelper.URL_USER)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();

                isError = !response.isSuccessful();

            } catch (Exception ex) {
                isError = true;
            }

            return isError;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            if (l != null) {
                l.onResult(isError);
            }
        }
    }
}
