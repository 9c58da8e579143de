/*
 * Builds a sectioned navigation menu and passes menu clicks up to the hosting activity. findViews
 * fills fixed label arrays, and fillMap turns them into a flat list of row maps: a user row, then
 * each category row followed by its item rows. onActivityCreated binds that list to a
 * SimpleAdapter and installs a click listener that reads each row's item_type and calls back into
 * the activity through OnMenufragListener. onAttach must run before any click, because it stores
 * the listener. setUpMenuListener wires the same dispatch onto an outside ListView, using
 * positions instead for the solid waste modules. getMenuData separately posts a member request to
 * the web service and returns the reply as a JSONArray.
 */
package com.quaremex.v1306.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmWebViewC;
import com.quaremex.v1306.map.hwmMapActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads module, user name, member key and user code from static fields of hwmMapActivity and
 * hwmWebViewC, so those fields must be set before this fragment builds its menu or fetches data.
 */
public class NavigationListFragment extends ListFragment {

    Context context;
    String memberKey;
    String usercode;
    String member_url_web_services;
    String defaultModule;   
    private static final String TAG = "HiperWeb";
    private ImageView catImageView;
    private String[] menuitems_categories = null;
    private String[] menuitems_dashboards = null;
    private String[] menuitems_customers = null;
    private String[] menuitems_inspections = null;
    private String[] menuitems_assets = null;
    private String[] menuitems_projects = null;
    /**
     * This one list object is shared: fillMap clears it and refills it in place, and the same
     * instance is handed to SimpleAdapter.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    
    /**
     * Receives a row title, an item code and an item type, in that order, so the activity can act
     * on a menu choice.
     */
    public interface OnMenufragListener {
        public void onMenufrag(String strSelection, String action, String action_descr);
    }
   
    /**
     * The host must implement OnMenufragListener. If it does not, attaching fails at once with a
     * ClassCastException that names the activity, rather than failing later when a row is clicked.
     */
    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        
        try {
        	menufragListener = (OnMenufragListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMenufragListener");
        }
        
    }

    // Send action to the activity
    private void sendActionToActivity(String sSelection, String action, String action_descr){ 
        
    	// menufragListener is set only in onAttach, so this throws NullPointerException if a click
    	// arrives before the fragment is attached.
    	menufragListener.onMenufrag(sSelection, action, action_descr); 
                
    }
    
	/**
	 * Set in onAttach and read only by sendActionToActivity.
	 */
	private OnMenufragListener menufragListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
               
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
       
        // The list layout is inflated with a null parent, so layout parameters from the container
        // are not applied.
        View view = inflater.inflate(R.layout.list, null);
        
        return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
                  
        super.onActivityCreated(savedInstanceState);
        
        // findViews must run before fillMap, because fillMap reads menuitems_categories.length and
        // the item arrays, which are null until findViews assigns them.
        findViews();
        
        // fillMap clears the list field before refilling it, so a second call on the same
        // fragment rebuilds the same rows. Category rows have no row_title and item rows have no
        // row_category, so SimpleAdapter leaves that view blank.
        setListAdapter(new SimpleAdapter(getActivity(), fillMap(hwmMapActivity.defaultModule), R.layout.row, new String[] {"row_category","row_title"}, new int[] {R.id.row_category ,R.id.row_title}));

