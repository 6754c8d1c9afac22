/*
 * Shows a scrolling list of genres fetched from the backend for the country saved in shared
 * preferences. onCreate builds the toolbar and the list, attaches an endless-scroll listener and
 * starts the first fetch. fetchCategories uses mFetching and mAllFetched to avoid overlapping
 * requests. While the Volley request runs it shows a null progress row in the adapter, and on
 * success it stores unseen categories through PersistManager before appending them. When a genre
 * is tapped, GenreRecyclerViewAdapter reads getCountry and getSearch back from this activity.
 */
package com.galtara.afrocomix;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtara.afrocomix.models.Category;
import com.galtara.afrocomix.models.Model;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.Constants;
import com.galtara.afrocomix.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GenreActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /**
     * mFetching blocks a second request while one is in flight; once mAllFetched is true, every
     * later fetch returns at once.
     */
    private boolean mFetching, mAllFetched;
    private GenreRecyclerViewAdapter mAdapter;
    private String mCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);


        Typeface tf = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");


        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.genres).toUpperCase());

        // The preferences file and the key inside it share the same string resource; if nothing is
        // stored, the country is the empty string.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.user_country), MODE_PRIVATE);
        mCountry = preferences.getString(getString(R.string.user_country), "");

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The listener may call onLoadMore many times while the list is near its end; the flags in
        // fetchCategories turn the extra calls into no-ops.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                fetchCategories();
            }
        });

        // Set the adapter
        mAdapter = new GenreRecyclerViewAdapter(GenreActivity.this,
                new ArrayList<Category>());
        mRecyclerView.setAdapter(mAdapter);

        fetchCategories();
        GeneralUtils.awardUserPoints(Constants.BROWSE_POINTS);


    }

    /**
     * The progress row is a null entry that the adapter draws as a spinner. Hiding it removes the
     * last item, so the null must still be last. After the removal getItemCount equals the old
     * last index: for example, 6 items drop to 5 and position 5 is reported as removed.
     */
    private void showProgress(boolean show) {
        if(show) {
            mAdapter.add(null);
            mAdapter.notifyItemInserted(mAdapter.getItemCount()-1);
        } else {
            mAdapter.remove(mAdapter.getItemCount()-1);
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
        }

    }

    private void fetchCategories() {
        if(mFetching || mAllFetched) {
            return;
        }
        mFetching = true;
        // The spinner row is added before the request so it sits at the end of the list until a
        // response or an error arrives.
        showProgress(true);

        String url = "http://comics-backend.example/rest/api/genres?c=%s";
        // The country is URL-encoded so that spaces and other characters stay valid in the query
        // string.
        url = String.format(url, Uri.encode(getCountry()));
        Log.d(this.getClass().getName(), url);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The spinner is removed first so it does not end up between the old rows
                        // and the new ones after addAll.
                        showProgress(false);

                        Gson gson = new Gson();
                        List<Category> certList = gson.fromJson(response.toString(),
                                new TypeToken<ArrayList<Category>>(){}.getType());

                        for(int i=0;i<certList.size();i++) {
                            Category category = certList.get(i);
                            // Categories with no stored row of the same id are inserted; known
                            // ones are merged by calling copy with the stored row.
                            List<Model> models = PersistManager.readField("id",
                                    category.getId(), Category.class);
                            if(models.isEmpty()) {
                                PersistManager.create(category);
                            } else {
                                category.copy((Category) models.get(0));
                            }
                        }


                        mAdapter.addAll(certList);
                        mAdapter.notifyDataSetChanged();
                        // Any non-empty response sets mAllFetched, so no fetch runs after the
                        // first batch that has results; an empty response leaves it false.
                        mAllFetched = !certList.isEmpty();
                        mFetching = false;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the spinner and the in-flight flag are reset, so a later
                        // scroll can try again.
                        showProgress(false);
                        mFetching = false;
                    }
                });

        // Turns off Volley's cache for this request, so each fetch goes to the network.
        jsArrayRequest.setShouldCache(false);
        // The request goes through the shared queue with the CATEGORIES tag.
        MySingleton.getInstance(GenreActivity.this).
                addToRequestQueue(jsArrayRequest, "CATEGORIES");
    }




    /**
     * Read by the adapter's click handler and passed on as the COUNTRY extra.
     */
    public String getCountry() {
        return mCountry;
    }

    public String getSearch() {
        return "";
    }

}
