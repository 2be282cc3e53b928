/*
 * Validates a promo code by posting it as JSON and passing the parsed reply, together with the
 * code sent, to the presenter. The HTTP call runs in a private AsyncTask. Its onPostExecute
 * delivers null for any non-2xx status or exception, and otherwise the first line of the body
 * parsed as a ValidateCodeResponse.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import mobi.oblevex.app.actions.models.HelpModelActions;
import mobi.oblevex.app.actions.presenters.HelpPresenterActions;
import mobi.oblevex.app.beans.ValidateRequestShort;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HelpModelController extends BaseModelController<HelpPresenterActions.ModelActions> implements HelpModelActions {

    public HelpModelController(HelpPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void validatePromo(String promo) {
        new Validate(new ValidateRequestShort(
                promo
        ), response -> {
            // The code sent is handed back beside the reply. The reply is null on any failure, and
            // the call is dropped when no presenter is attached.
            if (getPresenter() != null) getPresenter().validated(response, promo);
        }).execute();
    }

    private static class Validate extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();

        private ValidateRequestShort data;
        private Listener listener;
        /**
         * Set on a non-2xx status or any exception. Unlike the card-holder call, an error body is
         * never read, so the listener gets no server detail.
         */
        private boolean isError;

        Validate(ValidateRequestShort data, Listener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            final String JSON = "application/json; charset=utf-8";
            MediaType JSON_MEDIA_TYPE = MediaType.parse(JSON);
            String json = new Gson().toJson(data);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            final Request request = new Request.Builder()
                    .url(NetworkHelper.URL_ACTIVATE_CODE)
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
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }

            return result;
        }


        /**
         * Only isError forces a null result. A successful status whose first line is empty still
         * goes to Gson as "".
         */
        @Override
        protected void onPostExecute(String s) {
            ValidateCodeResponse value;
            if (isError) {
                if (listener!=null) listener.onResult(null);
            } else {
                Type type = new TypeToken<ValidateCodeResponse>() {}.getType();
                value = new Gson().fromJson(s, type);
                if (listener!=null) listener.onResult(value);
            }
        }

        public interface Listener {
            void onResult(ValidateCodeResponse response);
        }
    }
}
