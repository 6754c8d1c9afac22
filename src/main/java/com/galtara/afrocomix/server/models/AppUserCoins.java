package com.galtara.afrocomix.server.models;

/**
 * The body that tells the server a user's Afrocoins.
 */
public class AppUserCoins {

    private String userId;
    private double coins;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }
}
