/*
 * Carries the fields of one receipt for an item paid in Afrocoins. It has setters and no getters,
 * so a caller fills it field by field and passes the whole object on.
 */
package com.galtara.afrocomix.server.models;

/**
 * The receipt the server keeps for an item bought with Afrocoins.
 */
public class AfrocoinPaymentReceipt {

    private int itemId;
    private String transactionId;
    private int artistId;
    private String transactionTime;
    private String country;
    /**
     * The amount is kept as text, not as a number, so it keeps whatever formatting the caller
     * gives it.
     */
    private String grossAmount;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGrossAmount(String grossAmount) {
        this.grossAmount = grossAmount;
    }
}
