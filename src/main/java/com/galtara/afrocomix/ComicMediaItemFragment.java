/*
 * Shows the detail screen for one comic issue: banner, title, artist, description, price and a
 * horizontal strip of its pages. Pages come from local storage, or from the comics API when none
 * are stored. The main button either opens the reader or starts a purchase, which needs sign-in
 * first and then shows a purchase dialog. Results from the reader and login screens return through
 * onActivityResult, keyed by the three request codes. Menu actions like, share and bookmark the
 * issue; each updates the shared MediaItem, writes it through PersistManager and, for likes and
 * bookmarks, sends the change to the server. message() and the read button cast the host to
 * MediaItemsActivity, so that must be the host.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.MediaItemStat;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.models.UnlockedPage;
import com.galtara.afrocomix.network.GsonRequest;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ComicMediaItemFragment extends Fragment {

    /**
     * Request code for reader launches, used by both the banner tap and readComic;
     * onActivityResult checks these results for a purchase flag.
     */
    public static final int REQUEST_READ_COMIC = 1000;
    /**
     * Request code for the login started by purchaseItem; when it returns and sign-in succeeded,
     * the purchase dialog is shown.
     */
    private static final int RC_SIGN_IN = 1001;
    /**
     * Request code for the login started from the bookmark menu item; when it returns, only the
     * stored wishlist flag is reloaded and the toggle itself is not repeated.
     */
    private static final int RC_SIGN_IN_BOOKMARK = 1002;

    private MediaItem mMediaItem;
    private RecyclerView mRecyclerView;
    private Button mGetMediaItemBt;
    /**
     * Adapter position of the last page read, derived from that page's display order in
     * loadComicPages; it stays 0 when no stored page matches.
     */
    private int mLastPageReadIdx;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept from onCreateOptionsMenu so the bookmark icon can be refreshed after the login screen
     * returns.
     */
    private MenuItem mBookmarkItem;
    /**
     * Country read from preferences and sent URL-encoded with likes; it is empty when none was
     * saved.
     */
    private String mCountry = "";

    /**
     * The fragment must be created here so that onCreate finds the item under the "item" argument
     * key.
     */
    public static ComicMediaItemFragment newInstance(MediaItem mediaItem) {
        ComicMediaItemFragment fragment = new ComicMediaItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    private FragPageItemsRecyclerAdapter mAdapter;

    public ComicMediaItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mMediaItem = getArguments().getParcelable("item");
        // The preference file and the key inside it both use the same string resource.
        SharedPreferences countrySp = getActivity().getSharedPreferences(getString(R.string.user_country), Context.MODE_PRIVATE);
        mCountry = countrySp.getString(getString(R.string.user_country), "");
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comic_media_item, container, false);
        // Reset each time the view is created, so a recreated view does not scroll to a stale
        // position.
        mLastPageReadIdx = 0;
        // The adapter starts empty; loadComicPages fills it before this method returns, or the
        // network callback fills it later.
        mAdapter = new FragPageItemsRecyclerAdapter(this, new ArrayList<ComicPage>());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // horizontal RecyclerView
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(layoutManager);
        // set adapter
        mRecyclerView.setAdapter(mAdapter);

        final ImageView mediaIV = (ImageView) view.findViewById(R.id.mediaIV);
        TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
        TextView artistTV = (TextView) view.findViewById(R.id.artistTV);
        TextView aboutTV = (TextView) view.findViewById(R.id.aboutTV);
        TextView priceTV = (TextView) view.findViewById(R.id.priceTV);
        mediaIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until pages are loaded, because the first page's local id is
                // needed.
                if (!(mAdapter.getItemCount() > 0))
                    return;
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                // The banner always opens the first page, while the read button resumes at the
                // last page read.
                intent.putExtra("COMIC_PAGE_ID", mAdapter.getItemAt(0).getLocalId());
                startActivityForResult(intent, REQUEST_READ_COMIC);
            }
        });
        mGetMediaItemBt = (Button) view.findViewById(R.id.getMediaItemBt);
        // getPurchased is an int flag where 1 means bought; free items are readable as well.
        if (mMediaItem.getPurchased() == 1 ||  mMediaItem.isFree()) {
            mGetMediaItemBt.setText(R.string.read_issue);
        }

        mGetMediaItemBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaItem.getPurchased() == 1 || mMediaItem.isFree()) {
                    readComic();
                    // The lookup matches both mediaItemId and categoryId; -2 is the history
                    // category, and toggleWishList uses -1 for the wishlist.
                    List<Model> models = PersistManager.readField(new String[]{
                            "mediaItemId", "categoryId"},
                            new Object[]{mMediaItem.getId(), -2}, MediaItemCategory.class);
                    if (models.isEmpty()) {
                        // create a history tag to prevent duplicate requests
                        MediaItemCategory categoryItem = new MediaItemCategory(mMediaItem.getId(), -2);
                        PersistManager.create(categoryItem);
                        // The purchase is saved through the host activity only for signed-in
                        // users, but the tag is created either way, so a first read while signed
                        // out is never reported later.
                        if (GeneralUtils.isUserSignedIn()) {
                            ((MediaItemsActivity)getActivity()).saveUserPurchase();
                        }
                    }

                } else {
                    purchaseItem();
                }
            }
        });

        Typeface titleTf = Typeface.createFromAsset(getActivity().getAssets(), "Signoria Bold.ttf");
        titleTV.setText(mMediaItem.getTitle().toUpperCase());
        artistTV.setText(mMediaItem.getArtist());
        aboutTV.setText(mMediaItem.getDescription());
        // The price shows two decimals: 5 coins shows as "5.00" and 2.5 as "2.50".
        priceTV.setText(mMediaItem.isFree() ? "Free" : new DecimalFormat("0.00").format(mMediaItem.getAfrocoins()));
        // capture layout width and height
        ViewTreeObserver vto = mediaIV.getViewTreeObserver();
        // The banner's size is known only after layout, so the image URL is built on the first
        // global layout pass, once getHeight and getWidth are set.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Height comes before width in the path; a view 300 high and 720 wide asks for
                // .../get-image<key>/300/720.
                String url = String.format("http://comics-api.example/rest/api/get-image%s/%d/%d",
                        NRequest.getUrlKey(mMediaItem.getBannerImage()), mediaIV.getHeight(), mediaIV.getWidth());
                // Both callbacks only log and return false, so Glide still sets the drawable or
                // applies its own failure handling.
                Glide.with(getActivity()).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        Log.d("CMF", "Failed");
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        Log.d("CMF", "Ready");
                        return false;
                    }
                }).into(mediaIV);
                // Ensure we call this only once
                mediaIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Pages load only after the views and adapter exist, because loadComicPages scrolls
        // mRecyclerView.
        loadComicPages();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_item_activity_menu, menu);
        mBookmarkItem = menu.findItem(R.id.bookmark);
        // The icons mirror the item's wishList and liked flags, where 1 means set.
        mBookmarkItem.setIcon(mMediaItem.getWishList() == 1? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);

        MenuItem likeItem = menu.findItem(R.id.like);
        likeItem.setIcon(mMediaItem.getLiked() == 1? R.drawable.ic_favorite_white_24dp: R.drawable.ic_favorite_border_white_24dp);
    }

    private void message(String message) {
        message(message, R.color.colorAccent);
    }

    private void message(String message, int colorResId) {
        // The Snackbar is skipped when the host activity reports itself destroyed, which matters
        // for network callbacks that arrive late.
        if (((MediaItemsActivity)getActivity()).isActivityDestroyed()) return;
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), colorResId));
        snackbar.show();
    }


    private void likeItem(final MenuItem item) {
        // Likes are one-way: a second tap only shows a message and sends nothing.
        if (mMediaItem.getLiked() == 1) {
            message(getString(R.string.already_liked));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
        mFirebaseAnalytics.logEvent("like", bundle);
        // The icon is filled before the server answers; the error callback reverts it.
        item.setIcon(R.drawable.ic_favorite_white_24dp);
        // Item 42 with country "South Africa" gives .../like/42?c=South%20Africa.
        String url = String.format("http://comics-api.example/rest/api/like/%d?c=%s",
                mMediaItem.getId(), Uri.encode(mCountry));

        GsonRequest likeRequest = new GsonRequest<>(url, MediaItemStat.class, null,
                new Response.Listener<MediaItemStat>() {
                    @Override
                    public void onResponse(MediaItemStat mediaItemStat) {
                        // The item is updated and persisted even after the fragment has gone; only
                        // the UI steps below need it attached.
                        mMediaItem.setLikes(mediaItemStat.getLikes());
                        mMediaItem.setLiked(1);
                        PersistManager.update(mMediaItem);
                        // the user may have left the screen before the answer came
                        if (!isAdded()) return;
                        item.setIcon(R.drawable.ic_favorite_white_24dp);
                        message(getString(R.string.successfully_rated));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                message(getString(R.string.rating_failed));
            }
        });
        // Caching is off so every like reaches the server; the "LIKE" tag groups these requests in
        // the shared queue.
        likeRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(likeRequest, "LIKE");
    }

    private void toggleWishList(MenuItem item) {
        // The flag flips between 0 and 1 and is persisted before any other step, so the stored
        // item matches the icon.
        mMediaItem.setWishList(mMediaItem.getWishList() == 1 ? 0 : 1);
        PersistManager.update(mMediaItem); // save to db
        boolean wishlisted = mMediaItem.getWishList() == 1;
        item.setIcon(wishlisted ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);
        message(getString(wishlisted ? R.string.added_wishlist : R.string.removed_wishlist));
        if (wishlisted) {
            // A category row with -1 marks wishlist membership locally.
            MediaItemCategory categoryItem = new MediaItemCategory(mMediaItem.getId(), -1);
            PersistManager.create(categoryItem); // save to db
            // The signed-in user is read from local row 1; an empty userId skips the per-user
            // record and the server call.
            AppUser user = PersistManager.read(1, AppUser.class);
            String userId = user.getUserId();
            if (!userId.isEmpty()) {
                AppUserWishlist userWishlist = new AppUserWishlist();
                userWishlist.setUserId(userId);
                userWishlist.setMediaItemId(mMediaItem.getId());
                PersistManager.create(userWishlist); // save to db
                NRequest.addUserWishlist(userWishlist); // save online
            }
            // Log to analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
        } else {
            // Only the first matching -1 category row is deleted.
            List<Model> categoryItems = PersistManager.readField(new String[]{
                    "mediaItemId", "categoryId"},
                    new Object[]{mMediaItem.getId(), -1},
                    MediaItemCategory.class);
            if (!categoryItems.isEmpty()) {
                PersistManager.delete(categoryItems.get(0).getLocalId(), MediaItemCategory.class);
            }
            AppUser user = PersistManager.read(1, AppUser.class);
            String userId = user.getUserId();
            if (!userId.isEmpty()) {
                // Every per-user wishlist row for this item is removed locally; then a fresh
                // object carrying only the user and item ids is sent for removal on the server.
                categoryItems = PersistManager.readField(new String[]{
                                "mediaItemId", "userId"},
                        new Object[]{mMediaItem.getId(), userId}, AppUserWishlist.class);
                for (Model model : categoryItems) {
                    PersistManager.delete(model.getLocalId(), AppUserWishlist.class);
                }
                AppUserWishlist userWishlist = new AppUserWishlist();
                userWishlist.setUserId(userId);
                userWishlist.setMediaItemId(mMediaItem.getId());
                NRequest.removeUserWishlist(userWishlist);
            }
        }
    }

    private void shareItem() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The t query value is the current time in milliseconds, so the shared link changes from
        // one share to the next.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("http://comics-api.example/rest/api/share-item/%d?t=%d",
                mMediaItem.getId(), System.currentTimeMillis()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share_to)));
        // Log to analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        // award user 5 points
        GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.like) {
            likeItem(item);
            return true;
        } else if (id == R.id.share) {
            shareItem();
            return true;
        } else if (id == R.id.bookmark) {
            // Bookmarks need a signed-in user; otherwise login runs, and the toggle is not
            // replayed when it returns.
            if (GeneralUtils.isUserSignedIn()) {
                toggleWishList(item);
            } else {
                // sign in first
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, RC_SIGN_IN_BOOKMARK);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reader asks for a purchase by returning a "purchase" extra set to true; a missing
        // intent or extra does nothing.
        if (requestCode == REQUEST_READ_COMIC) {
            // check if it is purchased
            if (data != null && data.getBooleanExtra("purchase", false)) {
                purchaseItem();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // This branch is reached after the login started by purchaseItem; if the user is still
            // signed out, nothing is shown.
            if (GeneralUtils.isUserSignedIn()) {
                SharePurchaseDialogFragment fragment = SharePurchaseDialogFragment
                        .newInstance(mMediaItem);
                fragment.show(getActivity().getSupportFragmentManager(),
                        "SharePurchaseDialogFragment");
            }
        } else if (requestCode == RC_SIGN_IN_BOOKMARK) {
            if (GeneralUtils.isUserSignedIn()) {
                // check to see if bookmarked it then update
                Model model = PersistManager.read(mMediaItem.getLocalId(), MediaItem.class);
                if (model != null) {
                    MediaItem mediaItem = (MediaItem)model;
                    mMediaItem.setWishList(mediaItem.getWishList());
                    mBookmarkItem.setIcon(mMediaItem.getWishList() == 1 ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);
                }

            }
        }
    }

    /**
     * Signed-in users get SharePurchaseDialogFragment straight away; others go to login first, and
     * onActivityResult shows the same dialog once they are signed in.
     */
    public void purchaseItem() {
        if (GeneralUtils.isUserSignedIn()) {
            SharePurchaseDialogFragment fragment = SharePurchaseDialogFragment
                    .newInstance(mMediaItem);
            fragment.show(getActivity().getSupportFragmentManager(),
                    "SharePurchaseDialogFragment");
        } else {
            // sign in first
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    public void readComic() {
        if (!(mAdapter.getItemCount() > 0))
            return;
        Intent intent = new Intent(getActivity(), ReaderActivity.class);
        // Resumes at the last page the reader recorded on the stored item, or the first page when
        // none was recorded.
        List<Model> stored = PersistManager.readField("id", mMediaItem.getId(), MediaItem.class);
        int lastPageRead = stored.isEmpty() ? 0 : ((MediaItem) stored.get(0)).getLastPageRead();
        // lastPageRead holds a page local id, the same kind of value as the fallback.
        intent.putExtra("CONTINUE_READING_PAGE_ID", lastPageRead > 0 ? lastPageRead : mAdapter.getItemAt(0).getLocalId());
        startActivityForResult(intent, REQUEST_READ_COMIC);
    }

    public void setReadable() {
        // The item is marked bought in memory only, and the page strip is refreshed so its items
        // redraw in the new state.
        mMediaItem.setPurchased(1);
        mGetMediaItemBt.setText(R.string.read_issue);
        mAdapter.notifyDataSetChanged();
    }

    public FragPageItemsRecyclerAdapter getPageAdapter() {
        return mAdapter;
    }

    private void loadComicPages() {
        // Pages for this comic are read from local storage sorted by displayOrder ascending, so
        // adapter positions follow display order.
        List<Model> models = PersistManager.readField("comicId", mMediaItem.getId(), "displayOrder", " ASC", ComicPage.class);
        for (Model model: models) {
            ComicPage page = (ComicPage)model;
            mAdapter.add(page);
            // getLastPageRead holds a page local id, and the index is that page's displayOrder
            // minus 1; displayOrder 4 gives adapter index 3.
            if (page.getLocalId() == mMediaItem.getLastPageRead()) {
                mLastPageReadIdx = page.getDisplayOrder() - 1;
                page.setLastPageRead(1);
            }
        }

        // Pages are fetched only when nothing is stored; fetched pages are then stored, so the
        // next visit loads them locally.
        if (models.isEmpty())
            fetchComicPages();
        else {
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(mLastPageReadIdx);
        }
    }

    private void fetchComicPages() {
        // The bounds 0 and Integer.MAX_VALUE request the full range; item 42 gives
        // .../comic-pages/42/0/2147483647.
        String url = String.format("http://comics-api.example/rest/api/comic-pages/%d/%d/%d",
                mMediaItem.getId(), 0, Integer.MAX_VALUE);
        JsonArrayRequest comicPagesRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<ComicPage>>() {}.getType();
                        List<ComicPage> pages = gson.fromJson(response.toString(), listType);
                        for (ComicPage page: pages) {
                            // A page counts as unlocked when an UnlockedPage row has the same
                            // server id; the flag is set before the page is stored.
                            List<Model> unlockedPages = PersistManager.readField("id", page.getId(), UnlockedPage.class);
                            if (!unlockedPages.isEmpty()) {
                                page.setUnlocked(true);
                            }
                            PersistManager.create(page);
                        }
                        // No scroll is applied and no page is marked as last read here, so fetched
                        // pages show from the start.
                        mAdapter.addAll(pages);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored: the strip stays empty, and both read actions keep returning
            // early.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Caching is off so each fetch hits the server; the "COMIC_PAGES" tag groups it in the
        // shared queue.
        comicPagesRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(comicPagesRequest, "COMIC_PAGES");
    }
}
