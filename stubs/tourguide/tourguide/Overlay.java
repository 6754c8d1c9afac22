/*
 * Stand-in for the TourGuide library's overlay: a dim layer over the whole activity. With clicks
 * disabled it keeps taps from the views below; its click listener hears taps on it.
 */
package tourguide.tourguide;

import android.view.View;

public class Overlay {

    int mBackgroundColor = 0x99000000;
    boolean mDisableClick;
    View.OnClickListener mOnClickListener;

    public Overlay disableClick(boolean disableClick) {
        mDisableClick = disableClick;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }
}
