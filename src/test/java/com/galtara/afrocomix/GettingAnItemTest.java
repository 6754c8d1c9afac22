/*
 * Walks through the ways to get an item on the item screen: buying with Afrocoins, redeeming
 * Afropoints, unlocking pages by sharing to Facebook and paying by mobile money. All of them run
 * against the shared content server. Each test signs in with a chosen balance and opens the item
 * screen on a category at a position. It then taps through dialogs, found by their fragment tags,
 * waiting for each one to appear. Results are checked in three places: the local user and items
 * through PersistManager, the DownloadManager's request count, and the JSON bodies the server
 * received.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.persist.PersistManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import contentserver.ContentServer;

/**
 * A 400dp by 1200dp window; the page-strip wait below counts laid-out rows, so it depends on this
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class GettingAnItemTest {

    private ContentServer mServer;
    /**
     * The item screen the current test opened; the helpers below read from it, so open must run
     * before them.
     */
    private MediaItemsActivity mItems;

    /**
     * freshAppIn leaves a local user with no id in row 1; signIn then fills that same row.
     */
    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshAppIn("Kenya");
    }

    /** Signs in with this balance. */
    private void signIn(String userId, double coins, int points) {
        // AppHarness.signIn sets only the id and the name, so the balance is written to the stored
        // user afterwards.
        AppUser user = AppHarness.signIn(userId, "Buyer");
        user.setAfrocoins(coins);
        user.setPoints(points);
        PersistManager.update(user);
    }

    private void open(int categoryId, int position) throws Exception {
        // Fetches the category's items from the server, stores them and starts the screen at that
        // position.
        mItems = AppHarness.openItems(categoryId, position);
    }

    private View page() {
        return AppHarness.itemPage(mItems);
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are added asynchronously, so this polls for the tag for up to 5 seconds and
        // fails the test if it never appears.
        AppHarness.idleUntil(() -> mItems.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return (DialogFragment) mItems.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tap(String dialogTag, int buttonId) {
        // The short idle lets the work the click posted to the main looper run before the next
        // step.
        dialog(dialogTag).getDialog().findViewById(buttonId).performClick();
        AppHarness.idleFor(100);
    }

    private String message(String dialogTag) {
        // Reads the messageTV view inside the dialog with that tag.
        return ((TextView) dialog(dialogTag).getDialog().findViewById(R.id.messageTV)).getText().toString();
    }

    private AppUser user() {
        // Row 1 is the local user that freshAppIn created.
        return PersistManager.read(1, AppUser.class);
    }

    private MediaItem stored(int id) {
        // Throws if the item was never stored, because get(0) on an empty list fails.
        return (MediaItem) PersistManager.readField("id", id, MediaItem.class).get(0);
    }

    private int downloads() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The number of downloads the app has queued with Robolectric's DownloadManager.
        return shadowOf(manager).getRequestCount();
    }

    private static List<JsonObject> posted(ContentServer server, String path, String field, String value) {
        List<JsonObject> all = server.getPosted(path);
        // Keeps only the bodies whose field, compared as text, equals the value; bodies without
        // the field are dropped. Numbers compare in their text form, so itemId 202 matches "202".
        all.removeIf(body -> !body.has(field) || !body.get(field).getAsString().equals(value));
        return all;
    }

    @Test
    public void signedOutAPricedItemAsksForASignInThenOpensThePurchaseDialog() throws Exception {
        // Signed out, the get button starts the login screen instead of a dialog; sending
        // RESULT_OK back after signing in must open the purchase dialog.
        open(2, 1); // 202, priced
        page().findViewById(R.id.getMediaItemBt).performClick();
        Intent login = shadowOf(mItems).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppHarness.signIn("u-later", "Later");
        shadowOf(mItems).receiveResult(login, Activity.RESULT_OK, null);
        assertNotNull(dialog("SharePurchaseDialogFragment"));
    }

    @Test
    public void enoughAfrocoinsBuyTheItemRecordItAndOpenIt() throws Exception {
        signIn("u-coins-ok", 10, 0);
        open(2, 1); // 202: 3.50 coins
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.buyBt);
        String confirm = message("UseAfrocoinsConfirmDialogFragment");
        // 10 coins less the 3.50 price leaves 6.50, and the confirmation must show both figures.
        assertTrue(confirm, confirm.contains("3.50") && confirm.contains("6.50"));
        tap("UseAfrocoinsConfirmDialogFragment", R.id.okBt);

        // After confirming, the stored balance is 6.5, the item is marked purchased, and the
        // purchase is recorded with the reference AFC followed by the item id.
        assertEquals(6.5, user().getAfrocoins(), 0.001);
        assertEquals(1, stored(202).getPurchased());
        assertEquals("AFC 202", ((AppUserPurchase) PersistManager.readAll(AppUserPurchase.class).get(0)).getReferenceId());
        assertEquals(1, downloads()); // the wallpaper downloads
        // The purchase, the new balance and a receipt for item 202 are sent asynchronously, so
        // they are awaited; the receipt check accepts one or more bodies.
        AppHarness.idleUntil(() -> posted(mServer, "user-purchase", "userId", "u-coins-ok").size() == 1
                && posted(mServer, "user-coins", "userId", "u-coins-ok").size() == 1
                && posted(mServer, "afrocoin-payment-receipt", "itemId", "202").size() > 0, 10000);
        // The balance sent to the server is the reduced one, 6.5, not the starting 10.
        assertEquals(6.5, posted(mServer, "user-coins", "userId", "u-coins-ok").get(0).get("coins").getAsDouble(), 0.001);
    }

    @Test
    public void tooFewAfrocoinsOfferPackagesAndUnpaidBillingBuysNothing() throws Exception {
        signIn("u-coins-low", 1, 0);
        open(2, 1);
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.buyBt);
        String need = message("BuyAfrocoinsDialogFragment");
        // With 1 coin against a 3.50 price, the message must name both amounts with two decimals.
        assertTrue(need, need.contains("You need # 3.50") && need.contains("left with # 1.00"));
        tap("BuyAfrocoinsDialogFragment", R.id.okBt);
        // Choosing the af7 package starts billing, which is never paid here, so the balance stays
        // at 1 and nothing is purchased or recorded.
        tap("AfrocoinsPackagesDialogFragment", R.id.af7);

        assertEquals(1.0, user().getAfrocoins(), 0.001);
        assertEquals(0, stored(202).getPurchased());
        assertTrue(PersistManager.readAll(AppUserPurchase.class).isEmpty());
    }

    @Test
    public void anItemAlreadyPurchasedSaysSoAndOpens() throws Exception {
        signIn("u-owner", 0, 0);
        // A stored purchase with the reference AFC 202 makes item 202 owned, although the user has
        // no coins.
        PersistManager.create(new AppUserPurchase("u-owner", "t", "AFC 202"));
        open(2, 1);
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.buyBt);
        AppHarness.idleUntilSnackbar(mItems, mItems.getString(R.string.already_purchased));
        // The owned item starts its download, seen as one queued request.
        assertEquals(1, downloads());
    }

    @Test
    public void afropointsRedeemTheItemOrSayHowManyTheUserHas() throws Exception {
        signIn("u-points", 0, 10);
        // Item 102 costs 200 points, so with 10 points the redeem is refused, and the snackbar
        // names the count read back from storage.
        open(1, 1); // 102: 200 points
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.redeemBt);
        int points = user().getPoints();
        AppHarness.idleUntilSnackbar(mItems, "Sorry you only have " + points
                + " Afropoints, which is not enough to get this item.");

        AppUser user = user();
        // Raising the stored balance to 250 lets the second attempt succeed, leaving 250 - 200 =
        // 50.
        user.setPoints(250);
        PersistManager.update(user);
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.redeemBt);
        tap("RedeemPointsConfirmDialogFragment", R.id.okBt);
        assertEquals(50, user().getPoints());
        assertEquals(1, stored(102).getPurchased());
        assertEquals(mItems.getString(R.string.read_issue),
                ((Button) page().findViewById(R.id.getMediaItemBt)).getText().toString());
        // The server must receive a user-points body with the new total of 50.
        AppHarness.idleUntil(() -> posted(mServer, "user-points", "points", "50").size() > 0, 10000);
    }

    /** Shares through the Facebook stand-in, whose share screen answers with resultCode. */
    private void shareToUnlock(int resultCode) {
        // The Facebook share screen is started for a result. Its link must point at item 102's
        // share URL, and its answer is sent back with the given code and a post id.
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.shareBt);
        tap("ShareDialogFragment", R.id.fbShare);
        Intent share = shadowOf(mItems).getNextStartedActivityForResult().intent;
        assertTrue(share.getDataString().startsWith("http://api.comics.example/rest/api/share-item/102?t="));
        shadowOf(mItems).receiveResult(share, resultCode, new Intent().putExtra("postId", "p1"));
    }

    private int lockedPages() {
        // Counts item 102's stored pages that are still locked.
        return PersistManager.readField(new String[]{"comicId", "unlocked"}, new Object[]{102, 0}, ComicPage.class).size();
    }

    @Test
    public void sharingToFacebookUnlocksTheNextPagesAndACancelledShareNothing() throws Exception {
        signIn("u-sharer", 0, 0);
        // 3 pages with 1 free leave 2 locked, and each successful share unlocks 1.
        open(1, 1); // 102: 3 pages, 1 free, 1 page per share
        RecyclerView strip = page().findViewById(R.id.recycler_view);
        AppHarness.idleUntil(() -> strip.getChildCount() == 3, 10000);
        assertEquals(2, lockedPages());

        // A cancelled share shows a snackbar and unlocks nothing.
        shareToUnlock(Activity.RESULT_CANCELED);
        AppHarness.idleUntilSnackbar(mItems, "Cancelled share to Facebook");
        assertEquals(2, lockedPages());

        int points = user().getPoints();
        shareToUnlock(Activity.RESULT_OK);
        // A successful share adds 80 points and unlocks one page, but the item is not owned while
        // a page stays locked.
        assertEquals(points + 80, user().getPoints());
        assertEquals(1, lockedPages());
        assertEquals(0, stored(102).getPurchased());

        // The second share unlocks the last page; with no locked page left, the item counts as
        // purchased and the button reads the issue.
        shareToUnlock(Activity.RESULT_OK);
        assertEquals(0, lockedPages());
        assertEquals(1, stored(102).getPurchased());
        assertEquals(mItems.getString(R.string.read_issue),
                ((Button) page().findViewById(R.id.getMediaItemBt)).getText().toString());

        page().findViewById(R.id.getMediaItemBt).performClick(); // owned now: it reads
        assertEquals(ReaderActivity.class.getName(), shadowOf(mItems).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInfoButtonExplainsAfropoints() throws Exception {
        signIn("u-info", 0, 0);
        open(1, 1);
        page().findViewById(R.id.getMediaItemBt).performClick();
        tap("SharePurchaseDialogFragment", R.id.infoBt);
        // The info button opens an alert with the Afropoints help text.
        assertEquals(mItems.getString(R.string.afropoints_help), message("AlertDialogFragment"));
    }

    @Test
    public void mobileMoneyInKenyaChecksTheNumberAndPostsTheMpesaCheckout() throws Exception {
        signIn("u-mpesa", 0, 0);
        open(2, 1);
        // doPurchaseItem is called directly, skipping the purchase dialog; in Kenya it goes
        // straight to the phone number dialog.
        mItems.doPurchaseItem();
        EditText number = dialog("PhoneNumberDialogFragment").getDialog().findViewById(R.id.phoneNoET);
        tap("PhoneNumberDialogFragment", R.id.okBt);
        // An empty number is refused with a toast, and the too-short 0712 34 brings a second
        // toast.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        number.setText("0712 34");
        tap("PhoneNumberDialogFragment", R.id.okBt);
        assertEquals(2, ShadowToast.shownToastCount());

        number.setText("0712 345 678");
        tap("PhoneNumberDialogFragment", R.id.okBt);
        // A valid number is stored in international form: the leading 0 becomes 254 and the spaces
        // are dropped.
        assertEquals("254712345678", user().getPhoneNumber());
        AppHarness.idleUntil(() -> posted(mServer, "mpesa/c2b/checkout", "userId", "u-mpesa").size() == 1, 10000);
        JsonObject checkout = posted(mServer, "mpesa/c2b/checkout", "userId", "u-mpesa").get(0);
        assertEquals("254712345678", checkout.get("customerMobile").getAsString());
        assertEquals("AFC 202", checkout.get("referenceId").getAsString());
        // The checkout must carry that number, the reference AFC 202 and the amount 35 as text.
        assertEquals("35", checkout.get("amount").getAsString());
    }

    @Test
    public void mobileMoneyInGhanaNeedsAPayOptionThenPostsTheSlydepayInvoice() throws Exception {
        signIn("u-slydepay", 0, 0);
        AppHarness.setCountry("Ghana");
        open(2, 1);
        mItems.doPurchaseItem();
        // In Ghana a payment mode dialog comes first; mobile money then leads to the phone number
        // dialog, which also holds a pay-option spinner.
        tap("PaymentModeDialogFragment", R.id.mobileMoneyBt);
        android.app.Dialog phone = dialog("PhoneNumberDialogFragment").getDialog();
        ((EditText) phone.findViewById(R.id.phoneNoET)).setText("024 412 3456");
        tap("PhoneNumberDialogFragment", R.id.okBt);
        // A number with no pay option chosen is refused with a toast.
        assertEquals("Please select a pay option to proceed", ShadowToast.getTextOfLatestToast());

        ((Spinner) phone.findViewById(R.id.slydePayOptionsSpinner)).setSelection(1);
        // Spinner entry 1 is expected to send MTN_MONEY as the pay option.
        tap("PhoneNumberDialogFragment", R.id.okBt);
        AppHarness.idleUntil(() -> posted(mServer, "slydepay/create-send-invoice", "userId", "u-slydepay").size() == 1, 10000);
        JsonObject invoice = posted(mServer, "slydepay/create-send-invoice", "userId", "u-slydepay").get(0);
        // The number goes out with +233 in place of its leading 0 and without spaces, along with
        // the pay option and the item id.
        assertEquals("+233244123456", invoice.get("customerMobileNumber").getAsString());
        assertEquals("MTN_MONEY", invoice.get("payOption").getAsString());
        assertEquals(202, invoice.get("mediaItemId").getAsInt());
    }
}
