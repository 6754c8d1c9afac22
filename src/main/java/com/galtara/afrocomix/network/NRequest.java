/*
 * Static helpers for talking to the backend: a connectivity check, two Volley calls that add or
 * remove a user's wishlist entry, and blocking HttpURLConnection reads that return a body as a
 * String or an image as bytes. The Volley calls are queued through the shared MySingleton request
 * queue and return at once. getRequest and fetchImage block the calling thread, so callers must
 * keep them off the main thread. URLs come from NetConstants, and getUrlKey cuts a URL down to its
 * part from the third slash on.
 */
package com.galtara.afrocomix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.galtara.afrocomix.Application;
import com.galtara.afrocomix.MySingleton;
import com.galtara.afrocomix.models.AppUserWishlist;
import com.galtara.afrocomix.persist.PersistManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NRequest {

    private static final String TAG = NRequest.class.getName();

    /**
     * Uses the application-wide context, so no Activity is needed; a network that is still
     * connecting counts as online, and no active network gives false.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Only the user id and media item id are sent; when the server replies, the id it assigned is
     * written back to the local entry, which is then persisted.
     */
    public static void addUserWishlist(final AppUserWishlist appUserWishlist) {

        com.galtara.afrocomix.server.models.AppUserWishlist serverWishlist = new com.galtara.afrocomix.server.models.AppUserWishlist();
        serverWishlist.setMediaItemId(appUserWishlist.getMediaItemId());
        serverWishlist.setUserId(appUserWishlist.getUserId());
        try {
            // Gson output is parsed again into a JSONObject because JsonObjectRequest takes one as
            // its body; a non-null body makes Volley send a POST.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(serverWishlist));
            JsonObjectRequest request = new JsonObjectRequest(NetConstants.ADD_WISHLIST_ITEM_URL, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            com.galtara.afrocomix.server.models.AppUserWishlist savedWishlist = new Gson().fromJson(response.toString(), com.galtara.afrocomix.server.models.AppUserWishlist.class);
                            appUserWishlist.setId(savedWishlist.getId());
                            PersistManager.update(appUserWishlist);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.setShouldCache(false);
            MySingleton
                    .getInstance(Application.getInstance().getApplicationContext())
                    .addToRequestQueue(request, "SAVE_USER_WISHLIST");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeUserWishlist(final AppUserWishlist appUserWishlist) {
        // The user id fills the %s and the media item id the %d, so the latter must be integral or
        // String.format throws; a null body makes Volley send a GET, and no listener reads the
        // reply.
        JsonObjectRequest request = new JsonObjectRequest(String.format(NetConstants.REMOVE_WISHLIST_ITEM_URL, appUserWishlist.getUserId(), appUserWishlist.getMediaItemId()), null, null, null);
        request.setShouldCache(false);
        MySingleton
                .getInstance(Application.getInstance().getApplicationContext())
                .addToRequestQueue(request, "REMOVE_USER_WISHLIST");

    }

    /**
     * Blocking GET whose body lines are joined with no separators, since readLine drops line
     * endings; null means an empty body or an IOException, which covers a malformed URL and an
     * HTTP error status.
     */
    public static String getRequest(String urlString) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlString);
            // Create the request and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Read the input stream into a String
            inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            if (buffer.length() == 0) {
                // Stream was empty.
                return null;
            }
            return buffer.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error ", e);
            return null;
        } finally {
            disconnectConnection(urlConnection);
            closeInputStream(inputStream);
            closeReader(reader);
        }
    }

    /**
     * Each failed or empty read calls itself again with retries plus one and no delay, stopping
     * once retries reaches 3; starting from 0 that is four tries before null.
     */
    public static byte[] fetchImage(final String imageUrl, int retries) {
        Log.d(TAG, "fetching image: " + imageUrl);
        HttpURLConnection connection = null;
        InputStream in = null;
        byte[] bytes = null;
        try {
            URL url = new URL(imageUrl);

            connection = (HttpURLConnection) url.openConnection();

            in = connection.getInputStream();

            bytes = getBytesFromStream(in);

        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            closeInputStream(in);
            disconnectConnection(connection);
        }

        if (bytes == null || bytes.length == 0) {
            if (retries < 3) {
                return fetchImage(imageUrl, ++retries);
            }
            return null;
        }

        return bytes;
    }

    /**
     * Grows the result by one array copy per chunk of up to 5120 bytes; a stream with no data
     * gives an empty array and an IOException gives null, and fetchImage retries on either.
     */
    public static byte[] getBytesFromStream(InputStream inputStream) {

        try {
            byte[] buffer = new byte[0];

            byte[] chunk = new byte[1024 * 5];
            int bytesRead;

            while ((bytesRead = inputStream.read(chunk)) > 0) {
                byte[] newBuffer = new byte[buffer.length + bytesRead];
                System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                System.arraycopy(chunk, 0, newBuffer, buffer.length, bytesRead);
                buffer = newBuffer;

            }

            return buffer;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        return null;
    }

    public static String getUrlKey(String url) {
        try {
            int index = ordinalIndexOf(url, "/", 3);
            return url.substring(index);
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Restarts the search one past each hit until the nth; n of 1 or less gives the first match,
     * and -1 means fewer than n matches.
     */
    public static int ordinalIndexOf(String str, String substr, int n) {
        int pos = str.indexOf(substr);
        while (--n > 0 && pos != -1)
            pos = str.indexOf(substr, pos + 1);
        return pos;
    }

    /**
     * An IOException on close is only logged, so it does not escape the finally block that calls
     * this.
     */
    private static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private static void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }

    private static void disconnectConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }


}
