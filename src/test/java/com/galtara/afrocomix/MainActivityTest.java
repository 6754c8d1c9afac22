/*
 * Exercises the main screen, MainActivity, under Robolectric against the local content server. It
 * covers the category rows and their paging, the featured slider, search and drawer filters, store
 * choice, likes, sharing, sign-in gates, logout and the sync at launch. Before each test, setUp
 * resets the app to the Kenya store; open then waits until known rows show, and rows are found by
 * their visible title with rowTitles and row. Results are read in three places: views on screen,
 * records stored through PersistManager, and what the ContentServer received. Started screens are
 * checked through the intents from AppHarness.nextStarted, except where a test builds the next
 * activity itself.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.sync.SyncManager;
import com.galtara.afrocomix.util.GeneralUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.glide.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/**
 * A 3000 dp tall screen lets the first page of rows lay out to the end of the list, which loads
 * the second page; one test later switches to a short screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MainActivityTest {

    private ContentServer mServer;
    /**
     * Reassigned by the tests that rebuild the activity; the helpers always read the latest one.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /** Opens the main screen and waits, as a user would, until its list has loaded. */
    private MainActivity open() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a first-page row and, for any store but Uganda, also for "Coastal Colours",
        // which arrives with the second page of categories.
        AppHarness.idleUntil(() -> rowTitles().contains("Comic Weekly"), 15000);
        if (!"Uganda".equals(mMain.getCountry())) {
            AppHarness.idleUntil(() -> rowTitles().contains("Coastal Colours"), 15000);
        }
        // A further half second lets pending list updates settle before the test reads rows.
        AppHarness.idleFor(500);
        return mMain;
    }

    private RecyclerView list() {
        return mMain.findViewById(R.id.recycler_view);
    }

    /** The category rows on screen that show, by title. */
    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        // Only children laid out on screen are seen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.titleTV);
            // Rows without a title view or not VISIBLE are skipped, so a row hidden in place drops
            // out of the titles.
            if (title != null && row.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the first laid-out row whose title matches, visible or not; the error lists the
     * visible titles to show what was on screen.
     */
    private View row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleTV = list.getChildAt(i).findViewById(R.id.titleTV);
            if (titleTV != null && titleTV.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rowTitles());
    }

    /**
     * The row's own horizontal strip of items, found inside that row.
     */
    private RecyclerView items(String rowTitle) {
        return row(rowTitle).findViewById(R.id.recycler_view);
    }

    private Intent nextStarted() {
        return AppHarness.nextStarted(mMain);
    }

    @Test
    public void theCategoryListFillsFromTheServerAndPagesAsItScrolls() {
        open();
        assertTrue(rowTitles().toString(), rowTitles().containsAll(java.util.Arrays.asList(
                "What's New", "Comic Weekly", "Wallpapers", "Animations", "Skits")));
        RecyclerView whatsNew = items("What's New");
        // In this store the What's New row holds 4 items.
        AppHarness.idleUntil(() -> whatsNew.getAdapter().getItemCount() == 4, 10000);

        // featured slider: the popular items; a tap opens that item
        SliderLayout slider = mMain.findViewById(R.id.slider);
        // The slider's first child is its ViewPager; tapping a page starts the item screen with
        // the item list and the tapped position.
        ViewPager pages = (ViewPager) slider.getChildAt(0);
        AppHarness.idleUntil(() -> pages.getAdapter().getCount() > 0 && pages.getChildCount() > 0, 10000);
        pages.getChildAt(0).performClick();
        Intent item = nextStarted();
        ArrayList<MediaItem> items = item.getParcelableArrayListExtra("items");
        // The position extra indexes into the items list; the -1 default makes a missing extra
        // fail with an index error.
        assertEquals("Mama Mboga Rides", items.get(item.getIntExtra("position", -1)).getTitle());

        // the list reached its end on this tall screen, so the second page came: 12 categories
        assertTrue(rowTitles().contains("Coastal Colours"));
    }

    @Test
    public void aStoreWithNoCategoriesOpensTheStoreCountryDialog() {
        // The Uganda store has no categories, so the screen opens the countries dialog to pick
        // another store.
        AppHarness.setCountry("Uganda");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idleUntil(() -> mMain.getSupportFragmentManager()
                .findFragmentByTag("CountriesDialogFragment") != null, 15000);
    }

    @Test
    public void aRowCollapsesExpandsAndOpensItsCategoryAndItemsASkitComicInTheReader() {
        open();
        View row = row("Wallpapers");
        RecyclerView strip = row.findViewById(R.id.recycler_view);
        // The state button toggles the row's strip between GONE and VISIBLE.
        row.findViewById(R.id.stateBt).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        row.findViewById(R.id.stateBt).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());

        // The more button opens the category screen with the row's Category; Wallpapers is id 2.
        row.findViewById(R.id.moreBt).performClick();
        Intent category = nextStarted();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, ((Category) category.getParcelableExtra("CATEGORY")).getId());

        // The Wallpapers strip has two items, and the second one is item 202.
        AppHarness.idleUntil(() -> strip.getChildCount() == 2, 10000);
        strip.getChildAt(1).findViewById(R.id.dashboardImageIV).performClick();
        Intent item = nextStarted();
        assertEquals(MediaItemsActivity.class.getName(), item.getComponent().getClassName());
        ArrayList<MediaItem> items = item.getParcelableArrayListExtra("items");
        assertEquals(202, items.get(item.getIntExtra("position", -1)).getId());

        // a skit row's comic, then the same in its category's grid, opens the reader on page 1
        RecyclerView skits = items("Skits");
        AppHarness.idleUntil(() -> skits.getChildCount() == 3, 10000);
        skits.getChildAt(2).findViewById(R.id.dashboardImageIV).performClick();
        Intent read = nextStarted();
        // The reader must get the local id of comic 101's page with displayOrder 1, whether opened
        // from the row or from the category grid.
        ComicPage first = (ComicPage) PersistManager.readField(new String[]{"comicId", "displayOrder"},
                new Object[]{101, 1}, ComicPage.class).get(0);
        assertEquals(first.getLocalId(), read.getIntExtra(ReaderActivity.COMIC_PAGE_ID, 0));
        row("Skits").findViewById(R.id.moreBt).performClick();
        // The category screen is built from the started intent so that its grid can be tapped as
        // well.
        CategoryActivity skitGrid = Robolectric.buildActivity(CategoryActivity.class, nextStarted()).setup().get();
        RecyclerView grid = skitGrid.findViewById(R.id.recycler_view);
        AppHarness.idleUntil(() -> grid.getChildCount() == 3, 10000);
        grid.getChildAt(2).findViewById(R.id.dashboardImageIV).performClick();
        assertEquals(first.getLocalId(), AppHarness.nextStarted(skitGrid).getIntExtra(ReaderActivity.COMIC_PAGE_ID, 0));
        // Building the reader from the row's intent must show "Page 1 of 4", the first of comic
        // 101's four pages.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, read).setup().get();
        AppHarness.idleUntil(() -> "Page 1 of 4".equals(((TextView) reader.findViewById(R.id.pageInfoTV)).getText().toString()), 15000);
    }

    private SearchView searchView() {
        Toolbar toolbar = mMain.findViewById(R.id.my_toolbar);
        // The search field is the action view of the toolbar's search item.
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    private void pick(int navItemId) {
        NavigationView nav = mMain.findViewById(R.id.nav_view);
        // Runs a drawer action as a tap would; unlike the item screen's helper, the result is not
        // asserted.
        nav.getMenu().performIdentifierAction(navItemId, 0);
    }

    @Test
    public void likingFromARowShowsTheServersCountOnce() {
        open();
        RecyclerView strip = items("Animations");
        AppHarness.idleUntil(() -> strip.getChildCount() == 2, 10000);
        // Counts the like posts so far, so the second tap can be shown to post none.
        int before = mServer.getPosted("like").size();
        strip.getChildAt(0).findViewById(R.id.likeLL).performClick();
        AppHarness.idleUntilSnackbar(mMain, mMain.getString(R.string.successfully_rated));
        MediaItem stored = (MediaItem) PersistManager.readField("id", 301, MediaItem.class).get(0);
        assertEquals(1, stored.getLiked());
        // The stored count is the server's, above 40 for item 301, so a local count of zero plus
        // one would fail here.
        assertTrue(stored.getLikes() > 40);
        // The row's like count text must follow the stored count.
        AppHarness.idleUntil(() -> ((TextView) strip.getChildAt(0).findViewById(R.id.likeCountTV))
                .getText().toString().equals(String.valueOf(stored.getLikes())), 5000);

        strip.getChildAt(0).findViewById(R.id.likeLL).performClick();
        AppHarness.idleUntilSnackbar(mMain, mMain.getString(R.string.already_liked));
        // The repeat like is refused and no further like reaches the server.
        assertEquals(before, mServer.getPosted("like").size());
    }

    @Test
    public void searchNarrowsTheRowsWhateverTheCaseAndClearingRestoresThem() {
        open();
        // An upper-case query must still match; only rows with a match stay, so Wallpapers and
        // Animations hide while Comic Weekly and Skits remain.
        searchView().setQuery("KIBERA", false);
        AppHarness.idleUntil(() -> !rowTitles().contains("Wallpapers"), 10000);
        assertTrue(rowTitles().toString(), rowTitles().containsAll(java.util.Arrays.asList("Comic Weekly", "Skits")));
        assertFalse(rowTitles().contains("Animations"));

        // Clearing the query brings back all rows; the wait is longer because the list reloads.
        searchView().setQuery("", false);
        AppHarness.idleUntil(() -> rowTitles().contains("Wallpapers") && rowTitles().contains("Animations"), 15000);
    }

    @Test
    public void theDrawerFiltersListOnlyCategoriesWithThatType() {
        open();
        // The comics filter keeps only categories of that type.
        pick(R.id.view_comics);
        AppHarness.idleUntil(() -> !rowTitles().contains("Wallpapers") && rowTitles().contains("Comic Weekly"), 10000);
        assertFalse(rowTitles().contains("Animations"));
        // nothing new among the comics: the What's New row hides once its answer comes
        AppHarness.idleUntil(() -> !rowTitles().contains("What's New"), 5000);

        pick(R.id.view_videos);
        AppHarness.idleUntil(() -> rowTitles().contains("Animations") && !rowTitles().contains("Comic Weekly"), 10000);

        pick(R.id.view_all);
        AppHarness.idleUntil(() -> rowTitles().contains("Comic Weekly") && rowTitles().contains("Wallpapers"), 15000);

        // a store with no comics, on a screen that the featured row fills: Most Shared goes before
        // What's New is shown and answers, and What's New hides from where it then stands; the
        // pages asked for come in before the store or the filter changes
        AppHarness.idleFor(1000);
        // Picks the store at index 4 of the five listed.
        chooseStore(4);
        AppHarness.idleUntil(() -> rowTitles().contains("Animations") && !rowTitles().contains("Comic Weekly"), 15000);
        // The short 240 dp screen is set before the rebuild, so the featured row fills the view.
        RuntimeEnvironment.setQualifiers("w400dp-h240dp");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idleFor(1000);
        pick(R.id.view_comics);
        // With no comics in this store, the comic filter leaves a single adapter item and
        // Animations hides.
        AppHarness.idleUntil(() -> list().getAdapter().getItemCount() == 1 && !rowTitles().contains("Animations"), 10000);
        // One more second lets What's New's answer arrive, and the row must still be hidden
        // afterwards.
        AppHarness.idleFor(1000);
        assertFalse(rowTitles().toString(), rowTitles().contains("What's New"));
    }

    /** Picks the store at this position in the drawer's store dialog and returns its name. */
    private String chooseStore(int position) {
        pick(R.id.nav_country);
        AppHarness.idleUntil(() -> mMain.getSupportFragmentManager().findFragmentByTag("CountriesDialogFragment") != null, 5000);
        DialogFragment dialog = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("CountriesDialogFragment");
        ListView countries = dialog.getDialog().findViewById(R.id.listView);
        // Waits for all five stores before reading the name at the position.
        AppHarness.idleUntil(() -> countries.getAdapter().getCount() == 5, 10000);
        String store = (String) countries.getAdapter().getItem(position);
        // Fires the list's item click with a null view; the position doubles as the id.
        countries.performItemClick(null, position, position);
        return store;
    }

    @Test
    public void theStoreListSaysSoWhenItCannotLoad() {
        open();
        // Inside withNetworkDown the store request fails, and the dialog reports it with this
        // fixed toast text.
        AppHarness.withNetworkDown(() -> {
            pick(R.id.nav_country);
            AppHarness.idleUntil(() -> "Could not load the stores".equals(ShadowToast.getTextOfLatestToast()), 10000);
        });
        DialogFragment dialog = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("CountriesDialogFragment");
        // After the failure, the dialog's progress bar must be GONE.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void choosingAStoreCountrySavesItClearsTheOldStoreAndReloads() {
        open();
        AppHarness.idleUntil(() -> rowTitles().contains("Animations"), 10000);
        // Index 2 of the store list is Nigeria.
        assertEquals("Nigeria", chooseStore(2));

        AppHarness.idleUntil(() -> rowTitles().contains("Comic Weekly") && !rowTitles().contains("Animations"), 15000);
        // Both the preferences file name and the key are the user_country string; "" is the
        // default when nothing is saved.
        assertEquals("Nigeria", mMain.getSharedPreferences(mMain.getString(R.string.user_country), 0)
                .getString(mMain.getString(R.string.user_country), ""));
        NavigationView nav = mMain.findViewById(R.id.nav_view);
        // The drawer item's title follows the pattern "Current Store (name)".
        assertEquals("Current Store (Nigeria)", nav.getMenu().findItem(R.id.nav_country).getTitle().toString());
        // Category 3 from the old store must be gone from local storage.
        assertTrue(PersistManager.readField("id", 3, Category.class).isEmpty());
    }

    @Test
    public void myContentAndWishlistOpenTheirListsWithTheirCounts() {
        // Links item 101 to category -2 and items 201 and 202 to -1, so the counters read 1 and 2;
        // those ids come back as the categories of the screens started below.
        PersistManager.create(new MediaItemCategory(101, -2));
        PersistManager.create(new MediaItemCategory(201, -1));
        PersistManager.create(new MediaItemCategory(202, -1));
        open();
        NavigationView nav = mMain.findViewById(R.id.nav_view);
        TextView content = nav.getMenu().findItem(R.id.nav_my_content).getActionView().findViewById(R.id.counterTV);
        TextView wishlist = nav.getMenu().findItem(R.id.nav_wishlist).getActionView().findViewById(R.id.counterTV);
        assertEquals("1", content.getText().toString());
        assertEquals("2", wishlist.getText().toString());

        pick(R.id.nav_my_content);
        assertEquals(-2, ((Category) nextStarted().getParcelableExtra("CATEGORY")).getId());
        pick(R.id.nav_wishlist);
        assertEquals(-1, ((Category) nextStarted().getParcelableExtra("CATEGORY")).getId());
    }

    @Test
    public void buyingAfrocoinsNeedsASignInAndBillingLeavesTheBalanceUnpaid() {
        open();
        // Signed out, buying coins starts the login screen.
        pick(R.id.nav_buy_afrocoins);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppHarness.signIn("u-coins", "Coin Buyer");
        // Rebuilt after sign-in so the screen reads the signed-in user.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(R.id.nav_buy_afrocoins);
        AppHarness.idleUntil(() -> mMain.getSupportFragmentManager().findFragmentByTag("AfrocoinsPackagesDialogFragment") != null, 5000);
        DialogFragment packages = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("AfrocoinsPackagesDialogFragment");
        // After the package tap the dialog closes, but no coins are credited: the stored balance
        // stays 0 and the view shows "0.00".
        packages.getDialog().findViewById(R.id.af7).performClick();
        AppHarness.idleUntil(() -> !packages.isAdded(), 5000);
        assertEquals(0.0, PersistManager.read(1, AppUser.class).getAfrocoins(), 0.0);
        assertEquals("0.00", ((TextView) mMain.findViewById(R.id.coinsTV)).getText().toString());
    }

    /**
     * After logout the user row must hold empty strings and zero points, items 101 and 201 lose
     * their purchase and wishlist flags, purchase rows are gone, and the header reads sign-in.
     */
    private void assertLoggedOut() {
        AppUser user = PersistManager.read(1, AppUser.class);
        assertEquals("", user.getName());
        assertEquals("", user.getUserId());
        assertEquals("", user.getPhotoUrl());
        assertEquals(0, user.getPoints());
        assertEquals(0, ((MediaItem) PersistManager.readField("id", 101, MediaItem.class).get(0)).getPurchased());
        assertEquals(0, ((MediaItem) PersistManager.readField("id", 201, MediaItem.class).get(0)).getWishList());
        assertTrue(PersistManager.readAll(AppUserPurchase.class).isEmpty());
        NavigationView nav = mMain.findViewById(R.id.nav_view);
        assertEquals(mMain.getString(R.string.sign_in),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.nameTV)).getText().toString());
        assertFalse(GeneralUtils.isUserSignedIn());
    }

    /**
     * Gives the user points, a photo, a purchase referenced "AFC 101" and a wishlist entry for
     * 201, so logout has something to clear.
     */
    private void ownAndWish(String userId) {
        AppUser user = PersistManager.read(1, AppUser.class);
        user.setPoints(30);
        user.setPhotoUrl("http://photos.example/me.png");
        PersistManager.update(user);
        PersistManager.create(new AppUserPurchase(userId, "t", "AFC 101"));
        PersistManager.create(new AppUserWishlist(userId, 201));
    }

    @Test
    public void logOutClearsTheUserAfterAGoogleOrAFacebookSignIn() {
        AppHarness.signIn("g-out", "Google User");
        ownAndWish("g-out");
        open();
        // Waits until the purchase and wishlist have reached items 101 and 201, so logout is
        // tested against flags that are set.
        AppHarness.idleUntil(() -> ((MediaItem) PersistManager.readField("id", 201, MediaItem.class).get(0)).getWishList() == 1
                && !PersistManager.readField("id", 101, MediaItem.class).isEmpty()
                && ((MediaItem) PersistManager.readField("id", 101, MediaItem.class).get(0)).getPurchased() == 1, 10000);
        pick(R.id.nav_logout);
        assertLoggedOut();

        // Facebook
        mMain.finish();
        // A current Facebook access token, with a user id to match, makes this second logout run
        // as a Facebook sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "fb-out"));
        AppUser user = PersistManager.read(1, AppUser.class);
        user.setUserId("fb-out");
        user.setName("Facebook User");
        PersistManager.update(user);
        ownAndWish("fb-out");
        open();
        AppHarness.idleUntil(() -> ((MediaItem) PersistManager.readField("id", 201, MediaItem.class).get(0)).getWishList() == 1, 10000);
        pick(R.id.nav_logout);
        assertLoggedOut();
    }

    @Test
    public void sharingTheAppOpensTheChooserAndAwardsFivePoints() {
        AppHarness.signIn("u-share", "Sharer");
        open();
        int points = PersistManager.read(1, AppUser.class).getPoints();
        // The toolbar share and the drawer share each add 5 points, giving +5 and then +10 over
        // the start; the points view reads "N Afropoints".
        shadowOf(mMain).clickMenuItem(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://comics.example/rest/api/share-app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(points + 5, PersistManager.read(1, AppUser.class).getPoints());
        assertEquals((points + 5) + " Afropoints", ((TextView) mMain.findViewById(R.id.pointsTV)).getText().toString());

        pick(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertEquals(points + 10, PersistManager.read(1, AppUser.class).getPoints());
        // Waits until the server holds a record for this user.
        AppHarness.idleUntil(() -> mServer.getUser("u-share") != null, 5000);
    }

    @Test
    public void privacyTermsFeedbackAndGenresOpen() {
        open();
        pick(R.id.nav_privacy_policy);
        // Policy and terms open documents by URL; feedback starts a chooser wrapping a mail intent
        // whose first recipient is checked.
        assertEquals("http://studio.example/comics/privacy-policy.pdf", nextStarted().getDataString());
        pick(R.id.nav_terms);
        assertTrue(nextStarted().getDataString().endsWith("terms-of-use.pdf"));
        pick(R.id.nav_feedback);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        pick(R.id.nav_browse_genre);
        assertEquals(GenreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePointsAndCoinsGuidesShowOverThemAndCloseOnATap() {
        AppHarness.signIn("u-guide", "Guide");
        open();
        // Each guide overlay is added as the decor view's last child, so the child count rises by
        // one and drops back after a tap on the overlay.
        ViewGroup decor = (ViewGroup) mMain.getWindow().getDecorView();
        int views = decor.getChildCount();
        mMain.findViewById(R.id.pointsTV).performClick();
        assertEquals(views + 1, decor.getChildCount());
        View overlay = decor.getChildAt(views);
        assertTrue(AppHarness.hasText(overlay, mMain.getString(R.string.afropoints_help)));
        overlay.performClick();
        assertEquals(views, decor.getChildCount());

        // The coins icon shows its guide at the same position in the decor view.
        mMain.findViewById(R.id.coinsIV).performClick();
        assertTrue(AppHarness.hasText(decor.getChildAt(views), mMain.getString(R.string.afrocoins_help)));
    }

    @Test
    public void aLaterLaunchSyncsTheUsersPurchasesAndWishlistAndAFresherCatalog() throws Exception {
        // Seeds the server with a purchase and a wishlist entry for the user, and stores a local
        // item 999 that the server does not have.
        AppUser user = AppHarness.signIn("u-sync", "Syncer");
        String api = "http://api.comics.example/rest/api/";
        AppHarness.post(api + "user-purchase", "{\"userId\":\"u-sync\",\"referenceId\":\"AFC 102\",\"transactionId\":\"t9\"}");
        AppHarness.post("http://server.example/rest/api/user-wishlist", "{\"userId\":\"u-sync\",\"mediaItemId\":202}");
        MediaItem stale = new MediaItem();
        stale.setId(999);
        stale.setTitle("Stale");
        PersistManager.create(stale);
        // launched before, an hour ago; the catalog changed since
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.saved_last_check_time),
                        (int) (System.currentTimeMillis() / 1000) - 3600).commit();
        mServer.touchChangeLog();

        open();
        // The sync must finish and delete the stale item 999, and the server's purchase and
        // wishlist must then be stored locally.
        AppHarness.idleUntil(() -> !SyncManager.isSyncing() && PersistManager.readField("id", 999, MediaItem.class).isEmpty(), 15000);
        assertEquals("AFC 102", ((AppUserPurchase) PersistManager.readAll(AppUserPurchase.class).get(0)).getReferenceId());
        assertEquals(202, ((AppUserWishlist) PersistManager.readAll(AppUserWishlist.class).get(0)).getMediaItemId());
        AppHarness.idleUntil(() -> rowTitles().contains("Comic Weekly"), 15000);
        AppHarness.idleUntil(() -> mServer.getUser("u-sync") != null
                && mServer.getUser("u-sync").has("pushRegistrationId"), 10000);
        // The push id the server received must equal the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                mServer.getUser("u-sync").get("pushRegistrationId").getAsString());
    }

    @Test
    public void aPushTokenTheServerMissedIsSentAtTheNextLaunch() {
        AppHarness.signIn("u-token", "Token");
        // With the network down at the first launch, the stored push id stays empty; the next
        // launch, online, must send it.
        AppHarness.withNetworkDown(() -> {
            mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHarness.idleUntil(() -> PersistManager.read(1, AppUser.class).getPushRegistrationId().isEmpty(), 10000);
        });
        open();
        AppHarness.idleUntil(() -> mServer.getUser("u-token") != null
                && mServer.getUser("u-token").has("pushRegistrationId"), 10000);
    }

    @Test
    public void offlineEachFeaturedSlideOpensItsOwnItem() {
        open();
        ViewPager pages = (ViewPager) ((SliderLayout) mMain.findViewById(R.id.slider)).getChildAt(0);
        AppHarness.idleUntil(() -> pages.getAdapter().getCount() > 1, 10000);
        // A null active network makes the rebuilt screen run offline.
        shadowOf((ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager offline = (ViewPager) ((SliderLayout) mMain.findViewById(R.id.slider)).getChildAt(0);
        AppHarness.idleUntil(() -> offline.getChildCount() > 1, 10000);
        // Each offline slide must open the item whose title it shows, so every slide is checked
        // against its own item.
        for (int i = 0; i < offline.getChildCount(); i++) {
            offline.getChildAt(i).performClick();
            Intent item = nextStarted();
            ArrayList<MediaItem> items = item.getParcelableArrayListExtra("items");
            String title = items.get(item.getIntExtra("position", -1)).getTitle();
            assertTrue(title, AppHarness.hasText(offline.getChildAt(i), title));
        }
    }
}
