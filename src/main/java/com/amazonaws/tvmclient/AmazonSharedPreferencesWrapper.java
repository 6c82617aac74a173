/*
 * Tells whether the stored token still holds and removes the id, token and expiry AmazonTVMClient
 * writes under these keys.
 */
package com.amazonaws.tvmclient;

import android.content.SharedPreferences;

/**
 * Where the leaderboard client keeps its device id, token and the token's expiry.
 */
public class AmazonSharedPreferencesWrapper {

    static final String UID = "UID";
    static final String TOKEN = "TOKEN";
    static final String EXPIRATION = "EXPIRATION";

    public static boolean areCredentialsExpired(SharedPreferences sharedPreferences) {
        // No token, or an expiry absent (read as 0) or not in the future, counts as expired.
        return sharedPreferences.getString(TOKEN, null) == null
                || sharedPreferences.getLong(EXPIRATION, 0) <= System.currentTimeMillis();
    }

    public static void wipe(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().remove(UID).remove(TOKEN).remove(EXPIRATION).commit();
    }
}
