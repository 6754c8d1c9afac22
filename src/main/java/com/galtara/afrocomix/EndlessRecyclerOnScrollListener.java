package com.galtara.afrocomix;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView.OnScrollListener that determines whether the end of a data set has
 * been reached. When onLoadMore is called it creates a small delay of
 * 50ms in order to make the progress wheel animation smooth.
 */
public abstract class EndlessRecyclerOnScrollListener
        extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessRecyclerOnScrollListener";
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Fires when the visible window reaches one item short of the end. Example: 10 items,
        // first visible 5, 4 children gives 9 >= 9. It fires again on every scroll event that
        // meets this, so onLoadMore must ignore repeat calls while a load is running.
        boolean loadMore = (visibleItemCount + firstVisibleItem >= totalItemCount-1);
        if(loadMore) {
            // Make the progress wheel load for a small amount of time
            // so that the animation is smoother.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore();
                }
            }, 50);
        }
    }

    /**
     * Runs on the main thread 50 ms after the triggering scroll, once per qualifying scroll event.
     */
    public abstract void onLoadMore();
}
