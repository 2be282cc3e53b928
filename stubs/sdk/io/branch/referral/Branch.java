// Stand-in for the Branch deep-link SDK (io.branch.referral.Branch). There is no link service
// here: a session's params are the query parameters of the link that opened the app, and the links
// made by BranchUniversalObject carry their data the same way.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private Branch() {
    }

    /**
     * The context carries no setting that this stand-in needs.
     */
    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    /**
     * Each {@code ?k=v} of the opening link becomes a key of the params, plus
     * {@code +clicked_branch_link} (true when there is a link). The callback runs on the main
     * thread.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
            params.put("+clicked_branch_link", data != null);
        } catch (JSONException e) {
            error = new BranchError("Cannot read the link " + data + ": " + e.getMessage());
        }
        if (callback != null) {
            final BranchError sessionError = error;
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, sessionError));
        }
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}
