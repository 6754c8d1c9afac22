/*
 * Stand-in for the Google Play Billing Library's connection listener (1.x API).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
