/*
 * Robolectric tests of the comic reader, opened the way the item screen opens it. The helpers open
 * a comic's item screen and click it. They then build ReaderActivity from the intent the screen
 * asked for. waitForPanel syncs the test with background loading: it waits for the controller's
 * page and panel indices and for a drawable other than the last one seen, which it keeps in
 * mShown. The tests cover panel-by-panel swipes, tap and auto modes, resuming, points, the
 * paywall, failed fetches and recreation.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.ComicPanel;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.PersistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ReaderTest {

    private MediaItemsActivity mItems;
    /**
     * Kept so a test can recreate the activity through it.
     */
    private ActivityController<ReaderActivity> mController;
    /**
     * Must be re-read from mController after recreate(), since that gives a new instance.
     */
    private ReaderActivity mReader;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /** Opens the comic's item screen, as the app does, and waits for its page strip. */
    private View comicPage(int position, int pages) throws Exception {
        mItems = AppHarness.openItems(1, position);
        // Position 0 maps to comic 101 and any other position to 102. The wait ends once the
        // stored page count for that comic equals pages.
        AppHarness.idleUntil(() -> PersistManager.readField("comicId", position == 0 ? 101 : 102,
                ComicPage.class).size() == pages, 10000);
        return AppHarness.itemPage(mItems, position);
    }

    /** Starts the reader from the intent the item screen asked for. */
    private ReaderActivity read(Intent intent) {
        // Clearing mShown lets the first waitForPanel on a new reader accept any drawn image, not
        // one unlike the last reader's.
        mShown = null;
        // setup() drives the activity through create, start and resume before the test touches it.
        mController = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        mReader = mController.get();
        return mReader;
    }

    private ReaderActivity readIssue() throws Exception {
        comicPage(0, 4).findViewById(R.id.getMediaItemBt).performClick();
        return read(shadowOf(mItems).getNextStartedActivityForResult().intent);
    }

    /**
     * The last panel drawable waitForPanel accepted. A later wait needs a different one, so it
     * cannot pass while the old image is still showing.
     */
    private Drawable mShown;

    /** Waits until the reader is on that panel and has drawn it, as a user would see it. */
    private void waitForPanel(int pageIdx, int panelIdx) {
        ImageView panel = mReader.findViewById(R.id.panelImageVIew);
        // The null check comes first because a reader opened without a page has no controller.
        AppHarness.idleUntil(() -> mReader.getReaderController() != null
                && mReader.getReaderController().getCurrentPageIdx() == pageIdx
                && mReader.getReaderController().getCurrentPanelIdx() == panelIdx
                && panel.getDrawable() != null && panel.getDrawable() != mShown, 15000);
        mShown = panel.getDrawable();
    }

    private String pageInfo() {
        return ((TextView) mReader.findViewById(R.id.pageInfoTV)).getText().toString();
    }

    /** A horizontal swipe on the panel: leftwards to go forward. */
    private void swipe(boolean forward) {
        View panel = mReader.findViewById(R.id.panelImageVIew);
        // All three events share down time t; the move and up come 30 and 60 ms later.
        long t = SystemClock.uptimeMillis();
        // Forward runs x from 350 to 50, a leftward drag of 300 through a midpoint of 200;
        // backward is the mirror. y stays at 300.
        float from = forward ? 350 : 50;
        float to = forward ? 50 : 350;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 300, 0));
    }

    @Test
    public void aReaderOpenedWithNoPageIgnoresTheModeButtonAndSwipes() {
        // The intent has no extras, so the reader has no page to show.
        read(new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class));
        mReader.findViewById(R.id.readModeButton).performClick();
        swipe(true);
        assertNull(mReader.getReaderController());
    }

    @Test
    public void openingShowsTheFirstPanelWithItsImageStoredOrResumesWhereLeftOff() throws Exception {
        readIssue();
        waitForPanel(0, 0);
        AppHarness.idleUntil(() -> "Page 1 of 4".equals(pageInfo()), 5000);
        // displayOrder 1 selects the issue's first page; the test expects it to have two panels.
        ComicPage first = (ComicPage) PersistManager.readField(new String[]{"comicId", "displayOrder"},
                new Object[]{101, 1}, ComicPage.class).get(0);
        List<Model> panels = PersistManager.readField("comicPageId", first.getId(), ComicPanel.class);
        assertEquals(2, panels.size());
        // The stored file is named from the page id and the panel's local id, for example page 7
        // and panel 3 give Panel-7-3.jpg. A nonzero length shows the image was written.
        assertTrue(FileManager.getFileHandle("Panel-" + first.getId() + "-" + panels.get(0).getLocalId() + ".jpg",
                FileManager.Directory.APP_DIR).length() > 0);

        swipe(true);
        waitForPanel(0, 1);
        swipe(true);
        waitForPanel(1, 0);
        swipe(true);
        waitForPanel(1, 1);
        mReader.finish();

        // the user left off on page 2, panel 2: Read again on the same comic screen resumes there
        AppHarness.idleFor(300);
        // The page view is looked up again on the item screen rather than reused from before the
        // reader finished.
        AppHarness.itemPage(mItems, 0).findViewById(R.id.getMediaItemBt).performClick();
        read(shadowOf(mItems).getNextStartedActivityForResult().intent);
        waitForPanel(1, 1);
    }

    @Test
    public void swipesMovePanelByPanelAcrossPagesAndBack() throws Exception {
        readIssue();
        waitForPanel(0, 0);
        swipe(true);
        waitForPanel(0, 1);
        swipe(true);
        waitForPanel(1, 0);
        AppHarness.idleUntil(() -> "Page 2 of 4".equals(pageInfo()), 5000);
        swipe(false);
        waitForPanel(0, 1);
        swipe(false);
        waitForPanel(0, 0);
    }

    @Test
    public void aTapTogglesTheControlsAndAutoModeAdvancesByItself() throws Exception {
        readIssue();
        waitForPanel(0, 0);
        View controls = mReader.findViewById(R.id.topButtonsLayout);
        int before = controls.getVisibility();
        mReader.findViewById(R.id.panelImageVIew).performClick();
        assertTrue(controls.getVisibility() != before);

        TextView mode = mReader.findViewById(R.id.readModeButton);
        // A new reader starts in swipe mode; one click switches to auto and a second switches
        // back.
        AppHarness.idleUntil(() -> "SWIPE".equals(mode.getText().toString()), 5000);
        mode.performClick();
        AppHarness.idleUntil(() -> "AUTO".equals(mode.getText().toString()), 5000);
        // the first panel shows for 3 s, then the next comes by itself, and the one after
        waitForPanel(0, 1);
        // Reaching page 2 unaided shows auto mode crosses page ends as well as panels.
        waitForPanel(1, 0);
        mode.performClick();
        AppHarness.idleUntil(() -> "SWIPE".equals(mode.getText().toString()), 5000);
    }

    @Test
    public void goingPastTheLastPanelAwardsPointsAndCloses() throws Exception {
        AppHarness.signIn("u-reader", "Reader");
        readIssue();
        int points = PersistManager.read(1, AppUser.class).getPoints();
        // Expected positions after each forward swipe from page 0 panel 0: pages 0, 1 and 3 have
        // two panels each and page 2 has one, seven panels in all.
        int[][] panels = {{0, 1}, {1, 0}, {1, 1}, {2, 0}, {3, 0}, {3, 1}};
        waitForPanel(0, 0);
        for (int[] at : panels) {
            swipe(true);
            waitForPanel(at[0], at[1]);
        }
        // One swipe past the last panel ends the issue, which is when the points are checked.
        swipe(true);
        AppHarness.idleUntil(() -> mReader.isFinishing(), 10000);
        // The issue is worth 100 points, read from the user stored under local id 1.
        assertEquals(points + 100, PersistManager.read(1, AppUser.class).getPoints());
    }

    @Test
    public void aPageTheUserMayNotReadClosesTheReaderAskingForThePurchase() throws Exception {
        AppHarness.signIn("u-paywall", "Reader");
        View page = comicPage(1, 3); // 102: only page 1 is free
        AppHarness.idleFor(500);
        // Opens the reader from the page image rather than the read button.
        page.findViewById(R.id.mediaIV).performClick();
        Intent readerIntent = shadowOf(mItems).getNextStartedActivityForResult().intent;
        read(readerIntent);
        waitForPanel(0, 0);
        swipe(true);
        waitForPanel(0, 1);
        // This swipe would move onto page 2, which is not free for this comic.
        swipe(true);
        AppHarness.idleUntil(() -> mReader.isFinishing(), 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(mReader).getResultCode());
        Intent result = shadowOf(mReader).getResultIntent();
        assertTrue(result.getBooleanExtra("purchase", false));

        // The result is handed back to the item screen, which should then offer the share-purchase
        // dialog.
        shadowOf(mItems).receiveResult(readerIntent, Activity.RESULT_OK, result);
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("SharePurchaseDialogFragment") != null, 5000);
    }

    @Test
    public void aPageWhosePanelsTheServerCantGiveClosesTheReader() throws Exception {
        comicPage(0, 4);
        // A page with id 9999 is stored locally but unknown to the server. It is placed after the
        // issue's four pages and opened by its local id through COMIC_PAGE_ID.
        ComicPage unknown = new ComicPage();
        unknown.setId(9999);
        unknown.setComicId(101);
        unknown.setDisplayOrder(5);
        unknown.setComicPageImage("http://cdn.comics.example/pages/9999.png");
        PersistManager.create(unknown);
        read(new Intent(mItems, ReaderActivity.class).putExtra("COMIC_PAGE_ID", unknown.getLocalId()));
        AppHarness.idleUntil(() -> mReader.isFinishing(), 15000);
        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't fetch comic page details"));
    }

    @Test
    public void aRecreatedReaderResumesOnItsPage() throws Exception {
        readIssue();
        waitForPanel(0, 0);
        swipe(true);
        waitForPanel(0, 1);
        swipe(true);
        waitForPanel(1, 0);
        // Recreation must bring back the same page and panel from saved state.
        mController.recreate();
        mReader = mController.get();
        AppHarness.idleUntil(() -> mReader.getReaderController() != null, 5000);
        waitForPanel(1, 0);
        AppHarness.idleUntil(() -> "Page 2 of 4".equals(pageInfo()), 5000);
        MediaItem comic = (MediaItem) PersistManager.readField("id", 101, MediaItem.class).get(0);
        // The comic's lastPageRead holds the local id of the page the reader is on.
        assertEquals(mReader.getReaderController().getCurrentComicPage().getLocalId(), comic.getLastPageRead());
    }
}
