/*
 * Drives the category grid, the genre list and the My Content and My Wishlist screens in
 * Robolectric against the shared content server. Each test checks what a screen shows, what it
 * stores through PersistManager and what reaches the server. Each test starts from the harness's
 * fresh app in the Kenya store and builds its screen from an explicit intent. It then runs the
 * main looper until a count or a text appears, because the answers arrive asynchronously. Items
 * are found by their position among the grid's laid-out children, so the window size matters.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.persist.PersistManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The 400dp by 3000dp window lets several grid rows be laid out without scrolling, which the
 * child-count waits and getChildAt lookups below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CategoryActivityTest {

    /**
     * Kept to read the server's own copy of an item, such as its like count, separately from what
     * the app stored.
     */
    private ContentServer mServer;

    /**
     * The server comes first so the JVM's HTTP is routed to it before any screen sends a request.
     * freshAppIn then clears the singletons of earlier tests, sets the store country and creates
     * the local user as row 1.
     */
    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /** Opens a category's screen as the main screen's More button does. */
    private CategoryActivity open(int categoryId) throws Exception {
        // Negative ids are the app's own lists and are built locally; any other id is fetched from
        // the server's category endpoint and parsed with Gson.
        Category category = categoryId < 0 ? pseudoCategory(categoryId)
                : new Gson().fromJson(AppHarness.get("http://comics.example/rest/api/category/" + categoryId), Category.class);
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.galtara.afrocomix", CategoryActivity.class.getName())
                .putExtra("CATEGORY", category).putExtra("SEARCH", "").putExtra("MEDIA_TYPE", 0).putExtra("COUNTRY", "Kenya");
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    /**
     * Id -2 gives My Content; every other id (in use, -1) gives My Wishlist.
     */
    private static Category pseudoCategory(int id) {
        Category category = new Category();
        category.setId(id);
        category.setTitle(id == -2 ? "My Content" : "My Wishlist");
        return category;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }


    /**
     * Category 8 has 11 items on the server, loaded in pages as the grid scrolls; the 15 second
     * wait leaves time for several page requests.
     */
    @Test
    public void showsTheCategoryAndLoadsMoreAsTheGridScrollsUntilTheEnd() throws Exception {
        CategoryActivity screen = open(8);
        assertEquals("STREET ART", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView grid = grid(screen);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 11, 15000);
        // the last page came back empty: scrolling asks no more
        grid.scrollToPosition(10);
        AppHarness.idleFor(1000);
        // The count is still 11 after the scroll and the idle time, so no further page was
        // appended. The 11 link rows show that each loaded item was stored against category 8.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals(11, PersistManager.readField("categoryId", 8,
                com.galtara.afrocomix.models.MediaItemCategory.class).size());
    }

    /**
     * Two taps on one cell must count as one like: the item is stored as liked, and the server's
     * count rises by exactly one.
     */
    @Test
    public void likingAGridItemOnceShowsTheServersCount() throws Exception {
        CategoryActivity screen = open(2);
        RecyclerView grid = grid(screen);
        AppHarness.idleUntil(() -> grid.getChildCount() == 2, 10000);
        // The server's count before the tap is the baseline for the single increment checked after
        // the snackbar; child 1 of category 2's grid is item 202.
        int likes = mServer.getItem(202).get("likes").getAsInt();
        grid.getChildAt(1).findViewById(R.id.likeLL).performClick();
        // the grid redraws at once, before the answer; a second tap then likes nothing more
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        grid.getChildAt(1).findViewById(R.id.likeLL).performClick();
        // The success snackbar shows that the server's answer has been handled, so the stored and
        // server values are read only after it.
        AppHarness.idleUntilSnackbar(screen, screen.getString(R.string.successfully_rated));
        MediaItem stored = (MediaItem) PersistManager.readField("id", 202, MediaItem.class).get(0);
        assertEquals(1, stored.getLiked());
        assertEquals(likes + 1, mServer.getItem(202).get("likes").getAsInt());
        // The cell's count text is polled because it changes after the answer; it must end up
        // equal to the stored like count.
        AppHarness.idleUntil(() -> ((TextView) grid.getChildAt(1).findViewById(R.id.likeCountTV))
                .getText().toString().equals(String.valueOf(stored.getLikes())), 5000);
    }

    /**
     * Signing in gives the local user in row 1 a user id, and the share must add 5 points to that
     * row.
     */
    @Test
    public void sharingTheCategoryOpensTheChooserAndAwardsFivePoints() throws Exception {
        AppHarness.signIn("u-cat-share", "Sharer");
        CategoryActivity screen = open(2);
        int points = PersistManager.read(1, AppUser.class).getPoints();
        shadowOf(screen).clickMenuItem(R.id.share);
        // The started activity is a chooser, and the send intent it wraps carries the link; only
        // the prefix up to the t= value is checked.
        Intent send = AppHarness.nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://app.example/rest/api/share-category/2?t="));
        assertEquals(points + 5, PersistManager.read(1, AppUser.class).getPoints());
    }

    /**
     * Each nextStarted call takes one started intent, so every tap is followed by its own check,
     * in order.
     */
    @Test
    public void tappingAnItemOpensItOrInASkitCategoryItsViewer() throws Exception {
        CategoryActivity screen = open(2);
        RecyclerView grid = grid(screen);
        AppHarness.idleUntil(() -> grid.getChildCount() == 2, 10000);
        grid.getChildAt(1).findViewById(R.id.dashboardImageIV).performClick();
        Intent item = AppHarness.nextStarted(screen);
        assertEquals(MediaItemsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(1, item.getIntExtra("position", -1));

        // Category 4 is a skit category, where each item opens a different screen. The first opens
        // the skit wall for item 401, the second hands its video to a player by MIME type, and the
        // third opens the reader.
        CategoryActivity skits = open(4);
        RecyclerView skitGrid = grid(skits);
        AppHarness.idleUntil(() -> skitGrid.getChildCount() == 3, 10000);
        skitGrid.getChildAt(0).findViewById(R.id.dashboardImageIV).performClick();
        Intent wall = AppHarness.nextStarted(skits);
        assertEquals(SkitWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(401, ((MediaItem) wall.getParcelableExtra("MEDIA_ITEM")).getId());
        skitGrid.getChildAt(1).findViewById(R.id.dashboardImageIV).performClick();
        Intent video = AppHarness.nextStarted(skits);
        assertEquals("video/mp4", video.getType());
        assertEquals("http://media.example/files/video-402.mp4", video.getDataString());
        skitGrid.getChildAt(2).findViewById(R.id.dashboardImageIV).performClick();
        assertEquals(ReaderActivity.class.getName(), AppHarness.nextStarted(skits).getComponent().getClassName());
    }

    /**
     * The purchase and the wishlist entry are posted straight to the server, through two hosts
     * that both reach it, so the app can learn of them only by fetching.
     */
    @Test
    public void myContentAndWishlistListTheServersItemsAndMarkThem() throws Exception {
        AppHarness.signIn("u-mine", "Owner");
        String api = "http://api.comics.example/rest/api/";
        AppHarness.post(api + "user-purchase", "{\"userId\":\"u-mine\",\"referenceId\":\"AFC 302\",\"transactionId\":\"t1\"}");
        AppHarness.post("http://server.example/rest/api/user-wishlist", "{\"userId\":\"u-mine\",\"mediaItemId\":205}");

        // Id -2 is My Content: its one item, 302, must be stored as purchased, and the purchase
        // record must be kept locally with its reference.
        RecyclerView content = grid(open(-2));
        AppHarness.idleUntil(() -> content.getAdapter().getItemCount() == 1, 10000);
        MediaItem owned = (MediaItem) PersistManager.readField("id", 302, MediaItem.class).get(0);
        assertEquals(1, owned.getPurchased());
        assertEquals("AFC 302", ((AppUserPurchase) PersistManager.readAll(AppUserPurchase.class).get(0)).getReferenceId());

        // Id -1 is My Wishlist: item 205 must be stored with its wishlist flag set, and the
        // wishlist entry must be kept locally.
        RecyclerView wishlist = grid(open(-1));
        AppHarness.idleUntil(() -> wishlist.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, ((MediaItem) PersistManager.readField("id", 205, MediaItem.class).get(0)).getWishList());
        assertEquals(205, ((AppUserWishlist) PersistManager.readAll(AppUserWishlist.class).get(0)).getMediaItemId());
    }

    /**
     * The genre list follows the stored country. Nigeria lists 3 genres and Kenya 2, and a tapped
     * genre opens its category with the same country.
     */
    @Test
    public void theGenreScreenListsTheStoresGenresAndOpensOne() {
        AppHarness.setCountry("Nigeria");
        GenreActivity genres = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView list = grid(genres);
        // Both counts are awaited: the adapter's items arrive first, and the rows must also be
        // laid out before getChildAt can read them.
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3, 10000);
        assertEquals("Nollywood", ((TextView) list.getChildAt(2).findViewById(R.id.titleTV)).getText().toString());
        int[] colours = genres.getResources().getIntArray(R.array.gplus_colors_2);
        // Row 1's background must be element 1 of gplus_colors_2.
        assertEquals(colours[1], ((ColorDrawable) list.getChildAt(1).findViewById(R.id.imageView).getBackground()).getColor());

        list.getChildAt(2).performClick();
        Intent category = AppHarness.nextStarted(genres);
        assertEquals(22, ((Category) category.getParcelableExtra("CATEGORY")).getId());
        assertEquals("Nigeria", category.getStringExtra("COUNTRY"));

        // The country is changed before a new genre screen starts, and that screen must list 2
        // genres instead of 3.
        AppHarness.setCountry("Kenya");
        GenreActivity kenya = Robolectric.buildActivity(GenreActivity.class).setup().get();
        AppHarness.idleUntil(() -> grid(kenya).getAdapter().getItemCount() == 2
                && grid(kenya).getChildCount() == 2, 10000);
    }
}
