/*
 * Lists media items for MainActivity, with room for a loading row. A null entry in the list is
 * drawn as a spinning progress cell, and any other entry as a media card. Binding, taps and likes
 * follow the same path as the grid: refresh from PersistManager, open a viewer directly in skit
 * categories, otherwise open MediaItemsActivity. In that case the tap also passes MainActivity's
 * current search and media type. The list changes only through add, addAll, remove and clear, none
 * of which notify, so a null appended with add shows a spinner until it is removed with remove and
 * the caller notifies.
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
import android.widget.ProgressBar;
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

public class CategoryItemsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>

{
    /**
     * These are the codes returned by getItemViewType: 1 for a real item and 0 for a null
     * placeholder drawn as the progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Must be a MainActivity: the non-skit tap reads search and media type from it, and message
     * anchors on its activity_main view.
     */
    private Context mContext;
    private Category mCategory;
    /**
     * May hold null entries as loading placeholders; held by reference, not copied.
     */
    private List<MediaItem> mMediaItemList;
    private Typeface mDescFont = null;
    private String mCountry = "";

    public CategoryItemsRecyclerAdapter(Context context, Category category, List<MediaItem> mediaItems){

        mContext = context;
        mCategory = category;
        mMediaItemList = mediaItems;

        mDescFont = Typeface.createFromAsset(mContext.getAssets(), "ClearSans-Regular.ttf");
        // The user_country string resource is used both as the preferences file name and as the
        // key, with empty as the default.
        mCountry = mContext.getSharedPreferences(mContext.getString(R.string.user_country), Context.MODE_PRIVATE).getString(mContext.getString(R.string.user_country), "");
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading placeholder; for example, the list [a, b, null] gives types
        // 1, 1, 0, so the last row is a spinner.
        return mMediaItemList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_item, parent, false);

            vh = new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item_2, parent, false);

            vh = new ProgressViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only non-null entries get an ItemViewHolder, so mediaItem below is never null.
        if(holder instanceof ItemViewHolder){

            ItemViewHolder vh = (ItemViewHolder) holder;

            final MediaItem mediaItem = mMediaItemList.get(position);

            // The stored copy overrides the in-memory fields, which is what keeps a like made in
            // likeItem visible after notifyDataSetChanged.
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
                        // In a skit category, content opens directly by media type; a type
                        // matching none of the cases opens nothing.
                        if(mCategory.getSkitCategory() == 1){

                            switch(mediaItem.getMediaType()){
                                case MediaItem.MEDIA_TYPE_WALLPAPER:

                                    Intent intent1 = new Intent(mContext, SkitWallActivity.class);
                                    intent1.putExtra("MEDIA_ITEM", mediaItem);
                                    mContext.startActivity(intent1);

                                    break;

                                case MediaItem.MEDIA_TYPE_VIDEO:

                                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                    intent2.setDataAndType(Uri.parse(mediaItem.getMediaFile()), "video/mp4");
                                    mContext.startActivity(intent2);

                                    break;

                                case MediaItem.MEDIA_TYPE_BOOK:

                                    Intent intent3 = new Intent(mContext, ReaderActivity.class);

                                    // A positive last page continues reading there. Otherwise the
                                    // lowest displayOrder page is sent, and a book with no stored
                                    // pages starts the reader with no page extra.
                                    if(mediaItem.getLastPageRead() > 0){
                                        intent3.putExtra("CONTINUE_READING_PAGE_ID", mediaItem.getLastPageRead());
                                    }else{
                                        List<Model> comicPages = PersistManager.readField("comicId", mediaItem.getId(), "displayOrder", " ASC", ComicPage.class);

                                        if(!comicPages.isEmpty()){
                                            intent3.putExtra("COMIC_PAGE_ID", comicPages.get(0).getLocalId());
                                        }
                                    }

                                    mContext.startActivity(intent3);

                                    break;
                            }

                        }else {

                            Intent intent = new Intent(mContext, MediaItemsActivity.class);
                            intent.putExtra("category", mCategory);
                            // Search and media type are read from MainActivity at tap time, so the
                            // opened list carries the filter in effect at that moment.
                            intent.putExtra("search", ((com.galtara.afrocomix.MainActivity) mContext).getSearch());
                            intent.putExtra("mediatype", ((com.galtara.afrocomix.MainActivity) mContext).getMediaType());
                            intent.putExtra("position", position);
                            // This cast requires the list given to the constructor to be an
                            // ArrayList.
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
                    }else {
                        // A liked value of 1 blocks a repeat like with a message; any other value
                        // sends the request.
                        if (mediaItem.getLiked() == 1) {
                            message(mContext.getString(R.string.already_liked));
                        } else {

                            likeItem(mediaItem);
                        }
                    }
                }
            });

            // These are pixel sizes from dimension resources, put into the path with height first
            // and then width, so the server sizes the image for the card.
            int dashboardImageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_image_height);
            int dashboardImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_image_width);
            String imageUrl = String.format("http://comics.example/rest/api/get-image%s/%d/%d",
                    NRequest.getUrlKey(mediaItem.getDashboardImage()),
                    dashboardImageHeight,
                    dashboardImageWidth
                    );

            Glide.with(mContext)
                    .load(imageUrl)
                    .into(vh.mDashboardImageIV);

            vh.mLikeCountTV.setText(String.valueOf(mediaItem.getLikes()));
            vh.mLikeCountTV.setTypeface(mDescFont);
            // A count of zero hides the label; a count of 5 shows "5".
            vh.mLikeCountTV.setVisibility(mediaItem.getLikes() > 0 ? View.VISIBLE : View.GONE);

            vh.mLikeIconIV.setImageResource(mediaItem.getLiked() == 1? R.drawable.ic_favorite_white_24dp:R.drawable.ic_favorite_border_white_24dp);

            // Visibility is set in every branch because a recycled holder keeps the last item's
            // indicator state; the large indicator appears only for wallpapers and videos.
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

        }else{
            ((ProgressViewHolder) holder).mProgressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return mMediaItemList.size();
    }

    /**
     * Returns null for a placeholder row.
     */
    public MediaItem getItemAt(int position){

        return mMediaItemList.get(position);
    }

    public void add(MediaItem mediaItem){

        mMediaItemList.add(mediaItem);
    }

    public void addAll(List<MediaItem> mediaItems){

        mMediaItemList.addAll(mediaItems);
    }

    public void clear(){

        mMediaItemList.clear();
    }

    /**
     * The int argument selects List.remove(int), so this removes by index; the caller must notify
     * afterwards.
     */
    public void remove(int position){
        mMediaItemList.remove(position);
    }

    public boolean isEmpty(){

        return mMediaItemList.isEmpty();
    }

    /**
     * Likes the item on the server and stores the returned like count.
     * @param mediaItem the item to like
     */
    private void likeItem(final MediaItem mediaItem){

        // The item id goes in the path and the URL-encoded country goes in the query; an unset
        // country sends an empty c value.
        String url = String.format("http://comics.example/rest/api/like/%d?c=%s", mediaItem.getId(), Uri.encode(mCountry));

        // mark as liked before the server answers, in the store too, as the rebind re-reads it
        mediaItem.setLiked(1);
        PersistManager.update(mediaItem);
        // Rebinds all rows, and each rebind re-reads the store, so the persisted flag shows the
        // filled heart at once.
        notifyDataSetChanged();

        GsonRequest<MediaItemStat> mediaItemStatGsonRequest = new GsonRequest<MediaItemStat>(
                url
                ,MediaItemStat.class
                ,null
                ,new Response.Listener<MediaItemStat>() {
                        @Override
                        public void onResponse(MediaItemStat mediaItemStat) {

                            // A successful response persists the item with the server's like
                            // count.
                            mediaItem.setLikes(mediaItemStat.getLikes());
                            mediaItem.setLiked(1);

                            PersistManager.update(mediaItem);

                            // Runs after the update so the rebind reads the server's count from
                            // the store.
                            notifyDataSetChanged();
                            message(mContext.getString(R.string.successfully_rated));
                        }
                }
                ,new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Rolls back the early like and stores the rollback, so the next
                            // rebind shows the empty heart and the like area works again.
                            mediaItem.setLiked(0);
                            PersistManager.update(mediaItem);
                            notifyDataSetChanged();
                            message(mContext.getString(R.string.rating_failed));
                        }
                }
                );
        // Caching is off so that each like request goes to the server.
        mediaItemStatGsonRequest.setShouldCache(false);

        MySingleton.getInstance(mContext).addToRequestQueue(mediaItemStatGsonRequest, "LIKE");
    }

    private void message(String message){
        // Anchored to MainActivity's activity_main view; the null listener makes Snackbar hide the
        // "Action" button.
        Snackbar snackbar = Snackbar.make(((com.galtara.afrocomix.MainActivity)mContext).findViewById(R.id.activity_main), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Holder for the loading row from progress_item_2; it keeps only the progress bar.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;

        public ProgressViewHolder(View view) {
            super(view);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Holder for a media card from media_item; it looks up its six child views once so binding
     * does no view searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mDashboardImageIV;
        public final ImageView mLikeIconIV;
        public final ImageView mContentIndicIV;
        public final ImageView mContentIndic2IV;
        public final TextView mLikeCountTV;
        public final View mLikeLL;

        public ItemViewHolder(View view){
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
