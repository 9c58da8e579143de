package com.quaremex.v1306.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads result.geometry.location from a place-details reply into a single map with "lat" and "lng"
 * strings.
 */
public class PlaceDetailsJSONParser {

    /** Receives a JSONObject and returns a list */
    public List<HashMap<String, String>> parse(JSONObject jObject) {

        // A reply without result.geometry.location yields an empty list. A whole number such as
        // 10 is read as a double as well.
        Double lat = 0.0;
        Double lng = 0.0;
        HashMap<String, String> hm = new HashMap<String, String>();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        try {

            // get lattitude
            lat = jObject.getJSONObject("result").getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lat");


            // get longitude
            lng = jObject.getJSONObject("result").getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lng");

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<HashMap<String, String>>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        hm.put("lat", Double.toString(lat));
        hm.put("lng", Double.toString(lng));

        list.add(hm);

        return list;
    }
}
