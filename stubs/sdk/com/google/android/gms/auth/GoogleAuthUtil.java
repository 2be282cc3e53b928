// Stands in for GoogleAuthUtil of play-services-auth-base, the sign-in service's token call: the
// served class hands the call to the Google Play services app, which Robolectric's device does
// not have. As that service answers, the token is the one the device's account store keeps for
// the Google account and scope; an account that is not on the device is an auth error, and one
// whose user has not granted the scope yet is a recoverable error whose intent asks for consent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accounts = AccountManager.get(context);
        if (!Arrays.asList(accounts.getAccountsByType(account.type)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accounts.peekAuthToken(account, scope);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra("scope", scope));
        }
        return token;
    }
}
