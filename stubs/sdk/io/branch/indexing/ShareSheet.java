// Part of the stand-in for the Branch deep-link SDK: the share sheet of
// BranchUniversalObject.showShareSheet, which is the system chooser.
package io.branch.indexing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.chooser.ChooserResult;
import android.text.TextUtils;

import java.util.UUID;

import io.branch.referral.Branch;
import io.branch.referral.util.ShareSheetStyle;

/**
 * Sends the link with ACTION_SEND through the system chooser. The chooser reports the chosen app
 * to a receiver registered here, which tells the listener the channel (the app's label, or its
 * package) and the shared link, then that the sheet is gone. When the activity comes back without
 * a choice, the sheet was dismissed.
 */
final class ShareSheet extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private final Activity activity;
    private final Context appContext;
    private final String url;
    private final Branch.BranchLinkShareListener listener;
    private final String action = "io.branch.referral.CHANNEL_CHOSEN." + UUID.randomUUID();
    private boolean receiverRegistered;
    private boolean paused;
    private boolean done;

    ShareSheet(Activity activity, String url, Branch.BranchLinkShareListener listener) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.url = url;
        this.listener = listener;
    }

    void show(ShareSheetStyle style) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(style.getMessageBody())
                        ? url : style.getMessageBody() + " " + url);
        Intent chooser;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(this, filter);
            }
            receiverRegistered = true;
            // Mutable, so that the chooser can add the chosen component.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
            PendingIntent chosen = PendingIntent.getBroadcast(appContext, 0,
                    new Intent(action).setPackage(appContext.getPackageName()), flags);
            chooser = Intent.createChooser(send, style.getSharingTitle(), chosen.getIntentSender());
        } else {
            chooser = Intent.createChooser(send, style.getSharingTitle());
        }
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        activity.startActivity(chooser);
        if (listener != null) listener.onShareLinkDialogLaunched();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (done) return;
        ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (component == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ChooserResult result = intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT, ChooserResult.class);
            if (result != null) component = result.getSelectedComponent();
        }
        String channel = component == null ? "" : getLabel(component.getPackageName());
        if (listener != null) {
            listener.onChannelSelected(channel);
            // Passes the link that was built before the choice and a null error, unlike Branch,
            // which makes the link for the chosen channel and reports any error in making it.
            listener.onLinkShareResponse(url, channel, null);
        }
        finish();
    }

    private String getLabel(String packageName) {
        PackageManager manager = appContext.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            CharSequence label = manager.getApplicationLabel(info);
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void finish() {
        if (done) return;
        done = true;
        if (receiverRegistered) appContext.unregisterReceiver(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        if (listener != null) listener.onShareLinkDialogDismissed();
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) paused = true;
    }

    /**
     * Posted, so that a choice already on its way to the receiver is taken first.
     */
    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity && paused) new Handler(Looper.getMainLooper()).post(this::finish);
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) finish();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
