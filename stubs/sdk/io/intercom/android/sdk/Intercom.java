// Stand-in for the Intercom chat SDK (io.intercom.android.sdk.Intercom): a chat service that is not
// reachable here. The client keeps the registered user, the user's attributes and the unread
// conversation count; the messenger is a plain screen of its own (IntercomMessengerActivity).
package io.intercom.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";

    private static Intercom client;

    private final Application application;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final List<UnreadConversationCountListener> listeners = new CopyOnWriteArrayList<>();
    private String userId;
    private int unreadCount;

    private Intercom(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(appId)) Log.w(TAG, "Initialized without an api key or app id");
        client = new Intercom(application);
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Intercom.initialize() was not called");
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        if (registration == null || TextUtils.isEmpty(registration.getUserId())) {
            Log.e(TAG, "A registration needs a user id");
            return;
        }
        userId = registration.getUserId();
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
    }

    public void displayMessenger() {
        application.startActivity(new Intent(application, IntercomMessengerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the conversation of a pending Intercom push. No push service reaches this stand-in,
     * so there is never one pending.
     */
    public void handlePushMessage() {
    }

    public synchronized int getUnreadConversationCount() {
        return unreadCount;
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /**
     * Sets the unread conversation count (what the chat service would report) and tells the
     * listeners, on the main thread.
     */
    public void setUnreadConversationCount(int count) {
        synchronized (this) {
            unreadCount = count;
        }
        Runnable notify = () -> {
            for (UnreadConversationCountListener listener : listeners) listener.onCountUpdate(count);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run();
        else new Handler(Looper.getMainLooper()).post(notify);
    }

    synchronized String getUserId() {
        return userId;
    }

    synchronized Object getAttribute(String name) {
        return attributes.get(name);
    }
}
