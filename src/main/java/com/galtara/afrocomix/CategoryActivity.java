/*
 * Shows a two-column grid of media items for the category passed in the intent. Ids -1 and -2
 * stand for the wish list and the purchased items. These show locally flagged items at once and
 * then refresh them from the server for the stored user. Other non-negative ids show locally
 * cached category links, or, when there are none, load pages from the server as the user scrolls.
 * Each newly seen item and its category link are saved to the local store. The adapter's item
 * count is the paging offset, and mFetching and mAllFetched decide whether another page request
 * may start. Opening the screen and sharing the category both award user points.
 */
package com.galtara.afrocomix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.NetConstants;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategoryActivity extends AppCompatActivity {
    /**
     * Intent extra keys. CATEGORY must hold the Parcelable category; the others feed the server
     * query.
     */
    public static final String CATEGORY = "CATEGORY";
    public static final String SEARCH = "SEARCH";
    public static final String COUNTRY = "COUNTRY";
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    /**
     * Category from the intent. Its id and title are copied into the fields below.
     */
    private Category mCategory;
    private int mCategoryId;
    private String mCategoryTitle;
    private String mSearch;
    private String mCountry;
    /**
     * Media type filter sent as the "t" query parameter. It is 0 when the extra is absent.
     */
    private int mMediaType;
    private RecyclerView mRecyclerView;
    /**
     * True while a page request is in flight, so scroll events do not start duplicate requests.
     */
    private boolean mFetching;
    /**
     * Set once the server returns an empty page. After that, no further page requests are made for
     * this activity instance.
     */
    private boolean mAllFetched;
    private ProgressBar mProgressBar;
    private CategoryGridRecyclerAdapter mAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoryActivity.this);

        Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow's click arrives as android.R.id.home, and onOptionsItemSelected finishes
        // the activity on it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The category title goes into the toolbar's own TextView instead of the default title.
        actionBar.setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // The CATEGORY extra is required, because getId is called on it at once. For non-negative
        // ids, SEARCH and COUNTRY must also be present, since fetchCategoryItems URL-encodes them.
        mCategory = getIntent().getParcelableExtra(CATEGORY);
        mCategoryId = mCategory.getId();
        mCategoryTitle = mCategory.getTitle();
        mSearch = getIntent().getStringExtra(SEARCH);
        mCountry = getIntent().getStringExtra(COUNTRY);
        mMediaType = getIntent().getIntExtra(MEDIA_TYPE, 0);
        toolbarTitle.setText(mCategoryTitle.toUpperCase());

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(CategoryActivity.this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty. loadCategoryItems and the fetch methods fill it.
        mAdapter = new CategoryGridRecyclerAdapter(CategoryActivity.this, mCategory, new ArrayList<MediaItem>());
        mRecyclerView.setAdapter(mAdapter);
        // Every load-more event calls fetchCategoryItems, which ignores it for negative ids, while
        // a request is running, or after the last page.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                fetchCategoryItems();
            }
        });

        loadCategoryItems();

        // Runs on every onCreate of this activity.
        GeneralUtils.awardUserPoints(Constants.BROWSE_POINTS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_category_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                shareCategory();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a plain-text link to this category. A current-millis timestamp is added as the "t"
     * parameter, and the system chooser lets the user pick the app. A SHARE analytics event with
     * the category id and title follows, and share points are awarded as soon as the chooser
     * starts.
     */
    private void shareCategory() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, String.format(
                "http://app.example/rest/api/share-category/%d?t=%d",
                mCategory.getId(), System.currentTimeMillis()));
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share_to)));

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mCategory.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mCategory.getTitle());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Category");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

        GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
    }

    // Category id -1 is the wish list, -2 the purchased items
    private void loadCategoryItems() {
        // Wish list: show locally flagged items at once, then refresh from the server.
        if (mCategoryId == -1) {
            for (Model model : PersistManager.readField("wishList", 1, MediaItem.class)) {
                mAdapter.add((MediaItem) model);
            }
            fetchMyPurchasedOrWishlistItems();
        } else if (mCategoryId == -2) {
            for (Model model : PersistManager.readField("purchased", 1, MediaItem.class)) {
                mAdapter.add((MediaItem) model);
            }
            fetchMyPurchasedOrWishlistItems();
        } else {
            // Regular category: use the stored item-to-category links. When there are none, go
            // straight to the network and return early, because the response handler refreshes the
            // adapter itself.
            List<Model> models = PersistManager
                    .readField("categoryId", mCategoryId, MediaItemCategory.class);
            if (models.isEmpty()) {
                fetchCategoryItems();
                return;
            } else {
                for (Model model : models) {
                    MediaItemCategory ic = (MediaItemCategory) model;
                    // A link whose media item is not stored locally is skipped.
                    List<Model> itemModels = PersistManager.readField("id",
                            ic.getMediaItemId(), MediaItem.class);
                    if (!itemModels.isEmpty()) {
                        MediaItem item = (MediaItem) itemModels.get(0);
                        mAdapter.add(item);
                    }
                }
            }
        }
        // One refresh after all local items are added.
        mAdapter.notifyDataSetChanged();
    }

    private void fetchMyPurchasedOrWishlistItems() {
        // Guard so the method does nothing for regular categories.
        if (mCategoryId != -1 && mCategoryId != -2) {
            return;
        }
        final AppUser user = PersistManager.read(1, AppUser.class);
        // Without a server user id, only the locally stored list is shown.
        if (user.getUserId().isEmpty()) {
            return;
        }

        // The user id fills %s in the purchase endpoint for -2 and in the wish-list endpoint for
        // -1.
        String url = String.format(mCategoryId == -2 ?
                        "http://app.example/rest/api/user-purchase-items/%s" :
                        "http://app.example/rest/api/user-wishlist-items/%s",
                user.getUserId());

        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<MediaItem> items = new Gson().fromJson(response.toString(),
                                new TypeToken<ArrayList<MediaItem>>() {}.getType());
                        for (int i = 0; i < items.size(); i++) {
                            MediaItem item = items.get(i);

                            List<Model> models = PersistManager.readField(
                                    "id", item.getId(), MediaItem.class);
                            // An item not yet stored is saved with the purchased or wish-list flag
                            // set. For an item already stored, only the stored copy gets the flag
                            // and is updated, so the other fields from the response are not
                            // written.
                            if (models.isEmpty()) {
                                if (mCategoryId == -2) {
                                    item.setPurchased(1);
                                } else {
                                    item.setWishList(1);
                                }
                                PersistManager.create(item);
                            } else {
                                MediaItem storedItem = (MediaItem) models.get(0);
                                if (mCategoryId == -2) {
                                    storedItem.setPurchased(1);
                                } else {
                                    storedItem.setWishList(1);
                                }
                                PersistManager.update(storedItem);
                            }

                            // Links the item to the negative category id once, even when the
                            // refresh runs many times.
                            List<Model> mediaItemCategoryModels = PersistManager.readField(
                                    new String[] {"mediaItemId", "categoryId"},
                                    new Object[] {item.getId(), mCategoryId},
                                    MediaItemCategory.class);
                            if (mediaItemCategoryModels.isEmpty()) {
                                PersistManager.create(new MediaItemCategory(item.getId(), mCategoryId));
                            }

                            // Adds the per-user purchase or wish-list row only when it is missing,
                            // so repeated refreshes create no duplicates. Purchase rows are
                            // matched on reference id and user id.
                            if (mCategoryId == -2) {
                                List<Model> purchaseModels = PersistManager.readField(
                                        new String[]{"referenceId", "userId"},
                                        new Object[]{item.getReferenceId(), user.getUserId()},
                                        AppUserPurchase.class);
                                if (purchaseModels.isEmpty()) {
                                    PersistManager.create(new AppUserPurchase(
                                            user.getUserId(), "", item.getReferenceId()));
                                }
                            } else {
                                List<Model> wishlistModels = PersistManager.readField(
                                        new String[]{"mediaItemId", "userId"},
                                        new Object[]{item.getId(), user.getUserId()},
                                        AppUserWishlist.class);
                                if (wishlistModels.isEmpty()) {
                                    PersistManager.create(new AppUserWishlist(
                                            user.getUserId(), item.getId()));
                                }
                            }
                        }

                        // The grid is rebuilt from the local store, not from the response. So
                        // every locally flagged item is listed, including ones absent from this
                        // response.
                        mAdapter.clear();
                        for (Model model : PersistManager.readField(mCategoryId == -2 ?
                                "purchased" : "wishList", 1, MediaItem.class)) {
                            mAdapter.add((MediaItem) model);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // On failure the locally loaded list stays as it is.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Caching is off so each refresh asks the server. The string is the tag passed along with
        // the request.
        getRequest.setShouldCache(false);
        MySingleton.getInstance(CategoryActivity.this).addToRequestQueue(getRequest,
                "MY_PURCHASED_OR_WISHLISTED_ITEMS");
    }

    private void fetchCategoryItems() {
        // Negative ids never page. The two flags allow at most one request at a time and none
        // after the last page.
        if (mCategoryId >= 0 && !mFetching && !mAllFetched) {
            mFetching = true;
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(View.VISIBLE);

            // Path parts are category id, offset and page size, and the query carries search,
            // country and media type. With id 5 and 20 items already shown, the request asks for
            // items starting at offset 20.
            String url = String.format(
                    "http://app.example/rest/api/category-items/%d/%d/%d?s=%s&c=%s&t=%s",
                    mCategoryId, mAdapter.getItemCount(), NetConstants.FETCH_COUNT, URLEncoder.encode(mSearch),
                    URLEncoder.encode(mCountry), String.valueOf(mMediaType));

            JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The flag and spinner are reset first, so the next scroll can request
                            // another page.
                            mFetching = false;
                            mProgressBar.setIndeterminate(false);
                            mProgressBar.setVisibility(View.GONE);

                            List<MediaItem> mediaItems = new Gson().fromJson(response.toString(),
                                    new TypeToken<ArrayList<MediaItem>>() {}.getType());

                            for (int i = 0; i < mediaItems.size(); i++) {
                                MediaItem item = mediaItems.get(i);
                                List<Model> models = PersistManager
                                        .readField("id", item.getId(), MediaItem.class);

                                if (models.isEmpty()) {
                                    PersistManager.create(item);
                                } else {
                                    item.copy((MediaItem) models.get(0));
                                }

                                // Each item is linked to this category once, so a later visit can
                                // load it through loadCategoryItems without the network.
                                List<Model> mediaItemCategoryModels = PersistManager.readField(
                                        new String[] {"mediaItemId", "categoryId"},
                                        new Object[] {item.getId(), mCategoryId},
                                        MediaItemCategory.class);
                                if (mediaItemCategoryModels.isEmpty()) {
                                    PersistManager.create(new MediaItemCategory(item.getId(), mCategoryId));
                                }
                            }

                            // Only an empty page marks the end. A short but non-empty page still
                            // allows another request.
                            mAllFetched = mediaItems.isEmpty();

                            // Appending grows the adapter count, which becomes the offset of the
                            // next page.
                            mAdapter.addAll(mediaItems);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // On error only the in-flight state is reset, and mAllFetched is left as is,
                    // so a later scroll tries the same page again.
                    mFetching = false;
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
            // Caching is off so each page request asks the server. The string is the tag passed
            // along with the request.
            getRequest.setShouldCache(false);
            MySingleton.getInstance(CategoryActivity.this).addToRequestQueue(getRequest,
                    "GRID_CATEGORY_ITEMS");
        }
    }

}
