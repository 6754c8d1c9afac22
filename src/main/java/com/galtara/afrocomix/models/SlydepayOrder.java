package com.galtara.afrocomix.models;

/**
 * The body of a Slydepay invoice request for one media item. A null pay option means the
 * number's network is not supported.
 */
public class SlydepayOrder {

    private int mediaItemId;
    private String itemPrice;
    private String userId;
    private String payOption;
    private String customerName;
    private String customerMobileNumber;

    public void setMediaItemId(int mediaItemId) {
        this.mediaItemId = mediaItemId;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayOption() {
        return payOption;
    }

    public void setPayOption(String payOption) {
        this.payOption = payOption;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        this.customerMobileNumber = customerMobileNumber;
    }
}
