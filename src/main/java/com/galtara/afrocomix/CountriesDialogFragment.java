/*
 * Shows a dialog listing countries fetched from the comics API and hands the tapped name back to
 * the host activity through CountriesDialogFragmentListener. onAttach binds the host as the
 * listener, and onCreateDialog builds an empty list and starts the request. The response fills the
 * list, and a progress bar shows until either success or failure hides it.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CountriesDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; the click handler calls it after dismissing the dialog.
     */
    CountriesDialogFragmentListener mListener;

    public interface CountriesDialogFragmentListener {
        void onCountrySelected(String country);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; a failed cast is rethrown with a message
            // naming the host.
            mListener = (CountriesDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CountriesDialogFragment.CountriesDialogFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog provides the container through
        // setView.
        View view = inflater.inflate(R.layout.fragment_countries_dialog, null);
        final View progressBar = view.findViewById(R.id.pb);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts empty; fetchCountries adds the names when the response arrives.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout
                .simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The dialog closes first; then the tapped string is read from the adapter and
                // passed on unchanged.
                dismiss();
                String country = (String) parent.getAdapter().getItem(position);
                mListener.onCountrySelected(country);
             }
        });

        builder.setView(view);

        // The fetch starts while the dialog is still being built, so the list may fill after it is
        // shown.
        fetchCountries(adapter, progressBar);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void fetchCountries(final ArrayAdapter<String> adapter, final View progressBar) {
        String url = "http://comics-api.example/rest/api/countries";
        JsonArrayRequest comicPagesRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The progress bar is hidden on both success and error.
                        progressBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                        // The response must be a JSON array of strings, such as ["Ghana","Kenya"].
                        List<String> countries = gson.fromJson(response.toString(), listType);
                        adapter.addAll(countries);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the list stays empty and only this toast explains why.
                Toast.makeText(progressBar.getContext(), "Could not load the stores", Toast.LENGTH_SHORT).show();
            }
        });
        // Caching is off so each opening fetches a fresh list; the "COUNTRIES" tag groups it in
        // the shared queue.
        comicPagesRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(comicPagesRequest, "COUNTRIES");
    }

}
