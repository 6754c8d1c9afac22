/*
 * Shows one video media item from the fragment arguments, with its banner, title, artist,
 * description and price, and lets the user like, share or bookmark it from the options menu. The
 * main button and the banner image both lead to getVideo, which either opens a dialog or plays a
 * local copy, and which also records the item under category -2 in local storage. downloadVideo
 * hands the media file to the system DownloadManager and keeps the returned id in
 * mDownloadReference. The receiver registered in onCreate matches completion broadcasts against
 * that id, copies the finished file to the FileManager path and resets the button. Like and
 * wishlist actions change mMediaItem in place and then persist it through PersistManager; a like
 * is also sent as a network request.
 */
package com.galtara.afrocomix;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.MediaItemStat;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.GsonRequest;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class VideoMediaItemFragment extends Fragment {
    /**
     * System download service, looked up in downloadVideo and reused by the receiver to query and
     * open the finished download; it stays unset until a download has been started.
     */
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue. The receiver ignores completion broadcasts carrying any other id, so
     * only the download started here is copied.
     */
    private long mDownloadReference;
    /**
     * Request code given to startActivityForResult for LoginActivity; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int RC_SIGN_IN = 1004;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Country read from shared preferences in onCreate and sent URL-encoded with each like; it
     * stays empty when none was stored.
     */
    private String mCountry = "";
    /**
     * Item shown by this screen. Its like, wishlist and purchase flags are changed in place, and
     * the like and wishlist changes are written back through PersistManager.
     */
    private MediaItem mMediaItem;
    private Button mGetMediaItemBt;
    /**
     * Bookmark entry kept once the menu is built, so onActivityResult can refresh its icon after
     * sign-in.
     */
    private MenuItem mBookmarkItem;
    private ProgressBar mDownloadProgressBar;
    /**
     * The framework recreates fragments through this constructor, so the item must travel in the
     * arguments set by newInstance rather than in constructor parameters.
     */
    public VideoMediaItemFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the item in the arguments bundle under "item", the key onCreate reads back. Arguments
     * survive fragment recreation, unlike fields set from outside.
     */
    public static VideoMediaItemFragment newInstance(MediaItem mediaItem) {
        VideoMediaItemFragment fragment = new VideoMediaItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Key must match the one used in newInstance.
        mMediaItem = getArguments().getParcelable("item");

        // The user_country string is used both as the preferences file name and as the key read
        // below.
        SharedPreferences prefs = getActivity()
                .getSharedPreferences(getString(R.string.user_country), Context.MODE_PRIVATE);

        mCountry = prefs.getString(getString(R.string.user_country), "");

        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The receiver is registered from onCreate to onDestroy, so a download that finishes
        // while the fragment is stopped is still handled. Registration and unregistration must
        // stay paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is released when the fragment
        // is destroyed.
        getActivity().unregisterReceiver(mDownloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_media_item, container, false);

        final ImageView mediaIV = (ImageView) view.findViewById(R.id.mediaIV);
        TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
        TextView artistTV = (TextView) view.findViewById(R.id.artistTV);
        TextView aboutTV = (TextView) view.findViewById(R.id.aboutTV);
        TextView priceTV = (TextView) view.findViewById(R.id.priceTV);

        mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        // Tints the indeterminate spinner with the primary color using MULTIPLY blending.
        mDownloadProgressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        mGetMediaItemBt = (Button) view.findViewById(R.id.getMediaItemBt);

        // Label choice: an item that is neither purchased nor free gets get_this_anim; otherwise
        // play_anim if the file is on disk, else download_anim. Example: purchased 0 and not free
        // gives get_this_anim; purchased 1 with the file present gives play_anim.
        mGetMediaItemBt.setText(getString((mMediaItem.getPurchased() != 1 &&
                !mMediaItem.isFree()) ? R.string.get_this_anim :
                videoFileExists() ? R.string.play_anim : R.string.download_anim));

        // The button and the banner image below both run the same getVideo flow.
        mGetMediaItemBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                getVideo();
            }
        });

        mediaIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                getVideo();
            }
        });

        Typeface typeface = Typeface.createFromAsset(
                getActivity().getAssets(), "Signoria Bold.ttf");

        titleTV.setText(mMediaItem.getTitle().toUpperCase());
        artistTV.setText(mMediaItem.getArtist());
        aboutTV.setText(mMediaItem.getDescription());

        // Free items show "Free"; others show the coin price with two decimals, e.g. 5 becomes
        // "5.00" and 2.5 becomes "2.50".
        priceTV.setText(mMediaItem.isFree() ? "Free" :
                new DecimalFormat("0.00").format(mMediaItem.getAfrocoins()));

        // Waits for layout so the image view has a measured size; the request path then carries
        // the URL key of the banner, the height and the width, in that order.
        mediaIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String thumbNailUrl = String.format(
                        "http://media.example/rest/api/get-image%s/%d/%d",
                        NRequest.getUrlKey(mMediaItem.getBannerImage()),
                        mediaIV.getHeight(), mediaIV.getWidth());

                Glide.with(VideoMediaItemFragment.this.getActivity())
                        .load(thumbNailUrl)
                        .into(mediaIV);

                // Removing the listener makes the load run once; without it every later layout
                // pass would start another Glide load.
                mediaIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_item_activity_menu, menu);

        // Saved in a field because onActivityResult updates this icon later.
        mBookmarkItem = menu.findItem(R.id.bookmark);

        // A wishlist flag of 1 shows the filled bookmark; any other value shows the outline.
        mBookmarkItem.setIcon((mMediaItem.getWishList() == 1) ?
                R.drawable.ic_bookmark_white_24dp :
                R.drawable.ic_bookmark_border_white_24dp);

        MenuItem likeItem = menu.findItem(R.id.like);

        // Same rule for likes: 1 shows the filled heart, anything else the outline.
        likeItem.setIcon(mMediaItem.getLiked() == 1 ? R.drawable.ic_favorite_white_24dp :
                R.drawable.ic_favorite_border_white_24dp);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Only sign-in results are handled. The wishlist is not toggled here; the icon is
        // refreshed from the stored copy of the item, found by its local id.
        if (requestCode == RC_SIGN_IN) {
            // After sign in, refresh the wishlist state from storage.

            if (GeneralUtils.isUserSignedIn()) {
                Model model = PersistManager.read(mMediaItem.getLocalId(), MediaItem.class);
                // When no stored copy comes back, the flag and icon are left as they were.
                if (null != model) {
                    MediaItem mediaItem = (MediaItem) model;
                    mMediaItem.setWishList(mediaItem.getWishList());
                    mBookmarkItem.setIcon((mMediaItem.getWishList() == 1) ?
                            R.drawable.ic_bookmark_white_24dp :
                            R.drawable.ic_bookmark_border_white_24dp);
                }
            }
        }
    }

    /**
     * Uses the accent color as the default background.
     */
    private void message(String messageStr) {
        message(messageStr,R.color.colorAccent);
    }

    private void message(String messageStr, int color) {
        // Shows nothing once the host reports it is destroyed; the cast requires the host to be
        // MediaItemsActivity, otherwise it throws ClassCastException.
        if(((MediaItemsActivity)getActivity()).isActivityDestroyed()) return;

        // The snackbar is anchored on the activity's main_content view, and its "Action" button
        // has no listener.
        final Snackbar snackbar =
                Snackbar.make(getActivity().findViewById(R.id.main_content),
                        messageStr, Snackbar.LENGTH_LONG)
                        .setAction("Action", null);

        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), color));

        snackbar.show();
    }

    /**
     * A like is refused locally when the item's liked flag is already 1. Otherwise the event is
     * logged, the heart is filled at once and a request is sent with the item id and country;
     * success stores the new like count and flag, failure puts the outline icon back.
     */
    private void likeItem(final MenuItem item) {
        if (mMediaItem.getLiked() == 1) {
            message(getString(R.string.already_liked));

            return;
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
        mFirebaseAnalytics.logEvent("like", params);

        // Filling the icon before the answer arrives gives immediate feedback; the error listener
        // undoes it.
        item.setIcon(R.drawable.ic_favorite_white_24dp);

        String url = String.format(
                "http://media.example/rest/api/like/%d?c=%s",
                mMediaItem.getId(), Uri.encode(mCountry));

        GsonRequest<MediaItemStat> request = new GsonRequest<>(url, MediaItemStat.class,
                null,
                new Response.Listener<MediaItemStat>() {
                    @Override
                    public void onResponse(MediaItemStat stat) {
                        // The model and storage are updated even if the fragment has been
                        // detached; only the UI steps after the isAdded check are skipped.
                        mMediaItem.setLikes(stat.getLikes());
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
                // Without this check, getString and message would run on a fragment that is no
                // longer attached to an activity.
                if (!isAdded()) return;
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                message(getString(R.string.rating_failed));
            }
        });

        // The response is not cached, so a later like is not answered from a stored copy.
        request.setShouldCache(false);

        // Queued with the tag "LIKE".
        MySingleton.getInstance(getActivity()).
                addToRequestQueue(request, "LIKE");
    }

    /**
     * Flips the wishlist flag between 1 and 0, persists it, updates the icon and shows a message.
     * Adding writes a category -1 row and, for a user with a non-empty id, a stored
     * AppUserWishlist that is also sent to the server. Removing deletes the matching category row
     * and every stored wishlist row for this item and user, then sends a removal.
     */
    private void toggleWishList(MenuItem item) {
        mMediaItem.setWishList(mMediaItem.getWishList() == 1 ? 0 : 1);

        PersistManager.update(mMediaItem);

        boolean inWishlist = mMediaItem.getWishList() == 1;
        item.setIcon(inWishlist ?
                R.drawable.ic_bookmark_white_24dp :
                R.drawable.ic_bookmark_border_white_24dp);

        message(getString(inWishlist ? R.string.added_wishlist : R.string.removed_wishlist));

        if (inWishlist) {
            // category -1 marks the wishlist
            PersistManager.create(new MediaItemCategory(mMediaItem.getId(), -1));

            // The user is read with local id 1. An empty user id skips the per-user rows and the
            // network call, but the category row is still written.
            String userId = PersistManager.read(1,AppUser.class).getUserId();

            if(!userId.isEmpty()) {
                AppUserWishlist wishlist = new AppUserWishlist();
                wishlist.setUserId(userId);
                wishlist.setMediaItemId(mMediaItem.getId());

                PersistManager.create(wishlist);
                NRequest.addUserWishlist(wishlist);
            }

            // Analytics logging happens only when an item is added to the wishlist, not when it is
            // removed.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
        } else {
            List<Model> result =
                    PersistManager.readField(
                            new String[]{"mediaItemId", "categoryId"},
                            new Object[]{mMediaItem.getId(), -1},
                            MediaItemCategory.class);

            // Only the first matching category row is deleted.
            if (!result.isEmpty()) {
                PersistManager.delete(result.get(0).getLocalId(), MediaItemCategory.class);
            }

            String userId = PersistManager.read(1,AppUser.class).getUserId();

            if(!userId.isEmpty()) {
                List<Model> wishlist =
                        PersistManager.readField(
                                new String[]{"mediaItemId", "userId"},
                                new Object[]{mMediaItem.getId(),userId},
                                AppUserWishlist.class);

                // Every stored wishlist row for this item and user is deleted.
                for (Model model : wishlist) {
                    PersistManager.delete(model.getLocalId(),AppUserWishlist.class);
                }

                // The removal request is built from the item id and user id alone, not from one of
                // the rows deleted above.
                AppUserWishlist wishlistItem = new AppUserWishlist();
                wishlistItem.setUserId(userId);
                wishlistItem.setMediaItemId(mMediaItem.getId());

                NRequest.removeUserWishlist(wishlistItem);
            }
        }
    }

    private void shareItem() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a link with the item id and the current time in milliseconds as its t
        // parameter.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("http://media.example/rest/api/share-item/%d?t=%d",
                mMediaItem.getId(), System.currentTimeMillis()));
        sendIntent.setType("text/plain");
        // The chooser lets the user pick the target app; startActivity returns without waiting for
        // the share.
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(mMediaItem.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, mMediaItem.getTitle());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, MediaItem.getMediaTypeName(mMediaItem.getMediaType()));

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

        // update points
        GeneralUtils.awardUserPoints(Constants.SHARE_POINTS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each of the three handled entries returns true to mark the selection consumed; other ids
        // go to the superclass.
        switch (id) {
            case R.id.bookmark:
                // Bookmarking needs a signed-in user; otherwise the login screen opens and the
                // result comes back through onActivityResult with RC_SIGN_IN.
                if (GeneralUtils.isUserSignedIn()) {
                    toggleWishList(item);
                } else {

                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(loginIntent, RC_SIGN_IN);
                }
                return true;
            case R.id.share:
                shareItem();
                return true;
            case R.id.like:
                likeItem(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An item that is neither purchased nor free only gets the dialog. Otherwise a local file is
     * played, or the dialog is shown when none exists, and the item is marked with category -2.
     * The dialog flag is true only for a non-null, non-empty trailer file: null gives false, ""
     * gives false.
     */
    public void getVideo() {
        if (mMediaItem.getPurchased() != 1 && !mMediaItem.isFree()) {
            DownloadVideoDialogFragment.newInstance((mMediaItem.getTrailerFile() != null) &&
                    !mMediaItem.getTrailerFile().isEmpty())
                    .show(getActivity().getSupportFragmentManager(), "DownloadVideoDialogFragment");
        } else {
            if (videoFileExists()) {
                playVideo();
            } else {
                DownloadVideoDialogFragment.newInstance((mMediaItem.getTrailerFile() != null) &&
                        !mMediaItem.getTrailerFile().isEmpty())
                        .show(getActivity().getSupportFragmentManager(), "DownloadVideoDialogFragment");
            }

            // category -2 marks items already obtained
            List<Model> result =
                    PersistManager.readField(
                            new String[]{"mediaItemId", "categoryId"},
                            new Object[]{mMediaItem.getId(), -2},
                            MediaItemCategory.class);

            // The -2 row is written once per item, so saveUserPurchase runs only on the first call
            // that finds no such row, and only for a signed-in user.
            if(result.isEmpty()) {
                PersistManager.create(new MediaItemCategory(mMediaItem.getId(), -2));

                if(GeneralUtils.isUserSignedIn()) {
                    ((MediaItemsActivity)getActivity()).saveUserPurchase();
                }
            }
        }

    }

    /**
     * Checks the same FileManager path that the receiver writes to and that playVideo opens.
     */
    private boolean videoFileExists() {
        File videoFile = FileManager.getFileHandle(mMediaItem.getMediaFileName());

        return videoFile.exists();
    }

    /**
     * Serves the local file through FileProvider. getUriForFile throws IllegalArgumentException if
     * the authority or file path is not set up for a provider, and the read grant lets the chosen
     * player open the content URI.
     */
    public void playVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(getActivity(),
                "com.galtara.afrocomix.android.fileprovider",
                FileManager.getFileHandle(mMediaItem.getMediaFileName()));

        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

    /**
     * Marks the item purchased in memory only and hands the remote media URL to any app that can
     * view MP4 video.
     */
    public void streamVideo() {
        mMediaItem.setPurchased(1);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mMediaItem.getMediaFile()), "video/mp4");
        startActivity(intent);
    }

    public void downloadVideo() {
        // The button stays disabled until the completion receiver handles this download, or the
        // enqueue fails. The returned id is kept so the receiver can match it.
        mMediaItem.setPurchased(1);
        mGetMediaItemBt.setEnabled(false);
        mDownloadProgressBar.setVisibility(View.VISIBLE);

        try {
            // Kept in the field because the receiver needs the same manager to query and open this
            // download.
            mDownloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(mMediaItem.getMediaFile()));
            req.setTitle(mMediaItem.getTitle());
            req.setDescription(mMediaItem.getDescription());

            // The id is stored before the broadcast can arrive, so the receiver can compare
            // against it.
            mDownloadReference = mDownloadManager.enqueue(req);

        } catch(Exception e) {
            // Any failure, such as a malformed URI, hides the spinner and re-enables the button so
            // the user can try again.
            Log.e(getClass().getName(), e.getMessage());
            mDownloadProgressBar.setVisibility(View.GONE);
            mGetMediaItemBt.setEnabled(true);
        }
    }

    /**
     * Reacts only to completion broadcasts for the download this fragment started, and only when
     * that download succeeded.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // An intent without the extra yields 0.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (reference == mDownloadReference) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(mDownloadReference);
                    Cursor c = mDownloadManager.query(q);

                    // When the query returns no row, for example for a download that has since
                    // been removed, nothing is copied, but the cursor is still closed below.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Any status other than STATUS_SUCCESSFUL skips the copy, so the spinner
                        // and disabled button stay as downloadVideo left them.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            String destFile = mMediaItem.getMediaFileName();

                            try {
                                // AutoCloseInputStream closes the descriptor when the stream is
                                // closed.
                                ParcelFileDescriptor downloadedFile = mDownloadManager.openDownloadedFile(reference);
                                ParcelFileDescriptor.AutoCloseInputStream inputStream =
                                        new ParcelFileDescriptor.AutoCloseInputStream(downloadedFile);

                                // Copies the downloaded bytes to the FileManager path named by the
                                // item's media file name, where videoFileExists will later find
                                // it.
                                FileManager.writeToFile(FileManager.getFileHandle(destFile), inputStream);

                                // The progress bar and button are reset after the copy, or when
                                // it fails. Any other status leaves them as downloadVideo set them.
                                mDownloadProgressBar.setVisibility(View.GONE);

                                mGetMediaItemBt.setEnabled(true);
                                // With the file on disk, the next tap goes through getVideo to
                                // playVideo.
                                mGetMediaItemBt.setText(getString(R.string.play_anim));
                            } catch (IOException e) {
                                Log.e(getClass().getName(), e.getMessage());
                                mDownloadProgressBar.setVisibility(View.GONE);
                                mGetMediaItemBt.setEnabled(true);
                            }

                        }
                    }
                    // Closed whether or not a row was found, so the cursor is not leaked.
                    c.close();
                }
            }
        }
    };

}
