/*
 * Runs the app's start-up as a chain of callbacks that ends by opening either the home screen or
 * the upload screen. After the remote config fetch completes, a Branch session is read for promo
 * and referral codes. Then the advertising id is looked up in the background and storage
 * permission is requested, and prices are fetched through the view model only once that permission
 * is granted. The coupon result replaces the stored prices and leads either to a card download or
 * straight to the referral step, which picks the next screen from stored flags and the first
 * stored pre-order. The fields gaid, hasInviteBranch and inviter carry values between these steps,
 * so each step relies on the earlier ones having run.
 */
package mobi.oblevex.app.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import dagger.android.AndroidInjection;

import io.branch.referral.Branch;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.beans.ReferralsRequest;
import mobi.oblevex.app.beans.json.ShareResponse;
import mobi.oblevex.app.beans.json.UserCardJsonData;
import mobi.oblevex.app.models.wm.SplashViewModel;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.constants.NetworkHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Filled by injection at the top of onCreate and used only to build the SplashViewModel.
     */
    @Inject ViewModelProvider.Factory viewModelFactory;

    private SplashViewModel model;

    /**
     * Holds the advertising id, or a message string when it cannot be read. proceedWithGAID sets
     * it and updateProductPrice sends it with the price request, so it stays null until GetGAID
     * finishes.
     */
    private String gaid;

    private MixpanelAPI mixpanel;

    /**
     * These are set from the Branch referralCode parameter in checkBranch. handleBranch reads them
     * to decide whether to post a referral before leaving.
     */
    private boolean hasInviteBranch;
    private String inviter;
    private String invitee;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection has to come before the ViewModelProvider call below, which reads
        // viewModelFactory.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        model = new ViewModelProvider(this, viewModelFactory).get(SplashViewModel.class);
        setContentView(R.layout.activity_splash_new);

        // On API 21 and up the status bar is made translucent and transparent, so the splash
        // layout shows beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        AppMetaData metaData = new AppMetaData(this);

        // One installation id serves as the user identity for Mixpanel, Crashlytics and AppsFlyer,
        // which ties their events together.
        String id = metaData.getInstallationUUID();
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanel.identify(id);
        mixpanel.getPeople().identify(id);
        // Starts a timer for the splash event. finish tracks the same event name, so the recorded
        // duration covers the time until the screen finishes.
        mixpanel.timeEvent("P0_Splash_L");
        Crashlytics.setUserIdentifier(id);
        AppsFlyerLib.getInstance().setCustomerUserId(id);

        SharedPreferences pref = getSharedPreferences("pref_file", Context.MODE_PRIVATE);
        // Defaults to true, and the flag is cleared right away, so the first-open events fire once
        // per stored preferences. A new install may still apply a friend's code.
        boolean appFirstOpen = pref.getBoolean("user_first_launch", true);

        if (appFirstOpen) {
            // Clears the first-launch flag and marks the user as invited. ApplyCode later sets
            // user_referral_invited back to false when the server returns an expiration date.
            getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putBoolean("user_first_launch", false)
                    .putBoolean("user_referral_invited", true).apply();
            JSONObject props = new JSONObject();
            try {
                props.put("app_uuid", id);
                props.put("pricing_geo", MyApp.getCountry().toUpperCase());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // The same two properties go to Mixpanel here and to AppsFlyer below, under different
            // event names.
            mixpanel.track("p0_first_app_open", props);
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("app_uuid", id);
            eventValue.put("pricing_geo", MyApp.getCountry().toUpperCase());
            AppsFlyerLib.getInstance().trackEvent(this, "first_app_open", eventValue);
        }

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.remote_config);

        // cacheExpiration is 1 hour
        long seconds = 3_600L;
        // A fetched config is activated only if the fetch succeeded, but the rest of the callback
        // runs either way. A failed fetch therefore still stores the bucket from cached or default
        // values and continues the start-up with checkBranch.
        firebaseRemoteConfig.fetch(seconds).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) firebaseRemoteConfig.activateFetched();
            SharedPreferences localPref = getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            // Saves the remote config bucket name under s3_amazon_bucket in pref_file for later
            // readers.
            localPref.edit().putString("s3_amazon_bucket", firebaseRemoteConfig.getString("production_s3_bucket")).apply();
            if (mixpanel != null)
                mixpanel.getPeople().set("pricing_geo", MyApp.getCountry().toUpperCase());

            checkBranch();
        });

        // On an error from the view model, card download is skipped: the flow goes on with pricing
        // model UNDEFINED and no payment id, which leads straight to the referral step.
        model.getError().observe(this, throwable -> {
            if (throwable != null) {
                Toast.makeText(SplashActivity.this, "Error during sync with server: " + throwable, Toast.LENGTH_SHORT)
                        .show();
                getPaymentId("UNDEFINED", null);
            }
        });

        // Inside this lambda the local string model shadows the view-model field. It stays
        // UNDEFINED when there is no response, no price list, or an empty product list.
        model.getCoupon().observe(this, response -> {
            String model = "UNDEFINED";
            if (response != null && response.getPrice_list() != null) {
                // Each product price is tagged as a product and given the bundle's pricing model.
                // The loop leaves that same value in model, so the fallback branch below reports
                // it.
                for (ProductPrice productPrice : response.getPrice_list().getProducts_price()) {
                    productPrice.setType("product");
                    response.getPrice_list().getBundle();
                    productPrice.setPricingModel(response.getPrice_list().getBundle().getPricing_model());
                    model = response.getPrice_list().getBundle().getPricing_model();
                }
            }
            if (response != null && response.getPrice_list() != null) {
                for (ProductPrice productPrice : response.getPrice_list().getShipping_price()) {
                    productPrice.setType("shipping");
                }
            }

            final String pricing_model = model;
            final String customer_id = response != null ? response.getCustomer_id() : null;
            // One background transaction deletes the old ProductPrice rows, re-creates both lists
            // from their JSON, and then continues the flow through getPaymentId. Without an open
            // Realm the stored prices stay as they were and the flow continues at once.
            Realm realm = Realm.getDefaultInstance();
            if (realm != null && !realm.isClosed()) {
                realm.executeTransactionAsync(bgRealm -> {
                    bgRealm.where(ProductPrice.class).findAll().deleteAllFromRealm();
                    if (response != null && response.getPrice_list() != null) {
                        bgRealm.createAllFromJson(ProductPrice.class,
                                new Gson().toJson(response.getPrice_list().getProducts_price()));
                    }
                    if (response != null && response.getPrice_list() != null) {
                        bgRealm.createAllFromJson(ProductPrice.class,
                                new Gson().toJson(response.getPrice_list().getShipping_price()));
                    }
                    // Passes the same pricing model and customer id that the fallback branch uses,
                    // recomputed from the response inside the transaction.
                    getPaymentId(response != null && response.getPrice_list() != null
                                    ? response.getPrice_list().getBundle().getPricing_model()
                                    : "UNDEFINED",
                            response != null ? response.getCustomer_id() : null);
                }, null, null);
                realm.close();
            } else {
                // cannot update prices
                getPaymentId(pricing_model, customer_id);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Tracks the event timed in onCreate whenever the screen finishes, whichever path leads
        // here.
        mixpanel.track("P0_Splash_L");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Sends any queued Mixpanel events before the screen goes away.
        mixpanel.flush();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 888 matches the request code used in requestPermissions, and only the first result is
        // checked. A denial shows a dialog whose button asks again, so the price fetch waits until
        // storage write access is granted.
        if (requestCode == 888) {
            boolean isPermissionSuccess = (grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (isPermissionSuccess) {
                updateConfiguration();
            } else {
                showErrorPermissionDialog();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent. checkBranch reads getIntent when the Branch session
        // opens, so a new intent counts only if it arrives before that.
        setIntent(intent);
    }

    private void getGAID() {
        new GetGAID(this).execute();
    }

    private void updateConfiguration() {
        updateProductPrice();
    }

    private void showErrorPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.request_msg);
        dialog.setPositiveButton(R.string.request_btn, (dialogInterface, i) -> requestPermissions());
        dialog.create().show();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 888);
    }

    /**
     * Stores the advertising id for updateProductPrice and then asks for permission. The price
     * fetch follows from the permission result.
     */
    private void proceedWithGAID(String gaid) {
        this.gaid = gaid;
        requestPermissions();
    }

    private void updateProductPrice() {
        // The bundle id comes from remote config, so it reflects the values activated in onCreate
        // or the defaults.
        final long bundle = firebaseRemoteConfig.getLong("android_pricing_bundle_v2");
        mixpanel.getPeople().set("bundle id", bundle);
        // The result comes back through the coupon and error observers registered in onCreate.
        model.fetchCoupons(gaid, bundle, FirebaseInstanceId.getInstance().getToken());
    }

    private void getPaymentId(String model, String paymentId) {
        mixpanel.getPeople().set("pricing model", model);
        // An empty id, or the literal text null, counts as missing, so card download is skipped.
        if (TextUtils.isEmpty(paymentId) || "null".equals(paymentId)) getReferralCode();
        else tryGetCard(paymentId);
    }

    private void tryGetCard(String paymentId) {
        // Saves the payment id before the download, so it stays stored even if fetching the cards
        // fails.
        getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putString("user_payment_id", paymentId).apply();
        new CardUpdate(this, paymentId).execute();
    }

    private void getReferralCode() {
        // Both the card path and the no-payment path come through here before the next screen is
        // chosen.
        updated();
    }

    private void updated() {
        // Posted to the main thread because callers include Realm background transactions and
        // AsyncTask callbacks.
        runOnUiThread(() -> {
            SharedPreferences pref = getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            // When post_purchase_flag is set, the pre-order lookup and referral steps are skipped
            // and the upload screen opens instead of home.
            if (!pref.getBoolean("post_purchase_flag", false)) {
                Realm realm = Realm.getDefaultInstance();
                if (realm != null && !realm.isClosed()) {
                    realm.executeTransactionAsync(bgRealm -> {
                        // Only the first stored PreOrder id is passed on, if there is one. With
                        // none, home opens without a pre-order extra.
                        RealmResults<PreOrder> ordersIds = bgRealm.where(PreOrder.class).findAll();
                        if (ordersIds != null && ordersIds.size() > 0) {
                            handleBranch(ordersIds.get(0).getId());
                        } else {
                            handleBranch(null);
                        }
                    }, null, null);
                    realm.close();
                } else {
                    handleBranch(null);
                }
            } else {
                startActivity(new Intent(SplashActivity.this, UploadActivity.class));
                overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // nothing
    }

    private void checkBranch() {
        // branch
        Branch branch = Branch.getInstance();

        // Branch params are read in the order promocode, coupon_code, referralCode. Finding any
        // one of them skips the link fallback below.
        branch.initSession((referringParams, error) -> {
            boolean foundBranchParam = false;
            if (error == null) {
                // promo code
                String referralParam = referringParams.optString("promocode");
                if (!TextUtils.isEmpty(referralParam)) {
                    SharedPreferences.Editor editor = getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("current_promo_code", referralParam);
                    editor.apply();
                    foundBranchParam = true;
                }
                // coupon_code and the link fallback both write deep_link_promo_code, while
                // promocode goes to current_promo_code.
                referralParam = referringParams.optString("coupon_code");
                if (!TextUtils.isEmpty(referralParam)) {
                    SharedPreferences.Editor editor = getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("deep_link_promo_code", referralParam);
                    editor.apply();
                    foundBranchParam = true;
                }
                // referral
                referralParam = referringParams.optString("referralCode");
                if (!TextUtils.isEmpty(referralParam)) {
                    hasInviteBranch = true;
                    inviter = referralParam;
                    foundBranchParam = true;
                }
            }
            if (!foundBranchParam) {
                // Without Branch values, a link containing promotions has its last path segment
                // taken as the code. For example, a path ending in promotions/ABC/ splits with the
                // trailing empty part dropped, so ABC is stored.
                Uri data = this.getIntent().getData();
                if (data != null) {
                    String url = data.toString();
                    if (url != null && url.contains("promotions")) {
                        try {
                            String[] urls = url.split("/");
                            String code = urls[urls.length - 1];
                            if (!TextUtils.isEmpty(code)) {
                                SharedPreferences.Editor editor = getSharedPreferences("pref_file",
                                        Context.MODE_PRIVATE).edit();
                                editor.putString("deep_link_promo_code", code);
                                editor.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The advertising id lookup starts whether or not Branch reported an error, so the
            // start-up always moves on from here.
            getGAID();
        }, getIntent().getData(), this);
    }

    private void handleBranch(String orderId) {
        // Without a Branch referral code the flow goes straight home. Otherwise the referral is
        // posted first and ApplyCode opens home afterwards, without the order id.
        if (!hasInviteBranch) goMain(orderId);
        else {
            // The invitee is this user's own referral code, which the start-up has stored by now.
            invitee = getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("user_referral_code", "");
            new ApplyCode(this, invitee, inviter).execute();
        }
    }

    private void goMain(String orderId) {
        runOnUiThread(() -> {
            AppMetaData appMetaData = new AppMetaData(this);
            // Registers the installation id with Intercom, matching the identity given to the
            // analytics libraries in onCreate.
            Registration registration = Registration.create().withUserId(appMetaData.getInstallationUUID());
            Intercom.client().registerIdentifiedUser(registration);
            Intent intent = new Intent(this, HomeActivity.class);
            // The pre_order extra is added only for a non-empty order id.
            if (!TextUtils.isEmpty(orderId)) intent.putExtra("pre_order", orderId);
            startActivity(intent);
            overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
            finish();
        });
    }

    /**
     * Downloads the saved cards for a payment id off the main thread, then replaces the stored
     * CreditCard rows and hands back to getReferralCode. The activity is held weakly, and if it is
     * gone by the time the result arrives, nothing further happens.
     */
    private static class CardUpdate extends AsyncTask<Void, Void, String> {
        private WeakReference<Activity> activity;

        private OkHttpClient httpClient;

        private String paymentId;

        /**
         * Set on a non-success HTTP status or on any exception, and read in onPostExecute to
         * choose the error path.
         */
        private boolean isError;

        CardUpdate(Activity activity, String paymentId) {
            this.activity = new WeakReference<>(activity);
            this.httpClient = new OkHttpClient();
            this.paymentId = paymentId;
        }

        @Override
        protected String doInBackground(Void... v) {
            String response = "";
            // The URL is NetworkHelper.URL_CARD followed by the payment id and /sources.
            Request request = new Request.Builder().url(NetworkHelper.URL_CARD + paymentId + "/sources").get().build();
            try {
                Response resp = httpClient.newCall(request).execute();
                if (resp.isSuccessful()) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(resp.body().byteStream()));
                    // Only the first line of the body is read, so a body split across lines is cut
                    // at the first line break.
                    response = br.readLine();
                } else isError = true;
            } catch (Exception e) {
                isError = true;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (activity != null && activity.get() != null) {
                if (isError) {
                    // On failure a toast is shown and the flow continues without updating cards.
                    Toast.makeText(activity.get(), "Error during sync with server", Toast.LENGTH_SHORT).show();
                    ((SplashActivity) activity.get()).getReferralCode();
                } else {
                    // The body is parsed as a map from integer keys to card data, and each entry
                    // becomes one CreditCard built from its key and value.
                    Type type = new TypeToken<HashMap<Integer, UserCardJsonData>>() {
                    }.getType();
                    HashMap<Integer, UserCardJsonData> cardJsonDataHashMap = new Gson().fromJson(response, type);
                    // A null or empty map leaves the stored cards untouched and the flow
                    // continues.
                    if (cardJsonDataHashMap != null && cardJsonDataHashMap.entrySet().size() > 0) {
                        Realm realm = Realm.getDefaultInstance();
                        if (realm != null && !realm.isClosed()) {
                            realm.executeTransactionAsync(bgRealm -> {
                                // Existing cards are cleared first so that the store matches the
                                // server's list.
                                bgRealm.where(CreditCard.class).findAll().deleteAllFromRealm();
                                for (Map.Entry<Integer, UserCardJsonData> card : cardJsonDataHashMap.entrySet()) {
                                    bgRealm.copyToRealm(new CreditCard(card.getKey(), card.getValue()));
                                }
                                ((SplashActivity) activity.get()).getReferralCode();
                            }, null, null);
                            realm.close();
                        } else {
                            ((SplashActivity) activity.get()).getReferralCode();
                        }
                    } else {
                        ((SplashActivity) activity.get()).getReferralCode();
                    }
                }
            }
        }
    }

    /**
     * Posts the invitee and inviter codes as JSON to the referrals endpoint. A reply with a usable
     * expiration date stores the referral expiry and balance and clears user_referral_invited.
     * Home opens afterwards whether or not the call failed, as long as the activity is still
     * reachable.
     */
    private static class ApplyCode extends AsyncTask<Void, Void, String> {
        private WeakReference<Activity> activity;

        private OkHttpClient httpClient;

        private boolean isError;

        /**
         * Built once in the constructor and serialised with Gson in doInBackground.
         */
        private ReferralsRequest referralsRequest;

        ApplyCode(Activity activity, String invitee, String inviter) {
            this.activity = new WeakReference<>(activity);
            this.httpClient = new OkHttpClient();
            this.referralsRequest = new ReferralsRequest(invitee, inviter);
        }

        @Override
        protected String doInBackground(Void... v) {
            String response = "";
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    new Gson().toJson(referralsRequest));
            String url = NetworkHelper.URL_REFERRALS;
            Log.d("PPP", url);
            Log.d("PPP", new Gson().toJson(referralsRequest));
            Request request = new Request.Builder().url(url).post(body).build();
            try {
                Response resp = httpClient.newCall(request).execute();
                if (resp.isSuccessful()) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(resp.body().byteStream()));
                    // As in CardUpdate, only the first line of the body is parsed.
                    response = br.readLine();
                } else {
                    isError = true;
                }
            } catch (Exception e) {
                isError = true;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d("PPP", response);
            if (activity != null && activity.get() != null) {
                if (!isError) {
                    Type type = new TypeToken<ShareResponse>() {
                    }.getType();
                    ShareResponse shareResponse = new Gson().fromJson(response, type);
                    // An empty expiration date, or the text null, leaves all three referral
                    // preferences unchanged.
                    if (!TextUtils.isEmpty(shareResponse.expiration_date) && !"null".equals(shareResponse.expiration_date)) {
                        activity.get().getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                .edit()
                                .putString("user_referral_expiration",
                                        shareResponse.expiration_date)
                                .apply();
                        activity.get().getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("user_referral_balance",
                                        shareResponse.balance)
                                .apply();
                        activity.get().getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("user_referral_invited",
                                        false)
                                .apply();
                    }
                }
                //continue
                ((SplashActivity) activity.get()).goMain(null);
            }
        }
    }

    /**
     * Reads the advertising id on a background thread. It returns the id, or a fixed message when
     * ad tracking is limited or the lookup throws one of the three caught exceptions. Either
     * string is passed on as gaid.
     */
    private static class GetGAID extends AsyncTask<Void, Void, String> {
        private WeakReference<Activity> activity;

        GetGAID(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }
        @Override
        protected String doInBackground(final Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // Uses the application context, so the lookup does not reference the activity.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApp.getInstance().getApplicationContext());
                // With limited ad tracking the id is not used, and a message string is returned in
                // its place.
                if (adInfo.isLimitAdTrackingEnabled()) return "GAID did not found";
                return adInfo.getId();
            } catch (IOException exception) {
                return "GAID unknown: IOException";
            } catch (GooglePlayServicesNotAvailableException exception) {
                return "GAID unknown: GooglePlayServicesNotAvailableException";
            } catch (GooglePlayServicesRepairableException exception) {
                return "GAID unknown: GooglePlayServicesRepairableException";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The next step, the permission request, runs only if the activity is still reachable.
            if (activity != null && activity.get() != null) {
                ((SplashActivity) activity.get()).proceedWithGAID(result);
            }
        }
    }
}
