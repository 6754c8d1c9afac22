/*
 * Holds the server base address and every REST endpoint the app calls, as templates that callers
 * fill with String.format. SERVER is picked from the two base addresses by the test flag. Every
 * endpoint except the payment page URL is built on it, so switching servers moves them all at
 * once. %d slots need integral arguments and %s slots take strings, or String.format throws.
 */
package com.galtara.afrocomix.network;

public class NetConstants {

    private static final String DEV_SERVER = "http://192.168.1.244:8080/";

    private static final String PROD_SERVER = "http://server.example/";

    /**
     * test, the server strings and SERVER are compile-time constants, so the choice is fixed at
     * compile time and every URL below is inlined into the classes that use it; flipping it means
     * recompiling those classes too.
     */
    private static final boolean test = false;

    // The development server is used only when test is set
    private static final String SERVER = test ? DEV_SERVER : PROD_SERVER;

    public static final String GET_SETTINGS_URL = SERVER + "rest/api/settings";

    public static final String GET_CATEGORY_URL = SERVER + "rest/api/category/%d";

    public static final int FETCH_COUNT = 10;
    public static final String GET_GENRES_URL = SERVER + "rest/api/genres?c=%s";
    public static final String FETCH_COUNTRIES_URL = SERVER + "rest/api/countries";
    public static final String GET_MEDIA_ITEM_URL = SERVER + "rest/api/media-item/%d?c=%s";
    public static final String INTEREST_ITEM_STAT_URL = SERVER + "rest/api/interest/%d?c=%s";
    public static final String VIEW_ITEM_STAT_URL = SERVER + "rest/api/view/%d?c=%s";
    public static final String LIKE_ITEM_URL = SERVER + "rest/api/like/%d?c=%s";
    public static final String SHARE_ITEM_URL = SERVER + "rest/api/share-item/%d?t=%d";
    public static final String SHARE_CATEGORY_URL = SERVER + "rest/api/share-category/%d?t=%d";
    public static final String SHARE_ITEM_STAT_URL = SERVER + "rest/api/share/%d?c=%s";
    public static final String ADD_WISHLIST_ITEM_URL = SERVER + "rest/api/user-wishlist";
    /**
     * The first argument is appended to the get-image segment name itself, not added as a new path
     * segment, and two integers follow as path segments.
     */
    public static final String GET_IMAGE_URL = SERVER + "rest/api/get-image%s/%d/%d";
    /**
     * Two path integers come before a query of three string parameters s, c and t;
     * POPULAR_ITEMS_URL uses the same layout, and CATEGORY_ITEMS_URL adds a third path integer.
     */
    public static final String CATEGORIES_URL = SERVER + "rest/api/categories/%d/%d?s=%s&c=%s&t=%s";
    public static final String POPULAR_ITEMS_URL = SERVER + "rest/api/popular/%d/%d?s=%s&c=%s&t=%s";
    public static final String CATEGORY_ITEMS_URL = SERVER + "rest/api/category-items/%d/%d/%d?s=%s&c=%s&t=%s";
    public static final String COMIC_PAGES_URL = SERVER + "rest/api/comic-pages/%d/%d/%d";
    public static final String COMIC_PANELS_URL = SERVER + "rest/api/comic-panels/%d";
    public static final String SAVE_USER_URL = SERVER + "rest/api/user";
    public static final String USER_WISHLISTED_ITEMS_URL = SERVER + "rest/api/user-wishlist-items/%s";
    public static final String USER_WISHLIST_URL = SERVER + "rest/api/user-wishlist/%s";
    /**
     * NRequest.removeUserWishlist fills this with the user id and then the media item id.
     */
    public static final String REMOVE_WISHLIST_ITEM_URL = SERVER + "rest/api/remove-user-wishlist/%s/%d";
    public static final String USER_PURCHASES_URL = SERVER + "rest/api/user-purchases/%s";
    public static final String USER_PURCHASED_ITEMS_URL = SERVER + "rest/api/user-purchase-items/%s";
    public static final String SAVE_USER_PURCHASES_URL = SERVER + "rest/api/user-purchases";
    public static final String SAVE_USER_POINTS_URL = SERVER + "rest/api/user-points";
    public static final String SAVE_USER_AFROCOINS_URL = SERVER + "rest/api/user-coins";
    public static final String SAVE_AFROCOIN_PAYMENT_URL = SERVER + "rest/api/afrocoin-payment-receipt";
    public static final String SHARE_APP_URL = SERVER + "rest/api/share-app";
    public static final String INVITEE_JOIN_URL = SERVER + "rest/api/invitee/join?code=%s";
    public static final String SAVE_INVITE_URL = SERVER + "rest/api/invites";
    public static final String GET_USER_POINTS_URL = SERVER + "rest/api/user-points/%s";
    public static final String GET_USER_AFROCOINS_URL = SERVER + "rest/api/user-coins/%s";
    public static final String SAVE_USER_PURCHASE_URL = SERVER + "rest/api/user-purchase";
    public static final String SLYDEPAY_CHECKOUT_URL = SERVER + "rest/api/slydepay/create-send-invoice";
    public static final String SLYDEPAY_VISA_CHECKOUT_URL = SERVER + "rest/api/slydepay/create-invoice";
    public static final String MPESA_CHECKOUT_URL = SERVER + "rest/api/mpesa/c2b/checkout";
    /**
     * The only absolute address not built on SERVER, so switching test does not change it; the %s
     * carries the pay token in the query.
     */
    public static final String SLYDEPAY_PAY_URL = "https://app.slydepay.com/paylive/detailsnew.aspx?pay_token=%s";
    public static final String GET_AIRTIME_REWARDS_URL = SERVER + "rest/api/user/%s/airtime-rewards";

    public static final String SAVE_USER_SHARE_URL = SERVER + "rest/api/user-share";
    public static final String REDEEM_AIRTIME_REWARDS_URL = SERVER + "rest/api/user/redeem-airtime-reward";
    public static final String LAST_CHANGE_LOG_URL = SERVER + "rest/api/last-change-log";
}
