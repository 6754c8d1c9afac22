package com.galtara.afrocomix.server.models;

/**
 * A wishlist entry as the server takes and answers it: the same fields as the local one.
 */
public class AppUserWishlist extends com.galtara.afrocomix.models.AppUserWishlist {
}
