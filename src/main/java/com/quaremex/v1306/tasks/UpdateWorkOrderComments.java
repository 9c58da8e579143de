/*
 * Sends a work order's status, comments and conditions to the member's web service as one JSON
 * POST in the background and returns the raw reply. The constructor captures the work-order
 * values. doInBackground adds the member key and user code from the "login_data" preferences and
 * the base URL from "membership_data". onPostExecute then passes the reply to the FragmentCallback
 * on the main thread. IO and JSON failures are swallowed, so a failed call yields an empty string.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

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

public class UpdateWorkOrderComments extends AsyncTask<String, Void, String>  {
    private FragmentCallback mFragmentCallback;
	Context context;
	private String wo_id;
	private String module_code;
	private String user_code;
	private String so_wo_status_code;
	private String comments;
	private String conditions;
	
	private String task_complete_date;
	private String member_key;
	private String employee_id;
	
	
	/**
	 * Receives the response text, or an empty string when the call failed or returned no entity.
	 */
	public interface FragmentCallback {
        public void onTaskDone(String results);
    }
        
    /**
     * Argument order matters because all five values are strings: work-order ID, module code,
     * status code, comments, then conditions. The callback may be null.
     */
    public UpdateWorkOrderComments(Context _context, String sWOID, String sModuleCode, String sStatusCode, String sComments, String sConditions, FragmentCallback fragmentCallback) {
    	mFragmentCallback = fragmentCallback;
    	context = _context;
        wo_id = sWOID;
        module_code = sModuleCode;
        so_wo_status_code = sStatusCode;
        comments = sComments;
        conditions = sConditions;
    }
 
 
    @Override
    protected void onPreExecute() {
        
    }
 
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        SharedPreferences loginData = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // These locals shadow the same-named fields, and the request is built from the locals.
        String member_key = loginData.getString("memberKey", null);
        String employee_id =  loginData.getString("employeeID", null);
        

        
        SharedPreferences membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sUrlWebServices = membership_data.getString("member_url_web_services",null);
        // The user code is read when the task executes, not in the constructor, so it reflects
        // whoever is logged in at that moment.
        String user_code = loginData.getString("userCode",null);
        
		ArrayList<NameValuePair> params_list = new ArrayList<NameValuePair>();
		
		params_list.add(new BasicNameValuePair("member_key", member_key));
		params_list.add(new BasicNameValuePair("wo_id", wo_id));
		params_list.add(new BasicNameValuePair("module_code", module_code));
		params_list.add(new BasicNameValuePair("user_code", user_code));
		params_list.add(new BasicNameValuePair("so_wo_status_code", so_wo_status_code));
		params_list.add(new BasicNameValuePair("comments", comments));
		// The conditions string travels under the key "conditions_list", which differs from its
		// field name.
		params_list.add(new BasicNameValuePair("conditions_list", conditions));

        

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
			post = new HttpPost(sUrlWebServices + "hwServices/CISService.svc/UpdateWorkOrderComments");
			
			// Android's JSONObject drops a key that is put with a null value, so any null
			// constructor argument or missing preference is simply absent from the body.
			for (NameValuePair nameValuePair : params_list) 
			{
			    json.put(nameValuePair.getName(), nameValuePair.getValue());
			}

			// The JSON text is the raw body, and the Content-type header tells the service to
			// parse it as JSON rather than form data.
			post.setEntity(new StringEntity(json.toString()));
			post.setHeader("Accept", "application/json");
		    post.setHeader("Content-type", "application/json");
			
			// Waits at most about 15 s to connect and 15 s between reads. A timeout raises an
			// IOException and leaves result as the empty string.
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
			// Must come after the entity has been read, since shutdown closes the connection
			// behind its stream.
			client.getConnectionManager().shutdown();
		}
 
        
        return result;
    }
 
 
    @Override
    protected void onPostExecute(String result) {
    	
        if (mFragmentCallback != null) {
            // Called on the main thread with the reply text or an empty string.
            mFragmentCallback.onTaskDone(result);            
        }
    }
}
