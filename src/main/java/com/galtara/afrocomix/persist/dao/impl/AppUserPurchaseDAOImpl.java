/*
 * Stores AppUserPurchase models in a table named after that class, with userId, transactionId and
 * referenceId text columns beside the shared localId, id and createdAt. The inherited DAO methods
 * write rows through getModelContentValuesMap and rebuild them through getModelInstance and
 * readQueryResultsToModel. These two mappings and TABLE_CREATE_SQL must name the same columns.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.Model;

public class AppUserPurchaseDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = AppUserPurchase.class.getSimpleName();

    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "userId" + " TEXT NOT NULL,"
                                                + "transactionId" + " TEXT NOT NULL,"
                                                + "referenceId" + " TEXT NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        ContentValues values = super.getModelContentValuesMap(model);

        // The cast throws ClassCastException for any other Model type, so only AppUserPurchase
        // instances may be passed to create or update here.
        AppUserPurchase appUserPurchase = (AppUserPurchase) model;

        values.put("userId", appUserPurchase.getUserId());
        values.put("transactionId", appUserPurchase.getTransactionId());
        values.put("referenceId", appUserPurchase.getReferenceId());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);

        AppUserPurchase appUserPurchase = (AppUserPurchase) model;

        // userId is TEXT, so a lookup such as readField("userId", "ab'c") quotes it and doubles
        // the quote, giving userId = 'ab''c'.
        appUserPurchase.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        appUserPurchase.setTransactionId(cursor.getString(cursor.getColumnIndex("transactionId")));
        appUserPurchase.setReferenceId(cursor.getString(cursor.getColumnIndex("referenceId")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        // Gives the inherited read methods a blank instance to fill for each row of a result.
        return new AppUserPurchase();
    }
}
