/*
 * Shows the media items of one category in a swipeable pager, where each page is a wallpaper,
 * video or comic fragment, and asks the server for more items as the user nears the end of the
 * list. It also handles each way of unlocking an item: spending afrocoins (topped up through
 * Google Play in-app billing), redeeming points, mobile-money or card checkout, and sharing to
 * Facebook to unlock comic pages. Almost every handler acts on the item at the pager's current
 * position, so the shared state is mMediaItems together with mViewPager.getCurrentItem(). Dialog
 * fragments call back through the implemented listener interfaces. Unlock paths end in
 * saveUserPurchase, which records the purchase locally and on the server, and in playItem, which
 * tells the visible page fragment to download, stream or open the item.
 */
package com.galtara.afrocomix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.billing.BillingManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.MediaItemStat;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.models.MpesaC2BCheckout;
import com.galtara.afrocomix.models.SlydepayInvoiceResponse;
import com.galtara.afrocomix.models.SlydepayOrder;
import com.galtara.afrocomix.models.UnlockedPage;
import com.galtara.afrocomix.network.GsonRequest;
import com.galtara.afrocomix.network.NetConstants;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.server.models.AfrocoinPaymentReceipt;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.ConversionUtils;
import com.galtara.afrocomix.util.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemsActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener,
        DownloadVideoDialogFragment.DownloadVideoDialogListener,
        PhoneNumberVerifyAlertDialogFragment.AlertDialogListener,
        PhoneNumberDialogFragment.PhoneNumberDialogListener,
        SharePurchaseDialogFragment.SharePurchaseDialogListener,
        ShareDialogFragment.ShareDialogListener,
        PaymentModeDialogFragment.PaymentModeDialogListener,
        RedeemPointsConfirmDialogFragment.RedeemPointsConfirmDialogListener,
        BuyAfrocoinsDialogFragment.BuyAfrocoinsDialogListener,
        AfrocoinsPackagesDialogFragment.AfrocoinsPackagesDialogListener,
        UseAfrocoinsConfirmDialogFragment.UseAfrocoinsConfirmDialogListener {

    /**
     * Broadcast action that the receiver registered in onCreate listens for; on receipt the
     * current item is reread from storage and played if it is now marked purchased.
     */
    public static final String ACTION_PURCHASE_COMPLETE = "com.galtara.afrocomix.action.ACTION_PURCHASE_COMPLETE";

    private ProgressBar mPagesProgressBar;
    /**
     * True while a category-items request is in flight, so that page swipes do not start
     * overlapping requests for the same offset.
     */
    private boolean mLoading;
    /**
     * Set once the server returns an empty page; after that fetchCategoryItems makes no more
     * requests for this activity instance.
     */
    private boolean mAllLoaded;
    /**
     * Set in onDestroy and exposed through isActivityDestroyed.
     */
    private boolean mActivityDestroyed;
    /**
     * Search text sent as the s query parameter; onCreate turns a missing extra into an empty
     * string so that Uri.encode never receives null.
     */
    private String mSearch;
    /**
     * Media type filter from the intent, sent as the t query parameter; defaults to 0 when the
     * extra is absent.
     */
    private int mMediaType = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Items backing the pager, first taken from the intent and then appended to by each fetched
     * page; the adapter reads it directly, so it must change only on the main thread, followed by
     * notifyDataSetChanged.
     */
    private List<MediaItem> mMediaItems;
    private TextView mTitleTV;

    /**
     * Request code that lets onActivityResult tell a return from LoginActivity apart from results
     * meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 890;
    private Category mCategory;
    private String mPhoneNumberVerify;
    /**
     * Pay option picked in the phone number dialog; it is stored on the user record and sent with
     * the mobile-money order.
     */
    private String mSlydePayOption = "";
    /**
     * Records which video button was pressed, so that playItem later streams (true) or downloads
     * (false) once the item is unlocked.
     */
    private boolean mStreamVideo;
    private BillingManager mBillingManager;
    /**
     * SKU of the in-app purchase started from this screen; only a purchase update with this SKU
     * credits coins, and it is cleared afterwards so that a repeated update credits nothing.
     */
    private String playIAPSkuId;
    private CallbackManager mCallbackManager;
    private ShareDialog shareDialog;
    /**
     * User country read from shared preferences; it picks the payment path ("kenya" or "ghana",
     * case-insensitive) and is sent with stats and item queries, and stays empty when never saved.
     */
    private String mCountry = "";
    private ShareDialogFragment mShareDialogFragment;
    private BroadcastReceiver mPurchaseCompleteReceiver;

    /**
     * Builds one page per entry of mMediaItems, choosing the fragment class by the item's media
     * type.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A null entry or an unknown media type falls through to a blank fragment, so the
            // pager always gets a page for every position.
            MediaItem item = mMediaItems.get(position);
            if(item != null) {
                switch (item.getMediaType()) {
                    case MediaItem.MEDIA_TYPE_WALLPAPER:
                        return WallMediaItemFragment.newInstance(item);
                    case MediaItem.MEDIA_TYPE_VIDEO:
                        return VideoMediaItemFragment.newInstance(item);
                    case MediaItem.MEDIA_TYPE_BOOK:
                        return ComicMediaItemFragment.newInstance(item);
                }
            }
            return new BlankMediaItemFragment();
        }

        @Override
        public int getCount() {
            return mMediaItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // One-based position and total, for example position 2 of 12 items gives "3 of 12".
            return ((position+1) + " of " + getCount());
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt after new items are appended.
            return POSITION_NONE;
        }
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_items);
        mBillingManager = new BillingManager(this, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Toolbar Title
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

       // Country
       SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.user_country), Context.MODE_PRIVATE);
       // The preference file and key share the same string resource; an unset value leaves
       // mCountry empty, which matches neither country branch below.
       mCountry = sharedPreferences.getString(getString(R.string.user_country), "");

       // Get category from intent
        mCategory = getIntent().getParcelableExtra("category");
        // The intent must carry a non-null category and a non-empty item list: the title reads the
        // category, and logStat at the end of onCreate indexes the list at the start position.
        mMediaItems = getIntent().getParcelableArrayListExtra("items");
        mSearch = getIntent().getStringExtra("search");
        mMediaType = getIntent().getIntExtra("mediatype", 0);

        if(mSearch == null) {
            mSearch = "";
        }

        toolbarTitle.setText(mCategory.getTitle().toUpperCase());

        // Get start position from intent
        int startPosition = getIntent().getIntExtra("position", 0);

        mTitleTV = findViewById(R.id.titleTV);
        // Set by hand because the page-change listener is added after setCurrentItem and does not
        // fire for the starting page; with start position 0 and 8 items it reads "1 of 8".
        mTitleTV.setText((startPosition+1) + " of "+mMediaItems.size());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The starting page must be set before logStat runs below, since logStat reads the current
        // item.
        mViewPager.setCurrentItem(startPosition);
        mViewPager.setPageTransformer(true, new ExpandingViewPagerTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                mTitleTV.setText(mSectionsPagerAdapter.getPageTitle(position));

                // Prefetch when fewer than five items remain ahead: with 12 items and position 8,
                // 12 - 8 = 4 triggers a fetch at offset 12, while position 7 (5 remaining) does
                // not.
                if(mMediaItems.size() - position < 5) {
                    fetchCategoryItems();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        mPagesProgressBar = findViewById(R.id.pagesProgressBar);
        mPagesProgressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        // Shared by the Facebook share dialog and onActivityResult, which forwards every
        // non-sign-in result to it so that the callbacks below fire.
        mCallbackManager = CallbackManager.Factory.create();

        // Facebook Share

        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                message("Share to Facebook successful");
                // A completed share awards points and logs a share stat, then handleShareToUnlock
                // unlocks comic pages; it has no effect for items that are not comics.
                GeneralUtils.awardUserPoints(Constants.SHARE_TO_UNLOCK_POINTS);
                logStat(Constants.LOG_STAT_SHARE);
                handleShareToUnlock();
            }

            @Override
            public void onCancel() {
                message("Cancelled share to Facebook", R.color.gplus_color_4);
            }

            @Override
            public void onError(FacebookException e) {
                message("Failed to share to Facebook", R.color.gplus_color_4);
            }
        });

        mPurchaseCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                message(intent.getStringExtra("message"));
                // Reads the persisted copy by local id instead of the in-memory item, so a
                // purchased flag written to storage elsewhere is seen here.
                MediaItem mediaItem = PersistManager.read(mMediaItems.get(mViewPager.getCurrentItem()).getLocalId(), MediaItem.class);
                if(mediaItem.getPurchased() == 1) {
                    GeneralUtils.awardUserPoints(Constants.PURCHASE_POINTS);
                    playItem();
                }
            }
        };

        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole life of
        // the activity.
        registerReceiver(mPurchaseCompleteReceiver , new IntentFilter(ACTION_PURCHASE_COMPLETE));

        // An intent list shorter than five items starts a fetch right away, because the
        // page-change prefetch would not fire until the user swipes.
        if(mMediaItems.size() < 5) {
            fetchCategoryItems();
        }

        // Each opening of this screen logs an interest stat for the starting item and awards
        // browse points.
        logStat(Constants.LOG_STAT_INTEREST);
        GeneralUtils.awardUserPoints(Constants.BROWSE_POINTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a return from sign-in, the share-or-purchase dialog is shown for the current item
        // only if sign-in succeeded; a cancelled sign-in does nothing.
        if(requestCode == RC_SIGN_IN) {
            if(GeneralUtils.isUserSignedIn()) {
                (SharePurchaseDialogFragment.newInstance(mMediaItems.get(mViewPager.getCurrentItem())))
                        .show(getSupportFragmentManager(), "SharePurchaseDialogFragment");
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isActivityDestroyed() {
        return mActivityDestroyed;
    }

    /**
     * Marks the activity destroyed and unregisters the purchase-complete receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityDestroyed = true;
        unregisterReceiver(mPurchaseCompleteReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The stream/download choice is stored before the sign-in check so that it still holds when
     * playItem runs later, after sign-in and purchase.
     */
    @Override
    public void onDownloadVideoClick() {
        mStreamVideo = false;
        if(GeneralUtils.isUserSignedIn()) {
            MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
            // An unpurchased item opens the share-or-purchase dialog; a purchased one is
            // downloaded at once through playItem.
            if(mediaItem.getPurchased() == 0) {
                SharePurchaseDialogFragment.newInstance(mediaItem)
                        .show(getSupportFragmentManager(), "SharePurchaseDialogFragment");
            } else {
                playItem();
            }
        } else {
            // Without sign-in, LoginActivity is started for a result, and onActivityResult then
            // opens the share-or-purchase dialog.
            Intent signInIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void onWatchTrailerClick() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        // Both null and empty trailer paths count as unavailable; otherwise an external player is
        // asked to open the URL as video/mp4.
        if (mediaItem.getTrailerFile() != null && !mediaItem.getTrailerFile().isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mMediaItems.get(mViewPager.getCurrentItem()).getTrailerFile()), "video/mp4");
            startActivity(intent);
        } else {
            message("Trailer not available for this video", R.color.gplus_color_4);
        }
    }

    /**
     * Same flow as onDownloadVideoClick, but sets the flag so that playItem streams instead of
     * downloading.
     */
    @Override
    public void onStreamVideoClick() {
        mStreamVideo = true;
        if(GeneralUtils.isUserSignedIn()) {
            MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
            if(mediaItem.getPurchased() == 0) {
                SharePurchaseDialogFragment.newInstance(mediaItem)
                        .show(getSupportFragmentManager(), "SharePurchaseDialogFragment");
            } else {
                playItem();
            }
        } else {
            Intent signInIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Decides between buying and replaying by looking for a stored AppUserPurchase with the item's
     * reference id: none found starts the afrocoin flow, any match shows a notice and plays the
     * item.
     */
    @Override
    public void onPurchaseItem() {
        if(PersistManager.readField("referenceId",
                mMediaItems.get(mViewPager.getCurrentItem()).getReferenceId(), AppUserPurchase.class)
                .isEmpty()) {
            doAfrocoinsPurchase();

        } else {
            message(getString(R.string.already_purchased));
            playItem();
        }
    }

    /**
     * Chooses the first payment dialog by country: Kenyan users go straight to phone number entry,
     * everyone else picks a payment mode first.
     */
    public void doPurchaseItem() {
         if(mCountry.equalsIgnoreCase("kenya")) {
            PhoneNumberDialogFragment phoneNumberDialogFragment = new PhoneNumberDialogFragment();
            phoneNumberDialogFragment.show(getSupportFragmentManager(), "PhoneNumberDialogFragment");
        } else {
            PaymentModeDialogFragment paymentDialogFragment = new PaymentModeDialogFragment();
            paymentDialogFragment.show(getSupportFragmentManager(), "PaymentModeDialogFragment");
        }
    }

    /**
     * Compares the stored user's coin balance with the item's price: with a price of 50 and a
     * balance of 20 the buy-coins dialog opens for 50, and with a balance of 60 the confirm dialog
     * opens instead.
     */
    public void doAfrocoinsPurchase() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        // The current user is always read from storage under id 1.
        AppUser appUser = PersistManager.read(1, AppUser.class);

        if(appUser.getAfrocoins() < mediaItem.getAfrocoins()) {
            BuyAfrocoinsDialogFragment.newInstance(mediaItem.getAfrocoins())
                    .show(getSupportFragmentManager(), "BuyAfrocoinsDialogFragment");
        } else {
            UseAfrocoinsConfirmDialogFragment.newInstance(mediaItem.getAfrocoins())
                    .show(getSupportFragmentManager(), "UseAfrocoinsConfirmDialogFragment");
        }
    }

    public void doGooglePlayIAP(String playIAPSkuId) {
        // The SKU is stored before the billing flow starts so that handlePurchaseAfrocoinsUpdate
        // can match the update that comes back.
        this.playIAPSkuId = playIAPSkuId;
        mBillingManager.initiatePurchaseFlow(playIAPSkuId, BillingClient.SkuType.INAPP);
    }

    /**
     * A mobile-money choice from the payment mode dialog asks for a phone number, which returns
     * through onPhoneNumberPositiveButtonClick.
     */
    @Override
    public void onMobileMoneyClick() {
        PhoneNumberDialogFragment phoneNumberDialogFragment = new PhoneNumberDialogFragment();
        phoneNumberDialogFragment.show(getSupportFragmentManager(), "PhoneNumberDialogFragment");
    }

    @Override
    public void onVisaPaymentClick() {
        doSlydepayVisaCheckout();
    }

    @Override
    public void onPhoneNoVerifyAlertDialogPositiveClick() {
    }

    /**
     * Normalises the number into the MSISDN format of the user's country, stores it with the pay
     * option on the user record, then starts the checkout; for other countries the raw number is
     * saved and no checkout runs.
     */
    @Override
    public void onPhoneNumberPositiveButtonClick(String number, String slydepayOption) {
        mPhoneNumberVerify = number;
        mSlydePayOption = slydepayOption;

        if(mCountry.equalsIgnoreCase("kenya")) {
            mPhoneNumberVerify = ConversionUtils.makeKenyanMSISDNFormat(number);
        } else if(mCountry.equalsIgnoreCase("ghana")) {
            mPhoneNumberVerify = ConversionUtils.makeGhanaMSISDNFormat(number);
        }

        savePhoneNumber(mPhoneNumberVerify);
        doMobileCashCheckout(mPhoneNumberVerify);
    }

    /**
     * Keeps the share dialog in a field and titles it with the current item's title.
     */
    @Override
    public void onShareToPurchaseItem() {
        mShareDialogFragment = ShareDialogFragment.newInstance(mMediaItems.get(mViewPager.getCurrentItem()).getTitle());
        mShareDialogFragment.show(getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Unlocking with points needs a balance of at least the item's unlock points; a balance of 30
     * against 50 shows the refusal message, and 50 or more opens the confirm dialog.
     */
    @Override
    public void onRedeemPoints() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        AppUser appUser = PersistManager.read(1, AppUser.class);


        if(appUser.getPoints() < mediaItem.getUnlockPoints()) {
            message("Sorry you only have " + appUser.getPoints() + " Afropoints, which is not enough to get this item.", R.color.gplus_color_4);
        } else {
            RedeemPointsConfirmDialogFragment.newInstance(mediaItem.getUnlockPoints())
                    .show(getSupportFragmentManager(), "RedeemPointsConfirmDialogFragment");
        }
    }

    @Override
    public void onFbShare() {
        // Shares only when the Facebook app or web dialog can show link content; the link carries
        // the item id and the current time in milliseconds, so every shared URL is different.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(String.format("http://api.comics.example/rest/api/share-item/%d?t=%d",
                            mMediaItems.get(mViewPager.getCurrentItem()).getId(), System.currentTimeMillis())))
                    .build();

                shareDialog.show(linkContent);
         }
    }

    /**
     * Sends a fixed text with the app link through the system share chooser.
     */
    @Override
    public void onSMSShare(List<String> selectedItems) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Checkout Afrocomix app on http://api.comics.example/rest/api/share-app");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
    }

    /**
     * Persists the normalised phone number and pay option on the stored user record.
     */
    private void savePhoneNumber(String phonenumber) {
        AppUser appUser = PersistManager.read(1, AppUser.class);
        appUser.setPhoneNumber(phonenumber);
        appUser.setPayOption(mSlydePayOption);
        PersistManager.update(appUser);
    }

    /**
     * Routes to the checkout for the user's country; for any other country nothing is sent.
     */
    private void doMobileCashCheckout(String phoneNumber) {
        if(mCountry.equalsIgnoreCase("kenya")) {
            doMpesaCheckout(phoneNumber);
        } else if(mCountry.equalsIgnoreCase("ghana")) {
            doSlydepayCheckout(phoneNumber);
        }
    }

    /**
     * Sends an Mpesa checkout request for the current item's price and reference id, tagged with
     * the user's id; the response body is not read, and only errors are logged.
     */
    private void doMpesaCheckout(String phoneNumber) {
        message(getString(R.string.wait_for_mpesa));

        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        MpesaC2BCheckout mpesaC2BCheckout = new MpesaC2BCheckout();
        mpesaC2BCheckout.setAmount(mediaItem.getPrice());
        mpesaC2BCheckout.setCustomerMobile(phoneNumber);
        mpesaC2BCheckout.setReferenceId(mediaItem.getReferenceId());
        mpesaC2BCheckout.setUserId(PersistManager.read(1, AppUser.class).getUserId());
        mpesaC2BCheckout.setTransactionDesc("AFROCOMIX");

        try {
            // Gson serialises the model and the JSON string is parsed back into a JSONObject,
            // because JsonObjectRequest takes its body in that form.
            JSONObject jobject = new JSONObject(new Gson().toJson(mpesaC2BCheckout));
            JsonObjectRequest jobReq = new JsonObjectRequest("http://api.comics.example/rest/api/mpesa/c2b/checkout",
                    jobject,
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(getClass().getName(), String.valueOf(error.getMessage()));
                        }
                    });

            // Caching is turned off so that a payment POST is never answered from Volley's cache.
            jobReq.setShouldCache(false);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                    jobReq, "MPESA_CHECKOUT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a card invoice for the current item with the fixed pay option "ZENITH_VISA"; on a
     * successful reply the pay token is put into the payment page URL, which opens in an external
     * browser.
     */
    private void doSlydepayVisaCheckout() {
        message(getString(R.string.wait_for_slydepay));

        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        SlydepayOrder slydepayOrder = new SlydepayOrder();
        slydepayOrder.setMediaItemId(mediaItem.getId());
        slydepayOrder.setItemPrice(mediaItem.getPrice());
        slydepayOrder.setUserId(PersistManager.read(1, AppUser.class).getUserId());
        slydepayOrder.setPayOption("ZENITH_VISA");

        try {
            JSONObject jobject = new JSONObject(new Gson().toJson(slydepayOrder));
            JsonObjectRequest jobReq = new JsonObjectRequest("http://api.comics.example/rest/api/slydepay/create-invoice",
                    jobject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            SlydepayInvoiceResponse res = new Gson().fromJson(jsonObject.toString(), SlydepayInvoiceResponse.class);

                            Log.d(getClass().getName(), res.toString());

                            if(res.isSuccess()) {
                                String payToken = res.getResult().getPayToken();
                                Uri payLiveUri = Uri.parse(String.format("https://app.slydepay.com/paylive/detailsnew.aspx?pay_token=%s", payToken));
                                Intent viewPageIntent = new Intent(Intent.ACTION_VIEW, payLiveUri);
                                startActivity(viewPageIntent);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            jobReq.setShouldCache(false);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                    jobReq, "SLYDEPAY_CHECKOUT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and sends a mobile-money invoice for the current item to the given number, using the
     * pay option chosen in the phone dialog; the reply is not handled.
     */
    private void doSlydepayCheckout(String phoneNumber) {
        message(getString(R.string.wait_for_slydepay));

        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        SlydepayOrder slydepayOrder = new SlydepayOrder();
        slydepayOrder.setMediaItemId(mediaItem.getId());
        slydepayOrder.setCustomerName("");
        slydepayOrder.setCustomerMobileNumber(phoneNumber);
        slydepayOrder.setItemPrice(mediaItem.getPrice());
        slydepayOrder.setUserId(PersistManager.read(1, AppUser.class).getUserId());
        slydepayOrder.setPayOption(mSlydePayOption);

        // Returns with a notice when no pay option was supplied, before any request is built.
        if(slydepayOrder.getPayOption() == null) {
            message(getString(R.string.supported_slidepay), R.color.gplus_color_4);
            return;
        }

        try {
            JSONObject jobject = new JSONObject(new Gson().toJson(slydepayOrder));
            JsonObjectRequest jobReq = new JsonObjectRequest("http://api.comics.example/rest/api/slydepay/create-send-invoice",
                    jobject,
                    null,
                    null);

            jobReq.setShouldCache(false);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                    jobReq, "SLYDEPAY_CHECKOUT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long Snackbar in the accent colour; the two-argument form takes a colour resource
     * for the background, and failure notices in this class pass gplus_color_4.
     */
    private void message(String s) {
        message(s, R.color.colorAccent);
    }

    private void message(String s, int color) {
        Snackbar mySnackbar = Snackbar.make(findViewById(R.id.main_content), s, Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        // The colour argument is a resource id, resolved here to a colour value.
        mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, color));
        mySnackbar.show();
    }

    // statType: 1 interest, 2 view, 3 share
    private void logStat(int statType) {
        MediaItem currentItem = mMediaItems.get(mViewPager.getCurrentItem());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentItem.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentItem.getTitle());
        String statUrl = null;

        if(statType == Constants.LOG_STAT_INTEREST) {
            mFirebaseAnalytics.logEvent("interest", params);
            statUrl = "http://api.comics.example/rest/api/interest/%d?c=%s";
        } else if(statType == Constants.LOG_STAT_SHARE) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
            statUrl = "http://api.comics.example/rest/api/share/%d?c=%s";
        } else if(statType == Constants.LOG_STAT_VIEW) {
            mFirebaseAnalytics.logEvent("view", params);
            statUrl = "http://api.comics.example/rest/api/view/%d?c=%s";
        }

        if(statUrl != null) {
            String url = String.format(statUrl, currentItem.getId(), Uri.encode(mCountry));

            GsonRequest gsonRequest = new GsonRequest(url,
                    MediaItemStat.class, null,
                    new Response.Listener<MediaItemStat>() {
                        @Override
                        public void onResponse(MediaItemStat response) {
                            Log.i(getClass().getName(), response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            // Caching is off so that each stat call reaches the server; the request tag includes
            // the stat type.
            gsonRequest.setShouldCache(false);
            MySingleton.getInstance(this).addToRequestQueue(
                    gsonRequest, "LOG_STAT" + statType);
        }
    }

    // Unlocks comic pages after a share; marks the comic purchased once no locked pages remain.
    private void handleShareToUnlock() {
        // Acts only on comics; for wallpapers and videos a successful share awards points and logs
        // the share but unlocks nothing.
        MediaItem currentItem = mMediaItems.get(mViewPager.getCurrentItem());

        if(currentItem.getMediaType() == MediaItem.MEDIA_TYPE_BOOK) {
            // Rebuilds the tag FragmentPagerAdapter gives its fragments (container id plus
            // position, since getItemId is not overridden), so the live page can be found; it is
            // null when the page is not attached.
            String fragmentTag = "android:switcher:" + R.id.viewPager + ":" + mViewPager.getCurrentItem();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FragPageItemsRecyclerAdapter myAdapter = null;
            if(fragment != null) {
                myAdapter = ((ComicMediaItemFragment)fragment).getPageAdapter();
            }

            // Locked pages of this comic, read in ascending display order, so the earliest locked
            // pages are unlocked first.
            List<Model> comicPages = PersistManager.readField(new String[]{"comicId", "unlocked"},
                    new Object[]{currentItem.getId(), 0}, "displayOrder", " ASC", ComicPage.class);

            int maxSharePageUnlocks = currentItem.getSharePageUnlockCount();

            // Unlocks at most the item's share unlock count: with 3 allowed and 10 locked pages,
            // the three lowest display orders are unlocked and recorded as UnlockedPage rows; with
            // only 2 locked pages, both are.
            for(int i = 0; i < maxSharePageUnlocks; i++) {
                if(i < comicPages.size()) {
                    ComicPage page = (ComicPage) comicPages.get(i);
                    page.setUnlocked(true);
                    PersistManager.update(page);
                    PersistManager.create(new UnlockedPage(page.getId()));
                    if(myAdapter != null) {
                        // Assumes display order is one-based and matches the adapter's positions,
                        // so a page with display order 4 is adapter item 3.
                        myAdapter.getItemAt(page.getDisplayOrder()-1).setUnlocked(true);
                    }
                }
            }

            if(myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }

            // Locked pages are read again after the updates; if none remain the comic is recorded
            // as purchased and the page fragment becomes readable.
            List<Model> lockedPages = PersistManager.readField(new String[]{"comicId", "unlocked"},
                    new Object[]{currentItem.getId(), 0}, "displayOrder", " ASC", ComicPage.class);

            if(lockedPages.isEmpty()) {
                saveUserPurchase();
                if(fragment != null) {
                    ((ComicMediaItemFragment) fragment).setReadable();
                }
            }
        }
    }

    /**
     * Sends the server a receipt for an afrocoin spend on the current item; the transaction id is
     * the current time in milliseconds and the time is formatted in the device's default time
     * zone.
     */
    public void saveAfrocoinPayment() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());

        AfrocoinPaymentReceipt afrocoinPaymentReceipt = new AfrocoinPaymentReceipt();
        afrocoinPaymentReceipt.setItemId(mediaItem.getId());
        afrocoinPaymentReceipt.setTransactionId(String.valueOf(System.currentTimeMillis()));
        afrocoinPaymentReceipt.setArtistId(mediaItem.getArtistId());
        afrocoinPaymentReceipt.setTransactionTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(System.currentTimeMillis()));
        afrocoinPaymentReceipt.setCountry(mCountry);
        // Gross amount is the coin price times 0.1429, so 35 coins gives about 5.0, sent as the
        // double's string form.
        afrocoinPaymentReceipt.setGrossAmount(
                String.valueOf(mediaItem.getAfrocoins() * 0.1429));

        try {
            JSONObject jobject = new JSONObject(new Gson().toJson(afrocoinPaymentReceipt));
            JsonObjectRequest jobReq = new JsonObjectRequest("http://api.comics.example/rest/api/afrocoin-payment-receipt",
                    jobject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            jobReq.setShouldCache(false);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                    jobReq, "SAVE_AFROCOIN_PAYMENT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current item as bought: a local AppUserPurchase row, a copy sent to the server,
     * the purchased flag persisted on the item, and a link to category -2 when one does not exist
     * yet.
     */
    public void saveUserPurchase() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());

        // If item already purchased then do nothing and return.
        if(mediaItem.getPurchased() == 1) return;

        AppUserPurchase appUserPurchase = new AppUserPurchase();
        appUserPurchase.setReferenceId(mediaItem.getReferenceId());
        appUserPurchase.setTransactionId(String.valueOf(System.currentTimeMillis()));
        // Creation time is stored in whole seconds, so 1234567 ms becomes 1234.
        appUserPurchase.setCreatedAt((int)(System.currentTimeMillis() / 1000));
        appUserPurchase.setUserId(PersistManager.read(1, AppUser.class).getUserId());
        PersistManager.create(appUserPurchase);
        // The server copy is sent before the item flag is saved; the local row later receives the
        // server id in the response listener.
        saveUserPurchaseToServer(appUserPurchase);

        mediaItem.setPurchased(1);
        PersistManager.update(mediaItem);

        // Checks for an existing link first so that repeated purchases do not add duplicate rows
        // to category -2.
        List<Model> list = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                new Object[]{mediaItem.getId(), -2},
                MediaItemCategory.class);

        if(list.isEmpty()) {
            PersistManager.create(new MediaItemCategory(mediaItem.getId(), -2));
        }
    }

    /**
     * Logs a view, then tells the visible page fragment to deliver the item according to its media
     * type; if the fragment is not found nothing is shown.
     */
    private void playItem() {
        logStat(Constants.LOG_STAT_VIEW);

        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        // Only the in-memory copy is flagged here; callers that unlock an item call
        // saveUserPurchase first, because its early return on a purchased item would otherwise
        // skip recording.
        mediaItem.setPurchased(1);

        switch (mediaItem.getMediaType()) {
            case MediaItem.MEDIA_TYPE_WALLPAPER:
                String fragmentTag = "android:switcher:" + R.id.viewPager + ":" + mViewPager.getCurrentItem();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if(fragment != null) {
                    ((WallMediaItemFragment) fragment).downloadWallpaper();
                }
                break;
            case MediaItem.MEDIA_TYPE_VIDEO:
                fragmentTag = "android:switcher:" + R.id.viewPager + ":" + mViewPager.getCurrentItem();
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if(fragment != null) {
                    // The flag set by the last video button pressed decides between streaming and
                    // downloading.
                    if(mStreamVideo) {
                        ((VideoMediaItemFragment) fragment).streamVideo();
                    } else {
                        ((VideoMediaItemFragment) fragment).downloadVideo();
                    }
                }
                break;
            case MediaItem.MEDIA_TYPE_BOOK:
                fragmentTag = "android:switcher:" + R.id.viewPager + ":" + mViewPager.getCurrentItem();
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if(fragment != null) {
                    ((ComicMediaItemFragment) fragment).setReadable();
                }
                break;
        }
    }

    /**
     * Copies the local purchase into the server model and posts it; when the server replies, its
     * id is written to the local row and persisted, which links the two records.
     */
    private void saveUserPurchaseToServer(final AppUserPurchase appUserPurchase) {
        try {
            com.galtara.afrocomix.server.models.AppUserPurchase userPurchase
                    = new com.galtara.afrocomix.server.models.AppUserPurchase();
            userPurchase.setUserId(appUserPurchase.getUserId());
            userPurchase.setReferenceId(appUserPurchase.getReferenceId());
            userPurchase.setTransactionId(appUserPurchase.getTransactionId());

            JSONObject jobject = new JSONObject(new Gson().toJson(userPurchase));
            JsonObjectRequest jobReq = new JsonObjectRequest("http://api.comics.example/rest/api/user-purchase",
                    jobject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            com.galtara.afrocomix.server.models.AppUserPurchase userPurchase
                                    = new Gson().fromJson(jsonObject.toString(),
                                    com.galtara.afrocomix.server.models.AppUserPurchase.class);
                            // The listener holds the same AppUserPurchase that was created
                            // locally, so this update changes that existing row.
                            appUserPurchase.setId(userPurchase.getId());
                            PersistManager.update(appUserPurchase);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            jobReq.setShouldCache(false);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                    jobReq, "SAVE_USER_PURCHASE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the paging spinner; it is indeterminate only while shown.
     */
    private void showPagesProgress(boolean show) {
        mPagesProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mPagesProgressBar.setIndeterminate(show);
    }

    /**
     * Requests the next page of the category using the current list size as the offset, and only
     * when the category id is not negative, no request is in flight and the server has not yet
     * returned an empty page.
     */
    private void fetchCategoryItems() {
        if(mCategory.getId() >= 0 && !mLoading && !mAllLoaded) {
            mLoading = true;
            showPagesProgress(true);

            // Path segments are category id, offset and page size; the search text, country and
            // media type are query parameters, with strings URL-encoded.
            String resourceURL = String.format("http://api.comics.example/rest/api/category-items/%d/%d/%d?s=%s&c=%s&t=%s",
                    mCategory.getId(), mMediaItems.size(), NetConstants.FETCH_COUNT, Uri.encode(mSearch), Uri.encode(mCountry), String.valueOf(mMediaType));
            Log.d(getClass().getName(), resourceURL);
            JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET,
                    resourceURL, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            showPagesProgress(false);

                            Gson gson = new Gson();
                            List<MediaItem> items = gson.fromJson(response.toString(), new TypeToken<ArrayList<MediaItem>>(){}.getType());

                            MediaItem item;

                            for(int i = 0; i < items.size(); i++) {
                                item = items.get(i);
                                // New items are stored, and items already stored are passed to
                                // copy with the stored record; either way the item is linked to
                                // this category once.
                                List<Model> localItems = PersistManager.readField("id", item.getId(), MediaItem.class);
                                if(localItems.isEmpty()) {
                                    PersistManager.create(item);
                                } else {
                                    item.copy((MediaItem)localItems.get(0));
                                }
                                List<Model> list = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                                        new Object[]{item.getId(), mCategory.getId()},
                                        MediaItemCategory.class);
                                if(list.isEmpty()) {
                                    PersistManager.create(new MediaItemCategory(item.getId(), mCategory.getId()));
                                }
                            }

                            // Items are appended only when the page is not empty, and the adapter
                            // is told so that new pages appear after the existing ones.
                            if(!items.isEmpty()) {
                                mMediaItems.addAll(items);
                                mSectionsPagerAdapter.notifyDataSetChanged();
                            }

                            // An empty page marks the end of the list; a non-empty one keeps
                            // paging open.
                            mAllLoaded = items.isEmpty();
                            mLoading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error clears the loading flag but not mAllLoaded, so the next
                            // page change can try the same offset again.
                            showPagesProgress(false);
                            mLoading = false;
                        }
                    });

            // Caching is off so that each page comes from the server.
            jsArrayRequest.setShouldCache(false);

            // Add the request to the RequestQueue.
            MySingleton.getInstance(this).addToRequestQueue(jsArrayRequest, "CATEGORY_ITEMS");
        }
    }

    /**
     * Deducts the points by awarding a negative amount, records the purchase, and only then plays,
     * since playItem flags the item purchased and saveUserPurchase would then return early.
     */
    @Override
    public void onConfirmRedeemPoints() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        GeneralUtils.awardUserPoints(-mediaItem.getUnlockPoints());
        saveUserPurchase();
        playItem();
    }

    /**
     * Spends coins: a balance of 55 with a 50-coin item leaves 5, which is saved locally and sent
     * to the server, followed by the purchase record, the payment receipt and playback.
     */
    @Override
    public void onConfirmUseAfrocoins() {
        MediaItem mediaItem = mMediaItems.get(mViewPager.getCurrentItem());
        AppUser appUser = PersistManager.read(1, AppUser.class);
        appUser.setAfrocoins(appUser.getAfrocoins() - mediaItem.getAfrocoins());
        PersistManager.update(appUser);

        saveUserPurchase();
        GeneralUtils.saveUserCoinsToServer(appUser.getUserId(), appUser.getAfrocoins());
        saveAfrocoinPayment();
        playItem();
    }

    /**
     * Moves from the buy-coins prompt to the package list, whose choices come back through the
     * onBuy callbacks below.
     */
    @Override
    public void onConfirmBuyAfrocoins() {
        AfrocoinsPackagesDialogFragment afrocoinsPackagesDialogFragment
                = new AfrocoinsPackagesDialogFragment();

        afrocoinsPackagesDialogFragment.show(getSupportFragmentManager(), "AfrocoinsPackagesDialogFragment");
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }

    /**
     * Each purchase in the update goes through the afrocoin handler.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            handlePurchaseUpdate(purchase);
        }
    }

    private void handlePurchaseUpdate(Purchase purchase) {
        handlePurchaseAfrocoinsUpdate(purchase);
    }

    private void handlePurchaseItemUpdate(Purchase purchase) {
        List<Model> models = PersistManager.readField("transactionId",
                purchase.getOrderId(), AppUserPurchase.class);

        if(!models.isEmpty()) return;

        String sku = purchase.getSku();
        AppUserPurchase appUserPurchase = new AppUserPurchase();
        appUserPurchase.setReferenceId(sku.toUpperCase().replace('_', ' '));
        appUserPurchase.setTransactionId(purchase.getOrderId());
        appUserPurchase.setCreatedAt((int) (purchase.getPurchaseTime()/1000));
        appUserPurchase.setUserId(PersistManager.read(1, AppUser.class).getUserId());
        PersistManager.create(appUserPurchase);
        saveUserPurchaseToServer(appUserPurchase);

        // Mark the mediaItem as purchased

        List<Model> list = PersistManager.readField("id", Integer.parseInt(sku.split("_")[1]),
                MediaItem.class);

        if(!list.isEmpty()) {
            MediaItem mediaItem = (MediaItem)list.get(0);
            mediaItem.setPurchased(1);
            PersistManager.update(mediaItem);

            list = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                    new Object[]{mediaItem.getId(), -2},
                    MediaItemCategory.class);

            if(list.isEmpty()) {
                PersistManager.create(new MediaItemCategory(mediaItem.getId(), -2));
            }
        }

        if(sku.equals(playIAPSkuId)) {
            playIAPSkuId = null;
            playItem();
        }
    }

    /**
     * Credits coins only for the pending SKU: the four known SKUs map to 7, 35, 70 and 100 coins,
     * and any other SKU leaves the count at 0, so nothing is credited.
     */
    private void handlePurchaseAfrocoinsUpdate(Purchase purchase) {
        // Now check if this [afrocoin] is the item to be purchased.
        if(purchase.getSku().equals(playIAPSkuId)) {
            int afrocoins = 0;
            if(playIAPSkuId.equals("7_afrocoins")) {
                afrocoins = 7;
            } else if(playIAPSkuId.equals("35_afrocoins")) {
                afrocoins = 35;
            } else if(playIAPSkuId.equals("70_afrocoins")) {
                afrocoins = 70;
            } else if(playIAPSkuId.equals("100_afrocoins")) {
                afrocoins = 100;
            }
            // The pending SKU is cleared before crediting, so a later update with the same
            // purchase finds no match.
            playIAPSkuId = null;

            if(afrocoins > 0) {
                AppUser appUser = PersistManager.read(1, AppUser.class);
                appUser.setAfrocoins(appUser.getAfrocoins() + afrocoins);
                PersistManager.update(appUser);
                GeneralUtils.saveUserCoinsToServer(appUser.getUserId(), appUser.getAfrocoins());
                // After crediting, the afrocoin purchase check runs again: a 50-coin item with 20
                // coins plus a 35-coin pack (55) opens the confirm dialog, while too small a pack
                // opens the buy dialog again.
                doAfrocoinsPurchase();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each package button starts an in-app purchase for a fixed SKU, which must match one of the
     * names handlePurchaseAfrocoinsUpdate maps to a coin count.
     */
    @Override
    public void onBuy7Afrocoins() {
        doGooglePlayIAP("7_afrocoins");
    }

    @Override
    public void onBuy35Afrocoins() {
        doGooglePlayIAP("35_afrocoins");
    }

    @Override
    public void onBuy70Afrocoins() {
        doGooglePlayIAP("70_afrocoins");
    }

    @Override
    public void onBuy100Afrocoins() {
        doGooglePlayIAP("100_afrocoins");
    }
}
