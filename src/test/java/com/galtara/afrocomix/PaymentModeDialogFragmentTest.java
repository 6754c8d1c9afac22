/*
 * Robolectric tests of the payment-mode dialog that appears when a user buys an item. setUp resets
 * the app, stores a user, sets the country, opens the item screen, starts a purchase and waits for
 * the dialog tagged PaymentModeDialogFragment. Each test then clicks one of that dialog's buttons.
 * Mobile money must lead to the phone-number dialog. Visa must lead to a browser intent carrying a
 * pay token, after exactly one invoice post.
 */
package com.galtara.afrocomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentModeDialogFragmentTest {

    private ContentServer mServer;
    private MediaItemsActivity mItems;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.server();
        AppHarness.freshApp();
        AppUser user = new AppUser();
        user.setUserId("u-pay");
        PersistManager.create(user);
        AppHarness.setCountry("Ghana");
        mItems = AppHarness.openItems(1, 1);
        // The user is stored before the item screen opens, and the purchase flow only starts from
        // that screen, so these steps stay in this order.
        mItems.doPurchaseItem();
        // Tests call getDialog() straight on this lookup, so the dialog must already exist when
        // setUp returns.
        AppHarness.idleUntil(() -> dialog("PaymentModeDialogFragment") != null, 5000);
    }

    /**
     * Returns null when no fragment with that tag has been added.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) mItems.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void mobileMoneyAsksForThePhoneNumber() {
        dialog("PaymentModeDialogFragment").getDialog().findViewById(R.id.mobileMoneyBt).performClick();
        AppHarness.idleUntil(() -> dialog("PhoneNumberDialogFragment") != null, 5000);
    }

    @Test
    public void visaOpensThePayPageWithTheInvoicesToken() {
        dialog("PaymentModeDialogFragment").getDialog().findViewById(R.id.visaBt).performClick();
        // A one-element array lets the lambda below keep the started intent, since a lambda may
        // only capture effectively final locals.
        final Intent[] browser = new Intent[1];
        AppHarness.idleUntil(() -> (browser[0] = shadowOf(mItems).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertTrue(browser[0].getDataString().contains("pay_token="));
        // Checks for exactly one posted invoice, so a repeated post also fails the test.
        assertEquals(1, mServer.getPosted("slydepay/create-invoice").size());
        assertNotNull(mServer.getPosted("slydepay/create-invoice").get(0).get("mediaItemId"));
    }
}
