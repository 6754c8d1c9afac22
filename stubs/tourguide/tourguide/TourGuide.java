/*
 * Stand-in for the TourGuide library: playOn(view) lays the overlay over the activity, a pointer
 * on the view and the tooltip below it (above it when there is no room below); cleanUp() removes
 * them.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setters store the pointer, tooltip and overlay, and with() ignores its technique; playOn() first
 * calls cleanUp(), then adds one full-size layer to the activity's decor view with a 24dp dot
 * centred on the target and the tooltip under it when the target's bottom edge lies in the upper
 * half of the decor view (or that view has no height yet), otherwise above it, and cleanUp()
 * detaches that layer.
 */
public class TourGuide {

    public enum Technique {
        CLICK
    }

    private final Activity mActivity;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private FrameLayout mLayer;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mLayer = new FrameLayout(mActivity);

        if (mOverlay != null) {
            mLayer.setBackgroundColor(mOverlay.mBackgroundColor);
            mLayer.setClickable(mOverlay.mDisableClick || mOverlay.mOnClickListener != null);
            mLayer.setOnClickListener(mOverlay.mOnClickListener);
        }

        int[] targetAt = new int[2];
        target.getLocationInWindow(targetAt);
        float density = mActivity.getResources().getDisplayMetrics().density;

        if (mPointer != null) {
            int size = (int) (24 * density);
            View dot = new View(mActivity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(mPointer.mColor);
            dot.setBackground(circle);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.leftMargin = targetAt[0] + (target.getWidth() - size) / 2;
            params.topMargin = targetAt[1] + (target.getHeight() - size) / 2;
            mLayer.addView(dot, params);
        }

        if (mToolTip != null) {
            int padding = (int) (12 * density);
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(padding, padding, padding, padding);
            box.setBackgroundColor(mToolTip.mBackgroundColor);

            TextView title = new TextView(mActivity);
            title.setText(mToolTip.mTitle);
            title.setTextColor(0xFFFFFFFF);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(title);

            TextView description = new TextView(mActivity);
            description.setText(mToolTip.mDescription);
            description.setTextColor(0xFFFFFFFF);
            box.addView(description);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int below = targetAt[1] + target.getHeight();
            if (below < decor.getHeight() / 2 || decor.getHeight() == 0) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = below;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = decor.getHeight() - targetAt[1];
            }
            mLayer.addView(box, params);
        }

        decor.addView(mLayer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
    }
}
