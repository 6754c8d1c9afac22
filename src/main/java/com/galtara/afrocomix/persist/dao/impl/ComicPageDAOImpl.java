/*
 * Persists ComicPage models in a table named after that class, holding each page's comicId, image,
 * panel count, display order, unlocked flag and last panel read beside the shared localId, id and
 * createdAt. The inherited AbstractDAOImpl methods write rows via getModelContentValuesMap and
 * rebuild them via getModelInstance and readQueryResultsToModel. These mappings and
 * TABLE_CREATE_SQL must therefore use the same column names.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.Model;

public class ComicPageDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = ComicPage.class.getSimpleName();

    /**
     * comicId is the column to pass to readForeignKey: readForeignKey("comicId", 4,
     * "displayOrder", SORT_ASC) selects comicId = 4 ordered by displayOrder ASC.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "comicId" + " INTEGER NOT NULL,"
                                                + "comicPageImage" + " TEXT NOT NULL,"
                                                + "panelCount" + " INTEGER NOT NULL,"
                                                + "displayOrder" + " INTEGER NOT NULL,"
                                                + "unlocked" + " INTEGER NOT NULL,"
                                                + "lastPanelRead" + " INTEGER NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        // update rewrites every column in this map for the row with the model's localId, so a
        // model holding stale fields overwrites newer stored values.
        ContentValues values = super.getModelContentValuesMap(model);

        ComicPage comicPage = (ComicPage) model;

        values.put("comicId", comicPage.getComicId());
        values.put("comicPageImage", comicPage.getComicPageImage());
        values.put("panelCount", comicPage.getPanelCount());
        values.put("displayOrder", comicPage.getDisplayOrder());
        // The flag goes into an INTEGER column, stored as 1 for true and 0 for false.
        values.put("unlocked", comicPage.isUnlocked() ? 1 : 0);
        values.put("lastPanelRead", comicPage.getLastPanelRead());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);

        ComicPage comicPage = (ComicPage) model;

        comicPage.setComicId(cursor.getInt(cursor.getColumnIndex("comicId")));
        comicPage.setComicPageImage(cursor.getString(cursor.getColumnIndex("comicPageImage")));
        comicPage.setPanelCount(cursor.getInt(cursor.getColumnIndex("panelCount")));
        comicPage.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
        // Only a stored 1 reads back as unlocked; 0 or any other number gives false.
        comicPage.setUnlocked(cursor.getInt(cursor.getColumnIndex("unlocked")) == 1);
        comicPage.setLastPanelRead(cursor.getInt(cursor.getColumnIndex("lastPanelRead")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new ComicPage();
    }
}
