/*
 * Persists AppUserWishlist models in a table named after that class, each row pairing a text
 * userId with an integer mediaItemId alongside the shared localId, id and createdAt. Writes go
 * through getModelContentValuesMap and reads through getModelInstance and readQueryResultsToModel,
 * both driven by the inherited AbstractDAOImpl methods.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Model;

public class AppUserWishlistDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = AppUserWishlist.class.getSimpleName();

    /**
     * Both userId and mediaItemId are NOT NULL, so a wishlist entry missing either one cannot be
     * inserted.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "userId" + " TEXT NOT NULL,"
                                                + "mediaItemId" + " INTEGER NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        ContentValues values = super.getModelContentValuesMap(model);

        AppUserWishlist appUserWishlist = (AppUserWishlist) model;

        values.put("userId", appUserWishlist.getUserId());
        values.put("mediaItemId", appUserWishlist.getMediaItemId());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);

        AppUserWishlist appUserWishlist = (AppUserWishlist) model;

        appUserWishlist.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        // mediaItemId is an INTEGER column, so readField("mediaItemId", 12) compares it unquoted
        // as mediaItemId = 12, whereas userId values are quoted.
        appUserWishlist.setMediaItemId(cursor.getInt(cursor.getColumnIndex("mediaItemId")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new AppUserWishlist();
    }
}
