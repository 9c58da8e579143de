/*
 * Turns a latitude and longitude into address parts with one HTTP GET to the geocoding web
 * service. The JSON reply is read with RestClient.convertStreamToString, and only the first result
 * is used. Its components are sorted into street number, street, city, county, state, postal code
 * and country, and then packed into a ReverseGeocodingResult.
 */
package com.quaremex.v1306.utilities;

import com.quaremex.v1306.ReverseGeocodingResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

/**
 * Reverse geocoding through the geocoding web service, for when the device geocoder finds nothing.
 */
public class ReverseGeocodingHelperV2 {

	/**
	 * Never null. Without a reply, or for parts the first result lacks, the parts are null.
	 */
	public static ReverseGeocodingResult getGeocodingResult(double latitude, double longitude) {
		// Every part starts as null and stays null unless the reply supplies it.
		String city = null, county = null, streetNo = null, streetName = null;
		String state = null, postalCode = null, country = null, address = null;

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		try {
			// The coordinates go into the query as latitude,longitude, in Java's default double
			// formatting.
			HttpEntity entity = client.execute(new HttpGet("http://maps.google.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude + "&sensor=true")).getEntity();
			// An empty "results" array makes getJSONObject(0) throw JSONException, which leaves
			// every part null.
			JSONObject result = new JSONObject(RestClient.convertStreamToString(entity.getContent()))
					.getJSONArray("results").getJSONObject(0);
			// The formatted address is set before the components are read, so a failure later on
			// can still return it.
			address = result.getString("formatted_address");
			JSONArray components = result.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				// Only the first type of each component is matched. If the same type appears
				// again, the later component overwrites the earlier one.
				String type = component.getJSONArray("types").getString(0);
				String name = component.getString("long_name");
				if ("street_number".equals(type)) {
					streetNo = name;
				} else if ("route".equals(type)) {
					streetName = name;
				} else if ("locality".equals(type)) {
					city = name;
				} else if ("administrative_area_level_2".equals(type)) {
					county = name;
				} else if ("administrative_area_level_1".equals(type)) {
					state = name;
				} else if ("postal_code".equals(type)) {
					postalCode = name;
				} else if ("country".equals(type)) {
					// The country takes short_name, so it holds the two-letter code, for example
					// "US" instead of "United States".
					country = component.getString("short_name");
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		} finally {
			// The client is made for this call only, so it is shut down on every path.
			client.getConnectionManager().shutdown();
		}
		return new ReverseGeocodingResult(city, county, streetNo, streetName, state, postalCode, country, address);
	}
}
