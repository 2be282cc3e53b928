// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): a crash-report service that is
// not reachable here. Messages go to the device log, tagged with the user id that was set.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static volatile String userIdentifier;

    public static void log(String msg) {
        String user = userIdentifier;
        Log.i(TAG, user == null ? msg : "[" + user + "] " + msg);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
