package mobi.oblevex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import io.branch.referral.Branch;
import io.intercom.android.sdk.Intercom;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import javax.inject.Inject;

import mobi.oblevex.app.di.DaggerApplicationComponent;
import mobi.oblevex.app.utils.MyRealmMigration;

/**
 * The process: sets up the stores, the dependency graph and the SDKs before any screen starts.
 */
public class MyApp extends Application implements HasActivityInjector {

    private static MyApp instance;

    @Inject
    DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector;

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * The pricing region: the SIM's country, else the network's, else the locale's, else "US".
     */
    public static String getCountry() {
        TelephonyManager telephony = instance == null ? null
                : (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) country = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) ? "US" : country;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every view model opens the default Realm in its constructor, so it is set up first.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(7)
                .migration(new MyRealmMigration())
                .build());
        DaggerApplicationComponent.builder().application(this).build().inject(this);

        // Once per process: a host that creates the Application again (each Robolectric test) keeps the first.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .build());
        Branch.getAutoInstance(this);
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityDispatchingAndroidInjector;
    }
}
