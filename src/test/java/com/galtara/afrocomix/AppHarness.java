package com.galtara.afrocomix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.login.LoginManager;
import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.MediaItem;
import com.galtara.afrocomix.models.MediaItemCategory;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.persist.SQLDB;
import com.galtara.afrocomix.persist.dao.DAO;
import com.galtara.afrocomix.persist.dao.impl.AbstractDAOImpl;

import com.galtara.afrocomix.sync.SyncManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What the tests share: one content server for the test JVM, with the JVM's HTTP routed to it, and
 * a fresh start for the app's static singletons, which outlive the Application of a test.
 */
public final class AppHarness {

    private static ContentServer sServer;

    private AppHarness() {
    }

    public static synchronized ContentServer server() {
        if (sServer == null) {
            try {
                sServer = new ContentServer(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        sServer.routeHttpHere();
        return sServer;
    }

    /** Forgets the database, the request queue and the Facebook session of earlier tests. */
    public static void freshApp() throws Exception {
        // answers still on their way to an earlier test's screens are dropped, not delivered
        Field singleton = MySingleton.class.getDeclaredField("sInstance");
        singleton.setAccessible(true);
        MySingleton old = (MySingleton) singleton.get(null);
        if (old != null) {
            Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(old)).cancelAll(request -> true);
            ((RequestQueue) queue.get(old)).stop();
            singleton.set(null, null);
        }
        setStatic(SQLDB.class, "sInstance", null);
        Field sqlDB = AbstractDAOImpl.class.getDeclaredField("sqlDB");
        sqlDB.setAccessible(true);
        for (Field f : PersistManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && DAO.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                sqlDB.set(f.get(null), SQLDB.getInstance());
            }
        }
        LoginManager.getInstance().logOut();
        // a device's download ids are row ids, from 1 (Robolectric's start at 0)
        setStatic(ShadowDownloadManager.class, "queueCounter", 0L);
        Field syncManager = SyncManager.class.getDeclaredField("sInstance");
        syncManager.setAccessible(true);
        Field syncing = SyncManager.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        syncing.set(syncManager.get(null), false);
    }

    /** A fresh app in this store, with its local user as the splash screen creates it. */
    public static void freshAppIn(String country) throws Exception {
        freshApp();
        setCountry(country);
        PersistManager.create(new AppUser());
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    /** Signs in with Google as the account picker would answer, and fills the local user. */
    public static AppUser signIn(String userId, String name) {
        GoogleSignIn.getSignedInAccountFromIntent(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("id", userId).putExtra("displayName", name));
        AppUser user = PersistManager.read(1, AppUser.class);
        if (user == null) {
            user = new AppUser();
            PersistManager.create(user);
        }
        user.setUserId(userId);
        user.setName(name);
        PersistManager.update(user);
        return user;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The answer of a GET to the content server, through the app's routing. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Posts JSON to the content server, through the app's routing. */
    public static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        connection.getInputStream().close();
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits until the activity shows a snackbar with this text. */
    public static void idleUntilSnackbar(Activity activity, String text) {
        idleUntil(() -> text.equals(snackbarText(activity)), 10000);
    }

    /**
     * Plays the device's DownloadManager for the last download the app asked for: fetches its URL
     * into the destination the app gave (or the device's own store), marks it successful and
     * broadcasts that it is complete. Returns the file.
     */
    public static File finishDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager device = shadowOf(manager);
        long id = 1000;
        while (id > 0 && device.getRequest(id) == null) {
            id--;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(device.getRequest(id));
        File file = request.getDestination() != null ? new File(request.getDestination().getPath())
                : new File(app.getCacheDir(), "download-" + id);
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DeviceDownloads.FILES.put(id, file);
        Robolectric.setupContentProvider(DeviceDownloads.class, "downloads");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(200);
        return file;
    }

    /** The device's store of finished downloads, which DownloadManager opens them from. */
    public static class DeviceDownloads extends ContentProvider {
        static final Map<Long, File> FILES = new HashMap<>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(FILES.get(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the view or one below it shows this text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores the store country as the splash screen does. */
    public static void setCountry(String country) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.user_country), 0).edit()
                .putString(app.getString(R.string.user_country), country).commit();
    }

    /**
     * Opens the item screen on a category's items as the main screen does: the items fetched from
     * the server and stored, the screen started at the given position.
     */
    /** The last item screen that openItems opened, to take through its lifecycle. */
    public static ActivityController<MediaItemsActivity> itemsScreen;

    public static MediaItemsActivity openItems(int categoryId, int position) throws Exception {
        Gson gson = new Gson();
        Category category = gson.fromJson(get("http://comics.example/rest/api/category/" + categoryId), Category.class);
        ArrayList<MediaItem> items = gson.fromJson(get("http://comics.example/rest/api/category-items/"
                + categoryId + "/0/10?s=&c=&t=0"), new TypeToken<ArrayList<MediaItem>>() { }.getType());
        for (MediaItem item : items) {
            PersistManager.create(item);
            PersistManager.create(new MediaItemCategory(item.getId(), categoryId));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaItemsActivity.class)
                .putExtra("category", category).putExtra("position", position)
                .putParcelableArrayListExtra("items", items);
        itemsScreen = Robolectric.buildActivity(MediaItemsActivity.class, intent).setup();
        idleFor(300);
        return itemsScreen.get();
    }

    /** The view of the item screen's page at this position of its pager. */
    public static View itemPage(MediaItemsActivity screen, int position) {
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** The view of the item the screen shows. */
    public static View itemPage(MediaItemsActivity screen) {
        return itemPage(screen, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** Runs the steps with the network down: requests go to a closed port, not the server. */
    public static void withNetworkDown(Runnable steps) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the main looper, letting time pass, until done holds. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper for a while. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another one and starts it as Android would. */
    public static <T extends Activity> T followTo(Activity from, Class<T> next) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        if (!started[0].getComponent().getClassName().equals(next.getName())) {
            fail("started " + started[0].getComponent() + ", not " + next.getName());
        }
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }
}
