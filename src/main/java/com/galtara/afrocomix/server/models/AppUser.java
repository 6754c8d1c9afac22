package com.galtara.afrocomix.server.models;

/**
 * The user as the server takes and answers it; the server gives it its id.
 */
public class AppUser {

    private int id;
    private String name;
    private String userId;
    private String photoUrl;
    private String payOption;
    private String phoneNumber;
    private String pushRegistrationId;
    private int points;
    private double afrocoins;

    /**
     * Copies the local user's fields into this one and returns it.
     */
    public AppUser fromLocal(com.galtara.afrocomix.models.AppUser appUser) {
        name = appUser.getName();
        userId = appUser.getUserId();
        photoUrl = appUser.getPhotoUrl();
        payOption = appUser.getPayOption();
        phoneNumber = appUser.getPhoneNumber();
        pushRegistrationId = appUser.getPushRegistrationId();
        points = appUser.getPoints();
        afrocoins = appUser.getAfrocoins();
        return this;
    }

    public int getId() {
        return id;
    }
}
