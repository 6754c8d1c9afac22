/*
 * Persists Category models in a table named after that class, with a title, an image and several
 * integer columns beside the shared localId, id and createdAt. The inherited AbstractDAOImpl
 * methods call getModelContentValuesMap when inserting or updating. For each row read back they
 * call getModelInstance and then readQueryResultsToModel, so the column names in TABLE_CREATE_SQL
 * and in both mappings must agree.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.Model;

public class CategoryDAOImpl extends AbstractDAOImpl {

    public static final String TABLE_NAME = Category.class.getSimpleName();

    /**
     * displayOrder is a plain integer column, so readAll("displayOrder", SORT_ASC) lists
     * categories by it; published, genreCategory and skitCategory are stored as integers too.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
                                                + "("
                                                + "localId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                + "id" + " INTEGER NOT NULL,"
                                                + "createdAt" + " INTEGER NOT NULL,"
                                                + "title" + " TEXT NOT NULL,"
                                                + "displayOrder" + " INTEGER NOT NULL,"
                                                + "genreCategory" + " INTEGER NOT NULL,"
                                                + "skitCategory" + " INTEGER NOT NULL,"
                                                + "categoryImage" + " TEXT NOT NULL,"
                                                + "published" + " INTEGER NOT NULL"
                                                + " );";

    @Override
    public ContentValues getModelContentValuesMap(Model model) {
        ContentValues values = super.getModelContentValuesMap(model);

        Category category = (Category) model;

        // The order of these puts does not matter because ContentValues is keyed by column name,
        // but each key must be spelled exactly as in TABLE_CREATE_SQL.
        values.put("title", category.getTitle());
        values.put("displayOrder", category.getDisplayOrder());
        values.put("published", category.getPublished());
        values.put("genreCategory", category.getGenreCategory());
        values.put("skitCategory", category.getSkitCategory());
        values.put("categoryImage", category.getCategoryImage());

        return values;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {
        // Reads the shared columns first; getColumnIndex yields -1 for a name the cursor lacks, so
        // a misspelt key below fails on the getter call.
        super.readQueryResultsToModel(cursor, model);

        Category category = (Category) model;

        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        category.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
        category.setPublished(cursor.getInt(cursor.getColumnIndex("published")));
        category.setGenreCategory(cursor.getInt(cursor.getColumnIndex("genreCategory")));
        category.setSkitCategory(cursor.getInt(cursor.getColumnIndex("skitCategory")));
        category.setCategoryImage(cursor.getString(cursor.getColumnIndex("categoryImage")));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Model getModelInstance() {
        return new Category();
    }
}
