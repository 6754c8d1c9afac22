package com.galtara.afrocomix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.GeneralUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

/**
 * Signs the user in with Google or Facebook. On success the local user (localId 1) gets the
 * account's name, id and photo, is sent to the server, and the screen closes with RESULT_OK; a
 * cancelled or failed sign-in says so and stays.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int RC_GOOGLE_SIGN_IN = 9001;
    // Stored for an account with no photo, so the drawer header keeps the default picture
    private static final String DEFAULT_PHOTO = "android.resource://com.galtara.afrocomix/drawable/ic_account_circle_white_24dp";

    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SignInDialogFragment())
                    .commit();
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                onSignedIn(loginResult.getAccessToken().getUserId(), profile.getName(), DEFAULT_PHOTO);
            }

            @Override
            public void onCancel() {
                message(R.string.sign_in_cancelled);
            }

            @Override
            public void onError(FacebookException e) {
                message(R.string.sign_in_failed);
            }
        });
    }

    /**
     * Set as the Google button's onClick in the sign-in view.
     */
    public void onGoogleSignInClick(View view) {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * Set as the Facebook button's onClick in the sign-in view.
     */
    public void onFacebookSignInClick(View view) {
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(this, data);
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                Uri photoUrl = account.getPhotoUrl();
                onSignedIn(account.getId(), account.getDisplayName(), photoUrl == null ? DEFAULT_PHOTO : photoUrl.toString());
            } else {
                message(R.string.sign_in_cancelled);
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onSignedIn(String userId, String name, String photoUrl) {
        AppUser appUser = PersistManager.read(1, AppUser.class);
        appUser.setUserId(userId);
        appUser.setName(name);
        appUser.setPhotoUrl(photoUrl);
        PersistManager.update(appUser);

        GeneralUtils.saveUserToServer(appUser);

        setResult(RESULT_OK);
        finish();
    }

    private void message(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
