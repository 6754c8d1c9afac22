/*
 * Shows a category's media items as a grid of dashboard images with like counts, and sends each
 * tap to the right screen. Each bind first refreshes the item from PersistManager, so the stored
 * state, including a like saved by likeItem, wins over the in-memory copy. In a skit category, a
 * tap on the image opens a wallpaper, video or book viewer directly. In any other category it
 * hands the whole list and the tapped position to MediaItemsActivity. A tap on the like area calls
 * likeItem, which marks the item liked at once, posts to the server and settles the final state
 * from the reply, and both taps are refused with a snackbar while a sync runs.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemStat;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.GsonRequest;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be a CategoryActivity, because message casts it to find the snackbar anchor.
     */
    private Context mContext;
    private Category mCategory;
    /**
     * Held by reference, not copied: add, clear and addAll change it without notifying, so the
     * caller must call a notify method afterwards.
     */
    private List<MediaItem> mMediaItemList;

    private Typeface mDescFont = null;
    /**
     * Read once in the constructor and empty when the preference is unset; sent with each like
     * request.
     */
    private String mCountry = "";

    public CategoryGridRecyclerAdapter(Context context, Category category, List<MediaItem> mediaItems){

        mContext = context;
        mCategory = category;
        mMediaItemList = mediaItems;

        mDescFont = Typeface.createFromAsset(context.getAssets(), "ClearSans-Regular.ttf");
        // One string resource serves as both the preferences file name and the key inside it.
        mCountry = mContext.getSharedPreferences(mContext.getString(R.string.user_country), Context.MODE_PRIVATE).getString(mContext.getString(R.string.user_country), "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_media_item, parent, false);

        return new MediaItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MediaItemViewHolder vh = (MediaItemViewHolder) holder;

        final MediaItem mediaItem = mMediaItemList.get(position);

        // A stored copy overwrites this item's fields, so the heart and count shown match what
        // likeItem last persisted; when nothing is stored, the list item is shown as it is.
        MediaItem latest = PersistManager.read(mediaItem.getLocalId(), MediaItem.class);
        if(null != latest){
            mediaItem.copy(latest);
        }

        // set the ClickListener
        vh.mDashboardImageIV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if(SyncManager.isSyncing()){
                    message(mContext.getString(R.string.syncing));
                }else{
                    // A media type matching none of the three cases starts no activity.
                    if(mCategory.getSkitCategory() == 1){

                        switch(mediaItem.getMediaType()){
                            case MediaItem.MEDIA_TYPE_WALLPAPER:

                                Intent skitWallIntent = new Intent(mContext, SkitWallActivity.class);
                                skitWallIntent.putExtra("MEDIA_ITEM", mediaItem);
                                mContext.startActivity(skitWallIntent);

                                break;

                            case MediaItem.MEDIA_TYPE_VIDEO:

                                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                                // The media file is handed through ACTION_VIEW to any app that
                                // handles video/mp4.
                                videoIntent.setDataAndType(Uri.parse(mediaItem.getMediaFile()), "video/mp4");
                                mContext.startActivity(videoIntent);

                                break;

                            case MediaItem.MEDIA_TYPE_BOOK:

                                Intent readerIntent = new Intent(mContext, ReaderActivity.class);

                                // A positive last page resumes reading there. Otherwise the first
                                // page by ascending displayOrder is looked up, and if the book has
                                // no stored pages the reader starts with neither extra.
                                if(mediaItem.getLastPageRead() > 0){
                                    readerIntent.putExtra("CONTINUE_READING_PAGE_ID", mediaItem.getLastPageRead());
                                }else{
                                    List<Model> comicPages = PersistManager.readField("comicId", mediaItem.getId(), "displayOrder", " ASC", ComicPage.class);

                                    if(!comicPages.isEmpty()){
                                        readerIntent.putExtra("COMIC_PAGE_ID", comicPages.get(0).getLocalId());
                                    }
                                }

                                mContext.startActivity(readerIntent);

                                break;
                        }

                    }else {

                        Intent intent = new Intent(mContext, MediaItemsActivity.class);
                        intent.putExtra("category", mCategory);
                        intent.putExtra("search", "");
                        intent.putExtra("position", position);
                        // This cast requires the list given to the constructor to be an ArrayList.
                        intent.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>) mMediaItemList);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        vh.mLikeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SyncManager.isSyncing()){
                    message(mContext.getString(R.string.syncing));
                }else{
                    // Only a value other than 1 reaches likeItem, so a second tap on a liked item
                    // just shows a message.
                    if(mediaItem.getLiked() == 1){
                        message(mContext.getString(R.string.already_liked));
                    }else {

                        likeItem(mediaItem);
                    }
                }
            }
        });

        // The key from getUrlKey is appended right after get-image, followed by height and then
        // width in pixels; for example, a 200 px height and 150 px width end the path with
        // /200/150.
        String url = String.format("http://comics.example/rest/api/get-image%s/%d/%d",
                NRequest.getUrlKey(mediaItem.getDashboardImage()),
                mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_image_height),
                mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_image_width)
        );

        Glide.with(mContext)
                .load(url)
                .into(vh.mDashboardImageIV);

        vh.mLikeCountTV.setText(String.valueOf(mediaItem.getLikes()));
        vh.mLikeCountTV.setTypeface(mDescFont);
        // A count of zero hides the label, so a fresh item shows only the heart, while 3 shows
        // "3".
        vh.mLikeCountTV.setVisibility(mediaItem.getLikes() > 0 ? View.VISIBLE : View.GONE);

        vh.mLikeIconIV.setImageResource(mediaItem.getLiked() == 1? R.drawable.ic_favorite_white_24dp:R.drawable.ic_favorite_border_white_24dp);

        // Every branch sets both indicators explicitly because recycled holders keep the previous
        // item's icons and visibility. The large indicator shows only for wallpapers and videos.
        switch(mediaItem.getMediaType()){
            case MediaItem.MEDIA_TYPE_WALLPAPER:

                vh.mContentIndic2IV.setImageResource(R.drawable.ic_photo_white_24dp);

                vh.mContentIndicIV.setImageResource(R.drawable._ic_wallpaper_white_48dp);
                vh.mContentIndicIV.setVisibility(View.VISIBLE);
                break;
            case MediaItem.MEDIA_TYPE_VIDEO:

                vh.mContentIndic2IV.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                vh.mContentIndicIV.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                vh.mContentIndicIV.setVisibility(View.VISIBLE);
                break;
            case MediaItem.MEDIA_TYPE_BOOK:

                vh.mContentIndic2IV.setImageResource(R.drawable.ic_comic_white_24dp);

                vh.mContentIndicIV.setVisibility(View.GONE);
                break;
            default:

                vh.mContentIndic2IV.setImageResource(R.drawable.ic_comic_white_24dp);

                vh.mContentIndicIV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the live list, so changes made through it affect this adapter directly.
     */
    public List<MediaItem> getMediaItemList() {
        return mMediaItemList;
    }

    @Override
    public int getItemViewType(int position) {

        // There is a single view type, so every cell uses grid_media_item.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mMediaItemList.size();
    }

    public void add(MediaItem mediaItem){

        mMediaItemList.add(mediaItem);
    }

    public void clear(){

        mMediaItemList.clear();
    }

    public void addAll(List<MediaItem> mediaItems){

        mMediaItemList.addAll(mediaItems);
    }

    public boolean isEmpty(){

        return mMediaItemList.isEmpty();
    }

    /**
     * Likes the item on the server and stores the returned like count.
     * @param mediaItem the item to like
     */
    private void likeItem(final MediaItem mediaItem) {

        // The item id goes in the path and the country goes in the query, URL-encoded so that
        // spaces or symbols keep the query intact; an empty country sends "c=".
        String url = String.format("http://comics.example/rest/api/like/%d?c=%s", mediaItem.getId(), Uri.encode(mCountry));

        // mark as liked before the server answers, in the store too, as the rebind re-reads it
        mediaItem.setLiked(1);
        PersistManager.update(mediaItem);
        notifyDataSetChanged();

        GsonRequest<MediaItemStat> mediaItemStatGsonRequest = new GsonRequest<MediaItemStat>(
                url
                ,MediaItemStat.class
                ,null
                ,new Response.Listener<MediaItemStat>() {
            @Override
            public void onResponse(MediaItemStat mediaItemStat) {

                // The server's count replaces the local one before the item is persisted.
                mediaItem.setLikes(mediaItemStat.getLikes());
                mediaItem.setLiked(1);

                PersistManager.update(mediaItem);

                // Every cell is rebound, and each rebind re-reads the store, so the update must
                // come first or the old count would come back.
                notifyDataSetChanged();
                message(mContext.getString(R.string.successfully_rated));
            }
        }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure, liked is set back to 0, in the store too, so the user can try again.
                mediaItem.setLiked(0);
                PersistManager.update(mediaItem);
                notifyDataSetChanged();
                message(mContext.getString(R.string.rating_failed));
            }
        }
        );
        // Caching is off so that each like request reaches the server.
        mediaItemStatGsonRequest.setShouldCache(false);

        MySingleton.getInstance(mContext).addToRequestQueue(mediaItemStatGsonRequest, "LIKE");
    }

    private void message(String message){
        // Anchored to the activity_category view; with a null listener, Snackbar hides the
        // "Action" button.
        Snackbar snackbar = Snackbar.make(((CategoryActivity)mContext).findViewById(R.id.activity_category), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Looks up the six child views of grid_media_item once per holder, so binding does no view
     * searches.
     */
    public static class MediaItemViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mDashboardImageIV;
        public final ImageView mLikeIconIV;
        public final ImageView mContentIndicIV;
        public final ImageView mContentIndic2IV;
        public final TextView mLikeCountTV;
        public final View mLikeLL;

        public MediaItemViewHolder(View view){
            super(view);

            mDashboardImageIV   = (ImageView) view.findViewById(R.id.dashboardImageIV);
            mLikeIconIV         = (ImageView) view.findViewById(R.id.likeIconIV);
            mContentIndicIV     = (ImageView) view.findViewById(R.id.contentIndicIV);
            mContentIndic2IV     = (ImageView) view.findViewById(R.id.contentIndic2IV);
            mLikeCountTV        = (TextView) view.findViewById(R.id.likeCountTV);
            mLikeLL             = view.findViewById(R.id.likeLL);

        }
    }
}
