/*
 * Stand-in for the Google Play Billing Library's purchase-flow parameters (1.x API): the SKU and
 * its type.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String mSku;
    private String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
