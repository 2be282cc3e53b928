/*
 * Sends two referral requests, one reporting earnings for a referral code and uuid and one
 * applying an invitee code with an inviter code, and passes each parsed reply to the presenter.
 * Each public method starts its own AsyncTask. The task turns a request bean into JSON with Gson
 * and POSTs it with OkHttp in doInBackground. It reads the first line of the reply, and
 * onPostExecute parses that line as a ShareResponse on the main thread. An isError flag carries
 * the outcome from the background step to the delivery step. When an error leaves nothing
 * parseable, the listener gets null.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import mobi.oblevex.app.actions.models.InviteModelActions;
import mobi.oblevex.app.actions.presenters.InvitePresenterActions;
import mobi.oblevex.app.beans.ReferralsRequest;
import mobi.oblevex.app.beans.ShareRequest;
import mobi.oblevex.app.beans.json.ShareResponse;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InviteModelController extends BaseModelController<InvitePresenterActions.ModelActions> implements InviteModelActions {

    public InviteModelController(InvitePresenterActions.ModelActions iModelActions) {
        super(iModelActions);
    }

    @Override
    public void checkEarning(String referralCode, String uuid) {
        // The presenter is looked up when the task finishes, not when it starts, so the result is
        // dropped if getPresenter() returns null at delivery time.
        new CheckEarning(referralCode, uuid, response -> {
            if (getPresenter() != null) {
                getPresenter().onCheckingDone(response);
            }
        }).execute();
    }

    @Override
    public void applyCode(String inviteeCode, String inviterCode) {
        new ApplyCode(inviteeCode, inviterCode, response -> {
            if (getPresenter() != null) {
                getPresenter().onApplyingDone(response);
            }
        }).execute();
    }

    /**
     * Posts the referral code and uuid to the share endpoint. The listener gets a ShareResponse,
     * or null when an error leaves nothing to parse.
     */
    private static class CheckEarning extends AsyncTask<Void, Void, String> {

        /**
         * Each task instance builds its own client rather than sharing one with other requests.
         */
        private OkHttpClient httpClient = new OkHttpClient();

        private ShareRequest shareRequest;

        private Listener listener;

        /**
         * This flag is written in doInBackground and read in onPostExecute. AsyncTask runs those
         * two steps in that order, so the read sees the background write.
         */
        private boolean isError;

        CheckEarning(String referralCode, String uuid, Listener listener) {
            this.shareRequest = new ShareRequest(referralCode, uuid);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The empty default is what gets returned when the call throws before anything is
            // read, and onPostExecute turns an empty body into a null result.
            String responseBody = "";

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(shareRequest));

            String url = NetworkHelper.URL_SHARE;
            Log.d("PPP", url);
            Log.d("PPP", new Gson().toJson(shareRequest));


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            try (Response response = httpClient.newCall(request).execute()) {

                if (response.isSuccessful()) {
                    // Only the first line of the body is read, so the parsed JSON is whatever that
                    // line holds. readLine gives null for an empty body.
                    responseBody = new BufferedReader(new InputStreamReader(response.body().byteStream())).readLine();
                } else {
                    // The error body is still read so the server's own error JSON can reach the
                    // listener as a ShareResponse.
                    responseBody = new BufferedReader(new InputStreamReader(response.body().byteStream())).readLine();
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String responseBody) {
            Log.d("PPP", String.valueOf(responseBody));
            // On error, a non-empty body is parsed inside a try, so malformed JSON yields null
            // instead of an exception. A null or empty body (TextUtils.isEmpty treats both as
            // empty) also yields null.
            if (isError) {
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        Type type = new TypeToken<ShareResponse>() {
                        }.getType();
                        ShareResponse bean = new Gson().fromJson(responseBody, type);
                        if (listener != null) listener.onResult(bean);
                    } catch (Exception e) {
                        if (listener != null) listener.onResult(null);
                    }
                } else {
                    if (listener != null) listener.onResult(null);
                }
            } else {
                // On success the body is parsed without a guard, and whatever Gson returns goes
                // straight to the listener.
                Type type = new TypeToken<ShareResponse>() {
                }.getType();
                ShareResponse bean = new Gson().fromJson(responseBody, type);
                if (listener != null) listener.onResult(bean);
            }
        }
        public interface Listener {
            public void onResult(ShareResponse message);
        }
    }

    /**
     * Posts the invitee and inviter codes to the referrals endpoint. Its reply handling matches
     * CheckEarning, except for the substitute body built for some 500 replies.
     */
    private static class ApplyCode extends AsyncTask<Void, Void, String> {

        private OkHttpClient httpClient = new OkHttpClient();

        private ReferralsRequest referralsRequest;

        private Listener listener;

        private boolean isError;

        ApplyCode(String inviteeCode, String inviterCode, Listener listener) {
            this.referralsRequest = new ReferralsRequest(inviteeCode, inviterCode);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseBody = "";

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(referralsRequest));

            String url = NetworkHelper.URL_REFERRALS;
            Log.d("PPP", url);
            Log.d("PPP", new Gson().toJson(referralsRequest));
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            try (Response response = httpClient.newCall(request).execute()) {

                if (response.isSuccessful()) {
                    responseBody = new BufferedReader(new InputStreamReader(response.body().byteStream())).readLine();
                } else {
                    responseBody = new BufferedReader(new InputStreamReader(response.body().byteStream())).readLine();
                    // A 500 reply with no body, or with a body lacking the substring "message", is
                    // replaced by a fixed JSON. For example, an empty 500 body makes readLine
                    // return null, and the listener then gets a ShareResponse built from the fixed
                    // message and status 500 instead of null.
                    if (response.code() == 500 && (responseBody == null || !responseBody.contains("message")))
                        responseBody = "{\"message\":\"Unknown code\", \"status\":500}";

                    isError = true;
                }
            } catch (Exception e) {
                // An exception leaves responseBody as it stood when the exception was thrown,
                // usually the empty default, so onPostExecute reports null.
                isError = true;
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String responseBody) {
            Log.d("PPP", String.valueOf(responseBody));
            // The same three outcomes as CheckEarning: a parsed bean on success, a parsed or null
            // bean on error depending on the body.
            if (isError) {
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        Type type = new TypeToken<ShareResponse>() {
                        }.getType();
                        ShareResponse bean = new Gson().fromJson(responseBody, type);
                        if (listener != null) listener.onResult(bean);
                    } catch (Exception e) {
                        if (listener != null) listener.onResult(null);
                    }
                } else {
                    if (listener != null) listener.onResult(null);
                }
            } else {
                Type type = new TypeToken<ShareResponse>() {
                }.getType();
                ShareResponse bean = new Gson().fromJson(responseBody, type);
                if (listener != null) listener.onResult(bean);
            }
        }

        public interface Listener {
            void onResult(ShareResponse message);
        }
    }
}
