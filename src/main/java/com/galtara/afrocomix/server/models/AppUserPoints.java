package com.galtara.afrocomix.server.models;

/**
 * The body that tells the server a user's points.
 */
public class AppUserPoints {

    private String userId;
    private int points;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
