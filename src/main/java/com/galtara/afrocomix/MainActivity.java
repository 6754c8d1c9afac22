/*
 * Drives the app's home screen: a drawer-based activity that lists content categories in a
 * RecyclerView and handles sign-in state, coin purchases, store country, search and install
 * referrals. At creation it starts billing, the install-referrer connection and a record sync,
 * wires the toolbar counters and drawer, and attaches an endless-scroll listener that pages
 * categories from the server through fetchCategories. Local categories come from loadCategories,
 * which also seeds the built-in categories the first time; filterContent and onQueryTextChange
 * rebuild the list from stored media items. The paging fields mPage, mFetching and mAllFetched are
 * shared by fetchCategories, reloadContent and the rebuild tasks, which reset them so the next
 * scroll starts again at page 0. Purchases flow from the dialog callbacks through doGooglePlayIAP
 * to onPurchasesUpdated, which credits coins to the stored user with local id 1.
 */
package com.galtara.afrocomix;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.billing.BillingManager;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.network.NetConstants;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.server.models.Invite;
import com.galtara.afrocomix.sync.SyncManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, BillingManager.BillingUpdatesListener,
        NavigationView.OnNavigationItemSelectedListener, AfrocoinsPackagesDialogFragment.AfrocoinsPackagesDialogListener,
        CountriesDialogFragment.CountriesDialogFragmentListener, InstallReferrerStateListener
{
    private static final String TAG = MainActivity.class.getCanonicalName();

    private static final int REQUEST_RUNTIME_READ_PHONE_STATE_PERMISSION = 789;
    private RecyclerView mRecyclerView;
    private ProgressBar mSyncProgressBar;

    /**
     * Current search text, kept trimmed and lower-cased by onQueryTextChange; empty means no
     * search, and it is URL-encoded into each server page request.
     */
    private String mSearch = "";
    /**
     * Store country code loaded from shared preferences in onCreate and replaced by
     * saveUserCountry; it is empty until the user picks a country.
     */
    private String mCountry = "";
    /**
     * Media type filter sent with each page request and used by the local rebuilds; 0 means all
     * types, otherwise one of the MediaItem media type constants.
     */
    private int mMediaType = 0;
    /**
     * Zero-based page counter for server paging; getFetchIndex turns it into a start offset, and
     * every list rebuild resets it to 0.
     */
    private int mPage = 0;

    private CategoryRecyclerAdapter mAdapter;
    /**
     * mFetching blocks overlapping page requests and makes reloadContent wait; mAllFetched stops
     * paging once the server returns an empty page, until a rebuild clears it.
     */
    private boolean mFetching, mAllFetched;

    private TextView mPointsTV, mCoinsTV, mNavHeaderUserTV, mNavContentCountTV, mNavWishlistCountTV;
    private ImageView mNavHeaderUserProfileIV;
    private MenuItem mLogOutMenuItem, mCountryMenuItem;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private SearchView mSearchView;

    private GoogleSignInClient mGoogleSignInClient;

    private TourGuide mTourGuideHandler;
    private View mNavigationHeaderView;

    private BillingManager mBillingManager;
    /**
     * SKU of the purchase flow started last, so onPurchasesUpdated credits coins only for the
     * product this screen asked for; it is cleared after the first matching purchase.
     */
    private String playIAPSkuId;

    InstallReferrerClient mReferrerClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The activity is both the context and the listener, so purchase results come back to
        // onPurchasesUpdated below.
        mBillingManager = new BillingManager(this, this);

        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is asynchronous; the result arrives in onInstallReferrerSetupFinished,
        // which reads the referrer once and then ends the connection.
        mReferrerClient.startConnection(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Subscribes this install to the "News" topic on every creation of the activity.
        FirebaseMessaging.getInstance().subscribeToTopic("News");

        FileManager.initializeFileManager();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        mPointsTV = toolbar.findViewById(R.id.pointsTV);
        mPointsTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAfropointsTourGuide();
            }
        });
        findViewById(R.id.pointsIV).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAfropointsTourGuide();
            }
        });

        mCoinsTV = toolbar.findViewById(R.id.coinsTV);
        mCoinsTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAfrocoinsTourGuide();
            }
        });

        findViewById(R.id.coinsIV).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAfrocoinsTourGuide();
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawer = findViewById(R.id.drawer_layout);

        // The anonymous toggle subclass adds a one-time help step: on drawer close, a signed-in
        // user who has never seen the points guide gets it, and a flag is stored first so it is
        // not shown again.
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View v)
            {
                super.onDrawerClosed(v);

                if (GeneralUtils.isUserSignedIn())
                {
                    // Show the Afropoints guide only the first time the drawer is closed
                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.afropoints), 0);
                    // The flag is stored under the same string as key and value; an empty read
                    // (the default) means the guide has not yet been shown.
                    String key  =   sharedPreferences.getString(getString(R.string.afropoints), "");

                    if (key.isEmpty())
                    {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(getString(R.string.afropoints), getString(R.string.afropoints));
                        editor.commit();

                        showAfropointsTourGuide();
                    }
                }
            }
        };
        mDrawer.setDrawerListener(mToggle);
        mToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mNavigationHeaderView = navigationView.getHeaderView(0);

        mNavHeaderUserTV = mNavigationHeaderView.findViewById(R.id.nameTV);
        mNavHeaderUserProfileIV = mNavigationHeaderView.findViewById(R.id.profileIV);

        // Menu items are looked up by position, so these indices must match the order in the
        // drawer menu resource: 4 and 5 carry the content and wishlist counter badges, 0 is log
        // out and 2 is the country item.
        mNavContentCountTV = navigationView.getMenu().getItem(4).getActionView().findViewById(R.id.counterTV);

        mNavWishlistCountTV = navigationView.getMenu().getItem(5).getActionView().findViewById(R.id.counterTV);

        mLogOutMenuItem = navigationView.getMenu().getItem(0);
        mCountryMenuItem = navigationView.getMenu().getItem(2);

        mSyncProgressBar = findViewById(R.id.sync_progress_bar);

        // Starts syncing stored records and hands over the progress bar so the sync can show its
        // state; onQueryTextChange skips searches while this sync runs.
        SyncManager.syncRecords(this, mSyncProgressBar);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Each time the scroll listener asks for more, fetchCategories requests the next server
        // page; that method ignores the call while a request is running or after the last page.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager)
        {
            @Override
            public void onLoadMore()
            {
                fetchCategories();
            }
        });

        mAdapter = new CategoryRecyclerAdapter(this, mRecyclerView, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.user_country), 0);
        // On first run nothing is stored, so the country is empty and the store title reads
        // "Current Store ()".
        mCountry = sharedPreferences.getString(getString(R.string.user_country), "");

        mCountryMenuItem.setTitle("Current Store (" + mCountry + ")");

        checkPushRegistrationToken();

        // Awards browse points each time the activity is created, before the user's sign-in state
        // is checked.
        GeneralUtils.awardUserPoints(Constants.BROWSE_POINTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    }

    private void message(String text)
    {
        message(text, R.color.colorAccent);
    }

    private void showSyncProgressBar(boolean show)
    {
        // Visibility and indeterminate mode are switched together, so a hidden bar never keeps
        // animating.
        mSyncProgressBar.setVisibility(show? View.VISIBLE : View.GONE);
        mSyncProgressBar.setIndeterminate(show);
    }

    private void message(String text, int colour)
    {
        // Anchors the snackbar on the drawer layout, the root of this screen, and tints its
        // background with the given colour resource.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), text, Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, colour));
        snackbar.show();
    }

    private void checkPushRegistrationToken()
    {
        // Reads the current messaging token and the stored user with local id 1, and sends the
        // user to the server only when the stored token differs.
        String pushRegistrationId = FirebaseInstanceId.getInstance().getToken();

        final AppUser appUser = PersistManager.read(1, AppUser.class);

        // A null token never equals the stored value, so without a token the stored id is set to
        // "" and the user is sent again on each call.
        if (!appUser.getPushRegistrationId().equals(pushRegistrationId))
        {
            appUser.setPushRegistrationId(pushRegistrationId == null? "" : pushRegistrationId);
            PersistManager.update(appUser);

            sendRegistrationToServer(appUser);
        }
    }

    private void saveInviteToServer(Invite invite)
    {
        try
        {
            // Serialises the invite with Gson and posts it as JSON; the request is sent but both
            // callbacks ignore the outcome.
            JSONObject postDataJSONObject = new JSONObject(new Gson().toJson(invite));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://comics.example/rest/api/invites", postDataJSONObject, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            });

            jsonObjectRequest.setShouldCache(false);

            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest, "SAVE_INVITE");
        }
        catch (JSONException jsonException)
        {
            jsonException.printStackTrace();
        }
    }

    private void sendRegistrationToServer(final AppUser appUser)
    {
        try
        {
            // Converts the local user to the server model so the posted JSON has the server's
            // field layout.
            com.galtara.afrocomix.server.models.AppUser serverAppUser = new com.galtara.afrocomix.server.models.AppUser().fromLocal(appUser);

            JSONObject postDataJSONObject = new JSONObject(new Gson().toJson(serverAppUser));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://comics.example/rest/api/user", postDataJSONObject, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    com.galtara.afrocomix.server.models.AppUser serverAppUser = new Gson().fromJson(response.toString(), com.galtara.afrocomix.server.models.AppUser.class);

                    // Only a user without a server id (0) adopts the id returned by the server; an
                    // existing id is kept even if the response differs.
                    if (appUser.getId() == 0)
                    {
                        appUser.setId(serverAppUser.getId());
                        PersistManager.update(appUser);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // forget the token, so that the next check sends it again
                    appUser.setPushRegistrationId("");
                    PersistManager.update(appUser);
                }
            });

            // Caching is turned off so each post reaches the server instead of being answered from
            // the response cache.
            jsonObjectRequest.setShouldCache(false);

            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest, "SAVE_USER");
        }
        catch (JSONException jsonException)
        {
            jsonException.printStackTrace();
        }
    }

    private void showAfropointsTourGuide()
    {
        if (mTourGuideHandler != null)
        {
            // Cleaning up the tour guide before creating a new one so we don't need to handle resources manually.
            mTourGuideHandler.cleanUp();
        }

        // CLICK technique with a non-clickable overlay: only the overlay's own listener reacts,
        // and it removes the guide, so a tap anywhere dismisses it.
        mTourGuideHandler = TourGuide.init(this).with(TourGuide.Technique.CLICK);

        // The pointer and tooltip are played on the points counter, titled and described with the
        // points help strings.
        mTourGuideHandler.setPointer(new Pointer()).setToolTip(new ToolTip()
                .setTitle(getString(R.string.afropoints))
                .setDescription(getString(R.string.afropoints_help))
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary)))
                .setOverlay(new Overlay()
                        .disableClick(true)
                        .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mTourGuideHandler.cleanUp();
                    }
                })).playOn(mPointsTV);
    }

    private void showAfrocoinsTourGuide()
    {
        if (mTourGuideHandler != null)
        {
            // Cleaning up the tour guide before creating a new one so we don't need to handle resources manually.
            mTourGuideHandler.cleanUp();
        }

        mTourGuideHandler = TourGuide.init(this).with(TourGuide.Technique.CLICK);

        // Same setup as the points guide, but anchored on the coin counter with the coin help
        // strings.
        mTourGuideHandler.setPointer(new Pointer()).setToolTip(new ToolTip()
                .setTitle(getString(R.string.afrocoins))
                .setDescription(getString(R.string.afrocoins_help))
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary)))
                .setOverlay(new Overlay()
                        .disableClick(true)
                        .setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mTourGuideHandler.cleanUp();
                            }
                        })).playOn(mCoinsTV);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on each start, so returning from login or logout refreshes the header, log-out item
        // and counters from the stored user.
        if (GeneralUtils.isUserSignedIn())
        {
            AppUser appUser = PersistManager.read(1, AppUser.class);

            // The name is shown upper-cased in the drawer header; a null photo URL leaves the
            // current image in place.
            mNavHeaderUserTV.setText(appUser.getName().toUpperCase());

            if (appUser.getPhotoUrl() != null)
            {
                Glide.with(MainActivity.this).load(appUser.getPhotoUrl()).into(mNavHeaderUserProfileIV);
            }

            // A signed-in header has no click action; the signed-out branch below makes the header
            // open the login screen.
            mNavigationHeaderView.setOnClickListener(null);

            mLogOutMenuItem.setVisible(true);

            mPointsTV.setText(String.valueOf(appUser.getPoints()));
            mPointsTV.setVisibility(View.VISIBLE);
            findViewById(R.id.pointsIV).setVisibility(View.VISIBLE);

            // Coins are shown with two decimals, e.g. 12.5 becomes "12.50".
            mCoinsTV.setText(new DecimalFormat("0.00").format(appUser.getAfrocoins()));
            mCoinsTV.setVisibility(View.VISIBLE);
            findViewById(R.id.coinsIV).setVisibility(View.VISIBLE);
        }
        else
        {
            mNavigationHeaderView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            });

            mLogOutMenuItem.setVisible(false);

            mPointsTV.setText("");
            mPointsTV.setVisibility(View.GONE);
            findViewById(R.id.pointsIV).setVisibility(View.GONE);

            mCoinsTV.setText("");
            mCoinsTV.setVisibility(View.GONE);
            findViewById(R.id.coinsIV).setVisibility(View.GONE);
        }

        // The list is built only when the adapter is empty; otherwise the existing rows are
        // redrawn so changes made on other screens appear.
        if (mAdapter.getItemCount() == 0)
        {
            loadCategories();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }

        // Counts link rows in the owned-content category (-2); the badge shows the number and is
        // hidden at 0, e.g. three links show "3".
        int count = PersistManager.readField("categoryId", -2, MediaItemCategory.class).size();
        mNavContentCountTV.setVisibility(count > 0? View.VISIBLE : View.GONE);
        mNavContentCountTV.setText(String.valueOf(count));

        // Same count for the wishlist category (-1).
        count = PersistManager.readField("categoryId", -1, MediaItemCategory.class).size();
        mNavWishlistCountTV.setVisibility(count > 0? View.VISIBLE : View.GONE);
        mNavWishlistCountTV.setText(String.valueOf(count));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCountrySelected(String countryCode)
    {
        // The country is saved first, so the title below already shows the new code.
        saveUserCountry(countryCode);

        mCountryMenuItem.setTitle("Current Store (" + mCountry + ")");

        // Set to all new country content
        PersistManager.deleteAll(Category.class);
        PersistManager.deleteAll(MediaItem.class);

        List<Model> mediaItemCategories = PersistManager.readAll(MediaItemCategory.class);
        MediaItemCategory mediaItemCategory;

        // Keeps only links in the owned-content (-2) and wishlist (-1) categories, so the user's
        // items survive the store change while every other category link is removed.
        for (Model model : mediaItemCategories)
        {
            mediaItemCategory = (MediaItemCategory)model;

            if ((mediaItemCategory.getCategoryId() != -2) && (mediaItemCategory.getCategoryId() != -1))
            {
                PersistManager.delete(mediaItemCategory.getLocalId(), MediaItemCategory.class);
            }
        }

        // Clears the list, resets paging and reloads, so the next scroll fetches pages for the new
        // country.
        reloadContent();
    }

    private void saveUserCountry(String countryCode)
    {
        mCountry = countryCode;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.user_country), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.user_country), countryCode);
        // commit writes synchronously, so the new country is stored before the reload starts.
        editor.commit();
    }

    private void doLogout()
    {
        // Blanks the identity fields and points of the stored user with local id 1, then hides
        // both toolbar counters.
        AppUser appUser = PersistManager.read(1, AppUser.class);
        appUser.setName("");
        appUser.setUserId("");
        appUser.setPhotoUrl("");
        appUser.setPoints(0);
        PersistManager.update(appUser);

        mPointsTV.setText("");
        mPointsTV.setVisibility(View.GONE);
        findViewById(R.id.pointsIV).setVisibility(View.GONE);

        mCoinsTV.setText("");
        mCoinsTV.setVisibility(View.GONE);
        findViewById(R.id.coinsIV).setVisibility(View.GONE);

        List<Model> mediaItemCategories = PersistManager.readField("categoryId", -2, MediaItemCategory.class);
        MediaItemCategory mediaItemCategory;
        List<Model> mediaItems;

        // Each owned-content link is deleted, and its media item, if still stored, has its
        // purchased flag reset to 0 so it no longer shows as bought.
        for (Model model : mediaItemCategories)
        {
            PersistManager.delete(model.getLocalId(), MediaItemCategory.class);

            mediaItemCategory = (MediaItemCategory)model;
            mediaItems = PersistManager.readField("id", mediaItemCategory.getMediaItemId(), MediaItem.class);

            if (!mediaItems.isEmpty())
            {
                MediaItem mediaItem = (MediaItem)mediaItems.get(0);
                mediaItem.setPurchased(0);
                PersistManager.update(mediaItem);
            }
        }

        mediaItemCategories = PersistManager.readField("categoryId", -1, MediaItemCategory.class);

        // Same for wishlist links: each link is deleted and the matching media item's wishlist
        // flag is reset to 0.
        for (Model model : mediaItemCategories)
        {
            PersistManager.delete(model.getLocalId(), MediaItemCategory.class);

            mediaItemCategory = (MediaItemCategory)model;
            mediaItems = PersistManager.readField("id", mediaItemCategory.getMediaItemId(), MediaItem.class);

            if (!mediaItems.isEmpty())
            {
                MediaItem mediaItem = (MediaItem)mediaItems.get(0);
                mediaItem.setWishList(0);
                PersistManager.update(mediaItem);
            }
        }

        // The user's purchase and wishlist tables are emptied after the links, which leaves no
        // per-user data in the local store.
        PersistManager.deleteAll(AppUserPurchase.class);

        PersistManager.deleteAll(AppUserWishlist.class);

        mNavContentCountTV.setVisibility(View.GONE);
        mNavWishlistCountTV.setVisibility(View.GONE);

        mLogOutMenuItem.setVisible(false);

        mNavHeaderUserTV.setText(getString(R.string.sign_in));

        mNavHeaderUserProfileIV.setImageResource(R.drawable.ic_account_circle_white_24dp);

        // Restores the signed-out header, whose click opens the login screen, matching what
        // onStart sets up for a signed-out user.
        mNavigationHeaderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
    }

    public void doGooglePlayIAP(String skuId)
    {
        // The SKU must be stored before the flow starts, because onPurchasesUpdated matches
        // against it when the result arrives.
        playIAPSkuId    =   skuId;
        mBillingManager.initiatePurchaseFlow(skuId, BillingClient.SkuType.INAPP);
    }

    @Override
    public void onBillingClientSetupFinished()
    {

    }

    @Override
    public void onConsumeFinished(String token, int result)
    {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases)
    {
        String purchaseToken;

        // Every reported purchase is consumed, whether or not it matches, so each product can be
        // bought again.
        for (Purchase purchase : purchases)
        {
            purchaseToken   =   purchase.getPurchaseToken();

            mBillingManager.consumeAsync(purchaseToken);

            // Only the purchase whose SKU matches the last started flow is credited; the amount
            // comes from the SKU, e.g. "35_afrocoins" adds 35, so a balance of 12.50 becomes
            // 47.50.
            if (purchase.getSku().equals(playIAPSkuId))
            {
                int afrocoins   =   0;

                if (playIAPSkuId.equals("7_afrocoins"))
                {
                    afrocoins       =   7;
                }
                else if (playIAPSkuId.equals("35_afrocoins"))
                {
                    afrocoins       =   35;
                }
                else if (playIAPSkuId.equals("70_afrocoins"))
                {
                    afrocoins       =   70;
                }
                else if (playIAPSkuId.equals("100_afrocoins"))
                {
                    afrocoins       =   100;
                }

                // Clearing the SKU makes a second purchase in the same list, or a later repeat
                // callback, fail the match, so one flow is credited at most once.
                playIAPSkuId       =   null;

                // An unknown SKU leaves the amount at 0 and nothing is credited; otherwise the new
                // balance is stored, sent to the server and shown.
                if (afrocoins > 0)
                {
                    AppUser appUser     =   PersistManager.read(1, AppUser.class);
                    appUser.setAfrocoins(appUser.getAfrocoins() + afrocoins);
                    PersistManager.update(appUser);

                    GeneralUtils.saveUserCoinsToServer(appUser.getUserId(), appUser.getAfrocoins());

                    mCoinsTV.setText(new DecimalFormat("0.00").format(appUser.getAfrocoins()));
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.nav_my_content:
                // Reads the built-in owned-content category (-2), which loadCategories creates
                // when the category table is empty; get(0) needs that row to be stored.
                Category category = (Category) PersistManager.readField("id", -2, Category.class).get(0);

                Intent myContentIntent = new Intent(this, CategoryActivity.class);
                myContentIntent.putExtra("CATEGORY", category);
                myContentIntent.putExtra("SEARCH", "");
                myContentIntent.putExtra("COUNTRY", mCountry);
                startActivity(myContentIntent);
                break;
            case R.id.nav_wishlist:
                // Uses the built-in wishlist category (-1) the same way as the owned-content
                // entry.
                category = (Category) PersistManager.readField("id", -1, Category.class).get(0);

                Intent wishlistIntent = new Intent(this, CategoryActivity.class);
                wishlistIntent.putExtra("CATEGORY", category);
                wishlistIntent.putExtra("SEARCH", "");
                wishlistIntent.putExtra("COUNTRY", mCountry);
                startActivity(wishlistIntent);
                break;
            case R.id.nav_country:
                CountriesDialogFragment countriesDialogFragment = new CountriesDialogFragment();
                countriesDialogFragment.show(getSupportFragmentManager(), "CountriesDialogFragment");
                break;
            case R.id.nav_buy_afrocoins:
                // Buying coins needs a signed-in user; otherwise the login screen opens instead of
                // the package dialog.
                if (GeneralUtils.isUserSignedIn())
                {
                    AfrocoinsPackagesDialogFragment afrocoinsPackagesDialogFragment = new AfrocoinsPackagesDialogFragment();
                    afrocoinsPackagesDialogFragment.show(getSupportFragmentManager(), "AfrocoinsPackagesDialogFragment");
                }
                else
                {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.nav_logout:
                // Google sign-out is asynchronous, so local logout runs in its completion
                // callback; Facebook logout is immediate. With neither session active, nothing is
                // cleared.
                if (GoogleSignIn.getLastSignedInAccount(this) != null)
                {
                    mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<Void> task)
                        {
                            doLogout();
                        }
                    });
                }
                else if (AccessToken.getCurrentAccessToken() != null)
                {
                    LoginManager.getInstance().logOut();
                    doLogout();
                }
                break;
            case R.id.share:
                shareApp();
                break;
            case R.id.nav_privacy_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/comics/privacy-policy.pdf"));
                startActivity(browserIntent);
                break;
            case R.id.nav_terms:
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/comics/terms-of-use.pdf"));
                startActivity(browserIntent);
                break;
            case R.id.nav_browse_genre:
                Intent genreIntent = new Intent(this, GenreActivity.class);
                startActivity(genreIntent);
                break;
            case R.id.view_all:
                // The reload runs 500 ms later, on a message posted before closeDrawer below is
                // called.
                mMediaType = 0;
                mRecyclerView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        reloadContent();
                    }
                }, 500);
                break;
            case R.id.view_comics:
                // Each media filter stores its type and schedules a local rebuild through
                // postDelayFilterContent.
                mMediaType = MediaItem.MEDIA_TYPE_BOOK;
                postDelayFilterContent();
                break;
            case R.id.view_wallpapers:
                mMediaType = MediaItem.MEDIA_TYPE_WALLPAPER;
                postDelayFilterContent();
                break;
            case R.id.view_videos:
                mMediaType = MediaItem.MEDIA_TYPE_VIDEO;
                postDelayFilterContent();
                break;
            case R.id.nav_feedback:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@studio.example"});
                startActivity(Intent.createChooser(intent, "Email Feedback"));
                break;
        }

        // Every selection, including ones that start another screen, closes the drawer and reports
        // the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void postDelayFilterContent()
    {
        // After 500 ms the list is emptied and redrawn, then filterContent rebuilds it in the
        // background.
        mRecyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();

                filterContent();
            }
        }, 500);
    }

    private void filterContent()
    {
        new AsyncTask<Void, Void, List<Category>>()
        {
            @Override
            protected List<Category> doInBackground(Void... voids)
            {
                // Starts with the built-in categories -3 and 0, so those two always lead the
                // filtered list before sorting.
                List<Category> categories = new ArrayList<>();

                Category category = (Category)PersistManager.readField("id", -3, Category.class).get(0);
                categories.add(category);

                category = (Category)PersistManager.readField("id", 0, Category.class).get(0);
                categories.add(category);

                List<Model> mediaItems = PersistManager.readAll(MediaItem.class);
                MediaItem mediaItem;
                List<Model> mediaItemCategories;

                for (Model model : mediaItems)
                {
                    mediaItem = (MediaItem)model;

                    // Only items of the selected media type are used; each linked category is
                    // added once, and only if its id is positive and it is not a genre category.
                    if (mediaItem.getMediaType() == mMediaType)
                    {
                        mediaItemCategories = PersistManager.readField("mediaItemId", mediaItem.getId(), MediaItemCategory.class);

                        for (Model mediaItemCategory : mediaItemCategories)
                        {
                            category = (Category)PersistManager.readField("id", ((MediaItemCategory)mediaItemCategory).getCategoryId(), Category.class).get(0);

                            if (!categories.contains(category) && (category.getId() > 0) && (category.getGenreCategory() == 0))
                            {
                                categories.add(category);
                            }
                        }
                    }
                }

                // Sorts with Category's natural ordering, which decides where the two built-in
                // categories end up.
                Collections.sort(categories);

                return categories;
            }

            @Override
            protected void onPostExecute(List<Category> categories)
            {
                // Resets paging so the next scroll fetches server page 0 with the current media
                // type.
                mPage = 0;
                mAdapter.clear();
                mAdapter.addAll(categories);
                mAdapter.notifyDataSetChanged();
                mAllFetched = false;
            }
        }.execute();
    }

    private int getFetchIndex()
    {
        // Start offset of the current page, e.g. with a fetch count of 10, page 2 starts at 20.
        return mPage * NetConstants.FETCH_COUNT;
    }

    public int getMediaType()
    {
        return mMediaType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);

        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.search);
        // This activity handles query changes; submit returns false (see onQueryTextSubmit) and
        // changes trigger the local search.
        mSearchView = (SearchView)menuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setQueryHint(getResources().getString(R.string.search_hint));
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(this);

        AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);

        try
        {
            // Set a custom cursor drawable through the private TextView field
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.search_cursor);
            searchText.setHintTextColor(Color.WHITE);
        }
        catch (Exception exception)
        {

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar share action runs the same sharing and points award as the drawer share
            // item.
            case R.id.share:
                shareApp();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadCategories()
    {
        new AsyncTask<Void, Void, List<Model>>()
        {
            @Override
            protected List<Model> doInBackground(Void... voids)
            {
                // Reads non-genre categories in ascending display order; an empty result means
                // first use or a cleared table, and the built-in categories are created.
                List<Model> categories = PersistManager.readField("genreCategory", 0, "displayOrder", " ASC", Category.class);

                if (categories.isEmpty())
                {
                    // Seeds four built-in categories with ids -3, 0, -2 and -1 and display orders
                    // -3 to 0, so they sort ahead of server categories with higher orders.
                    Category mostShared = new Category();
                    mostShared.setTitle("Most Shared");
                    mostShared.setId(-3);
                    mostShared.setDisplayOrder(-3);
                    PersistManager.create(mostShared);

                    Category whatsNew = new Category();
                    whatsNew.setTitle("What's New");
                    whatsNew.setId(0);
                    whatsNew.setDisplayOrder(-2);
                    PersistManager.create(whatsNew);

                    Category myContent = new Category();
                    myContent.setTitle("My Content");
                    myContent.setId(-2);
                    myContent.setDisplayOrder(-1);
                    PersistManager.create(myContent);

                    Category myWishlist = new Category();
                    myWishlist.setTitle("My Wishlist");
                    myWishlist.setId(-1);
                    myWishlist.setDisplayOrder(0);
                    PersistManager.create(myWishlist);

                    // "Most Shared" is always stored but only listed when online; on later loads
                    // it comes from the stored read whatever the connection state.
                    if (NRequest.isOnline())
                    {
                        categories.add(mostShared);
                    }

                    categories.add(whatsNew);
                    categories.add(myContent);
                    categories.add(myWishlist);
                }

                return categories;
            }

            @Override
            protected void onPostExecute(List<Model> categories)
            {
                mPage = 0;
                // The owned-content (-2) and wishlist (-1) categories are left out of the main
                // list; the drawer opens them. Rows are appended, so callers clear the adapter
                // first when needed.
                for (Model category : categories)
                {
                    if ((category.getId() != -2) && (category.getId() != -1))
                    {
                        mAdapter.add((Category)category);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void fetchCategories()
    {
        // A running request or the end of the data makes the call a no-op, so repeated scroll
        // events don't send duplicate requests.
        if (mFetching || mAllFetched)
        {
            return;
        }

        mFetching = true;

        // Loading placeholder row
        mAdapter.add(null);
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

        // Builds the page URL from start offset, page size, encoded search, encoded country and
        // media type, so a filtered or searched list pages the matching server results.
        final String url = String.format("http://comics.example/rest/api/categories/%d/%d?s=%s&c=%s&t=%s", getFetchIndex(), NetConstants.FETCH_COUNT, URLEncoder.encode(mSearch), URLEncoder.encode(mCountry), String.valueOf(mMediaType));

        Log.d(this.getClass().getName(), url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                removeLoadingRow();

                List<Category> categories = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<Category>>(){}.getType());

                Category category;
                List<Model> modelCategories;

                // Each received category is stored if its id is new; for a stored id, copy is
                // called with the stored record instead of creating a duplicate.
                for (int pos = 0; pos < categories.size(); ++pos)
                {
                    category = categories.get(pos);
                    modelCategories = PersistManager.readField("id", category.getId(), Category.class);

                    if (modelCategories.isEmpty())
                    {
                        // Create new record
                        PersistManager.create(category);
                    }
                    else
                    {
                        category.copy((Category)modelCategories.get(0));
                    }
                }

                // An empty page marks the end; if it is the very first page, the country dialog
                // opens, since the current store returned nothing.
                mAllFetched = categories.isEmpty();

                if (!mAllFetched)
                {
                    mAdapter.addAll(categories);
                    mAdapter.notifyDataSetChanged();
                }
                else if (mPage == 0)
                {
                    CountriesDialogFragment countriesDialogFragment = new CountriesDialogFragment();
                    countriesDialogFragment.show(getSupportFragmentManager(), "CountriesDialogFragment");
                }

                // The page counter advances on every successful response, including the empty last
                // page.
                mPage++;
                mFetching = false;
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On error only the placeholder and busy flag are reset; mPage is unchanged, so
                // the next scroll retries the same page.
                removeLoadingRow();

                mFetching = false;
            }
        });

        jsonArrayRequest.setShouldCache(false);

        MySingleton.getInstance(MainActivity.this).addToRequestQueue(jsonArrayRequest, "CATEGORIES");
    }

    private void removeLoadingRow()
    {
        // While the page loaded, the stored rows may have come in around the loading row, or a search or filter rebuilt the list without it
        int position = mAdapter.indexOf(null);

        // A negative index means no placeholder remains, and nothing is removed.
        if (position >= 0)
        {
            mAdapter.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submission to the SearchView's default handling; searching
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        if (SyncManager.isSyncing())
        {
            // Skip the search if trying to search while syncing
            return true;
        }

        String previousSearch = mSearch;
        // The query is trimmed and lower-cased, e.g. " Lion " becomes "lion", so matching below
        // ignores case.
        mSearch = query.trim().toLowerCase();

        if (mSearch.isEmpty())
        {
            // Clearing the search only rebuilds if there was a previous search: the full list when
            // no media type is set, otherwise the filtered list.
            if (!previousSearch.isEmpty())
            {
                if (mMediaType == 0)
                {
                    reloadContent();
                }
                else
                {
                    filterContent();
                }
            }
        }
        else
        {
            AsyncTask<Void, Void, List<Category>> asyncTask = new AsyncTask<Void, Void, List<Category>>()
            {
                @Override
                protected List<Category> doInBackground(Void... voids)
                {
                    List<Category> categories = new ArrayList<>();

                    // Like filterContent, the built-in categories -3 and 0 are always included
                    // first.
                    Category category = (Category)PersistManager.readField("id", -3, Category.class).get(0);
                    categories.add(category);

                    category = (Category)PersistManager.readField("id", 0, Category.class).get(0);
                    categories.add(category);

                    List<Model> mediaItems = PersistManager.readAll(MediaItem.class);
                    MediaItem mediaItem;
                    List<Model> mediaItemCategories;

                    for (Model model : mediaItems)
                    {
                        mediaItem = (MediaItem)model;

                        // An item is skipped when a media type is set and differs, or when the
                        // query is not found in its artist, title or description; with type 0
                        // every type is searched.
                        if (((mMediaType > 0) && (mediaItem.getMediaType() != mMediaType)) || !(mediaItem.getArtist().toLowerCase().contains(mSearch) || mediaItem.getTitle().toLowerCase().contains(mSearch) || mediaItem.getDescription().toLowerCase().contains(mSearch)))
                        {
                            continue;
                        }

                        mediaItemCategories = PersistManager.readField("mediaItemId", mediaItem.getId(), MediaItemCategory.class);

                        for (Model mediaItemCategory : mediaItemCategories)
                        {
                            category = (Category)PersistManager.readField("id", ((MediaItemCategory)mediaItemCategory).getCategoryId(), Category.class).get(0);

                            // Categories with positive ids are added once each; unlike
                            // filterContent, genre categories are not excluded here.
                            if (!categories.contains(category) && (category.getId() > 0))
                            {
                                categories.add(category);
                            }
                        }
                    }

                    Collections.sort(categories);

                    return categories;
                }

                @Override
                protected void onPostExecute(List<Category> categories)
                {
                    // Resets paging, so scrolling then asks the server for page 0 of this search.
                    mPage = 0;
                    mAdapter.clear();
                    mAdapter.addAll(categories);
                    mAdapter.notifyDataSetChanged();
                    mAllFetched = false;
                }
            };
            asyncTask.execute();
        }

        return true;
    }

    /**
     * Exposes the current search, country and media type (getMediaType above) to other classes
     * that build requests for this screen.
     */
    public String getSearch()
    {
        return mSearch;
    }

    public String getCountry()
    {
        return mCountry;
    }

    private void shareApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://comics.example/rest/api/share-app");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));

        // Points are awarded once the chooser is shown, whether or not anything is sent; the
        // counter then shows the stored total with a " Afropoints" suffix.
        GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
        AppUser appUser = PersistManager.read(1, AppUser.class);
        mPointsTV.setText(appUser.getPoints() + " Afropoints");
    }

    public void reloadContent()
    {
        // While a page request is running, the reload is retried every 200 ms, so a late response
        // cannot append rows to the cleared list.
        if (mFetching)
        {
            // Wait for the running fetch to finish before reloading
            mRecyclerView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    reloadContent();
                }
            }, 200);
        }
        else
        {
            // Clears rows, resets page and end flag, then loads local categories, so the next
            // scroll starts server paging from page 0.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 0;
            mAllFetched = false;
            loadCategories();
        }
    }

    @Override
    public void onBuy7Afrocoins()
    {
        // Each package callback starts the purchase flow with its own SKU; onPurchasesUpdated maps
        // the same four SKUs to coin amounts.
        doGooglePlayIAP("7_afrocoins");
    }

    @Override
    public void onBuy35Afrocoins()
    {
        doGooglePlayIAP("35_afrocoins");
    }

    @Override
    public void onBuy70Afrocoins()
    {
        doGooglePlayIAP("70_afrocoins");
    }

    @Override
    public void onBuy100Afrocoins()
    {
        doGooglePlayIAP("100_afrocoins");
    }

    @Override
    public void onInstallReferrerServiceDisconnected()
    {
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode)
    {
        switch (responseCode)
        {
            // Only a successful connection reads the referrer; handleReferrer then decides whether
            // it carries an invite code.
            case InstallReferrerClient.InstallReferrerResponse.OK:
            {
                // Connection established.
                try
                {
                    Log.v(TAG, "InstallReferrer conneceted");

                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                    handleReferrer(response);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            {
                // API not available on the current Play Store app.
                Log.w(TAG, "InstallReferrer not supported");
            }

            break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
            {
                // Connection couldn't be established.
                Log.w(TAG, "Unable to connect to the service");
            }

            break;
            default:
                Log.w(TAG, "responseCode not found.");
                break;
        }
        // the referrer is read once, whatever the answer
        mReferrerClient.endConnection();
    }

    private void handleReferrer(ReferrerDetails referrerDetails)
    {
        // Reads the referrer string that came with the install.
        String referrerUrl = referrerDetails.getInstallReferrer();

        // an invite's referrer is one "key=code" pair; others (no '=', or several parameters, as
        // the store's own) carry no code
        String[]    parts   =   referrerUrl.split("=");
        if (parts.length != 2)
        {
            return;
        }
        // For "code=ab12" the split gives two parts and the code is "ab12"; a referrer with
        // several "key=value" pairs yields more parts and is ignored.
        final String    code    =   parts[1];

        // The code is sent in a GET request with no listeners, so the outcome is not handled here;
        // caching is off so the request reaches the server.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, String.format("http://comics.example/rest/api/invitee/join?code=%s", code), null, null, null);
        jsonObjectRequest.setShouldCache(false);

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest, "INVITEE_JOIN");
    }
}
