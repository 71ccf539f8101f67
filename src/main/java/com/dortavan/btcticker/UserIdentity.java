/*
 * Static helpers for network state and a per-device user id. getUserId hashes the first account
 * name that looks like an email and caches the result. isNetworkAvailable checks the active
 * connection through TickerApp.instance.
 */
package com.dortavan.btcticker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.dortavan.btcticker.gcm.GcmRegistrar;

import java.util.regex.Pattern;

import unnamed.Hashing;

public class UserIdentity {
    private static int accountLookupCount = 0;

    private static String cachedUserId = null;

    public static void initialize(Context context) {
    }

    public static boolean isBillingSupported() {
        return false;
    }

    public static boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) TickerApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cm != null) {
            final NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires an active network that is both available and connected; no active network,
            // or no ConnectivityManager, gives false.
            result = info != null && info.isAvailable() && info.isConnected();
        }
        return result;
    }

    private static String findAccountEmail() {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        AccountManager accountManager = AccountManager.get(TickerApp.instance);
        Account[] accounts = accountManager.getAccounts();

        // Returns the first account name matching the email pattern, in the order AccountManager
        // lists them, or null.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    public static String getUserId() {
        if (cachedUserId == null) {
            final String email = findAccountEmail();
            // The result, including the "none" fallback, is cached for the life of the process, so
            // accounts added later do not change the id.
            cachedUserId = email != null ? Hashing.hash(email) : "none";
        }
        return cachedUserId;
    }

    public static String getRegistrationId() {
        return GcmRegistrar.getRegistrationId();
    }
}
