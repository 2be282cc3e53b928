// Stand-in for the Branch deep-link SDK (io.branch.referral.util.ShareSheetStyle). The sheet is
// the system chooser, which draws its own entries, so the copy, "more", preferred-channel and
// width settings have nothing to change; the titles and the message are used.
package io.branch.referral.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.branch.referral.SharingHelper;

public class ShareSheetStyle {

    private final String messageTitle;
    private final String messageBody;
    private String sharingTitle;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public ShareSheetStyle setCopyUrlStyle(Drawable icon, String label, String message) {
        return this;
    }

    public ShareSheetStyle setMoreOptionStyle(Drawable icon, String label) {
        return this;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        return this;
    }

    public ShareSheetStyle setAsFullWidthStyle(boolean fullWidth) {
        return this;
    }

    public ShareSheetStyle setSharingTitle(String title) {
        sharingTitle = title;
        return this;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getSharingTitle() {
        return sharingTitle;
    }
}
