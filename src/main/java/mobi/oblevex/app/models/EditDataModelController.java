/*
 * Handles the model side of editing user data. createCardHolder registers a card holder over HTTP.
 * On a "success" reply it stores the returned customer id in shared preferences and replaces every
 * stored CreditCard with one built from the reply. getAddress streams saved ShippingAddress rows,
 * and saveAddress writes an address to Realm while separately posting part of it to the server.
 * Network calls run in private AsyncTask subclasses that hand results back through listeners, and
 * Realm writes use async transactions. Each presenter call is skipped when no presenter is
 * attached.
 */
package mobi.oblevex.app.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.EditDataModelActions;
import mobi.oblevex.app.actions.presenters.EditDataPresenterActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.CardHolderRequest;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.UserServerRequest;
import mobi.oblevex.app.beans.json.CreateCardHolderResponse;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EditDataModelController extends BaseModelController<EditDataPresenterActions.ModelActions> implements EditDataModelActions {

    public EditDataModelController(EditDataPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void createCardHolder(String uuid, String email, String cardToken) {
        // The transaction body only starts the network task and writes nothing itself; the reply
        // is handled later by the listener below.
        realm.executeTransactionAsync(realm -> {
            new CreateCardHolder(new CardHolderRequest(
                    uuid,
                    email,
                    cardToken),
                    createCardHolderResponse -> {
                        // Something is stored only for a non-null reply whose result reads
                        // "success" in any letter case. Failure replies and null skip straight to
                        // the presenter.
                        if (createCardHolderResponse!=null && createCardHolderResponse.result.equalsIgnoreCase("success")){
                            SharedPreferences prefs = MyApp.getInstance().getApplicationContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
                            prefs.edit().putString("user_payment_id", createCardHolderResponse.customer_id).apply();
                            // The swap runs in its own async transaction with no callbacks and
                            // leaves exactly one CreditCard when it succeeds. The presenter below
                            // is told before this write has finished.
                            this.realm.executeTransactionAsync( backgroundRealm -> {
                                backgroundRealm.where(CreditCard.class).findAll().deleteAllFromRealm();
                                backgroundRealm.copyToRealm(new CreditCard(createCardHolderResponse));
                            }, null, null);

                        }
                        // Reached for every outcome, including null, so the presenter has to tell
                        // success from failure by inspecting the reply itself.
                        if (getPresenter()!=null) getPresenter().created(createCardHolderResponse);
                    }
            ).execute();
        });
    }

    @Override
    public Flowable<RealmResults<ShippingAddress>> getAddress() {
        // findAllAsync loads off the main thread. The Flowable emits the results once loaded and
        // again on each change, and delivers them on the main thread.
        return realm.where(ShippingAddress.class).findAllAsync().asFlowable().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void saveAddress(String uuid, Address address) {
        // The server copy carries only uuid, email, name and last name. It is sent independently
        // of the local write below, and its outcome never reaches the presenter.
        new SaveUserServer(new UserServerRequest(uuid, address.getEmail(), address.getName(), address.getLastName())).execute();
        realm.executeTransactionAsync(realm -> {
            ShippingAddress shippingAddress = null;
            // A positive id edits the stored row, while zero or a negative id creates a row keyed
            // by the current time in milliseconds. A positive id with no matching row writes
            // nothing, yet the success callback still runs.
            if (address.getId() > 0) {
                shippingAddress = realm.where(ShippingAddress.class).equalTo("id", address.getId()).findFirst();
            } else {
                shippingAddress = realm.createObject(ShippingAddress.class, System.currentTimeMillis());
            }
            if (shippingAddress != null) {
                shippingAddress.setName(address.getName());
                shippingAddress.setLastName(address.getLastName());
                shippingAddress.setEmail(address.getEmail());
                shippingAddress.setCountry(address.getCountry());
                shippingAddress.setCity(address.getCity());
                shippingAddress.setState(address.getState());
                shippingAddress.setStreet_a(address.getStreet_a());
                shippingAddress.setStreet_b(address.getStreet_b());
                shippingAddress.setZip(address.getZip());
                shippingAddress.setPlaceId(address.getPlaceId());
                shippingAddress.setPlaceReadable(address.getPlaceReadable());
                shippingAddress.setPlaceUnit(address.getPlaceUnit());
            }
        }, () -> {
            if (getPresenter() != null) getPresenter().onAddressSaved();
        }, error -> {
            if (getPresenter() != null)
                getPresenter().onError(error);
        });
    }

    private static class CreateCardHolder extends AsyncTask<Void, Void, String> {

        /**
         * Each task instance builds its own client with default settings.
         */
        private OkHttpClient httpClient = new OkHttpClient().newBuilder().build();

        private CardHolderRequest data;
        private Listener listener;
        /**
         * Set on a non-2xx status or any exception in doInBackground, and read by onPostExecute to
         * choose how the returned text is handled.
         */
        private boolean isError;

        CreateCardHolder(CardHolderRequest data, Listener listener) {
            this.data = data;
            this.listener = listener;
        }

        /**
         * Posts the request as JSON and returns only the first line of the response body, so the
         * parser below sees just that line. After an exception the result stays "".
         */
        @Override
        protected String doInBackground(Void... voids) {
            final String JSON = "application/json; charset=utf-8";
            MediaType JSON_MEDIA_TYPE = MediaType.parse(JSON);
            String json = new Gson().toJson(data);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            final Request request = new Request.Builder()
                    .url(NetworkHelper.URL_PAY_HOLDER)
                    .post(body)
                    .build();
            String result = "";
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    response.body().byteStream()));
                    result = reader.readLine();
                } else {
                    // Error statuses still read the body, so a JSON error reply from the server
                    // can reach the listener.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    response.body().byteStream()));
                    result = reader.readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }

            return result;
        }


        /**
         * On error, a non-empty body is still parsed and passed on, while an empty one becomes
         * null. For example, an exception before any reply leaves "" and yields null. Without an
         * error, the line is parsed as it is.
         */
        @Override
        protected void onPostExecute(String s) {
            CreateCardHolderResponse value;
            if (isError) {
                if (!TextUtils.isEmpty(s)) {
                    Type type = new TypeToken<CreateCardHolderResponse>() {}.getType();
                    value = new Gson().fromJson(s, type);
                    if (listener!=null) listener.onResult(value);
                } else {
                    if (listener!=null) listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<CreateCardHolderResponse>() {}.getType();
                value = new Gson().fromJson(s, type);
                if (listener!=null) listener.onResult(value);
            }
        }

        public interface Listener {

            void onResult(CreateCardHolderResponse response);
        }
    }

    /**
     * Fire-and-forget POST of the user record. The body is read but discarded, exceptions are
     * swallowed, and onPostExecute does nothing.
     */
    private static class SaveUserServer extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient().newBuilder().build();

        private UserServerRequest data;

        SaveUserServer(UserServerRequest data) {
            this.data = data;
        }

        @Override
        protected String doInBackground(Void... voids) {
            final String JSON = "application/json; charset=utf-8";
            MediaType JSON_MEDIA_TYPE = MediaType.parse(JSON);
            String json = new Gson().toJson(data);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            final Request request = new Request.Builder()
                    .url(NetworkHelper.URL_USER_2)
                    .post(body)
                    .build();
            String result = "";
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    response.body().byteStream()));
                    result = reader.readLine();
                } else {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    response.body().byteStream()));
                    result = reader.readLine();
                }
            } catch (Exception ignored) {
            }

            return result;
        }


        @Override
        protected void onPostExecute(String s) {

        }

    }
}
