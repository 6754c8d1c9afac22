package com.galtara.afrocomix.reader.ogl2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.ReaderActivity;
import com.galtara.afrocomix.reader.ComicReaderController;
import com.galtara.afrocomix.reader.DrawablePanel;

/**
 * The reader's OpenGL ES 2.0 view: draws the current page's panels through MyGLRenderer, slides
 * the highlighted panel on to the next one, and turns swipes and taps into the reader's moves.
 */
public class MyGLSurfaceView extends GLSurfaceView {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final long SLIDE_DURATION = 300;
    // how far, in GL units, a panel slides in from the right
    private static final float SLIDE_DISTANCE = 0.5f;

    private MyGLRenderer mRenderer;
    private GestureDetector mGestureDetector;
    private volatile boolean mAnimating = false;

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the device offers OpenGL ES 2.0.
     */
    public static boolean checkGL20Support() {
        ActivityManager activityManager = (ActivityManager) Application.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public void init() {
        setEGLContextClientVersion(2);
        mRenderer = new MyGLRenderer();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ((ReaderActivity) getContext()).handleOnScreenTapped();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                ComicReaderController controller = ((ReaderActivity) getContext()).getReaderController();
                if (controller == null || controller.getReaderMode() != ComicReaderController.ReaderMode.MANUAL) {
                    return false;
                }
                float dx = e1.getX() - e2.getX();
                float dy = e1.getY() - e2.getY();
                float distance = Math.abs(dx) > Math.abs(dy) ? dx : dy;
                if (distance > SWIPE_MIN_DISTANCE) {
                    controller.nextComicPagePanel();
                } else if (distance < -SWIPE_MIN_DISTANCE) {
                    controller.previousComicPagePanel();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
    }

    /**
     * Shows the page whose panel chain starts at the given panel.
     */
    public void setPanelImage(final DrawablePanel panel) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.destroyQuad();
                mRenderer.destroyQuads();
                mRenderer.resetNextQuadDrawablePanel();
                mRenderer.generateQuads(panel);
            }
        });
        requestRender();
    }

    /**
     * Slides the highlight on to the next panel of the page. May be called from any thread;
     * isAnimating() is true until the slide has ended.
     */
    public void nextComicPagePanel() {
        mAnimating = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.destroyQuad();
                if (!mRenderer.createNextPanelQuad()) {
                    mAnimating = false;
                    return;
                }
                mRenderer.setDx1(SLIDE_DISTANCE);
                post(new Runnable() {
                    @Override
                    public void run() {
                        slideIn();
                    }
                });
            }
        });
        requestRender();
    }

    private void slideIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(SLIDE_DISTANCE, 0f);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRenderer.setDx1((Float) animation.getAnimatedValue());
                requestRender();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }
        });
        animator.start();
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    /**
     * Frees every quad's GL resources.
     */
    public void destroy() {
        mAnimating = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.destroyQuad();
                mRenderer.destroyQuads();
            }
        });
    }
}
