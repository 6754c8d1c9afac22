/*
 * Helpers that check whether a user is signed in through Google or Facebook, and that push points,
 * coins or a new user record to the server through the shared Volley queue. The points and coins
 * methods do nothing unless a user is signed in. They post fire-and-forget requests with no
 * listeners, a 5000 ms timeout and 5 retries. saveUserToServer has no sign-in check and writes the
 * server-assigned id back into the local user record. Each method can only log a JSONException
 * raised while turning Gson output into a JSONObject.
 */
package com.galtara.afrocomix.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.MySingleton;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.server.models.AppUserCoins;
import com.galtara.afrocomix.server.models.AppUserPoints;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralUtils {

    /**
     * True when Google reports a last signed-in account; otherwise checks for a current Facebook
     * access token. Returns false only when neither exists.
     */
    public static final boolean isUserSignedIn() {
       GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(
                Application.getInstance().getApplicationContext()
        );
        if (googleSignInAccount != null) {
            return true;
        } else {
            AccessToken facebookSignInAccount = AccessToken.getCurrentAccessToken();
            if (facebookSignInAccount != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The local total is updated first, and the server receives the new total rather than the
     * increment. For example, 40 stored points plus SHARE_POINTS (5) stores 45 and posts 45.
     */
    public static final void awardUserPoints(int awardPoints) {

        // do something only if user signed in
        if (!isUserSignedIn()) {
            return;
        }

        try {

            // update local repository
            AppUser appUser = PersistManager.read(1, AppUser.class);
            appUser.setPoints(appUser.getPoints() + awardPoints);
            PersistManager.update(appUser);

            // update server in a request
            AppUserPoints appUserPoints = new AppUserPoints();
            appUserPoints.setUserId(appUser.getUserId());
            appUserPoints.setPoints(appUser.getPoints());
            Gson gson = new Gson();
            JSONObject appUserPointsJsonObject = new JSONObject(gson.toJson(appUserPoints));
            // bind a request and make a POST request to add user points
            String url = "http://api.comics.example/rest/api/user-points";
            // With a non-null body, this Volley constructor sends a POST. The null listeners mean
            // the response and any error are ignored.
            JsonObjectRequest awardPointsRequest = new JsonObjectRequest(
                    url,
                    appUserPointsJsonObject,
                    null,
                    null
            );
            awardPointsRequest.setShouldCache(false);
            // Each attempt times out after 5000 ms and is retried up to 5 times, with the default
            // backoff multiplier.
            awardPointsRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                    addToRequestQueue(awardPointsRequest, "AWARD_POINTS");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the caller's user id and coin value as given. Nothing is read from or written to the
     * local store.
     */
    public static final void saveUserCoinsToServer(String userId, double coins) {

        // do something only if user signed in
        if (!isUserSignedIn()) {
            return;
        }

        try {

            // update server in a request
            AppUserCoins appUserCoins = new AppUserCoins();
            appUserCoins.setUserId(userId);
            appUserCoins.setCoins(coins);
            Gson gson = new Gson();
            JSONObject appUserPointsJsonObject = new JSONObject(gson.toJson(appUserCoins));
            // bind a request and make a POST request to save user coins
            String url = "http://api.comics.example/rest/api/user-coins";
            JsonObjectRequest awardCoinsRequest = new JsonObjectRequest(
                    url,
                    appUserPointsJsonObject,
                    null,
                    null
            );
            awardCoinsRequest.setShouldCache(false);
            awardCoinsRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                    addToRequestQueue(awardCoinsRequest, "USER_COINS");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs with no sign-in check. The local user is converted to the server model, posted, and the
     * id in the response is copied back.
     */
    public static void saveUserToServer(AppUser appUser) {

        // instantiate new server model to provide required server info
        com.galtara.afrocomix.server.models.AppUser srvAppUser =
                new com.galtara.afrocomix.server.models.AppUser().fromLocal(appUser);

        // save new user to server then assign returned UID
        try {

            // get json object from server user
            Gson gson = new Gson();
            JSONObject srvAppUserObject = new JSONObject(gson.toJson(srvAppUser));

            // bind a request and make a POST request to create user
            String url = "http://api.comics.example/rest/api/user";
            JsonObjectRequest saveUserRequest = new JsonObjectRequest(
                    url,
                    srvAppUserObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            // get server user
                            Gson gson = new Gson();
                            com.galtara.afrocomix.server.models.AppUser srvAppUser =
                                    gson.fromJson(
                                            jsonObject.toString(),
                                            com.galtara.afrocomix.server.models.AppUser.class
                                    );
                            // Only the id is taken from the server user; the other local fields
                            // stay as they were before the update.
                            appUser.setId(srvAppUser.getId());

                            // update
                            PersistManager.update(appUser);
                        }
                    }, new Response.ErrorListener() {
                // On error the local user keeps its previous id.
                @Override
                public void onErrorResponse(VolleyError error) {
                    /* No way to handle this error */
                }
            });
            saveUserRequest.setShouldCache(false);
            MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                    addToRequestQueue(saveUserRequest, "SAVE_USER");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
