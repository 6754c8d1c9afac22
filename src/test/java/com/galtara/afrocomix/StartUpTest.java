/*
 * Checks how the app starts, from the launcher and from shared links, under Robolectric against
 * the content server. Each test starts from a fresh app. launch resolves the intent through the
 * manifest and builds the splash screen, and AppHarness.followTo walks on to the screen the app
 * ends on. State between launches lives in shared preferences (the stored country and the
 * first-time flag) and in the local database. The tests read both back to check what a launch
 * saved.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.persist.PersistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Kept so a test can change the country-lookup answer and set it back.
     */
    private ContentServer mServer;
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshApp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private SplashActivity launch(String link) {
        // A null link means a plain launcher start; otherwise a browsable VIEW intent, as a tapped
        // link would send.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // the manifest's filters pick the screen, as Android would
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        // Every intent, whether launcher or link, must resolve to the splash screen.
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(mApp, target.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private String storedCountry() {
        // The preferences file and the key are both named by the user_country string; the result
        // is null when no country was saved.
        return mApp.getSharedPreferences(mApp.getString(R.string.user_country), 0)
                .getString(mApp.getString(R.string.user_country), null);
    }

    private void launchedBefore() {
        // Sets the first-time flag so launches skip onboarding; commit writes at once, so the next
        // launch sees it.
        mApp.getSharedPreferences(mApp.getString(R.string.first_time), 0).edit()
                .putString(mApp.getString(R.string.first_time), "yes").commit();
    }

    @Test
    public void firstLaunchCreatesTheUserSavesTheCountryAndShowsOnboardingThenTheMainScreen() {
        // With no flag set, the first launch goes to onboarding after creating user 1 and saving
        // the looked-up country.
        OnboardingActivity onboarding = AppHarness.followTo(launch(null), OnboardingActivity.class);
        assertNotNull(PersistManager.read(1, AppUser.class));
        assertEquals("Kenya", storedCountry());

        onboarding.findViewById(R.id.startBt).performClick();
        MainActivity main = AppHarness.followTo(onboarding, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() > 3, 15000);
    }

    @Test
    public void laterLaunchUsesTheStoredCountryWithoutALookup() {
        launchedBefore();
        // Nigeria differs from the lookup's Kenya, so a kept Nigeria shows no lookup overwrote it.
        AppHarness.setCountry("Nigeria");
        AppHarness.followTo(launch(null), MainActivity.class);
        assertEquals("Nigeria", storedCountry());
    }

    @Test
    public void lookupAnswerWithoutACountrySavesNothingAndMovesOn() {
        launchedBefore();
        // The lookup for the local address now answers without a country.
        mServer.setLookupCountry("127.0.0.1", null);
        try {
            AppHarness.followTo(launch(null), MainActivity.class);
        } finally {
            // Set back in finally, so the server answers Kenya again even if the launch fails.
            mServer.setLookupCountry("127.0.0.1", "Kenya");
        }
        assertNull(storedCountry());
    }

    @Test
    public void shareItemLinkOpensTheItemFetchedThenFromTheLocalDatabase() {
        AppHarness.setCountry("Kenya");
        String link = "http://wallpapers.example/rest/api/share-item/201?t=1700000000";
        MediaItemsActivity items = AppHarness.followTo(launch(link), MediaItemsActivity.class);
        ArrayList<MediaItem> shown = items.getIntent().getParcelableArrayListExtra("items");
        assertEquals(201, shown.get(0).getId());
        // The first open fetched the item and stored it, giving exactly one row with id 201.
        assertEquals(1, PersistManager.readField("id", 201, MediaItem.class).size());

        // stored now: the second link opens it at once, without a request
        SplashActivity again = launch(link);
        // The next started activity is read straight after setup with no idling, so the item
        // screen must start without waiting on a request.
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals(MediaItemsActivity.class.getName(), started.getComponent().getClassName());
        // Still one row: the second open did not store the item again.
        assertEquals(1, PersistManager.readField("id", 201, MediaItem.class).size());
    }

    @Test
    public void categoryLinksOpenTheCategoryScreen() {
        AppHarness.setCountry("Kenya");
        CategoryActivity category = AppHarness.followTo(
                launch("http://app.example/rest/api/share-category/2?t=1700000000"), CategoryActivity.class);
        // WALLPAPERS is the name of category 2, and opening it stored one row.
        assertEquals("WALLPAPERS", ((TextView) category.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(1, PersistManager.readField("id", 2, Category.class).size());

        // The query-style link with id and src also opens category 2.
        category = AppHarness.followTo(launch("http://app.example/categoryItem?id=2&src=sms"), CategoryActivity.class);
        assertEquals(2, ((Category) category.getIntent().getParcelableExtra("CATEGORY")).getId());
    }

    @Test
    public void mediaItemLinkOpensTheItem() {
        AppHarness.setCountry("Kenya");
        MediaItemsActivity items = AppHarness.followTo(
                launch("http://app.example/mediaItem?id=301&src=sms"), MediaItemsActivity.class);
        ArrayList<MediaItem> shown = items.getIntent().getParcelableArrayListExtra("items");
        assertEquals("Mama Mboga Rides", shown.get(0).getTitle());
    }

    @Test
    public void linksWithASlashInTheQueryOrATrailingSlashOpenTheirScreen() {
        AppHarness.setCountry("Kenya");
        MediaItemsActivity items = AppHarness.followTo(
                launch("http://wallpapers.example/rest/api/share-item/201?ref=a/b"), MediaItemsActivity.class);
        // A slash in the query leaves the path's id, 201, intact.
        assertEquals(201, ((MediaItem) items.getIntent().getParcelableArrayListExtra("items").get(0)).getId());
        // A trailing slash after the id still opens category 2.
        AppHarness.followTo(launch("http://app.example/rest/api/share-category/2/"), CategoryActivity.class);
    }

    @Test
    public void aLinkWhoseIdIsNotANumberStartsAsUsual() {
        launchedBefore();
        AppHarness.setCountry("Kenya");
        // Ids that are not numbers fall back to the normal start, which with the flag set is the
        // main screen.
        AppHarness.followTo(launch("http://app.example/mediaItem?id=abc"), MainActivity.class);
        AppHarness.followTo(launch("http://app.example/categoryItem?id=2x"), MainActivity.class);
    }

    @Test
    public void linkToAnUnknownIdLandsOnTheMainScreen() {
        AppHarness.setCountry("Kenya");
        // Item 999 is unknown to the server, so the app goes to the main screen and stores
        // nothing.
        AppHarness.followTo(launch("http://media.example/rest/api/share-item/999?t=1"), MainActivity.class);
        assertTrue(PersistManager.readField("id", 999, MediaItem.class).isEmpty());
    }
}
