package com.galtara.afrocomix.models;

/**
 * The body of an M-Pesa customer-to-business checkout request.
 */
public class MpesaC2BCheckout {

    private String amount;
    private String customerMobile;
    private String referenceId;
    private String userId;
    private String transactionDesc;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTransactionDesc(String transactionDesc) {
        this.transactionDesc = transactionDesc;
    }
}
