/*
 * Persists ComicPanel models in a table named after that class, each row carrying its comicPageId,
 * display order, display duration and panel image next to the shared localId, id and createdAt.
 * The inherited AbstractDAOImpl methods call getModelContentValuesMap on writes, and
 * getModelInstance with readQueryResultsToModel for each row on reads. Both mappings must match
 * TABLE_CREATE_SQL.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.ComicPanel;
import com.galtara.afrocomix.models.Model;

public class ComicPanelDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = ComicPanel.class.getSimpleName();

    /**
     * Panels of one page are found through comicPageId: readForeignKey("comicPageId", 9) builds
     * comicPageId = 9 and sorts by localId ASC, so panels come back in insertion order unless
     * displayOrder is passed as the sort column.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "comicPageId" + " INTEGER NOT NULL,"
                                                + "displayOrder" + " INTEGER NOT NULL,"
                                                + "displayDuration" + " INTEGER NOT NULL,"
                                                + "panelImage" + " TEXT NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        ContentValues values = super.getModelContentValuesMap(model);

        ComicPanel comicPanel = (ComicPanel) model;

        values.put("comicPageId", comicPanel.getComicPageId());
        values.put("displayOrder", comicPanel.getDisplayOrder());
        values.put("displayDuration", comicPanel.getDisplayDuration());
        values.put("panelImage", comicPanel.getPanelImage());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);

        ComicPanel comicPanel = (ComicPanel) model;

        comicPanel.setComicPageId(cursor.getInt(cursor.getColumnIndex("comicPageId")));
        comicPanel.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
        comicPanel.setDisplayDuration(cursor.getInt(cursor.getColumnIndex("displayDuration")));
        // panelImage is TEXT NOT NULL, so the model must hold a non-null value before create or
        // update.
        comicPanel.setPanelImage(cursor.getString(cursor.getColumnIndex("panelImage")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new ComicPanel();
    }
}
