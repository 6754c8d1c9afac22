/*
 * Persists UnlockedPage models in a table holding only localId, id and createdAt. Both mapping
 * overrides just call their superclass versions and add nothing, so every column written or read
 * is handled there. getModelInstance supplies the UnlockedPage to fill.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.models.UnlockedPage;

public class UnlockedPageDAOImpl extends AbstractDAOImpl
{
    public static final String TABLE_NAME = UnlockedPage.class.getSimpleName();

    /**
     * Three columns only. A field added to UnlockedPage needs a column here and entries in both
     * mapping methods before it is stored.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
            "(localId INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id INTEGER NOT NULL," +
            "createdAt INTEGER NOT NULL " +
            ");";

    public UnlockedPageDAOImpl()
    {

    }

    @Override
    public ContentValues getModelContentValuesMap(Model model)
    {
        ContentValues contentValues = super.getModelContentValuesMap(model);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException
    {
        super.readQueryResultsToModel(cursor, model);
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance()
    {
        return new UnlockedPage();
    }
}
