/*
 * Tests the sign-in screen: each of the two buttons starts a screen for a result, the test answers
 * as that account screen would, and the outcome is checked. Checks cover the stored user, whether
 * the screen finished with RESULT_OK, and, after a wait, that the server received the user and the
 * server's id came back into the local record.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.GeneralUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ContentServer mServer;
    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshAppIn("Kenya");
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the button and answers the screen it starts, as the account picker or log-in would. */
    private void signIn(int buttonId, int resultCode, Intent answer) {
        mLogin.findViewById(buttonId).performClick();
        // Takes the intent started for a result so the answer is delivered against that same
        // request.
        Intent started = shadowOf(mLogin).getNextStartedActivityForResult().intent;
        shadowOf(mLogin).receiveResult(started, resultCode, answer);
    }

    /**
     * The screen must finish with RESULT_OK and have stored the user in row 1 right away; the
     * server's copy and id arrive later, hence the wait.
     */
    private void assertSignedInAndSent(String userId, String name) {
        assertTrue(GeneralUtils.isUserSignedIn());
        assertTrue(mLogin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
        AppUser user = PersistManager.read(1, AppUser.class);
        assertEquals(userId, user.getUserId());
        assertEquals(name, user.getName());
        // Waits until the server holds the user and the local record has a non-zero id, which the
        // server's reply supplies.
        AppHarness.idleUntil(() -> mServer.getUser(userId) != null
                && PersistManager.read(1, AppUser.class).getId() != 0, 10000);
        JsonObject sent = mServer.getUser(userId);
        assertEquals(name, sent.get("name").getAsString());
        // The locally stored id must equal the id the server assigned.
        assertEquals(sent.get("id").getAsInt(), PersistManager.read(1, AppUser.class).getId());
    }

    @Test
    public void googleSignInFillsTheUserAndSendsItToTheServer() {
        // The extras stand for the account data the sign-in screen returns; this one includes a
        // photo URL, kept as given.
        signIn(R.id.googleSignInBt, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-123").putExtra("displayName", "Ama Mensah")
                .putExtra("email", "ama@mail.example").putExtra("photoUrl", "http://photos.example/ama.png"));
        assertSignedInAndSent("g-123", "Ama Mensah");
        assertEquals("http://photos.example/ama.png", PersistManager.read(1, AppUser.class).getPhotoUrl());
    }

    @Test
    public void facebookSignInFillsTheUserAndSendsItToTheServer() {
        signIn(R.id.facebookSignInBt, Activity.RESULT_OK, new Intent()
                .putExtra("userId", "fb-77").putExtra("name", "Kofi Boateng").putExtra("token", "t"));
        assertSignedInAndSent("fb-77", "Kofi Boateng");
        // with no photo from the account, the drawer header keeps the default picture
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView picture = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profileIV);
        // The header picture must still get a drawable when the account gave no photo.
        AppHarness.idleUntil(() -> picture.getDrawable() != null, 10000);
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() {
        // Both providers are cancelled; the user stays signed out, the screen stays open, and a
        // toast reports the cancel.
        signIn(R.id.googleSignInBt, Activity.RESULT_CANCELED, null);
        signIn(R.id.facebookSignInBt, Activity.RESULT_CANCELED, null);
        assertFalse(GeneralUtils.isUserSignedIn());
        assertFalse(mLogin.isFinishing());
        // An empty user id is how the stored user looks when no one is signed in.
        assertEquals("", PersistManager.read(1, AppUser.class).getUserId());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(mLogin.getString(R.string.sign_in_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
