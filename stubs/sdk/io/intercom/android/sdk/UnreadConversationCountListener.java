// Stand-in for the Intercom chat SDK (io.intercom.android.sdk.UnreadConversationCountListener).
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {

    void onCountUpdate(int unreadCount);
}
