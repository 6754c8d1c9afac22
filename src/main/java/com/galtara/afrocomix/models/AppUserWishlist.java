/*
 * Pairs a user id with a media item id as one wishlist entry, and the two constants equal the
 * field names. The no-argument constructor leaves userId null and mediaItemId 0 until the setters
 * run.
 */
package com.galtara.afrocomix.models;

public class AppUserWishlist extends Model {

    public static final String USER_ID = "userId";
    public static final String MEDIA_ITEM_ID = "mediaItemId";

    private String userId;
    private int mediaItemId;

    public AppUserWishlist(String userId, int mediaItemId) {
        this.userId = userId;
        this.mediaItemId = mediaItemId;
    }

    public AppUserWishlist() {
        // Constructor
    }

    public int getMediaItemId() {
        return mediaItemId;
    }

    public void setMediaItemId(int mediaItemId) {
        this.mediaItemId = mediaItemId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
