/*
 * Drives the item detail screen (MediaItemsActivity) under Robolectric against the local content
 * server from AppHarness. It checks what each item page shows and what its buttons and toolbar
 * menu do for comics, wallpapers and videos. Before each test, setUp resets the app to the Kenya
 * store. A test then opens a category at a position with open, reads views on the current pager
 * page through the small helpers, and waits on background work with AppHarness.idleUntil.
 * Server-side effects such as interest counts, likes and wishlists are read from the ContentServer
 * handle, and local effects are read back through PersistManager.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtara.afrocomix.filesystem.FileManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.persist.PersistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import contentserver.ContentServer;

/**
 * Pins the screen to 400x1200 dp, so the layout, and with it the RecyclerView child counts checked
 * below, does not depend on the default device size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ItemScreenTest {

    /**
     * Handle to the content server the app talks to; tests read item fields and wishlists from it
     * to confirm that the app's requests arrived.
     */
    private ContentServer mServer;
    /**
     * Screen under test, set only by open, so the pager, page and menu helpers must be called
     * after open.
     */
    private MediaItemsActivity mItems;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /**
     * Opens the item screen for a category id at a list position; the comment at each call names
     * the item that lands first, e.g. category 2 at position 0 is item 201.
     */
    private MediaItemsActivity open(int categoryId, int position) throws Exception {
        mItems = AppHarness.openItems(categoryId, position);
        return mItems;
    }

    private ViewPager pager() {
        return mItems.findViewById(R.id.viewPager);
    }

    /**
     * Looked up afresh on every call, so text and the other lookups follow the pager when a test
     * moves it.
     */
    private View page() {
        return AppHarness.itemPage(mItems);
    }

    /**
     * Reads a TextView on the current page; a missing id gives a NullPointerException, and a view
     * of another type gives a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Runs a toolbar menu action as a tap would; the assertTrue fails the test when no handler
     * consumed the item id.
     */
    private void menu(int itemId) {
        Toolbar toolbar = mItems.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    /**
     * Returns the resource id the menu icon's drawable was created from, which lets tests tell the
     * filled icon from the outline one.
     */
    private int iconOf(int itemId) {
        Toolbar toolbar = mItems.findViewById(R.id.my_toolbar);
        return shadowOf(toolbar.getMenu().findItem(itemId).getIcon()).getCreatedFromResId();
    }


    @Test
    public void thePagerShowsEachItemFetchesMoreNearTheEndAndTellsTheServerOfInterest() throws Exception {
        // Records the server's interest count for item 201 before opening, treating a missing
        // field as 0, so the later wait expects exactly one more; if the field reads 4, the wait
        // ends only at 5.
        int interests = mServer.getItem(201).has("interests") ? mServer.getItem(201).get("interests").getAsInt() : 0;
        open(8, 0);
        TextView counter = mItems.findViewById(R.id.titleTV);
        // The first titleTV in the activity's view tree shows the toolbar counter, "position of
        // total" with a 1-based position, not the page title read just below.
        assertEquals("1 of 10", counter.getText().toString());
        assertEquals("SAVANNA SUNSET", text(R.id.titleTV));
        assertEquals("Amara Obi", text(R.id.artistTV));
        assertEquals("Acacia trees against an orange sky.", text(R.id.aboutTV));
        assertEquals("Free", text(R.id.priceTV));
        // Waits for the image to load in the background, then for the server to count one new
        // interest in item 201 after it was opened.
        AppHarness.idleUntil(() -> ((ImageView) page().findViewById(R.id.mediaIV)).getDrawable() != null, 10000);
        AppHarness.idleUntil(() -> mServer.getItem(201).has("interests")
                && mServer.getItem(201).get("interests").getAsInt() == interests + 1, 10000);

        pager().setCurrentItem(1);
        assertEquals("KILIMANJARO DAWN", text(R.id.titleTV));
        assertEquals("3.50", text(R.id.priceTV));

        // Moving to position 6 of 10 makes the screen fetch more items and the adapter grows to
        // 11; position 7 then reads "8 of 11", so the counter follows both the page and the new
        // total.
        pager().setCurrentItem(6);
        AppHarness.idleUntil(() -> pager().getAdapter().getCount() == 11, 10000);
        pager().setCurrentItem(7);
        assertEquals("8 of 11", counter.getText().toString());
    }

    @Test
    public void aComicShowsItsPagesLockedPastTheFreeOnesAndOpensTheReaderOrThePurchase() throws Exception {
        AppHarness.signIn("u-comic", "Reader");
        open(1, 1); // 102: one free page of three, 7 coins
        RecyclerView strip = page().findViewById(R.id.recycler_view);
        // Item 102's strip has one child per page; only index 0 is free, so its lock indicator is
        // GONE while the two paid pages show it.
        AppHarness.idleUntil(() -> strip.getChildCount() == 3, 10000);
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.lockedIndicIV).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.lockedIndicIV).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.lockedIndicIV).getVisibility());

        // Tapping a locked page opens the share-or-purchase dialog, found by its fragment tag, and
        // not the reader.
        strip.getChildAt(2).findViewById(R.id.dashboardImageIV).performClick();
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("SharePurchaseDialogFragment") != null, 5000);

        // A free page starts the reader directly.
        strip.getChildAt(0).findViewById(R.id.dashboardImageIV).performClick();
        assertEquals(ReaderActivity.class.getName(), AppHarness.nextStarted(mItems).getComponent().getClassName());

        pager().setCurrentItem(0); // 101, free
        // Waits on the adapter's item count for item 101's four pages, not on laid-out children.
        AppHarness.idleUntil(() -> ((RecyclerView) page().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 4, 10000);
        Button read = page().findViewById(R.id.getMediaItemBt);
        assertEquals(mItems.getString(R.string.read_issue), read.getText().toString());
        read.performClick();
        Intent reader = AppHarness.nextStarted(mItems);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets a page to continue from; any positive id passes, not one specific page.
        assertTrue(reader.getIntExtra("CONTINUE_READING_PAGE_ID", 0) > 0);
    }

    @Test
    public void aFreeWallpaperPreviewsDownloadsIntoTheAppsFolderAndIsSet() throws Exception {
        open(2, 0); // 201, free
        // Tapping the image opens the preview popup; a match either by tag or by the fragment scan
        // in findPopup counts.
        page().findViewById(R.id.mediaIV).performClick();
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("WallpaperPopupFragment") != null
                || findPopup() != null, 5000);

        Button get = page().findViewById(R.id.getMediaItemBt);
        assertEquals(mItems.getString(R.string.download_wallpaper), get.getText().toString());
        get.performClick();
        // The button stays disabled while the download is pending.
        assertFalse(get.isEnabled());
        // the user leaves the screen while the download runs, and comes back when it is done
        AppHarness.itemsScreen.pause().stop();
        // finishDownload completes the pending download while the screen is stopped and returns
        // the file written.
        File file = AppHarness.finishDownload();
        AppHarness.itemsScreen.start().resume();
        // The file is named from the item id: item 201 gives "Wallpaper-201.jpg" in the app's
        // folder.
        assertEquals(FileManager.getFileHandle("Wallpaper-201.jpg"), file);
        assertTrue(file.length() > 0);
        // After resuming, the button reads set-wallpaper and is enabled again, so the screen must
        // pick up a download that finished while it was stopped.
        assertEquals(mItems.getString(R.string.set_wallpaper), get.getText().toString());
        assertTrue(get.isEnabled());

        // The second tap sets the image as the system wallpaper, confirmed through the shadow's
        // stored bitmap for FLAG_SYSTEM and the toast.
        get.performClick();
        assertEquals(mItems.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
        WallpaperManager wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Scans every attached fragment for a WallpaperPopupFragment whatever its tag; returns null
     * when none is attached.
     */
    private Fragment findPopup() {
        for (Fragment f : mItems.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperPopupFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aVideoOffersTrailerStreamAndADownloadThatPlaysThroughTheFileProvider() throws Exception {
        AppHarness.signIn("u-video", "Watcher");
        open(3, 0); // 301, free, with a trailer
        // The choices dialog is opened and fetched again before each of the three choices, so each
        // one starts from a freshly shown dialog.
        page().findViewById(R.id.getMediaItemBt).performClick();
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment") != null, 5000);
        android.support.v4.app.DialogFragment choices = (android.support.v4.app.DialogFragment)
                mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment");
        choices.getDialog().findViewById(R.id.watchTrailer).performClick();
        Intent trailer = AppHarness.nextStarted(mItems);
        // The trailer intent carries the server's trailer URL as its data.
        assertEquals("http://media.example/files/trailer-301.mp4", trailer.getDataString());

        page().findViewById(R.id.getMediaItemBt).performClick();
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment") != null, 5000);
        choices = (android.support.v4.app.DialogFragment) mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment");
        choices.getDialog().findViewById(R.id.streamBt).performClick();
        Intent stream = AppHarness.nextStarted(mItems);
        assertEquals("http://media.example/files/video-301.mp4", stream.getDataString());
        // Streaming sets the MIME type along with the URL.
        assertEquals("video/mp4", stream.getType());

        page().findViewById(R.id.getMediaItemBt).performClick();
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment") != null, 5000);
        choices = (android.support.v4.app.DialogFragment) mItems.getSupportFragmentManager().findFragmentByTag("DownloadVideoDialogFragment");
        // Downloading writes "Video-301.mp4" and turns the button into play.
        choices.getDialog().findViewById(R.id.downloadBt).performClick();
        AppHarness.finishDownload();
        Button play = page().findViewById(R.id.getMediaItemBt);
        assertEquals(mItems.getString(R.string.play_anim), play.getText().toString());
        assertTrue(FileManager.getFileHandle("Video-301.mp4").length() > 0);

        play.performClick();
        Intent player = AppHarness.nextStarted(mItems);
        // Playback uses a content URI from the app's FileProvider authority with a read grant, not
        // a file path, so another app can read the private file.
        assertEquals("content", player.getData().getScheme());
        assertEquals("com.galtara.afrocomix.android.fileprovider", player.getData().getAuthority());
        assertTrue((player.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void likeFromTheMenuShowsTheServersCountOnce() throws Exception {
        open(2, 1); // 202
        // The stored like count must equal the server's count once the success snackbar shows, so
        // the local value comes from the server's answer.
        menu(R.id.like);
        AppHarness.idleUntilSnackbar(mItems, mItems.getString(R.string.successfully_rated));
        MediaItem stored = (MediaItem) PersistManager.readField("id", 202, MediaItem.class).get(0);
        assertEquals(mServer.getItem(202).get("likes").getAsInt(), stored.getLikes());
        // After a like, the menu icon is the filled heart.
        assertEquals(R.drawable.ic_favorite_white_24dp, iconOf(R.id.like));
        // A second like is refused with the already-liked message.
        menu(R.id.like);
        AppHarness.idleUntilSnackbar(mItems, mItems.getString(R.string.already_liked));
    }

    @Test
    public void aLikeAnsweredAfterTheUserLeftIsStillKept() throws Exception {
        open(1, 0); // 101, a comic
        menu(R.id.like);
        // The screen is destroyed before the like's answer arrives; the stored item must still
        // reach liked = 1.
        AppHarness.itemsScreen.pause().stop().destroy();
        AppHarness.idleUntil(() -> ((MediaItem) PersistManager.readField("id", 101, MediaItem.class).get(0)).getLiked() == 1, 10000);
    }

    @Test
    public void shareFromTheMenuOpensTheChooserAndAwardsFivePoints() throws Exception {
        AppHarness.signIn("u-item-share", "Sharer");
        open(2, 0);
        // Row 1 holds the app's single user record; every test reads the user from that key.
        int points = PersistManager.read(1, AppUser.class).getPoints();
        menu(R.id.share);
        // The started intent is a chooser wrapping the send intent in EXTRA_INTENT; its text holds
        // the item's share link, followed by a value after "t=".
        Intent send = AppHarness.nextStarted(mItems).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://wallpapers.example/rest/api/share-item/201?t="));
        // One share adds exactly 5 points.
        assertEquals(points + 5, PersistManager.read(1, AppUser.class).getPoints());
    }

    @Test
    public void theWishlistTogglesSignedInAndAsksForASignInOtherwise() throws Exception {
        // Signed out, the bookmark item starts the login screen and does not toggle anything.
        open(3, 1); // 302
        menu(R.id.bookmark);
        Intent login = AppHarness.nextStarted(mItems);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // signed in there, with the item wishlisted on this device meanwhile
        AppHarness.signIn("u-wish", "Wisher");
        MediaItem stored = (MediaItem) PersistManager.readField("id", 302, MediaItem.class).get(0);
        stored.setWishList(1);
        PersistManager.update(stored);
        // Delivering RESULT_OK back to the screen makes it show the locally set wishlist flag, so
        // the icon turns filled.
        shadowOf(mItems).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(R.drawable.ic_bookmark_white_24dp, iconOf(R.id.bookmark));

        menu(R.id.bookmark); // off
        AppHarness.idleUntilSnackbar(mItems, mItems.getString(R.string.removed_wishlist));
        // Removing sets the outline icon.
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, iconOf(R.id.bookmark));

        menu(R.id.bookmark); // on
        AppHarness.idleUntilSnackbar(mItems, mItems.getString(R.string.added_wishlist));
        assertEquals(R.drawable.ic_bookmark_white_24dp, iconOf(R.id.bookmark));
        // Adding updates three places: the item's flag, a local AppUserWishlist row for 302, and
        // the user's wishlist on the server.
        assertEquals(1, ((MediaItem) PersistManager.readField("id", 302, MediaItem.class).get(0)).getWishList());
        assertEquals(302, ((AppUserWishlist) PersistManager.readAll(AppUserWishlist.class).get(0)).getMediaItemId());
        AppHarness.idleUntil(() -> mServer.getWishlist("u-wish").size() == 1, 10000);

        // Removing again must empty both the server's list and the local wishlist rows.
        menu(R.id.bookmark); // off again
        AppHarness.idleUntil(() -> mServer.getWishlist("u-wish").size() == 0, 10000);
        assertTrue(PersistManager.readAll(AppUserWishlist.class).isEmpty());
    }
}
