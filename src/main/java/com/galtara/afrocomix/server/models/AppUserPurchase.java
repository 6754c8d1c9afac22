package com.galtara.afrocomix.server.models;

/**
 * A purchase as the server takes and answers it: the same fields as the local one.
 */
public class AppUserPurchase extends com.galtara.afrocomix.models.AppUserPurchase {
}