        	// getListView needs the view from onCreateView, which exists by the time
        	// onActivityCreated runs.
        	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            
                	// Each adapter item is one of the HashMaps built by fillMap, so the cast holds
                	// for rows from this adapter.
                	HashMap selectedItem =  (HashMap) parent.getItemAtPosition(position);
        		    String item_type_ = (String) selectedItem.get("item_type");
        		    String row_title = (String) selectedItem.get("row_title");
        		    
        		    
        		    // Only the five item types that fillMap sets on item rows are handled; USER
        		    // and CATEGORY rows match no branch, so clicking them sends nothing.
        		    if ("DASHBOARDS".equals(item_type_)) {
        		    
	        		    // fillMap never puts item_code, so for its rows this is null and the
	        		    // activity receives a null code.
	        		    String item_code = (String) selectedItem.get("item_code");
	        		    
	        		            		    
	    		    	NavigationListFragment.this.sendActionToActivity(row_title,item_code,item_type_);
        		    	} else if ("CUSTOMERS".equals(item_type_)) {
	        		    
	        		    	String item_code = (String) selectedItem.get("item_code");
      		    		    		   

    		    		        		    				  
    		    			NavigationListFragment.this.sendActionToActivity(row_title,item_code,item_type_);
                	   
        		    } else if ("ASSETS".equals(item_type_)) {
	        		    
	        		    	String item_code = (String) selectedItem.get("item_code");
	        		    	
	    		    		    		   
	
	    		    		        		    				  
	    		    			NavigationListFragment.this.sendActionToActivity(row_title,item_code,item_type_);
	                	   
        		    } else if ("INSPECTIONS".equals(item_type_)) {
	        		    
	        		    	String item_code = (String) selectedItem.get("item_code");


    		    		        		    				  
    		    			NavigationListFragment.this.sendActionToActivity(row_title,item_code,item_type_);
                	   
        		    } else if ("PROJECTS".equals(item_type_)) {
	        		    
	        		    	String item_code = (String) selectedItem.get("item_code");


    		    		        		    				  
    		    			NavigationListFragment.this.sendActionToActivity(row_title,item_code,item_type_);

		    		    
	            		}
             }
            
        });     	
    	
    }
    
    /**
     * Installs click dispatch on a ListView supplied by the caller. Which form it uses depends on
     * hwmMapActivity.defaultModule at the moment of the call, so calling again after the module
     * changes replaces the listener.
     */
    public void setUpMenuListener(ListView lv_Menu) {
    	
        // The two solid waste modules dispatch by row position, so their list must put its rows in
        // the order the switch below expects.
        if ("SOLIDWASTE".equals(hwmMapActivity.defaultModule) || "SOLIDWASTE_CREW".equals(hwmMapActivity.defaultModule)) {
        
        	lv_Menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            
                	 // Only positions 0 to 5 are mapped; any other position falls through the
                	 // switch and sends nothing.
                	 switch(position) {
	    			  case 0:
	    				  sendActionToActivity("DASHBOARD", "", "");
	    				  break;
	    			
	    			  case 1:
	    				  // Position 1 sends all-empty strings, so the activity receives no
	    				  // selection text for this row.
	    				  sendActionToActivity("", "", "");
	    				  break;
	    			
	    			  case 2:
	    				  sendActionToActivity("SOLIDWASTE_SR", "", "");
	    				  break;
	    			
	    			 case 3:
	    				  sendActionToActivity("SOLIDWASTE_COMMERCIAL", "", "");
	    				  break;
	    				  
	    			 case 4:
	    				  sendActionToActivity("SOLIDWASTE_RESIDENTIAL", "", "");
	    				  break;
	    				  
	    			 case 5:
	    				  sendActionToActivity("SOLIDWASTE_ROUTES", "", "");
	    				  break;
	            		}
                
	           }
            
        });
        
        } else {
        
        	// Every other module dispatches by item_type, so its list must hold HashMap rows like
        	// those fillMap builds, or the cast below throws ClassCastException.
        	lv_Menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        
            	// Rows whose type matches none of the five branches, such as USER or CATEGORY, are
            	// ignored.
            	HashMap selectedItem =  (HashMap) parent.getItemAtPosition(position);
    		    String item_type = (String) selectedItem.get("item_type");
    		    String row_title = (String) selectedItem.get("row_title");
    		    
    		    
    		    if ("DASHBOARDS".equals(item_type)) {
    		    
        		    String item_code = (String) selectedItem.get("item_code");
        		    
        		            		    
    		    	sendActionToActivity(row_title,item_code,item_type);
                	   
        		} else if ("CUSTOMERS".equals(item_type)) {
        		    
	        		String item_code = (String) selectedItem.get("item_code");


    		    		        		    				  
    		    	sendActionToActivity(row_title,item_code,item_type);
            	   
    		    } else if ("ASSETS".equals(item_type)) {
        		    
	        		String item_code = (String) selectedItem.get("item_code");
	        		
    		    		    		   

    		    		        		    				  
    		    	sendActionToActivity(row_title,item_code,item_type);
            	   
    		    } else if ("INSPECTIONS".equals(item_type)) {
        		    
	        		String item_code = (String) selectedItem.get("item_code");


    		    		        		    				  
    		    	sendActionToActivity(row_title,item_code,item_type);
            	   
    		    } else if ("PROJECTS".equals(item_type)) {
        		    
	        		String item_code = (String) selectedItem.get("item_code");


    		    		        		    				  
    		    	sendActionToActivity(row_title,item_code,item_type);
            	   
	            }

                
           }
             
        });     	
        
        }
        
       
    }
    
    
    /**
     * Each call assigns new arrays, so calling it again replaces the labels but leaves the current
     * adapter rows as they are until fillMap runs.
     */
    public void findViews(){
         
        // These strings must match the literals tested in fillMap exactly, or their item rows are
        // never added.
        menuitems_categories  = new String[]{"DASHBOARDS","CUSTOMERS","ASSET MANAGEMENT","INSPECTIONS","PROJECT MANAGEMENT"};
        menuitems_projects = new String[]{"Project Search"};
        menuitems_dashboards = new String[]{"Search", "To Do List", "To Do MapView", "Sort My To Do List", "Operations Overview"};
        menuitems_customers = new String[]{"Service Request New","Service Order New","Incident Tracking", "Gas Pilot Turn On/Off", "Water Valve Turn On/Off", "Street Sweepers"};
        menuitems_assets = new String[]{"Asset Search","Assets Map","Asset Photos","Add Asset","Asset New","Work Request New","Work Order New"};
        menuitems_inspections  = new String[]{"Log an Inspection"};
           
    }
    
    /**
     * The module argument is not read; the menu is the same for every module. With the arrays from
     * findViews the list holds 26 rows: 1 user row, 5 category rows, and 5 + 6 + 7 + 1 + 1 = 20
     * item rows, with each group placed right after its category.
     */
    public List<Map<String, Object>> fillMap(String module){
        // Clearing first makes repeated calls rebuild the menu rather than append a second copy to
        // it.
        list.clear();
        
    	Map<String, Object> m = new HashMap<String, Object>();
	    // The first row holds the user name under row_title and has no row_category, so it shows
	    // in the title view with item_type USER.
	    m.put("row_title", hwmWebViewC.userName);
	    m.put("item_type", "USER");
	    list.add(m);
        
        // Category labels and item types differ for two groups: "ASSET MANAGEMENT" items get type
        // ASSETS and "PROJECT MANAGEMENT" items get type PROJECTS, which are the types the click
        // listeners test.
        for(int i=0;i<menuitems_categories.length;i++){
            
        	m = new HashMap<String, Object>();
                m.put("row_category", menuitems_categories[i]);
                m.put("item_type", "CATEGORY");
                list.add(m);
                
                // Each category matches at most one of these independent checks, so its items are
                // appended once, directly after its own category row.
                if (menuitems_categories[i].equals("DASHBOARDS")) {
                	
                	for(int j=0;j<menuitems_dashboards.length;j++){
                    	
                    	m = new HashMap<String, Object>();
                        m.put("row_title", menuitems_dashboards[j]);
                        m.put("item_type", "DASHBOARDS");
                        list.add(m);
                
                	}
                }
                if (menuitems_categories[i].equals("CUSTOMERS")) {
                	
                	for(int j=0;j<menuitems_customers.length;j++){
                    	
                    	m = new HashMap<String, Object>();
                        m.put("row_title", menuitems_customers[j]);
                        m.put("item_type", "CUSTOMERS");
                        list.add(m);
                
                	}
                }
                if (menuitems_categories[i].equals("ASSET MANAGEMENT")) {
                	for(int j=0;j<menuitems_assets.length;j++){
                    	
                    	m = new HashMap<String, Object>();
                        m.put("row_title", menuitems_assets[j]);
                        m.put("item_type", "ASSETS");
                        list.add(m);
                
                	}
                }
                if (menuitems_categories[i].equals("INSPECTIONS")) {
                	for(int j=0;j<menuitems_inspections.length;j++){
                    	
                    	m = new HashMap<String, Object>();
                        m.put("row_title", menuitems_inspections[j]);
                        m.put("item_type", "INSPECTIONS");
                        list.add(m);
                
                	}
                }
                if (menuitems_categories[i].equals("PROJECT MANAGEMENT")) {
                	for(int j=0;j<menuitems_projects.length;j++){
                    	
                    	m = new HashMap<String, Object>();
                        m.put("row_title", menuitems_projects[j]);
                        m.put("item_type", "PROJECTS");
                        list.add(m);
                
                	}
                }         
        }
        
        return list;
    }
    
    /**
     * Sends one POST and blocks until the reply or a timeout, so it must not run on the main
     * thread. Returns the parsed array, or null when the reply has no entity or any caught error
     * occurs.
     */
    public JSONArray getMenuData(String memberRequest,String recSource){
		
    	
		InputStream inputStream;
        
		// The member key and user code come from static fields on hwmMapActivity; the request and
		// source come from the caller. All four become top-level keys of the JSON body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("member_key", hwmMapActivity.memberKey));
		nameValuePairs.add(new BasicNameValuePair("member_request", memberRequest));
		nameValuePairs.add(new BasicNameValuePair("user_code", hwmMapActivity.usercode));
		nameValuePairs.add(new BasicNameValuePair("rec_source", recSource));
		     
		HttpClient client = null;
		client = new DefaultHttpClient();
		// Connection and read timeouts of 15000 ms (15 s) each.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),15000); //Timeout Limit
		HttpConnectionParams.setSoTimeout(client.getParams(),15000);
		
		
		JSONObject json = new JSONObject();
		
		JSONArray dataArray = null;
		
		try{
		        // The endpoint is built by joining the static base URL with a fixed path, so the
		        // base must end with a slash.
		        HttpPost post = new HttpPost(hwmWebViewC.member_url_web_services+"hwServices/CISService.svc/MemberData");
		        for(NameValuePair name : nameValuePairs){
		             json.put(name.getName(), name.getValue());
		        }
		        // The body is the JSON text of the four pairs, sent with JSON Accept and
		        // Content-type headers.
		        StringEntity se = new StringEntity(json.toString());
		        post.setEntity(se);
		        
		        post.setHeader("Accept", "application/json");
		        post.setHeader("Content-type", "application/json");
		        
		        HttpResponse response=null;
		        response=client.execute(post);
		        HttpEntity ent=response.getEntity();
		        
		        //If response recieved
		        String jsonstring="";
		        if(ent!=null){
		        	 inputStream = ent.getContent(); 
		        	 jsonstring=RestClient.convertStreamToString(inputStream);
		             
	                 // Wrapping the reply text as the value of a Projects key lets a bare JSON
	                 // array be read through JSONObject; a reply that is not an array makes
	                 // getJSONArray throw JSONException, which is logged below.
	                 JSONObject fileObject = new JSONObject("{'Projects':" + jsonstring + "}");
		             
		             dataArray = fileObject.getJSONArray("Projects");
		        }		        
		    }catch (JSONException e){
		             Log.e(TAG, "JSON parse error: "+e.toString());
		    } catch (ClientProtocolException e){
		    } catch (UnsupportedEncodingException e){
		    }catch (IOException e){
		             Log.e(TAG, "HttpPost error: "+e.toString());
		    } finally {
		             // Runs on every path, including errors, so the client's connections are
		             // always shut down before returning.
		             client.getConnectionManager().shutdown();
		    }
		
			// Stays null unless the reply was read and parsed, so callers must check for null
			// before using it.
			return dataArray;
		
	}



}
