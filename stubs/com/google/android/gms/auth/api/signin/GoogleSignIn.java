/*
 * Stand-in for Google Sign-In, which needs Google Play services. The account picker answers the
 * sign-in Intent with RESULT_OK and the extras "id", "displayName", "email" and "photoUrl" of the
 * chosen account (a cancelled picker answers RESULT_CANCELED with none). The account read from
 * that answer is kept on the device as the last signed-in one until the client signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    private static final String STORE = "google_sign_in";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = getStore(context);
        if (!store.contains("id")) {
            return null;
        }
        return new GoogleSignInAccount(store.getString("id", ""), store.getString("displayName", ""),
                store.getString("email", ""), store.getString("photoUrl", ""));
    }

    /**
     * Reads the account picker's answer; on success the account becomes the last signed-in one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Context context, Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new Exception("Sign-in cancelled"));
        }
        getStore(context).edit()
                .putString("id", data.getStringExtra("id"))
                .putString("displayName", data.getStringExtra("displayName"))
                .putString("email", data.getStringExtra("email"))
                .putString("photoUrl", data.getStringExtra("photoUrl"))
                .commit();
        return new Task<>(getLastSignedInAccount(context), null);
    }

    static SharedPreferences getStore(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
