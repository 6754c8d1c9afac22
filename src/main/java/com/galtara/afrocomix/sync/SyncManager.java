/*
 * Syncs the local user's purchases and wishlist from the server, then uses a server change-log
 * time to decide whether to wipe the locally stored categories, media items, pages and panels so
 * they are fetched again. syncRecords stores the context and progress bar on the one shared
 * instance and starts the chain fetchUserPurchases, then fetchUserWishlist, then
 * checkLastChangeLog. Each step queues a Volley request whose success listener starts the next
 * step. The syncing flag is set before the first request and is cleared, with the progress bar
 * hidden, by whichever listener ends the chain. The context passed in is cast to Activity and
 * later to MainActivity.
 */
package com.galtara.afrocomix.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.MainActivity;
import com.galtara.afrocomix.MySingleton;
import com.galtara.afrocomix.R;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.ComicPanel;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SyncManager {

    /**
     * The check time saved by the previous call, in seconds since the epoch. syncRecords reads it
     * before overwriting the preference, so checkLastChangeLog compares against the previous
     * check, not the current one.
     */
    private int lastCheckTime;

    /**
     * Replaced on every syncRecords call; checkLastChangeLog casts it to MainActivity to reload
     * content after a wipe.
     */
    private Context context;

    private ProgressBar syncProgressBar;

    /**
     * Created eagerly; every static method works through this one instance, so calls share
     * context, progress bar, check time and flag.
     */
    private static SyncManager sInstance = new SyncManager();

    /**
     * True from the start of a networked sync until a listener ends the chain; isSyncing exposes
     * it.
     */
    private boolean syncing = false;

    private SyncManager () {
        // completely private, to ensure singleton
    }

    public static SyncManager getInstance() {
        return sInstance;
    }

    public static boolean isSyncing() {
        return sInstance.syncing;
    }

    /**
     * Returns as soon as the first request is queued, before any response arrives. The very first
     * call, with no stored time, only records the time, so it starts no network sync.
     */
    public static void syncRecords(Context context, ProgressBar progressBar) {

        // get context and progress bar
        sInstance.context = context;
        sInstance.syncProgressBar = progressBar;

        // Whole seconds since the epoch, narrowed to int to match the int preference.
        int timeNow = (int)(System.currentTimeMillis() / 1000L);

        // get shared last check time
        SharedPreferences sharedPref =
                ((Activity)sInstance.context).getPreferences(Context.MODE_PRIVATE);
        // getPreferences reads a file private to this activity, and 0 is the default when no time
        // has been saved yet.
        sInstance.lastCheckTime = sharedPref.getInt(
                context.getString(R.string.saved_last_check_time),
                0
        );
        if (sInstance.lastCheckTime == 0) {
            // first run, only save the check time
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(
                    context.getString(R.string.saved_last_check_time),
                    timeNow
            );
            editor.commit();
            return;
        }

        // check if possible to sync records
        if ((timeNow - sInstance.lastCheckTime) > 0) {

            // With a stored time of 1000, a call at 1000 gives a difference of 0 and does nothing.
            // A call at 1001 gives 1 and starts the sync.
            sInstance.syncing = true;

            // enable progress bar when syncing records
            sInstance.syncProgressBar.setVisibility(View.VISIBLE);
            // Indeterminate because the chain reports no progress amounts.
            sInstance.syncProgressBar.setIndeterminate(true);

            // set shared last check time
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(
                    context.getString(R.string.saved_last_check_time),
                    timeNow
            );
            // commit writes synchronously, and the new time is stored before fetching, so a failed
            // fetch still advances the saved check time.
            editor.commit();

            // fetch
            sInstance.fetchUserPurchases();

        }

    }

    /**
     * Reads the local user record with id 1. An empty user id skips both user-specific fetches and
     * goes straight to the change-log check.
     */
    private void fetchUserPurchases() {

        AppUser appUser = PersistManager.read(1, AppUser.class);
        String userId = appUser.getUserId();
        if (userId.isEmpty()) {
            checkLastChangeLog();
            return;
        }

        String url = String.format(
                "http://api.comics.example/rest/api/user-purchases/%s", userId);
        JsonArrayRequest userPurchaseRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        // replace local records with the remote ones
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic ArrayList element
                        // type, which Gson needs to build AppUserPurchase objects.
                        List<AppUserPurchase> appUserPurchases =
                                gson.fromJson(
                                        jsonArray.toString(),
                                        new TypeToken<ArrayList<AppUserPurchase>>(){}.getType()
                                );
                        // clear local records
                        PersistManager.deleteAll(AppUserPurchase.class);
                        // put into local DB
                        for (AppUserPurchase appUserPurchase : appUserPurchases) {
                            // Because every local row was deleted first, the remote list fully
                            // replaces local purchases. An empty array leaves none.
                            PersistManager.create(appUserPurchase);
                        }

                        // now fetch user wishlist
                        fetchUserWishlist();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error ends the chain here: neither the wishlist nor the change log is
                // requested in this run.
                sInstance.syncing = false;
                syncProgressBar.setVisibility(View.GONE);
                syncProgressBar.setIndeterminate(false);
            }
        });
        // With caching off, Volley neither stores nor serves a cached response, so each sync sees
        // the current server list.
        userPurchaseRequest.setShouldCache(false);
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                addToRequestQueue(userPurchaseRequest, "USER_PURCHASES");

    }

    /**
     * Runs only after purchases were replaced successfully, and follows the same
     * delete-then-insert pattern.
     */
    private void fetchUserWishlist() {

        AppUser appUser = PersistManager.read(1, AppUser.class);
        String userId = appUser.getUserId();
        if (userId.isEmpty()) {
            checkLastChangeLog();
            return;
        }

        String url = String.format(
                "http://api.comics.example/rest/api/user-wishlist/%s", userId);
        JsonArrayRequest userWishlistRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        // replace local records with the remote ones
                        Gson gson = new Gson();
                        List<AppUserWishlist> appUserWishlists =
                                gson.fromJson(
                                        jsonArray.toString(),
                                        new TypeToken<ArrayList<AppUserWishlist>>(){}.getType()
                                );
                        // clear local records
                        PersistManager.deleteAll(AppUserWishlist.class);
                        // put into local DB
                        for (AppUserWishlist appUserWishlist : appUserWishlists) {
                            PersistManager.create(appUserWishlist);
                        }

                        // now check change logs
                        checkLastChangeLog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A wishlist error ends the chain before the change-log check, so local content is
                // left untouched.
                sInstance.syncing = false;
                syncProgressBar.setVisibility(View.GONE);
                syncProgressBar.setIndeterminate(false);
            }
        });
        userWishlistRequest.setShouldCache(false);
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                addToRequestQueue(userWishlistRequest, "USER_WISHLIST");

    }

    /**
     * Final step, reached after the wishlist succeeds or directly when there is no user id. It
     * always finishes by clearing the flag and hiding the progress bar.
     */
    private void checkLastChangeLog() {

        StringRequest changeLogRequest = new StringRequest(Request.Method.GET,
                "http://api.comics.example/rest/api/last-change-log",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // get secs. to check last change against app
                        int lastChangeLogTime = 0;
                        // A null or non-integer body leaves the time at 0, which is never newer
                        // than a positive previous check time.
                        if (response != null) {
                            try {
                                // ...expect integer these represent secs.
                                lastChangeLogTime = Integer.valueOf(response);
                            } catch (NumberFormatException exc) {
                                // don't need to handle this
                            }
                        }

                        Context context = Application.getInstance().getApplicationContext();
                        // check if force sync via prefs
                        String forceSync = context.getString(R.string.force_sync);
                        // The preferences file and the boolean key both use the force_sync string.
                        // The application context is used, so this file is independent of the
                        // activity's own preferences.
                        SharedPreferences sharedPref = context.getSharedPreferences(
                                forceSync,
                                Context.MODE_PRIVATE
                        );
                        boolean forceRemoteSync = sharedPref.getBoolean(forceSync, false);
                        // The force flag is one-shot: it is removed once read, so the next sync
                        // forces nothing unless it is set again.
                        if (forceRemoteSync) {
                            // remove
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.remove(forceSync);
                            editor.commit();
                        }

                        // check last change log to force sync
                        boolean isUpdated = (lastChangeLogTime >= sInstance.lastCheckTime);
                        // With a previous check at 1000, a server time of 1200 gives 1200 >= 1000
                        // and wipes content; 900 does not, unless the force flag was set.
                        if (forceRemoteSync || isUpdated) {

                            // clear local content so it is fetched again
                            PersistManager.deleteAll(Category.class);
                            // maintain downloaded categories
                            List<Model> mediaItemCategories =
                                    PersistManager.readAll(MediaItemCategory.class);
                            for (Model model : mediaItemCategories) {
                                MediaItemCategory mediaItemCategory = (MediaItemCategory)model;
                                // Only links with a category id above 0 are removed. Rows with 0
                                // or less survive the wipe.
                                if (mediaItemCategory.getCategoryId() > 0) {
                                    PersistManager.delete(
                                            mediaItemCategory.getLocalId(),
                                            MediaItemCategory.class
                                    );
                                }
                            }
                            PersistManager.deleteAll(MediaItem.class);
                            PersistManager.deleteAll(ComicPage.class);
                            PersistManager.deleteAll(ComicPanel.class);

                            // update UI
                            ((MainActivity)sInstance.context).reloadContent();

                        }

                        // done, remove progress indication
                        sInstance.syncing = false;
                        // Reached on both the wipe and the no-wipe path, so the flag is always
                        // reset after a successful response.
                        syncProgressBar.setVisibility(View.GONE);
                        syncProgressBar.setIndeterminate(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A change-log error leaves all local content as it is.
                sInstance.syncing = false;
                syncProgressBar.setVisibility(View.GONE);
                syncProgressBar.setIndeterminate(false);
            }
        });
        changeLogRequest.setShouldCache(false);
        MySingleton.getInstance(Application.getInstance().getApplicationContext()).
                addToRequestQueue(changeLogRequest, "LAST_CHANGE_LOG");

    }

}
