/*
 * Runs the comic reading screen. onCreate chooses between an OpenGL surface and a plain ImageView,
 * based on whether GL 2.0 is supported. onStart then builds a ComicReaderController from a page id
 * in the intent. The controller calls back into the public methods here to show panels, the
 * progress bar, page info and the read-mode label, and each wraps its view work in runOnUiThread,
 * so it runs on the UI thread whichever thread calls it. Lifecycle callbacks pause and resume the
 * controller's auto reader and the GL view. Every displayed page is checked against the comic's
 * free-page count, so an unpurchased comic closes the screen with a purchase request.
 */
package com.galtara.afrocomix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.reader.ComicReaderController;
import com.galtara.afrocomix.reader.DrawablePanel;
import com.galtara.afrocomix.reader.ogl2.MyGLSurfaceView;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReaderActivity extends FragmentActivity implements
        View.OnClickListener {
    public static final String TAG = ReaderActivity.class.getName();
    /**
     * Used both as an intent extra and as a saved-state key; a non-zero value means resume at that
     * page, and the controller is then told it is continuing.
     */
    public static final String CONTINUE_READING_PAGE_ID = "CONTINUE_READING_PAGE_ID";
    /**
     * Intent extra for opening a comic at a given page from scratch; 0, the default when it is
     * absent, is treated as no page.
     */
    public static final String COMIC_PAGE_ID = "COMIC_PAGE_ID";
    /**
     * Decides which panel view is shown and whether the GL view gets pause, resume and destroy
     * calls.
     */
    private boolean mIsGL2Supported = false;
    /**
     * Set only inside the posted UI runnables; it stops displayProgressBar from posting again once
     * the bar is showing.
     */
    private boolean mProgressBarVisible = false;
    private ComicReaderController mReaderController;
    private View mReaderView;
    private ImageView mPanelImageView;
    private MyGLSurfaceView mPanelImageSurfaceView;
    private Button mReadModeButton;
    private TextView mPageInfoTV;
    private ProgressBar mProgressBar;
    private ComicReaderController.ReaderMode mReaderMode;

    /**
     * Attached only to the ImageView on the non-GL path; it turns flings into panel steps in
     * manual mode and single taps into toggling the page controls.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Distances are in touch pixels: a fling must travel more than 120 along its main axis to
         * count.
         */
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_MAX_OFF_PATH = 150; // limit movement in the
                                                   // wrong direction
        static final int SWIPE_THRESHOLD_VELOCITY = 200;

        GestureDetector gDetector;

        SwipeGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is supplied, one is built with this object as its listener, so onTouch
         * and the gesture callbacks share the same detector.
         */
        SwipeGestureListener(Context context, GestureDetector gDetector) {
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.gDetector = gDetector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // With no controller (no page id, or a wall link) there is nothing to move.
            if (mReaderController == null) {
                return false;
            }
            // A fling that moves more than 150 vertically is treated as vertical. For example, y
            // from 500 to 300 is a 200 drop; with x drift of at most 150 and a vertical speed of
            // at least 200, the 200 exceeds 120, so the swipe up advances a panel.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
                        || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }

                // Swiping up goes forward and swiping down goes back; in auto mode a valid fling
                // is recognised but moves nothing.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
                    if (mReaderController.getReaderMode() == ComicReaderController.ReaderMode.MANUAL) {
                        mReaderController.nextComicPagePanel();
                    }
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                    if (mReaderController.getReaderMode() == ComicReaderController.ReaderMode.MANUAL) {
                        mReaderController.previousComicPagePanel();
                    }
                }
            } else {
                // A mostly horizontal fling needs a horizontal speed of at least 200; swiping left
                // (x falls by more than 120) goes to the next panel, and swiping right goes to the
                // previous one.
                if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                    if (mReaderController.getReaderMode() == ComicReaderController.ReaderMode.MANUAL) {
                        mReaderController.nextComicPagePanel();
                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    if (mReaderController.getReaderMode() == ComicReaderController.ReaderMode.MANUAL) {
                        mReaderController.previousComicPagePanel();
                    }
                }
            }
            // The base SimpleOnGestureListener returns false here, so the fling is never reported
            // as consumed even after a panel change.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // forward touch events to the gesture detector
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gDetector.onTouchEvent(event);
        }

        /**
         * Waiting for a confirmed single tap keeps the first tap of a double tap from toggling the
         * controls.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // toggle top buttons visibility
            handleOnScreenTapped();
            return true;
        }

        /**
         * Returning true for the down event makes onTouch report it as handled, so the view keeps
         * delivering the rest of the gesture to the detector; with false, flings and taps would
         * never complete.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep screen on while user is on this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_reader);
        // onStart reads the page id only from the intent, so the id saved before recreation is
        // copied into the intent to make the reader continue at that page.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(CONTINUE_READING_PAGE_ID)) {
            // save the page id to be used after the screen re creation
            getIntent().putExtra(CONTINUE_READING_PAGE_ID,
                    savedInstanceState.getInt(CONTINUE_READING_PAGE_ID));
        }
        mPanelImageView = (ImageView) findViewById(R.id.panelImageVIew);
        mPanelImageSurfaceView = (MyGLSurfaceView) findViewById(R.id.panelImageSurfaceView);
        mPageInfoTV = (TextView) findViewById(R.id.pageInfoTV);
        mReadModeButton = (Button) findViewById(R.id.readModeButton);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mReaderView = findViewById(R.id.readerView);
        mIsGL2Supported = MyGLSurfaceView.checkGL20Support();
        // Only one panel view is made visible; on the GL path the surface is initialised here, and
        // swipe handling is attached only to the ImageView path.
        if (mIsGL2Supported) {
            mPanelImageSurfaceView.setVisibility(View.VISIBLE);
            mPanelImageSurfaceView.init();

        } else {
            mPanelImageView.setVisibility(View.VISIBLE);
            mPanelImageView.setOnClickListener(this);
            mPanelImageView.setOnTouchListener(new SwipeGestureListener(this));

        }

        mReadModeButton.setOnClickListener(this);
        // Browse points are awarded on every onCreate, including recreation after a configuration
        // change.
        GeneralUtils.awardUserPoints(Constants.BROWSE_POINTS);
    }

    /**
     * Pauses the auto reader whenever the window loses focus and proceeds when focus returns; the
     * isPaused checks avoid pausing or proceeding twice.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mReaderController == null) {
            return;
        }

        ComicReaderController.AutoReader autoReader = mReaderController.getAutoReader();

        if (hasFocus) {
            if (autoReader != null) {
                if (autoReader.isPaused()) {
                    autoReader.proceed();
                }
            }
        } else {
            if (autoReader != null) {
                if (!autoReader.isPaused()) {
                    autoReader.pause();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsGL2Supported) {
            mPanelImageSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controller is null until onStart has built it, and it stays null when no page id was
        // given.
        if (mReaderController != null) {
            mReaderController.resumeAutoReader();
        }
        if (mIsGL2Supported) {
            mPanelImageSurfaceView.onResume();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The controller is built only once per activity instance, because later onStart calls find it
     * non-null; the mode always starts as MANUAL.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mReaderController == null) {
            mReaderMode = ComicReaderController.ReaderMode.MANUAL;

            String wallUrl = getIntent().getStringExtra("WALL_URL");
            if (wallUrl == null) {
                int continueReadingComicPageId = getIntent().getIntExtra(
                        CONTINUE_READING_PAGE_ID, 0);
                // A continue-reading id takes precedence over COMIC_PAGE_ID; the boolean passed to
                // the controller is true only for the continue-reading case.
                if (continueReadingComicPageId == 0) {
                    int comicPageId = getIntent().getIntExtra(COMIC_PAGE_ID, 0);
                    // With neither id present, no controller is created and the read-mode label is
                    // left unset; the other callbacks then see a null controller and do nothing.
                    if (comicPageId == 0) {
                        // invalid
                        return;
                    }
                    mReaderController = new ComicReaderController(this,
                            comicPageId,
                            mReaderMode, false);

                } else {
                    mReaderController = new ComicReaderController(this,
                            continueReadingComicPageId,
                            mReaderMode, true);
                }

            } else {
                String query = wallUrl.substring(wallUrl.indexOf('?') + 1);
                try {
                    query = URLDecoder.decode(query, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                }
                String[] params = query.split("&");
                Map<String, String> map = new HashMap<String, String>();
                for (String param : params) {
                    String name = param.split("=")[0];
                    String value = param.split("=")[1];
                    map.put(name, value);
                }
                int pageId = Integer.valueOf(map.get("pageId"));
                int panelId = Integer.valueOf(map.get("panelId"));
                int comicId = Integer.valueOf(map.get("comicId"));
            }
            // The button label is the mode's toString, so MANUAL shows as "MANUAL" unless the enum
            // overrides toString.
            toggleReadModeButton(mReaderMode.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    /**
     * Posted to the UI thread so the controller can update the label when it switches modes.
     */
    public final void toggleReadModeButton(final String readMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReadModeButton.setText(readMode);
            }
        });
    }

    /**
     * GL path only; the surface view runs the transition itself, and isPanelAnimationComplete lets
     * the caller wait for it to end.
     */
    public void animateToNextPanel() {
        mPanelImageSurfaceView.nextComicPagePanel();
    }

    public boolean isPanelAnimationComplete() {

        return !mPanelImageSurfaceView.isAnimating();
    }

    /**
     * GL path; a null panel is ignored, and the purchase check uses the page index carried by the
     * panel.
     */
    public void setPanelImage(final DrawablePanel drawablePanel) {
        if (drawablePanel == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanelImageSurfaceView.setPanelImage(drawablePanel);
                // stop reading if this page is neither free nor purchased
                checkPurchased(drawablePanel.getPanelPage());

            }
        });

    }

    /**
     * Non-GL path; the page index comes from the controller, because a bare Bitmap carries no page
     * information.
     */
    public void setPanelImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanelImageView.setImageBitmap(bitmap);
                // stop reading if this page is neither free nor purchased, as on the GL path
                checkPurchased(mReaderController.getCurrentPageIdx());

            }
        });
    }

    public boolean isGL2Supported() {
        return mIsGL2Supported;
    }

    /**
     * Swaps the spinner for the reader view; displayProgressBar does the reverse, and the flag
     * tracks which one is showing.
     */
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mReaderView.setVisibility(View.VISIBLE);
                mProgressBarVisible = false;
            }
        });

    }

    public void displayProgressBar() {
        if (mProgressBarVisible) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReaderView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBarVisible = true;
            }
        });

    }

    /**
     * isShown is true only when the button and all its ancestors are visible, so a hidden
     * top-button layout also makes this false.
     */
    public boolean isReadModeButtonVisible() {
        return mReadModeButton.isShown();
    }

    public final void setReadModeButtonVisible(final boolean _isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibility = (_isVisible) ? View.VISIBLE : View.GONE;
                mReadModeButton.setVisibility(visibility);
            }
        });
    }

    /**
     * Tapping the read-mode button asks the controller to switch modes; the controller is expected
     * to update the label through toggleReadModeButton.
     */
    @Override
    public void onClick(View view) {
        if (view == mReadModeButton) {
            if (mReaderController != null) {
                mReaderController.toggleReaderMode();
            }
        } else if (view == mPanelImageView) {
            handleOnScreenTapped();
        }
    }

    /**
     * The auto reader is paused on stop and resumed in onResume, so timed page turns do not
     * continue while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mReaderController != null) {
            mReaderController.pauseAutoReader();
        }
    }

    /**
     * Called from onDestroy; it stops the controller and releases the GL view when that view was
     * in use.
     */
    public void cleanUp() {
        if (mReaderController != null) {
            mReaderController.stop();
        }

        if (mIsGL2Supported) {
            mPanelImageSurfaceView.destroy();
        }
    }

    /**
     * The top buttons are made visible first so the fade can be seen; a fade animation does not
     * change visibility, so a delayed post sets GONE once the animation's duration has passed.
     */
    public void fadeOutPageControls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View topButtons = findViewById(R.id.topButtonsLayout);
                topButtons.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(ReaderActivity.this,
                        R.anim.fade_out);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topButtons.setVisibility(View.GONE);
                        topButtons.clearAnimation();
                    }
                }, anim.getDuration());

                topButtons.startAnimation(anim);
            }
        });
    }

    /**
     * Runs on the UI thread. It ends the activity with RESULT_OK and a "purchase" extra of true,
     * so the calling screen can offer a purchase.
     */
    public void checkPurchased(final int panelPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // no restrictions for unlocked pages
                if (mReaderController.getCurrentComicPage().isUnlocked()) {
                    return;
                }

                // panelPage is zero-based. With 3 free pages, panel page 3 is page 4, which is
                // over the limit and needs a purchase.
                int pageNumber = panelPage + 1;
                MediaItem comic = mReaderController.getComic();
                if (pageNumber > comic.getFreeComicPagesCount()) {
                    // check if it has been purchased
                    if (comic.getPurchased() == 0) {
                        // return to the caller asking for a purchase
                        final Intent intent = new Intent();
                        intent.putExtra("purchase", true);
                        setResult(ReaderActivity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Shows the page text and then hides it after the fade-out duration, in the same way as
     * fadeOutPageControls.
     */
    public void showPageInfo(final String pageInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPageInfoTV.setVisibility(View.VISIBLE);
                mPageInfoTV.setText(pageInfo);

                Animation anim = AnimationUtils.loadAnimation(ReaderActivity.this,
                        R.anim.fade_out);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageInfoTV.setVisibility(View.GONE);
                        mPageInfoTV.clearAnimation();
                    }
                }, anim.getDuration());
                mPageInfoTV.startAnimation(anim);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Plays the standard key-click sound and flips the top buttons between VISIBLE and GONE.
     */
    public void handleOnScreenTapped() {
        // toggle page controls visibility
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.playSoundEffect(AudioManager.FX_KEY_CLICK);

        View topButtons = findViewById(R.id.topButtonsLayout);
        int visibility = (topButtons.getVisibility() == View.VISIBLE) ?
                View.GONE : View.VISIBLE;
        topButtons.setVisibility(visibility);
    }

    public ComicReaderController getReaderController() {
        return mReaderController;
    }

    /**
     * Saves only the comic's last page read; onCreate then copies that id back into the intent on
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // just store the comic page id to continue reading after re creation
        if (mReaderController != null) {
            outState.putInt(CONTINUE_READING_PAGE_ID, mReaderController.getComic().getLastPageRead());
        }
    }
}
