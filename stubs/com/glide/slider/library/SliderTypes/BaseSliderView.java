/*
 * Stand-in for the Glide slider library's slide: an image loaded with Glide from a URL, a
 * description, and a listener told when the slide is tapped.
 */
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String mUrl;
    private String mDescription;
    private BitmapTransformation mTransformation;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setBitmapTransformation(BitmapTransformation transformation) {
        mTransformation = transformation;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /**
     * The slide's view, made anew for each page the slider shows.
     */
    public abstract View getView();

    /**
     * Loads the image into the view and makes the slide report taps.
     */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        RequestOptions options = mTransformation == null ? new RequestOptions()
                : RequestOptions.bitmapTransform(mTransformation);
        Glide.with(mContext).load(mUrl).apply(options).into(target);
    }
}
