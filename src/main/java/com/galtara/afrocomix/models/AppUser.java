/*
 * Holds a user's profile and balance values as plain mutable fields with getters and setters, and
 * extends Model. Each string constant equals the name of one field, so callers can refer to a
 * field by that string. The string fields start as empty strings and the counters start at zero,
 * so a new instance returns no null until a setter is given one. toString renders every field as
 * text.
 */
package com.galtara.afrocomix.models;

public class AppUser extends Model {

    public static final String POINTS = "points";
    public static final String NAME = "name";
    public static final String USER_ID = "userId";
    public static final String PHOTO_URL = "photoUrl";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String PUSH_REGISTRATION_ID = "pushRegistrationId";
    public static final String PAY_OPTION = "payOption";
    public static final String AFROCOINS = "afrocoins";

    private String name = "";
    private String userId = "";
    private String photoUrl = "";
    private String payOption = "";
    private String phoneNumber = "";
    private String pushRegistrationId = "";
    /**
     * A whole-number counter, unlike afrocoins below, which is a double and so can hold fractional
     * amounts.
     */
    private int points = 0;
    private double afrocoins = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }

    public String getPayOption() {
        return payOption;
    }

    public void setPayOption(String payOption) {
        this.payOption = payOption;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public double getAfrocoins() {
        return afrocoins;
    }

    public void setAfrocoins(double afrocoins) {
        this.afrocoins = afrocoins;
    }


    @Override
    public String toString() {
        // Every value is wrapped in single quotes, including the numeric points and afrocoins, so
        // points 5 prints as points='5'.
        return "AppUser{" +
                "name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", payOption='" + payOption + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", pushRegistrationId='" + pushRegistrationId + '\'' +
                ", points='" + points + '\'' +
                ", afrocoins='" + afrocoins + '\'' +
                '}';
    }
}
