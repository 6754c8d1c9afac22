/*
 * Maps AppUser models to and from a table named after the AppUser class, adding its own columns on
 * top of the localId, id and createdAt handled by the base class. The inherited create, update,
 * read and query methods call getModelContentValuesMap to write a row, and getModelInstance plus
 * readQueryResultsToModel to rebuild one. The column list, both mappings and the create statement
 * must therefore stay in step.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.Model;

public class AppUserDAOImpl extends AbstractDAOImpl {

    /**
     * Resolves to "AppUser", so renaming the model class also renames the table that every query
     * targets.
     */
    public static final String TABLE_NAME = AppUser.class.getSimpleName();

    /**
     * Every column but localId is NOT NULL without a default, so an insert needs a non-null value
     * for each one; localId is assigned by the database and written back onto the model by create.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "afrocoins" + " DOUBLE NOT NULL,"
                                                + "name" + " TEXT NOT NULL,"
                                                + "userId" + " TEXT NOT NULL,"
                                                + "photoUrl" + " TEXT NOT NULL,"
                                                + "phoneNumber" + " TEXT NOT NULL,"
                                                + "payOption" + " TEXT NOT NULL,"
                                                + "pushRegistrationId" + " TEXT NOT NULL,"
                                                + "points" + " INTEGER NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        // Starts from the base map holding id and createdAt; each key added here must match a
        // column name in TABLE_CREATE_SQL.
        ContentValues values = super.getModelContentValuesMap(model);

        AppUser appUser = (AppUser) model;

        values.put("name", appUser.getName());
        values.put("userId", appUser.getUserId());
        values.put("afrocoins", appUser.getAfrocoins());
        values.put("photoUrl", appUser.getPhotoUrl());
        values.put("phoneNumber", appUser.getPhoneNumber());
        values.put("payOption", appUser.getPayOption());
        values.put("pushRegistrationId", appUser.getPushRegistrationId());
        values.put("points", appUser.getPoints());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        // The base call fills localId, id and createdAt first, and the cursor must already sit on
        // the row being read.
        super.readQueryResultsToModel(cursor, model);

        AppUser appUser = (AppUser) model;

        appUser.setName(cursor.getString(cursor.getColumnIndex("name")));
        // afrocoins is a DOUBLE column, so it is read with getDouble rather than getInt, which
        // would drop the fractional part.
        appUser.setAfrocoins(cursor.getDouble(cursor.getColumnIndex("afrocoins")));
        appUser.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        appUser.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
        appUser.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
        appUser.setPushRegistrationId(cursor.getString(cursor.getColumnIndex("pushRegistrationId")));
        appUser.setPayOption(cursor.getString(cursor.getColumnIndex("payOption")));
        appUser.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new AppUser();
    }
}
