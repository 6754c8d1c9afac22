/*
 * Binds a list of comic pages to thumbnail rows and locks pages the user may not read yet. For
 * each bound page it looks up the parent book MediaItem through PersistManager. From the purchase
 * state, free status, unlock flag and free-page count it decides whether the page is locked, and
 * then shows either a blurred grayscale image with lock overlays or a plain image. Tapping a
 * locked thumbnail asks the owning ComicMediaItemFragment to start a purchase, and tapping an open
 * one starts ReaderActivity with the page id.
 */
package com.galtara.afrocomix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.network.NRequest;
import com.galtara.afrocomix.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

/**
 * The list passed in is kept by reference, so add and addAll change the caller's list as well, and
 * neither of them notifies the RecyclerView.
 */
public class FragPageItemsRecyclerAdapter extends RecyclerView.Adapter<FragPageItemsRecyclerAdapter.ViewHolder> {

    private List<ComicPage> mComicPageList;
    private ComicMediaItemFragment mComicMediaItemFragment;

    public FragPageItemsRecyclerAdapter(ComicMediaItemFragment comicMediaItemFragment, List<ComicPage> comicPageList) {
        mComicMediaItemFragment = comicMediaItemFragment;
        mComicPageList = comicPageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click listener below uses the page bound at this moment, not one
        // bound to the holder later.
        final ComicPage comicPage = mComicPageList.get(position);

        holder.mDashboardImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mComicMediaItemFragment.getActivity(), ReaderActivity.class);
                int comicPageId = comicPage.getLocalId();

                // Looks up the parent comic by comic id and MEDIA_TYPE_BOOK. A matching row must
                // exist, because get(0) throws on an empty result.
                List<Model> models = PersistManager.readField(new String[]{"id", "mediaType"},
                        new Object[]{comicPage.getComicId(), MediaItem.MEDIA_TYPE_BOOK}, MediaItem.class);
                MediaItem mediaItem = (MediaItem) models.get(0);
                // A page is locked only when all four hold: the book is not purchased, the book is
                // not free, the page is not unlocked, and its display order is past the free page
                // count. For example, with 3 free pages, display order 4 is locked and display
                // order 3 is not.
                if(mediaItem.getPurchased() == 0 && !mediaItem.isFree() && !comicPage.isUnlocked()
                        && comicPage.getDisplayOrder() > mediaItem.getFreeComicPagesCount()) {
                    mComicMediaItemFragment.purchaseItem();
                } else {
                    // If this page is the one the book records as last read, the reader gets
                    // CONTINUE_READING_PAGE_ID instead of COMIC_PAGE_ID.
                    if(mediaItem.getLastPageRead() == comicPageId) {
                        intent.putExtra("CONTINUE_READING_PAGE_ID", comicPageId);
                    } else {
                        intent.putExtra("COMIC_PAGE_ID", comicPageId);
                    }
                    // Started from the fragment, so the result for REQUEST_READ_COMIC comes back to
                    // the fragment.
                    mComicMediaItemFragment.startActivityForResult(intent, ComicMediaItemFragment.REQUEST_READ_COMIC);
                }
            }
        });

        String url = "http://comics-backend.example/rest/api/get-image%s/%d/%d";
        // Fills the image key, then the dashboard height and width in pixels, into the three
        // placeholders of the image URL.
        url = String.format(url, NRequest.getUrlKey(comicPage.getComicPageImage()),
                mComicMediaItemFragment.getResources().getDimensionPixelSize(R.dimen.dashboard_image_height),
                mComicMediaItemFragment.getResources().getDimensionPixelSize(R.dimen.dashboard_image_width));

        // Repeats the click handler's book lookup on every bind, so the same need for a matching
        // row applies here.
        List<Model> models = PersistManager.readField(new String[]{"id", "mediaType"},
                new Object[]{comicPage.getComicId(), MediaItem.MEDIA_TYPE_BOOK}, MediaItem.class);
        MediaItem mediaItem = (MediaItem) models.get(0);
        // Same lock rule as in the click handler with the terms in another order; locked pages get
        // a grayscale and then blur(4) image, and both overlays are shown.
        if(mediaItem.getPurchased() == 0 && !mediaItem.isFree() &&
                comicPage.getDisplayOrder() > mediaItem.getFreeComicPagesCount()
                && !comicPage.isUnlocked()) {
            List<Transformation<Bitmap>> transformationList = new ArrayList<>();
            transformationList.add(new GrayscaleTransformation());
            transformationList.add(new BlurTransformation(4));
            Glide.with(mComicMediaItemFragment).load(url)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                    transformationList))).into(holder.mDashboardImageIV);
            holder.mShadeView.setVisibility(View.VISIBLE);
            holder.mLockedView.setVisibility(View.VISIBLE);
        } else {
            // An open page that is not yet flagged is marked unlocked and persisted, so later
            // binds and taps treat it as unlocked even if the book's purchase or free state
            // changes.
            if(!comicPage.isUnlocked()) {
                comicPage.setUnlocked(true);
                PersistManager.update(comicPage);
            }
            Glide.with(mComicMediaItemFragment).load(url).into(holder.mDashboardImageIV);
            // Both overlays are hidden explicitly because a recycled holder may still show them
            // from a locked page.
            holder.mShadeView.setVisibility(View.GONE);
            holder.mLockedView.setVisibility(View.GONE);
        }


        // Labels count from 1 by adapter position, not by display order, so position 0 reads "Page
        // 1".
        String text = "Page " + (position + 1);
        holder.mPageNoTV.setText(text);
        // The accent color marks a page whose own lastPageRead field equals 1; every other page
        // uses the normal text color.
        holder.mPageNoTV.setTextColor(mComicMediaItemFragment.getResources()
                .getColor(comicPage.getLastPageRead() ==1?R.color.colorAccent:R.color.colorTextBg));
        // The font is loaded from assets again on every bind.
        Typeface typeface = Typeface.createFromAsset(mComicMediaItemFragment.getActivity().getAssets(), "ClearSans-Regular.ttf");
        holder.mPageNoTV.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return mComicPageList.size();
    }

    public ComicPage getItemAt(int pos) {
        // Returns null for a position at or past the end instead of throwing.
        return mComicPageList.size() > pos ? mComicPageList.get(pos) : null;
    }

    public void add(ComicPage comicPage) {
        mComicPageList.add(comicPage);
    }

    public void addAll(List<ComicPage> comicPage) {
        mComicPageList.addAll(comicPage);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mItemView;
        public final ImageView mDashboardImageIV;
        public final TextView mPageNoTV;
        /**
         * The shade and the lock indicator are shown and hidden together to mark a locked page.
         */
        public final View mShadeView, mLockedView;


        public ViewHolder(View view) {
            super(view);

            mItemView = view;
            mDashboardImageIV = (ImageView) view.findViewById(R.id.dashboardImageIV);
            mPageNoTV = (TextView) view.findViewById(R.id.pageNoTV);
            mShadeView = view.findViewById(R.id.shadeView );
            mLockedView = view.findViewById(R.id.lockedIndicIV);
        }
    }
}
