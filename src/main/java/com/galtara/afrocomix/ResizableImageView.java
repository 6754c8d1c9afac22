package com.galtara.afrocomix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always follows its width at 16:9.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Override onMeasure to give the view a fixed 16:9 aspect ratio based on its width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; only the available width counts.
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // 9 / 16 = 0.5625. For a width of 1080, 607.5 rounds up to 608.
        float heightRatio = .5625f;

        // always use the original width
        int width = originalWidth;
        // calculate height from the width
        int height = (int) Math.ceil(width * heightRatio);

        setMeasuredDimension(width, height);
    }
}
