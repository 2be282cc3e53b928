// Stand-in for the Branch deep-link SDK (io.branch.indexing.BranchUniversalObject). A link is the
// base URL (system property oblevex.link.base) with the object's and the link properties' data as
// its query string, which Branch.initSession reads back when the link opens the app.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String canonicalIdentifier;
    private CONTENT_INDEX_MODE indexMode;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * The callback runs on the main thread.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        // Builds a long link on the device and always passes a null error, unlike Branch, which
        // asks its link service for a short link and can report a failure.
        String url = getUrl(linkProperties);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, null));
    }

    /**
     * Opens the system chooser with the message and the link; see {@link ShareSheet}.
     */
    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        new ShareSheet(activity, getUrl(linkProperties), callback).show(style);
    }

    private String getUrl(LinkProperties properties) {
        Uri.Builder builder = Uri.parse(System.getProperty("oblevex.link.base", "http://127.0.0.1:8089/l"))
                .buildUpon();
        for (Map.Entry<String, String> param : properties.getControlParams().entrySet()) {
            appendParam(builder, param.getKey(), param.getValue());
        }
        appendParam(builder, "~channel", properties.getChannel());
        appendParam(builder, "~feature", properties.getFeature());
        appendParam(builder, "~campaign", properties.getCampaign());
        appendParam(builder, "~stage", properties.getStage());
        appendParam(builder, "$canonical_identifier", canonicalIdentifier);
        if (indexMode == CONTENT_INDEX_MODE.PUBLIC) appendParam(builder, "$publicly_indexable", "true");
        if (metadata != null) {
            for (Map.Entry<String, String> param : metadata.getCustomMetadata().entrySet()) {
                appendParam(builder, param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    private static void appendParam(Uri.Builder builder, String key, String value) {
        if (key != null && value != null) builder.appendQueryParameter(key, value);
    }
}
