package com.galtara.afrocomix;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ExpandingViewPagerTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.8f;
    public static final float MAX_SCALE = 1.0f;



    /**
     * Transform the current view.
     *
     * @param page     Current page to transform
     * @param position Position of the page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the
     *                 left.
     */
    @Override
    public void transformPage(View page, float position) {

        // Clamping keeps pages more than one position away at MIN_SCALE, because delta would go
        // negative without it.
        if (position < -1) {
            position = -1;
        }
        if (position > 1) {
            position = 1;
        }


        float factor = MIN_SCALE;
        // delta is 1 at the centre and 0 at ±1. Example: position -0.5 gives delta 0.5, so scale
        // is 0.8 + 0.2 * 0.5 = 0.9.
        float delta = position < 0 ? position + 1.f : 1.f - position;
        float scale = factor + (MAX_SCALE - factor) * delta;


        page.setScaleX(scale);
        page.setScaleY(scale);

        if (Build.VERSION.SDK_INT < 19) {
            // Kick request layout for pre-KitKat devices
            page.getParent().requestLayout();
        }
    }
}
