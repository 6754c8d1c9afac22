/*
 * Stand-in for Google Sign-In's account: the id, name, e-mail and photo of a signed-in Google user.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final String mPhotoUrl;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl == null || mPhotoUrl.isEmpty() ? null : Uri.parse(mPhotoUrl);
    }
}
