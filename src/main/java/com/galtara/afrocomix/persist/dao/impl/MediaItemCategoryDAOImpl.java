/*
 * Persists MediaItemCategory models in a table named after the class; each row pairs an integer
 * mediaItemId with an integer categoryId beside the shared localId, id and createdAt. Writes and
 * reads go through the inherited AbstractDAOImpl methods, which call the two mappings below and
 * getModelInstance.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;

public class MediaItemCategoryDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = MediaItemCategory.class.getSimpleName();

    /**
     * Rows can be matched on both ids at once: readField(new String[] {"mediaItemId",
     * "categoryId"}, new Object[] {3, 7}) selects mediaItemId = 3 AND categoryId = 7.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "mediaItemId" + " INTEGER NOT NULL,"
                                                + "categoryId" + " INTEGER NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        ContentValues values = super.getModelContentValuesMap(model);

        MediaItemCategory mediaItemCategory = (MediaItemCategory) model;

        values.put("mediaItemId", mediaItemCategory.getMediaItemId());
        // Nothing here stops two rows holding the same mediaItemId and categoryId pair, since the
        // table has no unique constraint beyond localId.
        values.put("categoryId", mediaItemCategory.getCategoryId());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);

        MediaItemCategory mediaItemCategory = (MediaItemCategory) model;

        mediaItemCategory.setMediaItemId(cursor.getInt(cursor.getColumnIndex("mediaItemId")));
        mediaItemCategory.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new MediaItemCategory();
    }
}
