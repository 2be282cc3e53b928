/*
 * Reads per-installation and package metadata: a random id kept in the app's private "pref_file"
 * preferences, plus the version and install times that PackageManager reports for the running
 * package.
 */
package mobi.oblevex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AppMetaData {

    private Context context;
    private SharedPreferences settings;

    public AppMetaData(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
    }

    /**
     * The first call generates a random UUID and stores it under "installationID", and later calls
     * return the stored value. apply() writes to disk asynchronously, but the in-memory
     * preferences already hold the new value.
     */
    public String getInstallationUUID() {
        String uuid = settings.getString("installationID", "");

        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("installationID", uuid);
            edit.apply();
        }

        return uuid;
    }

    public String getVersionName() {
        String versionName;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0.0";
        }
        return versionName;
    }

    /**
     * This method and apkUpdateTime return milliseconds since the epoch from PackageInfo, or 0
     * when the package lookup fails.
     */
    public long getInstallTime() {
        long installDate;
        try {
            installDate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installDate = 0;
        }
        return installDate;
    }

    public long apkUpdateTime() {
        long updateTime;
        try {
            updateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            updateTime = 0;
        }
        return updateTime;
    }

    public String getAndroidId() {
        return "android_id";
    }
}
