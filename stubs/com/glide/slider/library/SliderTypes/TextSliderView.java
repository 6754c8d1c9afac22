/*
 * Stand-in for the Glide slider library's text slide: the image fills the slide and the
 * description runs along its bottom.
 */
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Builds the slide in code, with fixed colours and padding, where the library's text slide
        // inflates its own layout.
        FrameLayout slide = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        slide.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(mContext);
        description.setText(getDescription());
        description.setTextColor(0xFFFFFFFF);
        description.setBackgroundColor(0x88000000);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding, padding, padding);
        slide.addView(description, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bindEventAndShow(slide, image);
        return slide;
    }
}
