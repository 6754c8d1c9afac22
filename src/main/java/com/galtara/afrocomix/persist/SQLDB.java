/*
 * Holds the app's single writable SQLite connection to the database named afrocomix and runs
 * table-level select, insert, update and delete calls on it. The first getInstance call builds an
 * OpenHelper. Its getWritableDatabase call makes Android either build the schema from each DAO's
 * TABLE_CREATE_SQL on a fresh install, or run onUpgrade when the stored version is below 12.
 * Filters and orderings arrive as raw SQL fragments and reach SQLiteDatabase with no bound
 * arguments. The connection stays open and shared until close is called.
 */
package com.galtara.afrocomix.persist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.R;
import com.galtara.afrocomix.persist.dao.impl.AppUserDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.AppUserPurchaseDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.AppUserWishlistDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.CategoryDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.ComicPageDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.ComicPanelDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.MediaItemCategoryDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.MediaItemDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.UnlockedPageDAOImpl;

public class SQLDB {

    private static final String TAG = SQLDB.class.getName();

    /**
     * File name handed to SQLiteOpenHelper; a different name opens a different, empty database, on
     * which onCreate then runs.
     */
    private static final String DB_NAME = "afrocomix";
    private static SQLDB sInstance;
    private SQLiteDatabase sqliteDatabase = null;

