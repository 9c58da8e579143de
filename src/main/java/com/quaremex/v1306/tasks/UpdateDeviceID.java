/*
 * Registers a device identifier with the member's web service in the background. doInBackground
 * reads the member key, employee ID and service base URL from the "login_data" and
 * "membership_data" preferences. It posts them with the device ID as a JSON body and returns the
 * response text. onPostExecute then hands that text to the FragmentCallback on the main thread.
 * Any IO or JSON failure is swallowed, so the callback gets an empty string instead of an error.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceID extends AsyncTask<String, Void, String>  {
    private FragmentCallback mFragmentCallback;
	Context context;
	private LatLng lLatLong;
	private double lLat;
	private double lLong;	
	ProgressDialog progressDialog;
	private String member_request;
	
	private String _device_id;
	
	
	
	/**
	 * Receives the raw response body, or an empty string when the request failed or the reply
	 * carried no entity.
	 */
	public interface FragmentCallback {
        public void onTaskDone(String results);
    }
        
    /**
     * The callback may be null; the request still runs and its result is then dropped.
     */
    public UpdateDeviceID(Context _context, String device_id, FragmentCallback fragmentCallback) {
    	context = _context;
        mFragmentCallback = fragmentCallback;
        _device_id = device_id;
    }
 
 
    @Override
    protected void onPreExecute() {
        
    }
 
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // Both preference files are expected to hold these keys already; a missing key comes back
        // null and the request is still sent.
        SharedPreferences loginData = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = loginData.getString("memberKey", null);
        String employee_id =  loginData.getString("employeeID", null);
        

        
        SharedPreferences membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // A missing URL concatenates as the text "null" in front of the service path below.
        String sUrlWebServices = membership_data.getString("member_url_web_services",null);
        
        
		ArrayList<NameValuePair> params_list = new ArrayList<NameValuePair>();
		
		params_list.add(new BasicNameValuePair("member_key", member_key));
		params_list.add(new BasicNameValuePair("employee_id", employee_id));
		params_list.add(new BasicNameValuePair("device_id", _device_id));
        
        

        // Send a request to the HttpPost service.
        HttpClient client = new DefaultHttpClient();
        HttpPost post;
		
		// Timeout Limit
		int timeoutConnection = 15000;
		// This bounds connection setup and the wait for the reply, each at 15000 ms (15 s).
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);	       
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		JSONObject json = new JSONObject();
		
		try {
			post = new HttpPost(sUrlWebServices + "hwServices/CISService.svc/UpdateHiperWebUserDeviceID");
			
			// Android's JSONObject removes a key when it is put with a null value. A missing
			// member key, employee ID or device ID is therefore left out of the body rather than
			// sent as null.
			for (NameValuePair nameValuePair : params_list) 
			{
			    json.put(nameValuePair.getName(), nameValuePair.getValue());
			}					
			
			
			post.setEntity(new StringEntity(json.toString()));
			
			
			post.setHeader("Accept", "application/json");
		    post.setHeader("Content-type", "application/json");
			
			// Blocks this worker thread. A stalled server hits the timeouts above and surfaces as
			// an IOException, which leaves result empty.
			HttpResponse resp = client.execute(post);
			
			// Get hold of the response entity 
			HttpEntity entity = resp.getEntity(); 

			// If the response does not enclose an entity, there is no need 
			// to worry about connection release 

			if (entity != null) { 
				// A Simple JSON Response Read
				result = RestClient.convertStreamToString(entity.getContent());
			}
							
		} catch(IOException e){
			// IO error
		} catch (JSONException e) {
				// JSON Error
		} finally {
			// Runs only after the body has been copied into a string, because shutting down the
			// connection manager closes the connection the entity stream reads from.
			client.getConnectionManager().shutdown();
		}
 
        
        return result;
    }
 
 
    @Override
    protected void onPostExecute(String result) {
    	
        if (mFragmentCallback != null) {
            // Runs on the main thread, so the callback may update views directly.
            mFragmentCallback.onTaskDone(result);            
        }
    }
}
