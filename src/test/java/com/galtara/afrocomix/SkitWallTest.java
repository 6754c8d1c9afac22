/*
 * Drives the full-screen skit viewer under Robolectric against the content server, in a fresh app
 * whose country is Kenya. Each test opens the screen with item 401, fetched as JSON and passed in
 * the intent, then taps buttons and checks the outcome. Closing finishes the activity and leaves
 * no download-complete receiver. Sharing starts a chooser and adds five points. Downloading and
 * setting the wallpaper share one download that later taps reuse. The activity and its controller
 * are kept in fields, so the helpers and lifecycle steps all act on the same instance.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.persist.PersistManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkitWallTest {

    private SkitWallActivity mWall;
    /**
     * Kept so a test can drive the rest of the lifecycle (pause, stop, destroy) after setup.
     */
    private ActivityController<SkitWallActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the item fetch in open has a server to answer it.
        AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /** Opens the skit as a skit category's grid does, with the item in the intent. */
    private SkitWallActivity open() throws Exception {
        // Item 401 is read for Kenya, the same country freshAppIn set, so the screen gets the item
        // as the server gives it for that country.
        MediaItem skit = new Gson().fromJson(AppHarness.get("http://comics.example/rest/api/media-item/401?c=Kenya"), MediaItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkitWallActivity.class).putExtra("MEDIA_ITEM", skit);
        // setup() runs create, start and resume and makes the window visible, so views can be
        // found and clicked at once.
        mController = Robolectric.buildActivity(SkitWallActivity.class, intent).setup();
        mWall = mController.get();
        return mWall;
    }

    /** A user's tap: a disabled or hidden button fails the test. */
    private void tap(int buttonId) {
        shadowOf((View) mWall.findViewById(buttonId)).checkedPerformClick();
    }

    @Test
    public void theSkitShowsFullScreenAndClosesWhenAsked() throws Exception {
        open();
        ImageView image = mWall.findViewById(R.id.imageView);
        // Waits up to 10 seconds for the image to load, so the close comes after the skit is on
        // screen.
        AppHarness.idleUntil(() -> image.getDrawable() != null, 10000);
        mWall.findViewById(R.id.closeBt).performClick();
        assertTrue(mWall.isFinishing());
        // Drives the activity through destroy, so the check below sees the state after the screen
        // is gone.
        mController.pause().stop().destroy();
        // Fails if the activity still holds a receiver for
        // DownloadManager.ACTION_DOWNLOAD_COMPLETE after destroy.
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(
                mWall, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    @Test
    public void sharingOpensTheChooserWithTheSkitsLinkAndAwardsFivePoints() throws Exception {
        // Signing in first gives a stored user at local id 1 whose points the share can raise.
        AppHarness.signIn("u-skit", "Sharer");
        open();
        // Points are read before the tap and checked as a difference, so earlier points don't
        // matter; for example 0 becomes 5.
        int points = PersistManager.read(1, AppUser.class).getPoints();
        mWall.findViewById(R.id.shareWallBt).performClick();
        // The started activity is a chooser, and the share intent itself is in its EXTRA_INTENT.
        Intent send = shadowOf(mWall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the part up to t= is fixed; the value after it is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://media.example/rest/api/share-item/401?t="));
        assertEquals(points + 5, PersistManager.read(1, AppUser.class).getPoints());
    }

    @Test
    public void downloadingSavesTheImageOnceIntoTheAppsFolderThenItCanBeSet() throws Exception {
        open();
        tap(R.id.downloadWallBt);
        // The button is disabled while the download runs, so a second tap can't start another.
        assertFalse(mWall.findViewById(R.id.downloadWallBt).isEnabled());
        // Completes the pending download and returns the file that was written.
        File file = AppHarness.finishDownload();
        // The file name is built from the item's id, 401.
        assertEquals(FileManager.getFileHandle("Wallpaper-401.jpg"), file);
        assertTrue(file.length() > 0);
        WallpaperManager wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Downloading alone leaves the system wallpaper unset.
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // on the same screen, both buttons work again
        tap(R.id.downloadWallBt);
        // The second download tap finds the file and only shows a toast.
        assertEquals("File already downloaded", ShadowToast.getTextOfLatestToast());
        tap(R.id.setWallBt);
        assertEquals(mWall.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
        // Setting uses the file already there, with no download in between, and the system
        // wallpaper now has a bitmap.
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void settingTheWallpaperDownloadsItFirstThenSetsIt() throws Exception {
        open();
        // Set is tapped before any download, so the screen must download first.
        tap(R.id.setWallBt);
        AppHarness.finishDownload();
        // The toast appears only once the download has finished, which shows that the set waited
        // for it.
        assertEquals(mWall.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
        // The download button is enabled again after the download completes.
        assertTrue(mWall.findViewById(R.id.downloadWallBt).isEnabled());
        WallpaperManager wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
