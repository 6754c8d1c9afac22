package com.galtara.afrocomix.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.SQLDB;
import com.galtara.afrocomix.persist.dao.DAO;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractDAOImpl - Abstract base class for DAO implementations
 */
public abstract class AbstractDAOImpl implements DAO {

    /**
     * Each DAO takes its database handle from SQLDB.getInstance() when it is constructed.
     */
    protected SQLDB sqlDB = SQLDB.getInstance();

    /**
     * The id returned by the insert becomes the model's localId. The caller's object can then be
     * passed to update or delete. The method returns true whatever the insert returned.
     */
    @Override
    public boolean create(Model model) {
        // Save the new model to the db, and write the local id to the original model
        model.setLocalId(sqlDB.runInsertQuery(getTableName(), getModelContentValuesMap(model)));

        return true;
    }

    /**
     * Rows are matched on localId only. Every other mapped column, including id and createdAt, is
     * rewritten from the model.
     */
    @Override
    public boolean update(Model model) {
        // Update the model in the db
        String whereClause = "localId = " + String.valueOf(model.getLocalId());
        sqlDB.runUpdateQuery(getTableName(), getModelContentValuesMap(model), whereClause);

        return true;
    }

    @Override
    public boolean delete(int localId) {
        // Delete the model from the db
        String whereClause = "localId = " + String.valueOf(localId);
        sqlDB.runDeleteQuery(getTableName(), whereClause);

        return true;
    }

    /**
     * Reads every row first, then deletes them one query per row in localId order. An empty table
     * makes no delete calls.
     */
    @Override
    public boolean deleteAll() {
        // Delete all models
        for (Model model : readAll()) {
            delete(model.getLocalId());
        }

        return true;
    }

