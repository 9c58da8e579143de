/*
 * Shows a searchable work history list. Each edit of the search box that leaves more than three
 * characters, and each swipe-to-refresh, starts a syncToDoData task that posts the member key and
 * search text as JSON to the SearchWorkHistory service. The task's onPostExecute turns the
 * returned array into JazzArtist rows, stores them in mArtists and installs a new JazzAdapter,
 * which fills or hides each row's detail lines. Tapping a row reads the same mArtists entry by
 * position and opens hwmPopupWebView with an edit URL. onActivityCreated must bind swipeLayout and
 * inputSearch before any search or refresh runs, because both use them.
 */
package com.quaremex.v1306.v11.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.utilities.RestClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwSearchFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{

	private static final String TAG = "HiperWeb";
	
	private EditText inputSearch;
	
	/**
	 * Field initialisers run when the fragment is constructed, before it is attached, when
	 * getActivity() yields null. Each syncToDoData constructor overwrites this with the context it
	 * is given, and doInBackground reads it from there.
	 */
	private Context mContext = getActivity();
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * One result row; toString returns address, which the ArrayAdapter puts into
	 * artist_name_textview.
	 */
	private class JazzArtist {

		@Override
		public String toString() {
			return address;

		}
		public String address;
		public String jobid;
		public String task;
		public String asset;
		public String comment;
		public String module;
		public String recid;

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a worker
	 * thread. Several tasks can run at once while the user types, and whichever finishes last sets
	 * the list.
	 */
	private class syncToDoData extends AsyncTask<String, Void, String> {

		public  syncToDoData (Context context){

			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			swipeLayout.setRefreshing(true);

		}

		@Override
		protected String doInBackground(String... params) {


			SharedPreferences loginPrefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String memberKey = loginPrefs.getString(
					"memberKey", null);
			loginPrefs.getString(
					"userCode", null);
			SharedPreferences membershipPrefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String baseURL = membershipPrefs.getString(
					"member_url_web_services", null);
			String jsonStr = "";
			
			ArrayList<NameValuePair> storedValuesmyWork = new ArrayList<NameValuePair>();
			storedValuesmyWork.add(new BasicNameValuePair("member_key", memberKey));
			// params[0] is the trimmed search text that the caller passed to execute.
			storedValuesmyWork.add(new BasicNameValuePair("text_search", params[0]));
			
			// Creating HTTP client
			HttpClient httpClient = new DefaultHttpClient();
			// 15000 ms, i.e. 15 seconds. This limits both connecting and waiting for the response.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
			
			// Creating HTTP Post with a JSON body
			
			JSONObject json = new JSONObject();
			try {
				HttpPost httppost = new HttpPost(
						baseURL+"hwServices/CISService.svc/SearchWorkHistory");
				
				// Copies the pairs into the JSON body, giving for example
				// {"member_key":"…","text_search":"pump"}.
				for(NameValuePair nvp : storedValuesmyWork){
					json.put(nvp.getName(), nvp.getValue());
				}
				
				StringEntity se = new StringEntity(json.toString());
				
				httppost.setEntity(se);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				
				HttpResponse httpResponse = httpClient.execute(httppost);
				HttpEntity httpEntity = httpResponse.getEntity();

				// With no entity, or after any of the logged errors below, jsonStr stays "" and
				// that is what onPostExecute receives.
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					jsonStr = RestClient.convertStreamToString(inputStream);
				}

			} catch (JSONException e) {
				Log.e(TAG, "JSON parse error: " + e.toString());
			} catch (UnsupportedEncodingException uee) {
				Log.e(TAG, "Request encoding error: " + uee.toString());
			} catch (ClientProtocolException cpe) {
				Log.e(TAG, "HttpPost protocol error: " + cpe.toString());
			} catch (IOException ioe) {
				Log.e(TAG, "HttpPost error: " + ioe.toString());
			} finally {
				// Runs whether or not the request succeeded, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		
			return jsonStr;

		}

		@Override
		protected void onPostExecute(String jsonStr) {
			try {
				// The service reply is expected to be a bare JSON array. It is wrapped under
				// WorkHistory so it can be read as an object, so "[{…}]" becomes
				// "{'WorkHistory':[{…}]}", and org.json accepts the single quotes. An empty reply
				// gives "{'WorkHistory':}", which fails to parse and leaves the old list in place.
				jsonStr = "{'WorkHistory':" + jsonStr + "}";
				JSONObject jsonObj = new JSONObject(jsonStr);

				JSONArray wh = jsonObj
						.getJSONArray("WorkHistory");
				ArrayList<JazzArtist> newArtists = new ArrayList<JazzArtist>();
				for (int i = 0; i < wh.length(); i++) {
					// getString throws JSONException when a key is absent, which abandons the
					// whole reply, not just this row.
					String complete_date = wh.getJSONObject(i).getString(
							"complete_date");
					String so_wo_id = wh.getJSONObject(i).getString("so_wo_id");
					String task_desc = wh.getJSONObject(i).getString("task_desc");
					String asset_desc = wh.getJSONObject(i).getString("asset_desc");
					String module_code = wh.getJSONObject(i).getString("module_code");
					
					wh.getJSONObject(i).getString("crew_name");
					String crew_comment = wh.getJSONObject(i).getString("crew_comment");
					
					
					if (crew_comment == null)
						crew_comment = "N/A";

					if (asset_desc == null)
						asset_desc = "N/A";
					if (complete_date == null)
						complete_date = "N/A";
					if (so_wo_id == null)
						so_wo_id = "N/A";
				
					if (task_desc == null)
						task_desc = "N/A";
					
					
					JazzArtist jazz;
			         // On Android a JSON null comes back from getString as the text "null". A row
			         // without an order id therefore becomes a "Nothing found." placeholder whose
			         // asset stays null.
			         if ("null".equals(so_wo_id) || so_wo_id == null){
			        	jazz = new JazzArtist();
			        	jazz.address =  "Nothing found.";
			        	 
			         }else{
			
			        	 jazz = new JazzArtist();
			        	 // For example, module WO with id 123 gives "WO:123". SO rows label the
			        	 // description as a location, and every other module labels it as an
			        	 // asset.
			        	 jazz.address =  module_code + ":" + so_wo_id;
			        	 if ("SO".equals(module_code)) {
			        		 jazz.asset =  "Location: " + asset_desc;
			        	} else {
			        		
			        		 jazz.asset =  "Asset: " + asset_desc;
			        	}
			        	 jazz.task = "Task: " + task_desc;
			        	 jazz.jobid = "Complete Date: " + complete_date;
			        	 jazz.comment = "Comments: " + crew_comment;
			        	 jazz.recid = so_wo_id;
			        	 jazz.module = module_code;
			         }
			         newArtists.add(jazz);
				}
				// onItemClick indexes this same list, so it must stay in the order the adapter was
				// given.
				mArtists = newArtists;
				if (mArtists != null) {
					adapter = new JazzAdapter(
							mArtists);
					setListAdapter(adapter);
				}
			} catch (JSONException e) {
				
			}
			// Sits outside the try, so the spinner stops even when parsing failed.
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Caches a row's four detail TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		public TextView tasksView;
		public TextView todoidView;
		public TextView txtAssetDesc;
		public TextView txtComment;
	}

	private class JazzAdapter extends ArrayAdapter<JazzArtist> {

		/**
		 * ArrayAdapter inflates search_work_history_list_item and writes each item's toString()
		 * (the address) into artist_name_textview.
		 */
		public JazzAdapter(List<JazzArtist> artists) {
			super(getActivity(), R.layout.search_work_history_list_item,
					R.id.artist_name_textview, artists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView returns convertView when one is given, so rowView differs from it only
			// for a freshly inflated row. Only such a row lacks a holder tag.
			View rowView = super.getView(position, convertView, parent);
			// A freshly inflated row gets its view holder
			if (rowView != convertView && rowView != null) {

				ViewHolder holder = new ViewHolder();
				TextView tasksView = (TextView) rowView
						.findViewById(R.id.artist_albums_textview);
				TextView todoidView = (TextView) rowView
						.findViewById(R.id.txtToDoID);
				TextView txtAssetDesc = (TextView) rowView
						.findViewById(R.id.txtAssetDesc);
				TextView txtComment = (TextView) rowView
						.findViewById(R.id.txtComment);
				

				holder.txtAssetDesc = txtAssetDesc;
				holder.txtComment = txtComment;
				holder.tasksView = tasksView;
				holder.todoidView = todoidView;

				rowView.setTag(holder);

			}

			ViewHolder holder = (ViewHolder) rowView.getTag();

			String tasksText = getItem(position).task;
			String tTodoidText = getItem(position).jobid;
			String txtAssetDesc = getItem(position).asset;
			String txtComment = getItem(position).comment;
			// Only placeholder rows have a null asset, because real rows always get a "Location: "
			// or "Asset: " prefix. Their detail lines are hidden and cleared so a recycled row
			// shows no earlier text.
			if (txtAssetDesc == null || "null".equals(txtAssetDesc)) {
				holder.tasksView.setVisibility(View.GONE);
				holder.todoidView.setVisibility(View.GONE);
				holder.txtAssetDesc.setVisibility(View.GONE);
				holder.txtComment.setVisibility(View.GONE);
				
				holder.tasksView.setText("");
				holder.todoidView.setText("");
				holder.txtAssetDesc.setText("");
				holder.txtComment.setText("");
				
			} else {
				// A recycled view may have been hidden by a placeholder row, so visibility is
				// restored every time.
				holder.tasksView.setVisibility(View.VISIBLE);
				holder.todoidView.setVisibility(View.VISIBLE);
				holder.txtAssetDesc.setVisibility(View.VISIBLE);
				holder.txtComment.setVisibility(View.VISIBLE);
				holder.tasksView.setText(tasksText);
				holder.todoidView.setText(tTodoidText);
				holder.txtAssetDesc.setText(txtAssetDesc);
				holder.txtComment.setText(txtComment);
	
			}

			return rowView;
		}
	}

	private ArrayList<JazzArtist> mArtists;
	private JazzAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Asks the activity to rebuild its options menu for this screen.
		getActivity().invalidateOptionsMenu();
		View view = inflater.inflate(
				R.layout.fragment_search, null,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		 
		listView = (ListView) getView().findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(true);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setClickable(true);
		
		
		inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
		// Every change that leaves more than three characters fires a request. Typing "pumps"
		// fires at "pump" and again at "pumps". The length is checked before trimming, so the text
		// sent can be shorter.
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				if (cs != null && cs.length() > 3){
					String txtSearch = inputSearch.getText().toString().trim();
					// start a new thread
					new syncToDoData(getActivity()).execute(txtSearch);
					
				}
				
			}
			

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		  
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position matches mArtists because the adapter was built from that same list.
		JazzArtist data = mArtists.get(position);
		String workOrderNumbers = data.recid;
		String module_code = data.module;

		SharedPreferences membershipPrefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		String selected_member = membershipPrefs.getString("member_url",null);
					
		SharedPreferences loginPrefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
		loginPrefs.getString("memberID",null);
		
		Intent intentPopupWebView = new Intent(getActivity(),hwmPopupWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("dashboard_mode", "SEARCH");
		
		// Builds for example member_url + wo_close + "?mode=edit&wo=123". Any module other than
		// "WO" uses the so_close page instead.
		if ("WO".equals(module_code)) {
		
			bundle.putString("requested_job_cost_url", selected_member + getActivity().getString(R.string.wo_close) 
					+ "?mode=edit&wo=" + workOrderNumbers);
		
		} else {
			
			bundle.putString("requested_job_cost_url", selected_member + getActivity().getString(R.string.so_close) 
					+ "?mode=edit&wo=" + workOrderNumbers);
		}
		
		intentPopupWebView.putExtras(bundle);
		// Started through the activity with request code 25, so the result goes to the activity's
		// onActivityResult.
		getActivity().startActivityForResult(intentPopupWebView,25);
		
	}
	@Override
	public void onRefresh() {
		String txtSearch = inputSearch.getText().toString().trim();
		// Empty search text sends no request and stops the spinner that the swipe gesture started.
		if (!"".equals(txtSearch) && txtSearch != null) 
		// start a new thread
		new syncToDoData(getActivity()).execute(txtSearch);	  
		else
			swipeLayout.setRefreshing(false);
	}
}
