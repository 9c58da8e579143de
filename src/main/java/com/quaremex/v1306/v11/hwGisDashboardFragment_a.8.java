package com.quaremex.v1306.v11;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.quaremex.v1306.R;
import com.quaremex.v1306.map.hwmMapServiceRequests;
import com.quaremex.v1306.tasks.GetAssetInspectionResults;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.workorder.ListJobType;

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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwGisDashboardFragment_a extends Fragment
		implements StartActivityForResultInterface, WorkDetailAdapter.EventListener, SwipeRefreshLayout.OnRefreshListener {
	private boolean blnHideMap;

	private GraphicsOverlay mFeatureLayerHistoryPoints;
	int iSearchCount;

	private GraphicsOverlay mWorkGraphicsOverlay;

	private WorkDetailAdapter adapter;
	private Point clickPoint;
	private Spinner crewSpinner;
	private FeatureLayer fTempLayer2;
	private LinearLayout llTaskList;
	private Activity mActivity;
	private ProgressBar progressBar;
	private ArrayList<String> stringCrewCodeArrayList;
	private Switch swHideWork;
	private UserCredential userCredentials;
	private View view;
	private MapView mMapView;
	private String g_latitude;
	private String g_longitude;
	private double yCoord;
	private double xCoord;
	private String sCrewCode;

	/**
	 * Loads inspection results, then runs one GIS query, with its own count dialog, for each
	 * AssetList entry. A malformed entry silently stops the remaining entries.
	 */
	private void getSearchHistory(String query_id, String key_id, String asset_type, String search_layer_url) {

		GetAssetInspectionResults  gsr = new GetAssetInspectionResults(getActivity(), "", query_id, key_id, "", asset_type,  new GetAssetInspectionResults.FragmentCallback() {

			@Override
			public void onTaskDone(String responseString) {
				try{
					JSONObject jsonObj = new JSONObject(responseString);
					JSONArray assets = jsonObj.getJSONArray("AssetList");
					for (int i = 0; i < assets.length(); i++) {
						String the_assets = assets.getJSONObject(i).getString("asset_list");
						String the_key = assets.getJSONObject(i).getString("key_field");

						queryGISWithAssetListAndKey(the_key, the_assets, search_layer_url);

					}
				}catch(JSONException e){

				}
			}
		});
		gsr.execute();
	}

	/**
	 * Shows the assets whose key_field value is in asset_list as pins on the history overlay. The
	 * work overlay and task list are cleared and hidden first.
	 */
	private void queryGISWithAssetListAndKey(String key_field, String asset_list, String search_layer_url) {
		// Clear off current highlights
		mFeatureLayerHistoryPoints.getGraphics().clear();

		swHideWork.setSelected(true);
		blnHideMap = true;
		llTaskList.setVisibility(View.GONE);
		mWorkGraphicsOverlay.getGraphics().clear();

		// String.split never yields an empty array here, because "".split(",") is [""]. For
		// "A1,B'2" the set becomes " 'A1' , 'B''2' ", and the clause reads KEY in ( 'A1' , 'B''2'
		// ).
		String[] assetArray = asset_list.split(",");
		int cntOfArray = assetArray.length;
		String assetIndividualSet = "";
		if (cntOfArray > 0) {
			String arraySetDelimiter = "";
			for (int i = 0; i < assetArray.length; i++) {
				// quotes are doubled so a value cannot end the SQL literal
				assetIndividualSet += arraySetDelimiter + " '" + assetArray[i].replace("'", "''") + "' ";
				arraySetDelimiter = ",";
			}
		}


		// key_field is inserted unquoted, exactly as the service returned it.
		String whereClause = key_field + " in (" + assetIndividualSet + ")";

		// A new table is built for every query. Credentials are attached only when present.
		final ServiceFeatureTable mServiceFeatureTable = new ServiceFeatureTable(search_layer_url);
		if(userCredentials != null){
			mServiceFeatureTable.setCredential(userCredentials);
		}

		fTempLayer2 = new FeatureLayer(mServiceFeatureTable);

		progressBar.setVisibility(View.VISIBLE);
		// make search request
		// create objects required to do a selection with a query
		QueryParameters query = new QueryParameters();
		query.setWhereClause(whereClause);
		// query the features
		final ListenableFuture<FeatureQueryResult> future = mServiceFeatureTable.queryFeaturesAsync(query);
		// add done loading listener to fire when the query returns
		future.addDoneListener(() -> {
			try {

				FeatureQueryResult result = future.get();

				Iterator<Feature> iterator = result.iterator();
				// The count includes features that got no pin because symbol creation failed. It
				// is the number shown in the dialog, including zero.
				iSearchCount = 0;

				if(iterator.hasNext()){

					while (iterator.hasNext()) {
						iSearchCount++;
						Feature feature = iterator.next();

						BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_map);


						// create a new symbol from the drawable
						PictureMarkerSymbol pinSymbol = null;
						try {
							// get() blocks until the symbol is ready. A failure leaves pinSymbol
							// null and skips only this feature's pin.
							pinSymbol = PictureMarkerSymbol.createAsync(pinStarBlueDrawable).get();
						} catch (InterruptedException e) {
						} catch (ExecutionException e) {
						}

						if(pinSymbol != null) {

							// create Spatial References to re-project the point to WGS84
							SpatialReference.create(102100);
							SpatialReference wgs84 = SpatialReference.create(4326);

							Point clickLocWGS84;
							// Points are projected directly. For a polyline the loop overwrites
							// newpoly, so it ends as the first vertex of the last part. Any other
							// geometry type falls back to clickPoint, the last stored tap
							// location.
							if (feature.getGeometry().getGeometryType() == GeometryType.POINT) {
								clickLocWGS84 = (Point) (GeometryEngine.project((Point) feature.getGeometry(), wgs84));
							} else if (feature.getGeometry().getGeometryType() == GeometryType.POLYLINE) {
								Polyline polyline = (Polyline) GeometryEngine.project(feature.getGeometry(), wgs84);
								Point newpoly = null;
								for (ImmutablePart tempPolyLine : polyline.getParts()) {
									newpoly = tempPolyLine.getPoint(0);
								}
								clickLocWGS84 = newpoly;
							} else {
								clickLocWGS84 = (Point) (GeometryEngine.project(clickPoint, wgs84));
							}
							// xCoord receives the Y value, which is latitude in WGS84, and yCoord
							// receives the X value, which is longitude. The strings below follow
							// that, so g_latitude comes from xCoord.
							yCoord = clickLocWGS84.getX();
							xCoord = clickLocWGS84.getY();

							g_longitude = "";
							g_latitude = "";

							// Both strings stay empty unless the projected Y value is above zero.
							if (xCoord > 0) {
								g_latitude = Double.toString(xCoord);
								g_longitude = Double.toString(yCoord);
							}

							// add the graphic to the graphic overlay
							Graphic pinGraphic = new Graphic(clickLocWGS84, pinSymbol);
							mFeatureLayerHistoryPoints.getGraphics().add(pinGraphic);

						}

					}

				}

				// The count dialog is posted through runOnUiThread even when nothing matched.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle("");
						alertDialog.setMessage(iSearchCount + " found");
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();

					}
				});

			}catch(Exception e){
			}

			// This runs after success and after any swallowed exception, so the bar is always
			// hidden once the query finishes.
			progressBar.setVisibility(View.GONE);
		});
	}

	// GIS layer search
	private void searchFeatureLayer(final ServiceFeatureTable mServiceFeatureTable, String fieldName, String txt) {
		// Create the WHERE clause for the feature query;
		// quotes are doubled so the typed text cannot end the SQL literal
		fieldName = "upper(" + fieldName + ") LIKE '%" + txt.toUpperCase().replace("'", "''") + "%'";
		// For field NAME and typed text o'k the clause above reads upper(NAME) LIKE '%O''K%'.
		// Uppercasing both sides makes the match case-insensitive.
		final FeatureLayer featureLayer = mServiceFeatureTable.getFeatureLayer();
		// The old selection is cleared before querying, so it is gone even when nothing matches.
		featureLayer.clearSelection();
		// create objects required to do a selection with a query
		QueryParameters query = new QueryParameters();
		//make search case insensitive
		query.setWhereClause(fieldName);
		// query the features
		final ListenableFuture<FeatureQueryResult> future = mServiceFeatureTable.queryFeaturesAsync(query);
		// add done loading listener to fire when the query returns
		future.addDoneListener(() -> {
			try {
				// get the returned features
				FeatureQueryResult result = future.get();
				// create an Iterator
				Iterator<Feature> iterator = result.iterator();
				Feature feature;
				// take the first result
				if(iterator.hasNext()){
					// get the next feature
					feature = iterator.next();
					// Only the first match is zoomed to, with 10 of padding, and selected.
					Envelope featureExtent = feature.getGeometry().getExtent();
					mMapView.setViewpointGeometryAsync(featureExtent, 10);
					featureLayer.selectFeature(feature);

				}else{
					Toast.makeText(getActivity(), "Nothing Found.",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				// A failed query shows the same toast as an empty result.
				Toast.makeText(getActivity(), "Nothing Found.",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Search dialog for one field of the given table. It cannot be dismissed by touching outside.
	 * Go Back cancels it.
	 */
	public void popUpSearchBox(Context context, final ServiceFeatureTable mServiceFeatureTable, final String key_field) {
		final AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View textEntryView = inflater.inflate(R.layout.popup_gis_search, null);

		popDialog.setView(textEntryView)
			.setCancelable(false)
			.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});


		final AlertDialog dialog = popDialog.create();
		Button btnSaveStatus = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
		btnSaveStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View x) {

				EditText editText = (EditText) textEntryView.findViewById(R.id.txt_message);
				String txt =  editText.getText().toString().toUpperCase();

				// Empty text closes the dialog without searching. Text is upper-cased before
				// searchFeatureLayer adds its own uppercasing.
				if (!"".equals(txt)) {
					if (!"".equals(txt)) {
						if (!"".equals(txt) && txt != null) {
							searchFeatureLayer(mServiceFeatureTable, key_field, txt);
							dialog.dismiss();
						}
					}
				}else{
					dialog.dismiss();
				}
			}

		});

		dialog.show();
	}


	/**
	 * Fetches the crew list for the logged-in member from MemberDataA and fills crewSpinner with
	 * descriptions. The matching codes go to stringCrewCodeArrayList.
	 */
	private class getCrewList extends AsyncTask<String, String, String> {
		Context mContext;

		public getCrewList(Context context) {
			mContext = context;
		}

		ProgressDialog progressDialog;
		String results;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... param) {
			String response = "";
			String sMemberKey = "";
			String sUserName = "";
			String strMemberURL = "";
			String result;

			SharedPreferences prefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			sMemberKey = prefs.getString("memberKey", null);
			sUserName = prefs.getString("userCode", null);

			SharedPreferences prefs_member = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			strMemberURL = prefs_member.getString("member_url_web_services", null);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", sUserName));
			nameValuePairs.add(new BasicNameValuePair("member_request", "dept_crew"));


			JSONObject jsonObject = new JSONObject();

			new HashMap<String, String>();

			HttpClient httpclient = new DefaultHttpClient();
			// Only the connection timeout is set, to 15000 ms.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); //Timeout Limit

			try {
				HttpPost httpPost = new HttpPost(strMemberURL + "hwServices/CISService.svc/MemberDataA");
				// Stuff params into a JSONObject and not an Array
				for (NameValuePair pair : nameValuePairs) {
					// org.json drops a key whose value is null, so a missing preference leaves
					// that field out of the body instead of sending null.
					jsonObject.put(pair.getName(), pair.getValue());
				}
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpPost);

				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					response = RestClient.convertStreamToString(
							httpEntity.getContent());
					// The service answers with a bare array. Wrapping it gives a parsable object:
					// [{...}] becomes {'Crews':[{...}]}, which org.json accepts with single
					// quotes.
					result = "{'Crews':".concat(response);
					result = result + "}";
					response = result;
				}

				return response;

			} catch (JSONException e) {
				Log.e("ANDGRAM", "JSON parse error: " + e.toString());
			} catch (UnsupportedEncodingException e1) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				Log.e("ANDGRAM", "HttpPost error: " + e.toString());
			}

			// Any failure returns "". onPostExecute then hits a JSONException and keeps the
			// spinner's previous adapter.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Extract JSON array from the response
				JSONObject jso = (JSONObject) new JSONObject(result);
				JSONArray arr = jso.getJSONArray("Crews");
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popup_filter_menu, null);
				Spinner spinner = crewSpinner;

				ArrayAdapter<String> spinnerArrayAdapter = new
					ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// Index 0 is blank in both lists. This keeps stringCrewCodeArrayList aligned with
				// spinner positions: the code at index n belongs to the description at spinner
				// position n.
				spinnerArrayAdapter.add("");
				stringCrewCodeArrayList = new ArrayList<String>();
				stringCrewCodeArrayList.add("");

				// Parse JSON array to retrieve result
				for (int i = 0; i < arr.length(); i++) {
					stringCrewCodeArrayList.add(arr.getJSONObject(i).getString("return_code").toString());
					spinnerArrayAdapter.add(arr.getJSONObject(i).getString("return_description").toString());
				}

				spinner.setAdapter(spinnerArrayAdapter);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This runs even when parsing failed, against whatever adapter the spinner already
			// holds.
			selectDefaultCrewSpinnerValue(crewSpinner, sCrewCode);
		}
	}

	ArrayList<String> stringServiceTypeIDArrayList;
	ArrayList<String> stringServiceTypeCODEArrayList;
	ArrayList<String> stringServiceTypeArrayList;
	private Dialog dialog;
	private boolean blnNothingFound;

	private ProgressDialog pDialog;

	/**
	 * Asks for service types for myActionToDo and routes the user by how many usable entries come
	 * back.
	 */
	private void getServices(final String myActionToDo) {
		showProgressDialog();
		String dataDesired = "service_type";
		GetMemberData gmd = new GetMemberData(mActivity, dataDesired, myActionToDo, new GetMemberData.FragmentCallback() {
			@Override
			public void onTaskDone(String responseString) {
				try {

					String jsonstr = responseString;

					SharedPreferences prefs = mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					// Extract JSON array from the response
					jsonstr = "{'AdditionalServicesData':" + jsonstr;
					jsonstr = jsonstr + "}";
					JSONObject jsonObj = new JSONObject(jsonstr);
					JSONArray arr = jsonObj.getJSONArray("AdditionalServicesData");
					String[] stringArray = new String[arr.length()];
					ListView listView = new ListView(mActivity);

					stringServiceTypeIDArrayList = new ArrayList<String>();
					stringServiceTypeCODEArrayList = new ArrayList<String>();
					stringServiceTypeArrayList = new ArrayList<String>();

					dialog = null;
					// With exactly one service there is no picker. The values are saved to
					// login_data and ListJobType opens directly. With zero or several services the
					// list dialog is used, and a pick opens hwmMapServiceRequests.
					if (arr.length() == 1) {
						//No need to choose if there is only 1 return
						String strReturnCode = arr.getJSONObject(0).getString("return_code");
						String strReturnDescription = arr.getJSONObject(0).getString("return_description");
						String strReturnDescription2 = arr.getJSONObject(0).getString("return_description2");

						// A single entry whose return_description2 is "null" or empty sets
						// blnNothingFound and leaves without opening anything.
						if (strReturnDescription2 == null) {
							blnNothingFound = true;
							return;
						} else {
							if ("null".equals(strReturnDescription2)) {
								blnNothingFound = true;
								return;
							} else {
								if ("".equals(strReturnDescription2)) {
									blnNothingFound = true;
									return;
								}
							}
						}


						// kill off anything already going on
						if (dialog != null) {
							dialog.cancel();
						}

						// only used when 1 service found
						SharedPreferences prefsA = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
						String current_latitude = prefsA.getString("current_latitude", "");
						String current_longitude = prefsA.getString("current_longitude", "");
						String current_premise = prefsA.getString("current_premise", "");
						String current_city = prefsA.getString("current_city", "");
						String current_state = prefsA.getString("current_state", "");
						String current_postal_code = prefsA.getString("current_postal_code", "");

						// Save the selected service and the current location
						editor.putString("sr_so_action", myActionToDo);
						editor.putString("sr_so_current_latitude", current_latitude);
						editor.putString("sr_so_current_longitude", current_longitude);
						editor.putString("sr_so_current_premise", current_premise);
						editor.putString("sr_so_current_city", current_city);
						editor.putString("sr_so_current_state", current_state);
						editor.putString("sr_so_current_postal_code", current_postal_code);
						editor.putString("sr_so_service_type_id", strReturnCode);
						editor.putString("sr_so_service_type", strReturnDescription);
						// Both sr_so_service_type and sr_so_service_type_code receive
						// return_description. The Bundle below repeats that pairing.
						editor.putString("sr_so_service_type_code", strReturnDescription);
						editor.putString("sr_so_service_type_desc", strReturnDescription2);
						// The commit happens before the address check. The sr_so_ values therefore
						// stay saved even when the address test below rejects the location.
						editor.commit();

						// Both premise and city must be non-empty in login_data before the
						// job-type screen opens.
						if ("".equals(current_premise) || "".equals(current_city)) {
							// need to be connected to an address
							alertError("Address not found. Please try another location nearby.");
							return;
						}
						Intent intent = new Intent(mActivity, ListJobType.class);
						Bundle myData = new Bundle();
						myData.putString("action", myActionToDo);
						myData.putString("service_type_id", strReturnCode);
						myData.putString("service_type", strReturnDescription);
						myData.putString("service_type_code", strReturnDescription);
						myData.putString("service_type_desc", strReturnDescription2);
						myData.putString("current_latitude", current_latitude);
						myData.putString("current_longitude", current_longitude);
						intent.putExtras(myData);
						startActivity(intent);


					} else {

						for (int i = 0; i < arr.length(); i++) {
							String strReturnCode = arr.getJSONObject(i).getString("return_code");
							String strReturnDescription = arr.getJSONObject(i).getString("return_description");
							String strReturnDescription2 = arr.getJSONObject(i).getString("return_description2");
							// Entries with a missing, "null" or empty return_description2 are left
							// out of the three lists and set blnNothingFound.
							if (strReturnDescription2 == null) {
								blnNothingFound = true;
							} else {
								if ("null".equals(strReturnDescription2)) {
									blnNothingFound = true;
								} else {
									if ("".equals(strReturnDescription2)) {
										blnNothingFound = true;
									} else {
										stringServiceTypeIDArrayList.add(strReturnCode);
										stringServiceTypeCODEArrayList.add(strReturnDescription);
										stringServiceTypeArrayList.add(strReturnDescription2);
										stringArray[i] = strReturnDescription2;
									}
								}
							}
						}

						// Construct the dialog with titles found above
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
								// The three lists are copied to arrays on each click, and pos
								// indexes all three.
								String[] stringArrayReturnCode = stringServiceTypeIDArrayList.toArray(new String[stringServiceTypeIDArrayList.size()]);
								String[] stringArrayReturnDescription = stringServiceTypeCODEArrayList.toArray(new String[stringServiceTypeCODEArrayList.size()]);
								String[] stringArrayReturnDescription2 = stringServiceTypeArrayList.toArray(new String[stringServiceTypeArrayList.size()]);

								String item = stringArrayReturnCode[pos];
								String item_first_field = stringArrayReturnDescription[pos];
								String item_second_field = stringArrayReturnDescription2[pos];

								if (dialog != null) {
									dialog.cancel();
								}

								SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
								String current_latitude = prefs.getString("current_latitude", "");
								String current_longitude = prefs.getString("current_longitude", "");
								Intent intent = new Intent(mActivity, hwmMapServiceRequests.class);
								Bundle myData = new Bundle();
								myData.putString("action", myActionToDo);
								myData.putString("service_type_id", item);
								myData.putString("service_type", item_first_field);
								myData.putString("service_type_code", item_first_field);
								myData.putString("service_type_desc", item_second_field);
								myData.putString("current_latitude", current_latitude);
								myData.putString("current_longitude", current_longitude);
								intent.putExtras(myData);
								startActivity(intent);
							}
						});

						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("Select a Service");
						listView.setAdapter(new ArrayAdapter<String>(
							mActivity,
							android.R.layout.simple_list_item_1,
							android.R.id.text1, stringArray));
						builder.setView(listView);
						dialog = builder.create();
						dialog.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
			}
		});
		gmd.execute();
	}

	/**
	 * One ProgressDialog is created lazily and reused on later calls.
	 */
	private void showProgressDialog() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(mActivity);
			pDialog.setMessage("");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}
		pDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
