/*
 * Fills a vertical list of category rows, where a null entry shows a spinner, a category with id
 * -3 shows a slider of featured items, and any other category shows a titled row holding a
 * horizontal list of media items. Binding a row first reads the items linked to that category from
 * local storage and filters them by the host activity's media type and search text. It then
 * requests pages from the REST endpoints when the row is empty, when it scrolls to its end, or
 * when it is category 0. Each fetched item is stored and linked to its category, and stored
 * purchase and wishlist records link items into categories -2 and -1. Loading flag, all-loaded
 * flag, page and UI state live on each Category object, so they persist across rebinds; the
 * context is cast to MainActivity throughout and must be one.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.SliderTypes.BaseSliderView;
import com.glide.slider.library.SliderTypes.TextSliderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.network.NetConstants;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.sync.SyncManager;
import com.galtara.afrocomix.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_PROG = 0;
    private final int VIEW_FEATURED = 2;
    private final int VIEW_ITEM = 1;
    /**
     * The outer list this adapter serves, used to scroll to a row and to post delayed refreshes.
     */
    private RecyclerView mRecyclerView;
    /**
     * Always cast to MainActivity for the search, media type, country and root view, so passing
     * any other context throws ClassCastException.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy: add, remove, clear and the delayed removals in the
     * featured branch change it directly.
     */
    private List<Category> mCategoryList;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Typeface mTitleFont;

    /**
     * Typeface.createFromAsset throws if the named font is not in the app assets, so the asset
     * must ship with the app.
     */
    public CategoryRecyclerAdapter(Context context, RecyclerView recyclerView, List<Category> categories) {

        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.mCategoryList = categories;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        mTitleFont = Typeface.createFromAsset(mContext.getAssets(), "Signoria Bold.ttf");
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the progress row, id -3 to the featured slider, and every other
        // category to a normal row; for example, a category with id 0 yields VIEW_ITEM.
        return mCategoryList.get(position) != null ? (mCategoryList.get(position).getId() == -3 ? VIEW_FEATURED : VIEW_ITEM) : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than item or featured falls through to the progress layout.
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
            vh = new CategoryViewHolder(v);
        } else if (viewType == VIEW_FEATURED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_item, parent, false);
            vh = new FeaturedViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder vh = (CategoryViewHolder) holder;
            final Category category = mCategoryList.get(position);

            String categoryTitle = category.getTitle();
            // Only the displayed text is capitalized; the Category keeps its original title.
            categoryTitle = StringUtils.capitalizeWords(categoryTitle);

            vh.mTitleTV.setText(categoryTitle);

            // The expanded or collapsed state is stored on the Category rather than on the holder,
            // so a recycled row shows the right state when rebound; expanding also scrolls the
            // outer list to the position captured at bind time.
            vh.mStateBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (category.getUiState()) {
                        case Category.UI_STATE_MIN:
                            category.setUiState(Category.UI_STATE_MAX);
                            vh.mStateBt.setImageResource(R.drawable.ic_expand_less_white_48dp);
                            vh.mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerView.scrollToPosition(position);
                            break;
                        case Category.UI_STATE_MAX:
                            category.setUiState(Category.UI_STATE_MIN);
                            vh.mStateBt.setImageResource(R.drawable.ic_expand_more_white_48dp);
                            vh.mRecyclerView.setVisibility(View.GONE);
                            break;
                        default:

                            break;
                    }
                }
            });

            vh.mMoreBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While a sync runs, a snackbar is shown instead of opening the category
                    // screen.
                    if (SyncManager.isSyncing()) {
                        message(mContext.getString(R.string.syncing));
                        return;
                    }

                    // The category and the activity's current search, media type and country go
                    // along as extras, so the category screen starts with the same filters.
                    Intent intent = new Intent(mContext, CategoryActivity.class);
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("SEARCH", ((MainActivity) mContext).getSearch());
                    intent.putExtra("MEDIA_TYPE", ((MainActivity) mContext).getMediaType());
                    intent.putExtra("COUNTRY", ((MainActivity) mContext).getCountry());
                    mContext.startActivity(intent);
                }
            });

            List<MediaItem> mediaItems = new ArrayList<>();
            // Links for this category are read oldest first by createdAt; a link whose item id has
            // no stored MediaItem is skipped below.
            List<Model> models = PersistManager.readField("categoryId", category.getId(), "createdAt", " ASC", MediaItemCategory.class);

            for (Model model : models) {
                MediaItemCategory mediaItemCategory = (MediaItemCategory) model;
                List<Model> itemModels = PersistManager.readField("id", mediaItemCategory.getMediaItemId(), MediaItem.class);

                if (!itemModels.isEmpty()) {
                    MediaItem item = (MediaItem) itemModels.get(0);

                    // A media type of zero or less means no type filter; otherwise items of other
                    // types are dropped before any other check.
                    int mediaType = ((MainActivity) mContext).getMediaType();
                    if (mediaType > 0) {
                        if (item.getMediaType() != mediaType) {
                            continue;
                        }
                    }

                    if (category.getId() == 0) {
                        // Items older than a week are unlinked from this category and skipped
                        long milliseconds = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
                        // Subtracting 604,800,000 ms and dividing by 1000 gives the cutoff in
                        // seconds, so createdAt is compared as seconds since the epoch.
                        long oneWeekAgo = (milliseconds / 1000);
                        if (item.getCreatedAt() < oneWeekAgo) {
                            PersistManager.delete(mediaItemCategory.getLocalId(), MediaItemCategory.class);
                            continue;
                        } else {
                            // The search text is matched against lowercased artist, title and
                            // description; each getter must return non-null or toLowerCase throws.
                            String search = ((MainActivity) mContext).getSearch();
                            if (search.isEmpty()) {
                                mediaItems.add(item);
                            } else {
                                if (item.getArtist().toLowerCase().contains(search) ||
                                        item.getTitle().toLowerCase().contains(search) ||
                                        item.getDescription().toLowerCase().contains(search)) {
                                    mediaItems.add(item);
                                }
                            }
                        }
                    } else {
                        String search = ((MainActivity) mContext).getSearch();
                        if (search.isEmpty()) {
                            mediaItems.add(item);
                        } else {
                            if (item.getArtist().toLowerCase().contains(search) ||
                                    item.getTitle().toLowerCase().contains(search) ||
                                    item.getDescription().toLowerCase().contains(search)) {
                                mediaItems.add(item);
                            }
                        }
                    }

                    // Runs for every item that passed the type and age checks, whether or not the
                    // search kept it, so stored purchase and wishlist flags stay current.
                    checkIfItemPurchased(item);
                    checkIfItemBookmarked(item);
                }
            }

            final int PAGE_SIZE = NetConstants.FETCH_COUNT;
            int size = mediaItems.size();
            // Ceiling division: with a page size of 20, 45 items give 45/20 = 2 plus 1 = 3 pages,
            // while 40 items give exactly 2.
            int add = (size % PAGE_SIZE == 0) ? 0 : 1;
            int page = (size / PAGE_SIZE) + add;

            // The number of pages already held locally is stored on the category before any
            // request URL reads its fetch index.
            category.setPage(page);

            if (category.getId() == 0 && !mediaItems.isEmpty()) {
                // Category 0 is shown newest first; the comparator subtracts createdAt values to
                // sort in descending order.
                Collections.sort(mediaItems, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item1, MediaItem item2) {
                        return item2.getCreatedAt() - item1.getCreatedAt();
                    }
                });
            }

            // A fresh nested adapter is built on every bind from the locally read items, so
            // network results from earlier binds appear only through what was persisted.
            final CategoryItemsRecyclerAdapter categoryItemsRecyclerAdapter = new CategoryItemsRecyclerAdapter(mContext, category, mediaItems);
            vh.mRecyclerView.setAdapter(categoryItemsRecyclerAdapter);
            vh.mRecyclerView.setHasFixedSize(true);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            vh.mRecyclerView.setLayoutManager(linearLayoutManager);
            // a recycled row drops the listener of the category it showed before
            vh.mRecyclerView.clearOnScrollListeners();
            // Further pages are requested only for ids zero and above; the negative ids used for
            // wishlist (-1), purchases (-2) and featured (-3) are filled only from local links.
            vh.mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

                @Override
                public void onLoadMore() {

                    if (category.getId() > -1) {
                        // Path holds category id, fetch index and page size; the query carries the
                        // encoded search and country and the numeric media type.
                        String url = String.format("http://comics.example/rest/api/category-items/%d/%d/%d?s=%s&c=%s&t=%s",
                                category.getId(), category.getFetchIndex(), PAGE_SIZE,
                                URLEncoder.encode(((MainActivity) mContext).getSearch()),
                                URLEncoder.encode(((MainActivity) mContext).getCountry()),
                                String.valueOf(((MainActivity) mContext).getMediaType()));

                        fetchCategoryItems(category, categoryItemsRecyclerAdapter, url, false);
                    }
                }
            });

            // A row is hidden when everything is loaded and nothing is shown, or when it is the
            // wishlist or purchases row (-1 or -2) with no items; category 0 while still loading
            // stays visible even if empty.
            boolean hideRow = (category.isAllLoaded() && categoryItemsRecyclerAdapter.isEmpty())
                    || (category.getId() < 0 && category.getId() > -3 && categoryItemsRecyclerAdapter.isEmpty());

            vh.itemView.setVisibility(hideRow ? View.GONE : View.VISIBLE);
            vh.mTitleTV.setVisibility(hideRow ? View.GONE : View.VISIBLE);
            vh.mStateBt.setVisibility(hideRow ? View.GONE : View.VISIBLE);
            vh.mMoreBt.setVisibility(hideRow ? View.GONE : View.VISIBLE);
            vh.mRecyclerView.setVisibility(hideRow ? View.GONE : View.VISIBLE);

            // For a visible row, the stored UI state decides the arrow icon and whether the nested
            // list shows, overriding the VISIBLE set just above.
            if (!hideRow) {
                switch (category.getUiState()) {
                    case Category.UI_STATE_MIN:
                        vh.mStateBt.setImageResource(R.drawable.ic_expand_more_white_48dp);
                        vh.mRecyclerView.setVisibility(View.GONE);
                        break;
                    case Category.UI_STATE_MAX:
                        vh.mStateBt.setImageResource(R.drawable.ic_expand_less_white_48dp);
                        vh.mRecyclerView.setVisibility(View.VISIBLE);
                        break;
                    default:

                        break;
                }
            }

            // Category 0 restarts from its first page on every bind and passes reload so the
            // fetched page replaces the locally read items; fetchCategoryItems still skips it once
            // it is marked all loaded.
            boolean refresh = category.getId() == 0;
            if (refresh) {
                category.resetPage();
            }

            // A request goes out when a non-negative category has nothing locally, or always for
            // category 0.
            if ((categoryItemsRecyclerAdapter.getItemCount() == 0 && category.getId() > -1) || refresh) {
                String url = String.format("http://comics.example/rest/api/category-items/%d/%d/%d?s=%s&c=%s&t=%s",
                        category.getId(), category.getFetchIndex(), PAGE_SIZE,
                        URLEncoder.encode(((MainActivity) mContext).getSearch()),
                        URLEncoder.encode(((MainActivity) mContext).getCountry()),
                        String.valueOf(((MainActivity) mContext).getMediaType()));

                if (NRequest.isOnline()) {
                    fetchCategoryItems(category, categoryItemsRecyclerAdapter, url, refresh);
                } else {
                    // Offline, category 0 is marked all loaded after 200 ms and its row is rebound
                    // so hideRow can hide it when empty; the isAllLoaded check keeps that rebind
                    // from scheduling it again.
                    if (category.getId() == 0 && !category.isAllLoaded()) {
                        vh.itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                category.setAllLoaded(true);
                                notifyItemChanged(position);
                            }
                        }, 200);
                    }
                }
            }
        } else if (holder instanceof FeaturedViewHolder) {
            final FeaturedViewHolder vh = (FeaturedViewHolder) holder;
            // The featured row is requested at most once: a load in progress or a completed load
            // returns early, so rebinding neither refetches nor clears the slides.
            final Category category = mCategoryList.get(position);

            if (NRequest.isOnline()) {
                if (category.isLoading() || category.isAllLoaded()) {
                    return;
                }

                category.setLoading(true);
                vh.mFeaturedSlider.removeAllSliders();

                // Asks the popular endpoint for up to ten items from offset 0 with an empty
                // search, filtered by country and media type.
                final int LIMIT = 10;
                String url = String.format("http://comics.example/rest/api/popular/%d/%d?s=%s&c=%s&t=%s",
                        0, LIMIT, "", URLEncoder.encode(((MainActivity) mContext).getCountry()),
                        String.valueOf(((MainActivity) mContext).getMediaType()));

                JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                vh.mProgressBar.setVisibility(View.GONE);

                                final List<MediaItem> items = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<MediaItem>>() {
                                }.getType());

                                for (int i = 0; i < items.size(); i++) {
                                    MediaItem mediaItem = items.get(i);
                                    // A new item is inserted; for an item already stored, copy is
                                    // called with the stored row instead of creating a second
                                    // record.
                                    List<Model> mediaItemModels = PersistManager.readField("id", mediaItem.getId(), MediaItem.class);

                                    if (mediaItemModels.isEmpty()) {
                                        PersistManager.create(mediaItem);
                                    } else {
                                        MediaItem existingItem = (MediaItem) mediaItemModels.get(0);
                                        mediaItem.copy(existingItem);
                                    }

                                    // The item-category link is created only if no link for this
                                    // item and category pair exists, so repeated loads add no
                                    // duplicates.
                                    List<Model> mediaItemCategoryModels = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                                            new Object[]{mediaItem.getId(), category.getId()}, MediaItemCategory.class);
                                    if (mediaItemCategoryModels.isEmpty()) {
                                        PersistManager.create(new MediaItemCategory(mediaItem.getId(), category.getId()));
                                    }
                                }

                                if (!items.isEmpty()) {
                                    for (int i = 0; i < items.size(); i++) {
                                        MediaItem mediaItem = items.get(i);

                                        // Banner image URL built from the image key, the backdrop
                                        // height in pixels and the display width.
                                        String url = String.format("http://comics.example/rest/api/get-image%s/%d/%d",
                                                NRequest.getUrlKey(mediaItem.getBannerImage()),
                                                mContext.getResources().getDimensionPixelSize(R.dimen.detail_backdrop_height),
                                                Application.getInstance().getDisplayWidth());

                                        // The loop index is captured so each slide opens
                                        // MediaItemsActivity at its own position within the full
                                        // fetched list.
                                        final int itemIndex = i;
                                        final TextSliderView textSliderView = new TextSliderView(mContext);
                                        textSliderView.description(mediaItem.getTitle().toUpperCase())
                                                .image(url)
                                                .setBitmapTransformation(new CenterCrop())
                                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                    @Override
                                                    public void onSliderClick(BaseSliderView slider) {
                                                        Intent intent = new Intent(mContext, MediaItemsActivity.class);
                                                        intent.putExtra("category", category);
                                                        intent.putExtra("position", itemIndex);
                                                        // The list comes from Gson with an ArrayList type
                                                        // token, so it is an ArrayList and the cast holds.
                                                        intent.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) items);
                                                        mContext.startActivity(intent);
                                                    }
                                                });

                                        vh.mFeaturedSlider.addSlider(textSliderView);
                                    }

                                    vh.itemView.setVisibility(View.VISIBLE);
                                } else {
                                    // With no featured items the row is hidden at once, then after
                                    // 200 ms list entry 0, the slot this code treats as the
                                    // featured row, is removed from the outer list.
                                    vh.itemView.setVisibility(View.GONE);
                                    vh.itemView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!mCategoryList.isEmpty()) {
                                                mCategoryList.remove(0);
                                                notifyItemRemoved(0);
                                                mRecyclerView.scrollToPosition(0);
                                            }
                                        }
                                    }, 200);
                                }

                                // Both flags are set even for an empty result, so a successful
                                // load is never repeated; the error path clears only the loading
                                // flag, letting the next bind try again.
                                category.setLoading(false);
                                category.setAllLoaded(true);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                category.setLoading(false);
                            }
                        });

                // Responses skip the Volley cache, and the tag groups these requests in the shared
                // queue.
                jsonRequest.setShouldCache(false);
                MySingleton.getInstance(mContext).addToRequestQueue(jsonRequest, "FEATURED_ITEMS");
            } else {
                // Offline, slides are rebuilt on every bind from locally stored links in createdAt
                // order, with the same type and search filters as normal rows.
                vh.mFeaturedSlider.removeAllSliders();
                vh.mProgressBar.setVisibility(View.GONE);

                List<Model> models = PersistManager.readField("categoryId", category.getId(), "createdAt", " ASC", MediaItemCategory.class);
                final List<MediaItem> mediaItems = new ArrayList<>();

                for (Model model : models) {
                    MediaItemCategory mediaItemCategory = (MediaItemCategory) model;
                    List<Model> mediaModels = PersistManager.readField("id", mediaItemCategory.getMediaItemId(), MediaItem.class);

                    if (!mediaModels.isEmpty()) {
                        MediaItem mediaItem = (MediaItem) mediaModels.get(0);

                        int mediaType = ((MainActivity) mContext).getMediaType();
                        if (mediaType > 0) {
                            if (mediaItem.getMediaType() != mediaType) {
                                continue;
                            }
                        }

                        String search = ((MainActivity) mContext).getSearch();
                        if (search.isEmpty()) {
                            mediaItems.add(mediaItem);
                        } else {
                            if (mediaItem.getArtist().toLowerCase().contains(search) ||
                                    mediaItem.getTitle().toLowerCase().contains(search) ||
                                    mediaItem.getDescription().toLowerCase().contains(search)) {
                                mediaItems.add(mediaItem);
                            } else {
                                // an item the search drops gets no slide
                                continue;
                            }
                        }

                        String url = String.format("http://comics.example/rest/api/get-image%s/%d/%d",
                                NRequest.getUrlKey(mediaItem.getBannerImage()),
                                mContext.getResources().getDimensionPixelSize(R.dimen.detail_backdrop_height),
                                Application.getInstance().getDisplayWidth());

                        // The index is taken after the add, so it matches the item's place in
                        // mediaItems even when earlier links were filtered out: with links A, B, C
                        // and B dropped, A gets 0 and C gets 1.
                        final int itemIndex = mediaItems.size() - 1;
                        TextSliderView textSliderView = new TextSliderView(mContext);
                        textSliderView
                                .description(mediaItem.getTitle())
                                .image(url)
                                .setBitmapTransformation(new CenterCrop())
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        Intent intent = new Intent(mContext, MediaItemsActivity.class);
                                        intent.putExtra("category", category);
                                        intent.putExtra("position", itemIndex);
                                        intent.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) mediaItems);
                                        mContext.startActivity(intent);
                                    }
                                });

                        vh.mFeaturedSlider.addSlider(textSliderView);
                    }
                }

                // The row is removed only when the featured category has no links at all; links
                // that are all filtered out leave an empty slider in place.
                if (models.isEmpty()) {
                    vh.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCategoryList.remove(0);
                            notifyItemRemoved(0);
                            mRecyclerView.scrollToPosition(0);
                        }
                    }, 200);
                }
            }
        } else {
            ProgressViewHolder vh = (ProgressViewHolder) holder;
            // A progress row only shows an indeterminate spinner.
            vh.mProgressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    /**
     * Duplicates are detected with equals; none of these list mutators notify observers, so
     * callers must notify after changing the list.
     */
    public void add(Category category) {
        if (!mCategoryList.contains(category)) {
            mCategoryList.add(category);
        }
    }

    public void addAll(List<Category> categories) {
        for (Category category : categories) {
            add(category);
        }
    }

    public int indexOf(Category category) {
        return mCategoryList.indexOf(category);
    }

    public void remove(int position) {
        mCategoryList.remove(position);
    }

    public void clear() {
        mCategoryList.clear();
    }

    /**
     * When a purchase record matches the item's reference id and the item is not yet flagged, it
     * is marked purchased, saved, linked into category -2, and outer row 1 is refreshed 50 ms
     * later; an item already flagged is left as is.
     */
    private void checkIfItemPurchased(final MediaItem mediaItem) {
        List<Model> purchaseModels = PersistManager.readField("referenceId", mediaItem.getReferenceId(), AppUserPurchase.class);
        if (!purchaseModels.isEmpty()) {
            if (mediaItem.getPurchased() == 0) {
                mediaItem.setPurchased(1);
                PersistManager.update(mediaItem);

                List<Model> mediaCatModels = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                        new Object[]{mediaItem.getId(), -2}, MediaItemCategory.class);
                if (mediaCatModels.isEmpty()) {
                    PersistManager.create(new MediaItemCategory(mediaItem.getId(), -2));
                }

                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(1);
                    }
                }, 50);
            }
        } else {
            if (mediaItem.getPurchased() == 1) {

            }
        }
    }

    /**
     * Mirrors the purchase check for wishlist records keyed by item id, linking flagged items into
     * category -1 without refreshing any row.
     */
    private void checkIfItemBookmarked(final MediaItem mediaItem) {
        List<Model> bookmarkModels = PersistManager.readField("mediaItemId", mediaItem.getId(), AppUserWishlist.class);
        if (!bookmarkModels.isEmpty()) {
            if (mediaItem.getWishList() == 0) {
                mediaItem.setWishList(1);
                PersistManager.update(mediaItem);

                List<Model> mediaCatModels = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                        new Object[]{mediaItem.getId(), -1}, MediaItemCategory.class);
                if (mediaCatModels.isEmpty()) {
                    PersistManager.create(new MediaItemCategory(mediaItem.getId(), -1));
                }
            }
        }
    }

    /**
     * Requests one page for a category and merges it into both local storage and the nested
     * adapter; reload replaces the adapter's items with the new page instead of appending.
     */
    private void fetchCategoryItems(final Category category, final CategoryItemsRecyclerAdapter adapter, String url, final boolean reload) {
        // One request per category at a time, and none after a page has come back empty.
        if (category.isLoading() || category.isAllLoaded()) {
            return;
        }

        category.setLoading(true);
        // A null entry is appended as a placeholder at the end of the nested list; both callbacks
        // remove the last entry first, which relies on nothing else being appended while the
        // request runs.
        adapter.add(null);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);

        Log.d(getClass().getName(), url);

        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        adapter.remove(adapter.getItemCount() - 1);
                        // After the removal, the item count equals the removed index: with five
                        // entries including the placeholder, index 4 is removed and 4 is notified.
                        adapter.notifyItemRemoved(adapter.getItemCount());

                        final List<MediaItem> items = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<MediaItem>>() {
                        }.getType());

                        for (int i = 0; i < items.size(); i++) {
                            MediaItem mediaItem = items.get(i);
                            List<Model> mediaItemModels = PersistManager.readField("id", mediaItem.getId(), MediaItem.class);

                            if (mediaItemModels.isEmpty()) {
                                PersistManager.create(mediaItem);
                            } else {
                                MediaItem existingItem = (MediaItem) mediaItemModels.get(0);
                                mediaItem.copy(existingItem);
                            }

                            List<Model> mediaItemCategoryModels = PersistManager.readField(new String[]{"mediaItemId", "categoryId"},
                                    new Object[]{mediaItem.getId(), category.getId()}, MediaItemCategory.class);
                            if (mediaItemCategoryModels.isEmpty()) {
                                PersistManager.create(new MediaItemCategory(mediaItem.getId(), category.getId()));
                            }

                            checkIfItemPurchased(mediaItem);
                            checkIfItemBookmarked(mediaItem);

                            // Pages are stored only when their id is not yet present; stored pages
                            // are never updated here.
                            if (mediaItem.getPages() != null) {
                                if (!mediaItem.getPages().isEmpty()) {
                                    for (ComicPage page : mediaItem.getPages()) {
                                        List<Model> pageModels = PersistManager.readField("id", page.getId(), ComicPage.class);
                                        if (pageModels.isEmpty()) {
                                            PersistManager.create(page);
                                        }
                                    }
                                }
                            }
                        }

                        // An empty page marks the category fully loaded, which stops further
                        // scroll and bind requests.
                        category.setAllLoaded(items.isEmpty());
                        if (!items.isEmpty()) {
                            if (reload) {
                                adapter.clear();
                            }

                            adapter.addAll(items);
                            adapter.notifyDataSetChanged();

                            // If the nested adapter has no observers, meaning its list is not
                            // attached, the outer row is rebound so the new items show once the
                            // row is bound again.
                            if (!adapter.hasObservers() && mCategoryList.contains(category)) {
                                notifyItemChanged(mCategoryList.indexOf(category));
                            }
                        } else {
                            // An empty first result rebinds the featured row at 0 or the category
                            // 0 row, letting the bind logic hide or remove it.
                            if (adapter.isEmpty()) {

                                if (category.getId() == -3) {
                                    notifyItemChanged(0);
                                }

                                if (category.getId() == 0) {
                                    notifyItemChanged(mCategoryList.indexOf(category));
                                }
                            }
                        }

                        // The page count advances after every success, empty results included; the
                        // error path does not advance it, so a retry asks for the same page.
                        category.incrementPage();
                        category.setLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        adapter.remove(adapter.getItemCount() - 1);
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        category.setLoading(false);
                    }
                });

        jsonRequest.setShouldCache(false);
        MySingleton.getInstance(mContext).addToRequestQueue(jsonRequest, "CATEGORY_ITEMS");
    }

    private void message(String message) {
        // The snackbar is anchored to the activity's root view and tinted with the primary color;
        // its action has no listener.
        Snackbar snackbar = Snackbar.make(((MainActivity) mContext).findViewById(R.id.activity_main), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Caches the views of a normal category row so binding avoids repeated lookups.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTitleTV;
        public final ImageButton mStateBt;
        public final ImageButton mMoreBt;
        public final RecyclerView mRecyclerView;
        public final View buttonLayout;

        public CategoryViewHolder(View v) {
            super(v);
            buttonLayout = v.findViewById(R.id.buttonLayout);
            mTitleTV = (TextView) v.findViewById(R.id.titleTV);
            mStateBt = (ImageButton) v.findViewById(R.id.stateBt);
            mMoreBt = (ImageButton) v.findViewById(R.id.moreBt);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Caches the slider and the spinner that the featured branch hides once data or offline
     * content arrives.
     */
    public static class FeaturedViewHolder extends RecyclerView.ViewHolder {
        public final SliderLayout mFeaturedSlider;
        public final ProgressBar mProgressBar;

        public FeaturedViewHolder(View v) {
            super(v);
            mFeaturedSlider = (SliderLayout) v.findViewById(R.id.slider);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the spinner shown for null entries in the category list.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar mProgressBar;

        public ProgressViewHolder(View v) {
            super(v);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }
}
