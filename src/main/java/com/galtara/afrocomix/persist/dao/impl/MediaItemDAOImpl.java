/*
 * Maps MediaItem models to and from rows of a SQLite table named after the model's simple class
 * name. getModelContentValuesMap turns a model into ContentValues for writing,
 * readQueryResultsToModel fills a model from the current cursor row, and getModelInstance supplies
 * the empty model to fill. Both mapping methods first call the superclass version and then handle
 * the media-specific columns. Column names used in these methods must match TABLE_CREATE_SQL
 * exactly.
 */
package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.Model;

public class MediaItemDAOImpl extends AbstractDAOImpl
{
    /**
     * Derived from the class name, so renaming MediaItem changes the table name every query
     * addresses.
     */
    public static final String TABLE_NAME = MediaItem.class.getSimpleName();

    /**
     * Every column is NOT NULL, so an insert whose ContentValues omit a column or put null into it
     * fails the constraint. localId is the SQLite-assigned row key and is separate from the id
     * column.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
            "(localId INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id INTEGER NOT NULL," +
            "createdAt INTEGER NOT NULL," +
            "title TEXT NOT NULL," +
            "referenceId TEXT NOT NULL," +
            "description TEXT NOT NULL," +
            "dashboardImage TEXT NOT NULL," +
            "bannerImage TEXT NOT NULL," +
            "mediaFile TEXT NOT NULL," +
            "trailerFile TEXT NOT NULL," +
            "price TEXT NOT NULL," +
            "afrocoins DOUBLE NOT NULL," +
            "currency TEXT NOT NULL," +
            "likes INTEGER NOT NULL," +
            "artistId INTEGER NOT NULL," +
            "artist TEXT NOT NULL," +
            "mediaType INTEGER NOT NULL," +
            "wishList INTEGER NOT NULL," +
            "liked INTEGER NOT NULL," +
            "purchased INTEGER NOT NULL," +
            "freeComicPagesCount INTEGER NOT NULL," +
            "sharePageUnlockCount INTEGER NOT NULL," +
            "unlockPoints INTEGER NOT NULL," +
            "lastPageRead INTEGER NOT NULL " +
            ");";

    public MediaItemDAOImpl()
    {

    }


    /**
     * Adds one entry per media column to the superclass map. id and createdAt are also NOT NULL
     * but are not put here, so an insert only succeeds if the superclass map carries them. Entries
     * are matched to columns by key, so the order of puts does not matter.
     */
    @Override
    public ContentValues getModelContentValuesMap(Model object)
    {
        ContentValues contentValues = super.getModelContentValuesMap(object);
        MediaItem mediaItem = (MediaItem) object;
        contentValues.put("title", mediaItem.getTitle());
        contentValues.put("referenceId", mediaItem.getReferenceId());
        contentValues.put("afrocoins", mediaItem.getAfrocoins());
        contentValues.put("description", mediaItem.getDescription());
        contentValues.put("dashboardImage", mediaItem.getDashboardImage());
        contentValues.put("bannerImage", mediaItem.getBannerImage());
        contentValues.put("mediaFile", mediaItem.getMediaFile());
        contentValues.put("trailerFile", mediaItem.getTrailerFile());
        contentValues.put("price", mediaItem.getPrice());
        contentValues.put("currency", mediaItem.getCurrency());
        contentValues.put("likes", mediaItem.getLikes());
        contentValues.put("artistId", mediaItem.getArtistId());
        contentValues.put("artist", mediaItem.getArtist());
        contentValues.put("mediaType", mediaItem.getMediaType());
        contentValues.put("wishList", mediaItem.getWishList());
        contentValues.put("liked", mediaItem.getLiked());
        contentValues.put("purchased", mediaItem.getPurchased());
        contentValues.put("freeComicPagesCount", mediaItem.getFreeComicPagesCount());
        contentValues.put("lastPageRead", mediaItem.getLastPageRead());
        contentValues.put("sharePageUnlockCount", mediaItem.getSharePageUnlockCount());
        contentValues.put("unlockPoints", mediaItem.getUnlockPoints());
        return contentValues;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * Each column is looked up by name, and getColumnIndex returns -1 for a name the query did not
     * select, so every name read here must be in the projection.
     */
    @Override
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException
    {
        super.readQueryResultsToModel(cursor, model);
        MediaItem mediaItem = (MediaItem) model;
        mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        // afrocoins is a DOUBLE column read with getDouble, while price stays TEXT and is carried
        // as a string without parsing.
        mediaItem.setAfrocoins(cursor.getDouble(cursor.getColumnIndex("afrocoins")));
        mediaItem.setReferenceId(cursor.getString(cursor.getColumnIndex("referenceId")));
        mediaItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        mediaItem.setDashboardImage(cursor.getString(cursor.getColumnIndex("dashboardImage")));
        mediaItem.setBannerImage(cursor.getString(cursor.getColumnIndex("bannerImage")));
        mediaItem.setMediaFile(cursor.getString(cursor.getColumnIndex("mediaFile")));
        mediaItem.setTrailerFile(cursor.getString(cursor.getColumnIndex("trailerFile")));
        mediaItem.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        mediaItem.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        mediaItem.setLikes(cursor.getInt(cursor.getColumnIndex("likes")));
        mediaItem.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
        mediaItem.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        mediaItem.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        // wishList, liked and purchased are INTEGER columns and are read back with getInt like the
        // counts.
        mediaItem.setWishList(cursor.getInt(cursor.getColumnIndex("wishList")));
        mediaItem.setLiked(cursor.getInt(cursor.getColumnIndex("liked")));
        mediaItem.setPurchased(cursor.getInt(cursor.getColumnIndex("purchased")));
        mediaItem.setFreeComicPagesCount(cursor.getInt(cursor.getColumnIndex("freeComicPagesCount")));
        mediaItem.setLastPageRead(cursor.getInt(cursor.getColumnIndex("lastPageRead")));
        mediaItem.setSharePageUnlockCount(cursor.getInt(cursor.getColumnIndex("sharePageUnlockCount")));
        mediaItem.setUnlockPoints(cursor.getInt(cursor.getColumnIndex("unlockPoints")));


    }

    /**
     * Returns the same name that TABLE_CREATE_SQL creates, so queries built from it reach that
     * table.
     */
    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Fresh, empty MediaItem for readQueryResultsToModel to fill.
     */
    @Override
    public Model getModelInstance()
    {
        return new MediaItem();
    }
}
