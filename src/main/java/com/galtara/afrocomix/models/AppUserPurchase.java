package com.galtara.afrocomix.models;

/**
 * Records that a user owns the media item whose referenceId matches. The three text fields start
 * empty, since their columns are NOT NULL.
 */
public class AppUserPurchase extends Model {

    private String userId = "";
    private String transactionId = "";
    private String referenceId = "";

    public AppUserPurchase() {
        // Constructor
    }

    public AppUserPurchase(String userId, String transactionId, String referenceId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.referenceId = referenceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
