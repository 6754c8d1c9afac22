/*
 * Stand-in for the Google Play Billing Library's consume listener (1.x API).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
