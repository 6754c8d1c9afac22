/*
 * Runs the launch screen. On creation it reads an optional deep-link URI to pick an item id and to
 * note whether the link names a category. It then makes sure a stored user record with id 1 exists
 * and that a country code is known before choosing where to go. The country comes from shared
 * preferences or, when none is stored, from an IP lookup; both paths end in
 * transitionToNextScreen, which routes to onboarding, the main screen, or a category or media item
 * screen. Those last two read local storage first and fall back to a server request, and every
 * route finishes this activity once the next one starts.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getCanonicalName();
    /**
     * Id text taken from the deep link. It stays null when there is no link data or no known form
     * matches, and it may hold text that is not a number, which transitionToNextScreen screens
     * out.
     */
    private String mDeepLinkItemId;
    /**
     * Country code from preferences or the IP lookup. It is sent as an extra to CategoryActivity
     * and as the c query parameter of the media item request.
     */
    private String mCountry = "";
    /**
     * Set only by the share-category and categoryItem link forms; it picks the category screen
     * over the media item screen.
     */
    private boolean mCategoryScreenDeepLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // is intent coming from deep linking?
        Intent appLinkIntent = getIntent();
        // Null on a normal launch, so all deep-link handling is skipped and the id stays null.
        Uri appLinkData = appLinkIntent.getData();
        if (appLinkData != null) {
            // The forms are tested in this order and the first match wins, so a link whose text
            // contains both "share-item" and "share-category" is treated as an item link.
            String deepLink = appLinkData.toString();
            // .../share-item/{id}?foo=bar&...
            if (deepLink.contains("share-item")) {
                // Example: ".../share-item/42?foo=bar" gives "42": the last segment of the path,
                // whatever the query holds.
                mDeepLinkItemId = appLinkData.getLastPathSegment();
            } // .../share-category/{id}?foo=bar&...
            else if (deepLink.contains("share-category")) {
                mDeepLinkItemId = appLinkData.getLastPathSegment();
                mCategoryScreenDeepLink = true;
            } // .../categoryItem?id={id}&foo=bar&...
            else if (deepLink.contains("categoryItem?id=")) {
                // Example: ".../categoryItem?id=7&x=1" puts start just past "id=" and end at the
                // following '&', giving "7". With no '&' after the id, end is -1 and the id runs
                // to the end of the string.
                int start = deepLink.indexOf("categoryItem?id=") + "categoryItem?id=".length();
                int end = deepLink.indexOf('&', start);
                mDeepLinkItemId = deepLink.substring(start, end == -1 ? deepLink.length() : end);
                mCategoryScreenDeepLink = true;
            } // .../mediaItem?id={id}&foo=bar&...
            else if (deepLink.contains("mediaItem?id=")) {
                // Same slicing as the categoryItem form, but mCategoryScreenDeepLink stays false,
                // so this id opens the media item screen.
                int start = deepLink.indexOf("mediaItem?id=") + "mediaItem?id=".length();
                int end = deepLink.indexOf('&', start);
                mDeepLinkItemId = deepLink.substring(start, end == -1 ? deepLink.length() : end);
            }
        }

        // make sure the app user exists
        checkUserCreated();

        // Any screen change happens from here, either at once or after the IP lookup replies.
        checkUserCountry();
    }

    private void checkUserCreated() {
        // The user record is always kept under id 1; a default one is stored when none exists yet.
        AppUser appUser = PersistManager.read(1, AppUser.class);

        if (appUser == null) {
            //its null, create it
            PersistManager.create(new AppUser());
        }
    }

    private void checkUserCountry() {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.user_country), Context.MODE_PRIVATE);
        // The preference file name and the key are the same string resource.
        mCountry = sharedPref.getString(getString(R.string.user_country), "");

        if (mCountry.isEmpty()) {
            // The transition waits for the network reply, which comes in ipLocate's listeners.
            ipLocate();
        } else {
            transitionToNextScreen();
        }
    }

    private void transitionToNextScreen() {
        // A null id, or one that is not a number, means no recognised deep link, so the normal
        // launch flow runs. Only the category link forms set mCategoryScreenDeepLink.
        if (mDeepLinkItemId == null || !mDeepLinkItemId.matches("\\d+")) {
            transitionOnboardingScreen();
        } else {
            if (mCategoryScreenDeepLink) {
                transitionToCategoryScreen();
            } else {
                transitionToMediaItemScreen();
            }
        }
    }

    private void saveUserCountry(String country) {
        mCountry = country;
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.user_country), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.user_country), country);
        // commit writes before returning, so the country is stored before the next screen starts.
        editor.commit();
    }

    private void transitionOnboardingScreen() {
        // do we need to show onboarding?
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.first_time), Context.MODE_PRIVATE);
        // Only null versus non-null matters here: any stored value means onboarding was already
        // shown.
        String firstTime = sharedPref.getString(getString(R.string.first_time), null);

        if (firstTime == null) {
            // this is the first time that the app is opened
            // save that it was done
            SharedPreferences.Editor editor = sharedPref.edit();
            // The marker is saved before the delay, so a later launch skips onboarding even if
            // this activity closes before the delayed start runs.
            editor.putString(getString(R.string.first_time), getString(R.string.first_time));
            editor.commit();

            // Posting to the root view delays the start by 1000 ms, half the 2000 ms used for the
            // main screen.
            findViewById(R.id.activity_splash).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, OnboardingActivity.class));
                            finish();
                        }
                    }, 1000);
        } else {
            // not the first, go to MainActivity
            transitionToMainScreen();
        }
    }

    /**
     * Also the fallback when a category or media item request fails.
     */
    private void transitionToMainScreen() {
        // go to the main screen
        findViewById(R.id.activity_splash).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }, 2000);
    }

    private void transitionToCategoryScreen() {
        // transitionToNextScreen only comes here with an id of digits.
        long categoryId = Long.parseLong(mDeepLinkItemId);
        // first check locally, otherwise fetch it from the server
        List<Model> localCategoryList = PersistManager.readField("id", categoryId, Category.class);
        if (localCategoryList.isEmpty()) {
            getCategory(categoryId);
        } else {
            Category category = (Category) localCategoryList.get(0);

            Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
            intent.putExtra("CATEGORY", category);
            intent.putExtra("SEARCH", "");
            intent.putExtra("COUNTRY", mCountry);
            startActivity(intent);
            finish();
        }
    }

    private void transitionToMediaItemScreen() {
        long itemId = Long.parseLong(mDeepLinkItemId);
        // first check locally, otherwise fetch it from the server
        List<Model> localMediaItemList = PersistManager.readField("id", itemId, MediaItem.class);
        if (localMediaItemList.isEmpty()) {
            getMediaItem(itemId);
        } else {
            MediaItem mediaItem = (MediaItem) localMediaItemList.get(0);

            // we will open MediaItemsActivity with one item in the list (to show the complete screen)
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            mediaItems.add(mediaItem);

            // create a dummy category
            Category category = new Category();
            category.setTitle("");
            category.setId(-100);

            // go to the MediaItemsActivity
            Intent intent = new Intent(SplashActivity.this, MediaItemsActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("search", "");
            intent.putExtra("position", 0);
            intent.putParcelableArrayListExtra("items", mediaItems);
            startActivity(intent);
            finish();
        }
    }

    private void getCategory(long id) {
        // %d formats the long id directly, e.g. id 42 gives ".../category/42".
        String url = String.format("http://comics.example/rest/api/category/%d", id);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Category category = new Gson().fromJson(response.toString(), Category.class);
                        // Saving the fetched category means a later link to the same id is served
                        // by the local branch of transitionToCategoryScreen.
                        PersistManager.create(category);

                        // go to the CategoryActivity
                        Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
                        intent.putExtra("CATEGORY", category);
                        intent.putExtra("SEARCH", "");
                        intent.putExtra("COUNTRY", mCountry);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // got an error, we will skip and the user will land on the MainActivity
                        transitionToMainScreen();
                    }
                });

        // Turns off Volley's response cache, so each launch asks the server again.
        jsObjRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).addToRequestQueue(jsObjRequest, "GET_MEDIA_ITEM");
    }

    private void getMediaItem(long id) {
        // The country is URL-encoded into the query; if the lookup gave none, mCountry is empty
        // and the URL ends in "?c=".
        String url = String.format("http://comics.example/rest/api/media-item/%d?c=%s", id, Uri.encode(mCountry));
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MediaItem mediaItem = new Gson().fromJson(response.toString(), MediaItem.class);
                        // Stored so the local branch of transitionToMediaItemScreen finds this
                        // item next time.
                        PersistManager.create(mediaItem);

                        // we will open MediaItemsActivity with one item in the list (to show the complete screen)
                        ArrayList<MediaItem> mediaItems = new ArrayList<>();
                        mediaItems.add(mediaItem);

                        // create a dummy category
                        Category category = new Category();
                        category.setTitle("");
                        category.setId(-100);

                        // go to the MediaItemsActivity
                        Intent intent = new Intent(SplashActivity.this, MediaItemsActivity.class);
                        intent.putExtra("category", category);
                        intent.putExtra("search", "");
                        intent.putExtra("position", 0);
                        intent.putParcelableArrayListExtra("items", mediaItems);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // got an error, we will skip and the user will land on the MainActivity
                        transitionToMainScreen();
                    }
                });

        jsObjRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).addToRequestQueue(jsObjRequest, "GET_MEDIA_ITEM");
    }

    private void ipLocate() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "http://ip-api.com/json", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // If the reply has no "country" field, getString throws, nothing is saved
                        // and mCountry stays empty. The flow still continues, and the next launch
                        // looks the country up again.
                        String countryCode = "";
                        try {
                            countryCode = response.getString("country");
                            saveUserCountry(countryCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // take the user to the next screen
                        transitionToNextScreen();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // keep trying until success
                        ipLocate();
                    }
                });
        jsObjRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).addToRequestQueue(jsObjRequest, "IP_LOCATE");
    }

    /**
     * Returns a lowercase two-letter ISO code from the SIM, or else from the network, or null when
     * neither gives a two-character value. Any exception is swallowed and also gives null.
     */
    private static String getCountryBasedOnSimCardOrNetwork(Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