    /**
     * The cursor is read without a move, so runSelectQuery must return it positioned on the first
     * row. An after-last cursor means no match and returns null.
     */
    @Override
    public Model read(int localId) {
        // Create a query
        String whereClause = "localId = " + String.valueOf(localId);

        // Obtain a cursor
        Cursor cursor = sqlDB.runSelectQuery(getTableName(), whereClause, null);

        //Return model instance
        try {
            if (cursor.isAfterLast()) {
                return null;
            } else {
                Model resultModel = getModelInstance();
                readQueryResultsToModel(cursor, resultModel);
                return resultModel;
            }
        } catch (android.database.StaleDataException e) {
            // A stale cursor runs the whole query again. The finally block closes the old cursor
            // once the retry has returned.
            return read(localId); // Retry
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<Model> readAll() {
        // Simply call the delegate
        return readAll("localId", SORT_ASC);
    }

    /**
     * orderBy and sortOrder are joined with no separator, so sortOrder must start with a space, as
     * SORT_ASC and SORT_DESC do.
     */
    @Override
    public List<Model> readAll(String orderBy, String sortOrder) {

        // Create the result list
        List<Model> resultModels = new ArrayList<>();

        // Create query parameters
        String orderByString = orderBy + sortOrder;

        Cursor cursor = sqlDB.runSelectQuery(getTableName(), null, orderByString);

        try {
            // Iterate results and adapt
            if (!cursor.isAfterLast()) {
                // The current row is read before moveToNext, so the first row is kept. The
                // isAfterLast guard keeps an empty result from being read.
                do {
                    Model resultModel = getModelInstance();
                    readQueryResultsToModel(cursor, resultModel);
                    resultModels.add(resultModel);
                } while (cursor.moveToNext());
            }

        } catch (android.database.StaleDataException e) {
            // Closed here because returning the retry skips the close below.
            cursor.close();
            // Retry ...
            return readAll(orderBy, sortOrder);
        }

        cursor.close();

        return resultModels;
    }

    /**
     * fkId is boxed to Integer, so readField builds an unquoted comparison such as "comicId = 5".
     */
    @Override
    public List<Model> readForeignKey(String fkColumn, int fkId) {
        // Simply call the delegate ...
        return readField(fkColumn, fkId);
    }

    @Override
    public List<Model> readForeignKey(String fkColumn, int fkId, String orderBy, String sortOrder) {
        // Simply call the delegate ...
        return readField(fkColumn, fkId, orderBy, sortOrder);
    }

    @Override
    public List<Model> readField(String column, Object value) {
        // Simply call the delegate
        return readField(column, value, "localId", SORT_ASC);
    }

    @Override
    public List<Model> readField(String[] columns, Object[] values) {
        // Simply call the delegate
        return readField(columns, values, "localId", SORT_ASC);
    }

    @Override
    public List<Model> readField(String column, Object value, String orderBy, String sortOrder) {
        return readField(new String[] {column}, new Object[] {value}, orderBy, sortOrder);
    }

    /**
     * columns and values are paired by index, so values needs at least columns.length entries.
     * Example: columns {"userId", "mediaItemId"} with values {"o'k", 7} gives "userId = 'o''k' AND
     * mediaItemId = 7".
     */
    @Override
    public List<Model> readField(String[] columns, Object[] values, String orderBy, String sortOrder) {

        // Create the result list
        List<Model> resultModels = new ArrayList<>();

        // Create a query
        String selection = "";

        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            Object value = values[i];

            // Divide the selection criteria by using AND, if it isn't the first selection criteria
            if (i>0) {
                selection += " AND ";
            }

            // Check if it is a TEXT field, that needs to be encapsuled in ' ':
            if (value instanceof String){
                // Escape single quotes to prevent them from causing SQL injection
                value = String.valueOf(value).replaceAll("'", "''");
                selection += column + " = '" + value + "'";
            } else {
                // Non-String values go in unquoted as their String.valueOf text, e.g. 7 or 2.5.
                selection += column + " = " + String.valueOf(value);
            }
        }

        // An empty columns array leaves no criteria. null is then passed, as readAll does for an
        // unfiltered query.
        if (selection.length() == 0) {
            selection = null;
        }

        // Create query parameters
        String orderByString = orderBy + sortOrder;

        // Obtain a cursor
        Cursor cursor = sqlDB.runSelectQuery(getTableName(), selection, orderByString);

        try {
            // Iterate the results and adapt
            if (!cursor.isAfterLast()) {
                do {
                    Model resultModel = getModelInstance();
                    readQueryResultsToModel(cursor, resultModel);
                    resultModels.add(resultModel);
                } while (cursor.moveToNext());
            }

        } catch (android.database.StaleDataException e) {
            cursor.close();
            //try again
            return readField(columns, values, orderBy, sortOrder);
        }

        cursor.close();
        return resultModels;
    }

    /**
     * Get ContentValues based on the fields in Model
     * @param model Model to create ContentValues from
     * @return ContentValues for the passed Model
     */
    public ContentValues getModelContentValuesMap(Model model) {

        // localId is never put. Inserts leave it to AUTOINCREMENT, and updates keep the existing
        // key.
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("createdAt", model.getCreatedAt());

        return values;
    }

    /**
     * Read the result of a query into Model
     * @param cursor Cursor, must be positioned on the row to read
     * @param model Model to write the result to
     * @throws StaleDataException, if the Cursor has gone stale.
     */
    public void readQueryResultsToModel(Cursor cursor, Model model) throws StaleDataException {

        // Columns are looked up by name, so every subclass schema must define localId, id and
        // createdAt with exactly these names.
        model.setLocalId(cursor.getInt(cursor.getColumnIndex("localId")));
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setCreatedAt(cursor.getInt(cursor.getColumnIndex("createdAt")));
    }

    /**
     * NEEDS TO BE OVERWRITTEN.
     * Implementations need to return their table name, to be used in queries
     * @return  Table name to be used in queries
     */
    public abstract String getTableName();

    /**
     * NEEDS TO BE OVERWRITTEN.
     * Implementations need to return a new instance of their model implementation,
     * to be filled with query results
     * @return Instance of the implemented Model Class
     */
    public abstract Model getModelInstance();

}
