/*
 * Tests PersistManager's create, read, update and delete and its field queries on the app's SQLite
 * database under Robolectric, plus an upgrade from a version-1 file. The purchase and wishlist
 * tables are emptied before each test, so counts see only the rows the test made.
 */
package com.galtara.afrocomix.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtara.afrocomix.AppHarness;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.dao.DAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistManagerTest {

    @Before
    public void emptyTables() {
        PersistManager.deleteAll(AppUserPurchase.class);
        PersistManager.deleteAll(AppUserWishlist.class);
    }

    @Test
    public void createReadUpdateDelete() {
        AppUserPurchase purchase = new AppUserPurchase("user-1", "tx-1", "REF-1");
        // id is the server's id and stays apart from localId, which create sets on the object and
        // the reads below key on.
        purchase.setId(42);
        purchase.setCreatedAt(1700000000);
        PersistManager.create(purchase);

        AppUserPurchase read = PersistManager.read(purchase.getLocalId(), AppUserPurchase.class);
        assertEquals(42, read.getId());
        assertEquals(1700000000, read.getCreatedAt());
        assertEquals("REF-1", read.getReferenceId());

        read.setTransactionId("tx-2");
        PersistManager.update(read);
        assertEquals("tx-2", PersistManager.read(purchase.getLocalId(), AppUserPurchase.class).getTransactionId());

        PersistManager.delete(purchase.getLocalId(), AppUserPurchase.class);
        assertNull(PersistManager.read(purchase.getLocalId(), AppUserPurchase.class));
    }

    @Test
    public void readFieldQuotesTextMatchesSeveralFieldsAndOrders() {
        // The apostrophe checks that text values are quoted, so the query still matches.
        PersistManager.create(new AppUserWishlist("o'brien", 7));
        PersistManager.create(new AppUserWishlist("o'brien", 9));
        PersistManager.create(new AppUserWishlist("other", 7));

        assertEquals(2, PersistManager.readField(AppUserWishlist.USER_ID, "o'brien", AppUserWishlist.class).size());

        // Fields and values are parallel arrays, and a row must match all of them, so only other/7
        // matches, not o'brien/7.
        List<Model> both = PersistManager.readField(new String[]{AppUserWishlist.USER_ID, AppUserWishlist.MEDIA_ITEM_ID},
                new Object[]{"other", 7}, AppUserWishlist.class);
        assertEquals(1, both.size());
        assertEquals("other", ((AppUserWishlist) both.get(0)).getUserId());

        List<Model> ordered = PersistManager.readField(AppUserWishlist.USER_ID, "o'brien",
                AppUserWishlist.MEDIA_ITEM_ID, DAO.SORT_DESC, AppUserWishlist.class);
        assertEquals(9, ((AppUserWishlist) ordered.get(0)).getMediaItemId());
        assertEquals(7, ((AppUserWishlist) ordered.get(1)).getMediaItemId());
    }

    @Test
    public void anInstallAtVersionOneUpgradesToTheCurrentTables() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The open instance is closed first so the file can be deleted and replaced.
        SQLDB.getInstance().close();
        app.deleteDatabase("afrocomix");
        SQLiteDatabase old = app.openOrCreateDatabase("afrocomix", 0, null);
        // The version-1 tables hold only localId, and there is no AppUserWishlist table.
        for (String table : new String[]{"Category", "MediaItem", "MediaItemCategory", "ComicPage",
                "ComicPanel", "AppUser", "AppUserPurchase"}) {
            old.execSQL("CREATE TABLE " + table + " (localId INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        old.setVersion(1);
        old.close();

        // the next launch opens the database, which runs every upgrade step
        AppHarness.freshApp();
        AppUser user = new AppUser();
        user.setAfrocoins(5);
        PersistManager.create(user);
        // The afrocoins column must exist after the upgrade; the third argument is the delta, so
        // this is a floating-point compare.
        assertEquals(5, PersistManager.read(user.getLocalId(), AppUser.class).getAfrocoins(), 0);
        PersistManager.create(new AppUserWishlist("u", 7));
        // The wishlist table exists after the upgrade and takes a row.
        assertEquals(1, PersistManager.readAll(AppUserWishlist.class).size());
    }
}
