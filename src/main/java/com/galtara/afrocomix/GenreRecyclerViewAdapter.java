/*
 * Turns a list of categories into two kinds of rows, where a null entry stands for a loading row.
 * Category rows show the title in a bold asset font, a background color that cycles through a
 * color array, and an image loaded with Glide. Tapping a category opens CategoryActivity with the
 * category, the search text and the country taken from the hosting GenreActivity. The activity
 * adds and removes items and sends the change notifications itself.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.network.NRequest;

import java.util.List;

public class GenreRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Typeface mTitleFont;
    private List<Category> mCategoryList;
    private Context mContext;
    private int[] mColors;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * The context must be a GenreActivity, because the click handler casts it to read the search
     * text and the country.
     */
    public GenreRecyclerViewAdapter(Context context, List<Category> categoryList) {
        mContext = context;
        mCategoryList = categoryList;
        mColors = mContext.getResources().getIntArray(R.array.gplus_colors_2);
        // Loaded once here and reused for every row.
        mTitleFont = Typeface.createFromAsset(mContext.getAssets(), "Signoria Bold.ttf");
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the progress row type; any other entry maps to a category row.
        return mCategoryList.get(position) == null? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if(viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.genre_item, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Chooses the branch by the holder class created for the view type, so a null entry never
        // reaches the category branch.
        if(holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            final Category category = mCategoryList.get(position);
            viewHolder.mTitleTV.setText(category.getTitle());
            viewHolder.mTitleTV.setTypeface(mTitleFont);
            // Colors repeat by position: with 5 colors, position 7 takes index 2.
            viewHolder.mImageView.setBackgroundColor(mColors[position%mColors.length]);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CategoryActivity.class);
                    // The Category is passed whole as an extra, so it has to match one of the
                    // putExtra overloads, such as Serializable or Parcelable.
                    intent.putExtra("CATEGORY", category);
                    intent.putExtra("SEARCH",
                            ((GenreActivity)mContext).getSearch());
                    intent.putExtra("COUNTRY",
                            ((GenreActivity)mContext).getCountry());
                    mContext.startActivity(intent);

                }
            });


            String url = "http://comics-backend.example/rest/api/get-image%s/%d/%d";
            // The image is requested at the genre row height in pixels and the full display width.
            url = String.format(url, NRequest.getUrlKey(category.getCategoryImage()),
                    mContext.getResources().getDimensionPixelSize(R.dimen.genre_height),
                    Application.getInstance().getDisplayWidth());

            Glide.with(mContext).load(url).into(viewHolder.mImageView);

        } else {
            ((ProgressViewHolder)holder).mProgressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    /**
     * Returns null for a position at or past the end.
     */
    public Category getItemAt(int pos) {
        return mCategoryList.size() > pos ? mCategoryList.get(pos) : null;
    }

    public void add(Category category) {
        mCategoryList.add(category);
    }

    public void addAll(List<Category> category) {
        mCategoryList.addAll(category);
    }

    /**
     * Removes by index; the caller sends the matching notification.
     */
    public void remove(int pos) {
        mCategoryList.remove(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final TextView mTitleTV;


        public ViewHolder(View view) {
            super(view);

            mTitleTV = (TextView)view.findViewById(R.id.titleTV);
            mImageView = (ImageView) view.findViewById(R.id.imageView);


        }
    }

    /**
     * Holds the spinner shown for the null loading row.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;

        public ProgressViewHolder(View view) {
            super(view);

            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }

    }
}
