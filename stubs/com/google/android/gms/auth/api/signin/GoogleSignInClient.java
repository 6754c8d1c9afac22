/*
 * Stand-in for Google Sign-In's client. Its sign-in Intent goes to the account picker, whose
 * answer (see GoogleSignIn) comes back as the activity result; signOut forgets the account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.getStore(mContext).edit().clear().commit();
        return new Task<>(null, null);
    }
}
