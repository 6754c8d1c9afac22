/*
 * Routes every create, read, update and delete call for a model class to the one DAO instance kept
 * for that class, so callers never pick a DAO themselves. Each public static method finds the DAO
 * with getDAO and passes its arguments through unchanged. It chooses by the model object's runtime
 * class, or by the Class argument when no instance is passed. It returns whatever that DAO
 * returns. The nine DAOs are static fields, built when the class loads and shared by every caller.
 */
package com.galtara.afrocomix.persist;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.AppUserPurchase;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.ComicPage;
import com.galtara.afrocomix.models.ComicPanel;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.models.UnlockedPage;
import com.galtara.afrocomix.persist.dao.DAO;
import com.galtara.afrocomix.persist.dao.impl.AppUserDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.AppUserPurchaseDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.AppUserWishlistDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.CategoryDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.ComicPageDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.ComicPanelDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.MediaItemCategoryDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.MediaItemDAOImpl;
import com.galtara.afrocomix.persist.dao.impl.UnlockedPageDAOImpl;

import java.util.List;

public class PersistManager {

    /**
     * One DAO per model class, created once at class load and reused for every call; getDAO maps
     * each listed model class to exactly one of these.
     */
    private static final DAO CATEGORY_DAO = new CategoryDAOImpl();
    private static final DAO MEDIA_ITEM_DAO = new MediaItemDAOImpl();
    private static final DAO COMIC_PAGE_DAO = new ComicPageDAOImpl();
    private static final DAO COMIC_PANEL_DAO = new ComicPanelDAOImpl();
    private static final DAO MEDIA_ITEM_CATEGORY_DAO = new MediaItemCategoryDAOImpl();
    private static final DAO APP_USER_DAO = new AppUserDAOImpl();
    private static final DAO APP_USER_PURCHASE_DAO = new AppUserPurchaseDAOImpl();
    private static final DAO UNLOCKED_PAGE_DAO = new UnlockedPageDAOImpl();
    private static final DAO APP_USER_WISHLIST_DAO = new AppUserWishlistDAOImpl();

    /**
     * Compares classes by identity with ==, so only the exact listed classes resolve; a subclass
     * of Category, for example, falls through. For any unlisted class it returns null, and every
     * public method then calls a method on that null and throws NullPointerException.
     */
    private static DAO getDAO(Class model) {
        if (model == Category.class) {
            return CATEGORY_DAO;
        } else if (model == MediaItem.class) {
            return MEDIA_ITEM_DAO;
        } else if (model == ComicPage.class) {
            return COMIC_PAGE_DAO;
        } else if (model == ComicPanel.class) {
            return COMIC_PANEL_DAO;
        } else if (model == MediaItemCategory.class) {
            return MEDIA_ITEM_CATEGORY_DAO;
        } else if (model == AppUser.class) {
            return APP_USER_DAO;
        } else if (model == AppUserPurchase.class) {
            return APP_USER_PURCHASE_DAO;
        } else if (model == UnlockedPage.class) {
            return UNLOCKED_PAGE_DAO;
        } else if (model == AppUserWishlist.class) {
            return APP_USER_WISHLIST_DAO;
        }
        return null;
    }

    /**
     * The DAO is chosen from the object's runtime class, so the instance must be exactly one of
     * the nine mapped model types.
     */
    public static void create(Model model) {
        getDAO(model.getClass()).create(model);
    }

    /**
     * The cast to T is unchecked; it holds when the DAO chosen for the class returns instances of
     * that same class.
     */
    public static <T extends Model> T read(int localId, Class<T> model) {
        return (T) getDAO(model).read(localId);
    }

    public static void update(Model model) {
        getDAO(model.getClass()).update(model);
    }

    /**
     * Selects the DAO from the Class argument because only the local id is given, not a model
     * instance.
     */
    public static void delete(int localId, Class model) {
        getDAO(model).delete(localId);
    }

    public static List<Model> readAll(Class model) {
        return getDAO(model).readAll();
    }

    /**
     * orderField and orderBy go to the DAO as given; this class neither checks nor escapes them.
     */
    public static List<Model> readAll(String orderField, String orderBy, Class model) {
        return getDAO(model).readAll(orderField, orderBy);
    }

    public static List<Model> readForeignKey(String foreignKeyField, int foreignKeyId, Class model) {
        return getDAO(model).readForeignKey(foreignKeyField, foreignKeyId);
    }

    public static List<Model> readForeignKey(String foreignKeyField, int foreignKeyId, String orderField, String orderBy, Class model) {
        return getDAO(model).readForeignKey(foreignKeyField, foreignKeyId, orderField, orderBy);
    }

    public static List<Model> readField(String filterField, Object filterValue, Class model) {
        return getDAO(model).readField(filterField, filterValue);
    }

    /**
     * The field and value arrays are forwarded together unchanged to the DAO's multi-field
     * readField.
     */
    public static List<Model> readField(String[] filterFields, Object[] filterValues, Class model) {
        return getDAO(model).readField(filterFields, filterValues);
    }

    public static List<Model> readField(String filterField, Object filterValue, String orderField, String orderBy, Class model) {
        return getDAO(model).readField(filterField, filterValue, orderField, orderBy);
    }

    public static List<Model> readField(String[] filterFields, Object[] filterValues, String orderField, String orderBy, Class model) {
        return getDAO(model).readField(filterFields, filterValues, orderField, orderBy);
    }

    public static void deleteAll(Class model) {
        getDAO(model).deleteAll();
    }

}