    /**
     * Private so instances come only from getInstance; opening the writable database here runs
     * onCreate or onUpgrade before any query can be made.
     */
    private SQLDB() {
        OpenHelper sqliteOpenHelper = new OpenHelper();
        sqliteDatabase = sqliteOpenHelper.getWritableDatabase();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so all
     * callers share one connection.
     */
    public static SQLDB getInstance() {
        if (sInstance == null) {
            sInstance = new SQLDB();
        }
        return sInstance;
    }

    /**
     * Passing null columns selects every column, and with no selection arguments the filter must
     * be a complete WHERE body without the keyword and order a complete ORDER BY body; either may
     * be null to drop that clause. The cursor is moved to its first row before it is returned. On
     * an empty result moveToFirst returns false, and that result is not checked here, so callers
     * must test the count.
     */
    public Cursor runSelectQuery(String table, String filter, String order) {
        Cursor cursor = sqliteDatabase.query(table, null, filter, null, null, null, order);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the value is
     * narrowed to int and returned as the local id.
     */
    public int runInsertQuery(String table, ContentValues contentValues) {
        int localId = (int) sqliteDatabase.insert(table, null, contentValues);
        Log.e(TAG, "Created " + table + " with localId = " + localId);
        return localId;
    }

    /**
     * Returns 0 whatever number of rows changed, so the result carries no count.
     */
    public int runUpdateQuery(String table, ContentValues contentValues, String filter) {
        sqliteDatabase.update(table, contentValues, filter, null);
        Log.e(TAG, "Updated " + table + " where " + filter);
        return 0;
    }

    /**
     * As with update, the rows-affected count is dropped and 0 returned; a null filter deletes
     * every row of the table.
     */
    public int runDeleteQuery(String table, String filter) {
        sqliteDatabase.delete(table, filter, null);
        Log.e(TAG, "Deleted " + table + " where " + filter);
        return 0;
    }

    /**
     * Closes the shared connection but keeps sInstance, so later getInstance calls return this
     * same, closed instance.
     */
    public void close() {
        if (sqliteDatabase != null) {
            sqliteDatabase.close();
        }
    }

    /**
     * Inner class tied to its SQLDB; getWritableDatabase calls onCreate or onUpgrade on it as the
     * stored version requires.
     */
    public class OpenHelper extends SQLiteOpenHelper {

        /**
         * Must be raised together with a new step in onUpgrade; a device whose stored version is
         * lower runs onUpgrade on its next open.
         */
        private static final int DATABASE_VERSION = 12;
        /**
         * Set by onCreate and onUpgrade to record which path ran when the database was opened.
         */
        public boolean isNew = false;
        public boolean isUpgrade = false;

        public OpenHelper() {
            // Takes the context from Application.getInstance, so that instance must exist before
            // SQLDB is first used.
            super(Application.getInstance().getApplicationContext(), DB_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet and builds all nine tables at the
         * current schema, so a fresh install skips every onUpgrade step.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CategoryDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(MediaItemDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(ComicPageDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(ComicPanelDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(MediaItemCategoryDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(AppUserDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(AppUserPurchaseDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(UnlockedPageDAOImpl.TABLE_CREATE_SQL);
            sqLiteDatabase.execSQL(AppUserWishlistDAOImpl.TABLE_CREATE_SQL);

            isNew = true;
        }

        /**
         * oldVersion picks the first step, and newVersion is not read, so every step up to 12
         * runs. Example: a device at version 9 starts at upgradeTo 10 and runs steps 10, 11 and
         * 12.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Each step migrates one version and falls through to the next.
            int upgradeTo = oldVersion + 1;
            // Step 2 drops and recreates seven tables, losing their rows; the recreated tables
            // already carry the current columns.
            if (upgradeTo == 2) {
                database.execSQL("DROP TABLE " + CategoryDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + MediaItemDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + MediaItemCategoryDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + ComicPageDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + ComicPanelDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + AppUserDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + AppUserPurchaseDAOImpl.TABLE_NAME + ";");
                database.execSQL(CategoryDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(MediaItemDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(MediaItemCategoryDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(ComicPageDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(ComicPanelDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(AppUserDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(AppUserPurchaseDAOImpl.TABLE_CREATE_SQL);
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 3) {
                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN referenceId TEXT DEFAULT '';");
                upgradeTo = upgradeTo + 1;
            }
            // Step 4 stores true under a shared-preferences key named by R.string.force_sync, in a
            // preferences file of that same name. commit writes it synchronously before the
            // columns are added.
            if (upgradeTo == 4) {
                Context context = Application.getInstance().getApplicationContext();
                String forceFeedSync = context.getString(R.string.force_sync);
                SharedPreferences sharedPreferences = context.getSharedPreferences(forceFeedSync, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(forceFeedSync, true);
                editor.commit();

                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN freeComicPagesCount INTEGER DEFAULT 0;");
                addColumn(database, "ALTER TABLE " + CategoryDAOImpl.TABLE_NAME + " ADD COLUMN categoryImage TEXT DEFAULT '';");
                addColumn(database, "ALTER TABLE " + CategoryDAOImpl.TABLE_NAME + " ADD COLUMN genreCategory INTEGER DEFAULT 0;");
                addColumn(database, "ALTER TABLE " + AppUserDAOImpl.TABLE_NAME + " ADD COLUMN payOption TEXT DEFAULT '';");
                upgradeTo = upgradeTo + 1;
            }
            // The two AppUser columns are added first because that table is not dropped in this
            // step and keeps its rows; the other six tables are emptied and recreated.
            if (upgradeTo == 5) {
                addColumn(database, "ALTER TABLE " + AppUserDAOImpl.TABLE_NAME + " ADD COLUMN userId TEXT DEFAULT '';");
                addColumn(database, "ALTER TABLE " + AppUserDAOImpl.TABLE_NAME + " ADD COLUMN photoUrl TEXT DEFAULT '';");

                database.execSQL("DROP TABLE " + CategoryDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + MediaItemDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + MediaItemCategoryDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + ComicPageDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + ComicPanelDAOImpl.TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + AppUserPurchaseDAOImpl.TABLE_NAME + ";");

                database.execSQL(CategoryDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(MediaItemDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(MediaItemCategoryDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(ComicPageDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(ComicPanelDAOImpl.TABLE_CREATE_SQL);
                database.execSQL(AppUserPurchaseDAOImpl.TABLE_CREATE_SQL);
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 6) {
                addColumn(database, "ALTER TABLE " + AppUserDAOImpl.TABLE_NAME + " ADD COLUMN points INTEGER DEFAULT 0;");
                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN sharePageUnlockCount INTEGER DEFAULT 0;");
                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN unlockPoints INTEGER DEFAULT 0;");
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 7) {
                addColumn(database, "ALTER TABLE " + ComicPageDAOImpl.TABLE_NAME + " ADD COLUMN unlocked INTEGER DEFAULT 0;");
                upgradeTo = upgradeTo + 1;
            }
            // Steps 8 and 9 add whole tables from their DAOs' TABLE_CREATE_SQL instead of altering
            // existing ones.
            if (upgradeTo == 8) {
                database.execSQL(UnlockedPageDAOImpl.TABLE_CREATE_SQL);
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 9) {
                database.execSQL(AppUserWishlistDAOImpl.TABLE_CREATE_SQL);
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 10) {
                addColumn(database, "ALTER TABLE " + CategoryDAOImpl.TABLE_NAME + " ADD COLUMN skitCategory INTEGER DEFAULT 0;");
                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN trailerFile TEXT DEFAULT '';");
                upgradeTo = upgradeTo + 1;
            }
            if (upgradeTo == 11) {
                addColumn(database, "ALTER TABLE " + AppUserDAOImpl.TABLE_NAME + " ADD COLUMN afrocoins DOUBLE DEFAULT 0;");
                upgradeTo = upgradeTo + 1;
            }
            // The last step does not advance upgradeTo; a new step 13 needs an increment added
            // here so the chain reaches it.
            if (upgradeTo == 12) {
                addColumn(database, "ALTER TABLE " + MediaItemDAOImpl.TABLE_NAME + " ADD COLUMN afrocoins DOUBLE DEFAULT 0;");
            }

            // Reached only after every step has run; a statement that throws leaves onUpgrade
            // before this line.
            isUpgrade = true;
        }

        /**
         * Runs one ADD COLUMN step. Steps 2 and 5 recreate tables with their current columns, so
         * a later step may find its column there already; that step has nothing left to do.
         */
        private void addColumn(SQLiteDatabase database, String alterSql) {
            try {
                database.execSQL(alterSql);
            } catch (SQLiteException e) {
                // String.valueOf turns a null message into the text "null", so an exception
                // without a message is rethrown rather than raising NullPointerException. Any
                // error other than a duplicate column propagates and stops the upgrade.
                if (!String.valueOf(e.getMessage()).contains("duplicate column name")) {
                    throw e;
                }
            }
        }
    }
}
