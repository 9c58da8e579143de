/*
 * Feeds an autocomplete text field from a remote suggestion service. The Filter built in getFilter
 * calls autocomplete on a worker thread for each typed constraint, and publishResults swaps the
 * returned list into resultList on the UI thread. getCount and getItem read resultList rather than
 * ArrayAdapter's own storage, so the list shown is the last non-empty result set.
 */
package com.quaremex.v1306.utilities;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.quaremex.v1306.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address suggestions for an AutoCompleteTextView from the places autocomplete service. Each item
 * is a prediction's "description", so the chosen text is the address itself.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Starts empty, so the dropdown shows nothing until a lookup returns at least one prediction.
     */
    private List<String> resultList = new ArrayList<String>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, as when the field is cleared, leaves count at 0 and values
                // null.
                if (constraint != null) {
                    List<String> predictions = autocomplete(constraint.toString());
                    filterResults.values = predictions;
                    filterResults.count = predictions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result keeps the previous list and only invalidates the view;
                // resultList is replaced only by a non-empty result.
                if (results.count > 0) {
                    resultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread. An unreachable service gives no suggestions.
     */
    private List<String> autocomplete(String input) {
        List<String> descriptions = new ArrayList<String>();
        HttpURLConnection conn = null;
        try {
            // The typed text is URL-encoded as UTF-8 so that spaces and symbols survive the query
            // string; for example "12 Main St" is sent as 12+Main+St.
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(input, "utf-8")
                    + "&key=" + getContext().getString(R.string.google_key_map_service_requests));
            conn = (HttpURLConnection) url.openConnection();
            InputStream in = conn.getInputStream();
            String reply = RestClient.convertStreamToString(in);
            for (HashMap<String, String> place : new PlaceJSONParser().parse(new JSONObject(reply))) {
                // Predictions without a description are skipped rather than added as null.
                if (place.get("description") != null) {
                    descriptions.add(place.get("description"));
                }
            }
        } catch (IOException | JSONException e) {
            // no suggestions
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return descriptions;
    }
}
