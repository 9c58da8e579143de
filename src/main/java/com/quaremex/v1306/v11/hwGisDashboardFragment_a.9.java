package com.quaremex.v1306.v11;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.UserCredential;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.GISLayer_a;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;

import cz.msebera.android.httpclient.HttpEntity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map dashboard fragment. It loads the GIS setup, the feature layers and the supervisor list from
 * the member web service and shows the layers and search tools in a drawer.
 */
public class hwGisDashboardFragment_a extends Fragment
    implements WorkDetailAdapter.EventListener,
               SwipeRefreshLayout.OnRefreshListener,
               StartActivityForResultInterface
{
    private DrawerLayout drawer;
    private ArrayList<String> stringFopCodeArrayList;
    private WorkDetailAdapter adapter;
    private Spinner supervisorFilter;
    private String sFopCode;

    private String qand;
    private String conditions_list;
    private View view;
    private ArcGISMap map;
    private MapView mMapView;
    private FeatureLayer fTempLayer2; // used in MyCustomAdapter
    private HashMap<FeatureLayer, String> gisFieldIDStore;
    private GraphicsOverlay mFeatureLayerHistoryPoints;
    private LinearLayout llSearchHistory;
    private TextView txtSearchHistoryLabel;
    private UserCredential userCredentials;

    private double gisXCoord;
    private double gisYCoord;
    private Double gisXMin;
    private Double gisYMin;
    private Double gisXMax;
    private Double gisYMax;

    private Point mLocation;

    /**
     * Posts member_key, user_code and a fops_by_profile request to MemberDataA, then fills the
     * supervisor spinner with descriptions and keeps the matching return codes in
     * stringFopCodeArrayList.
     */
    private class getSupervisorList extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog;
        String results;
        Context mContext;

        public getSupervisorList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String responseBody="";
            String member_url_web_services;
            String sMemberKey;
            String sUserCode;
            ArrayList<NameValuePair> nameValuePairs;
            JSONObject jsonObjSend;

            // Mode 0 is Context.MODE_PRIVATE. Missing keys come back as null and are sent as-is.
            SharedPreferences settings = mContext.getSharedPreferences("login_data", 0);
            sMemberKey = settings.getString("memberKey", null);
            sUserCode = settings.getString("userCode", null);

            SharedPreferences preferences = mContext.getSharedPreferences("membership_data", 0);
            member_url_web_services = preferences.getString("member_url_web_services", null);

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", sUserCode));

            nameValuePairs.add(new BasicNameValuePair("member_request", "fops_by_profile"));

            jsonObjSend = new JSONObject();

            HttpClient httpClient = new DefaultHttpClient();
            // Only the connection timeout (15000 ms) is set. Reading the response has no limit set
            // here.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

            try {

                HttpPost httpPost = new HttpPost( member_url_web_services + "hwServices/CISService.svc/MemberDataA");
                // Add your data
                for (NameValuePair pair : nameValuePairs) {
                    jsonObjSend.put(pair.getName(), pair.getValue());
                }

                StringEntity se =new StringEntity(jsonObjSend.toString());

                httpPost.setEntity(se);
                // Set various other parameters we want to send.
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // Using application/json tells server to expect json.

                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    responseBody = RestClient.convertStreamToString(entity.getContent());

                    // Wrap this response data in our notation
                    responseBody = "{'Supervisors':" + responseBody + "}";
                }

            } catch (JSONException e) {
                Log.e("ANDGRAM", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e1) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("ANDGRAM", "HttpPost error: " + e.toString());
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            try {

                JSONArray jsonArray;
                JSONObject rawJSON;

                // Populate FOP codes spinner
                rawJSON = new JSONObject(result);
                jsonArray = rawJSON.getJSONArray("Supervisors");

                LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.popup_filter_menu, null);

                Spinner spinner = supervisorFilter;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.add("");
                stringFopCodeArrayList = new ArrayList<String>();
                // Save an empty one in the zero position.
                stringFopCodeArrayList.add("");
                for (int i = 0; i < jsonArray.length(); i++) {
                    stringFopCodeArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                    adapter.add(jsonArray.getJSONObject(i).getString("return_description").toString());
                }
                spinner.setAdapter(adapter);

            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            // See if we need to pick a specific fopcode from the spinner
            selectDefaultFOPSpinnerValue(supervisorFilter, sFopCode);
        }
    }



    private class LocationListener implements LocationDisplay.LocationChangedListener {
        @Override
        public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
            // get the updated location on change
            if (locationChangedEvent.getLocation().getPosition() != null) {
                // Null positions are ignored, so mLocation keeps the last known fix and stays
                // unset until the first non-null one.
                mLocation = locationChangedEvent.getLocation().getPosition();
            }
        } //end..onLocationChanged
    }

    /**
     * Row adapter for condition checkboxes. Checking or unchecking a row edits the shared
     * conditions_list string.
     */
    private class ConditionsAdapter extends ArrayAdapter<GISLayer_a> {

        private ArrayList<GISLayer_a> countryList;

        public ConditionsAdapter(Context context, int textViewResourceId, ArrayList<GISLayer_a> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList = new ArrayList<GISLayer_a>();
            // getView reads items by position from this copy, so it must keep the same items in
            // the same order as the list passed to super.
            this.countryList.addAll(countryList);
        }

        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);

                convertView.setTag(holder);

                // The listener is attached once per inflated view. It finds its item through the
                // tag that is reset on every bind, so a recycled row acts on the item it currently
                // shows.
                holder.name.setOnClickListener( new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        CheckBox cb = (CheckBox) v;
                        GISLayer_a ct_Country = (GISLayer_a) cb.getTag();
                        if (cb.isChecked()) {
                            Toast.makeText(getActivity(), "Condition Selections: " + ct_Country.getCode(),
                                        Toast.LENGTH_LONG).show();
                            ct_Country.setSelected(cb.isChecked());

                            // Appends with the current separator and then switches it to a comma,
                            // so codes build up as a comma-separated list. Example: with the list
                            // "A" and qand ",", checking B gives "A,B".
                            conditions_list = conditions_list + qand + ct_Country.getCode();
                            qand = ",";
                        } else {
                            // Remove the unchecked condition code from the list
                            conditions_list = conditions_list.replace("," + ct_Country.getCode(), "");
                            conditions_list = conditions_list.replace(ct_Country.getCode(), "");
                            Toast.makeText(getActivity(), "Condition Removed",
                                    Toast.LENGTH_LONG).show();
                            ct_Country.setSelected(cb.isChecked());
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GISLayer_a ctCurrecny = (GISLayer_a) countryList.get(position);
            holder.code.setText(" (" + ctCurrecny.getCode() + ")");
            holder.name.setText(ctCurrecny.getName());
            holder.name.setChecked(ctCurrecny.isSelected());
            // Must be set on every bind, because the click listener reads the row's item from this
            // tag.
            holder.name.setTag(ctCurrecny);

            return convertView;

        }
    }

    /**
     * Row adapter for GIS layers. The checkbox shows or hides the layer on the map, and the two
     * buttons open the layer's search history or the search dialog.
     */
    private class MyCustomAdapter extends ArrayAdapter<GISLayer_a> {

        private ArrayList<GISLayer_a> countryList;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<GISLayer_a> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList = new ArrayList<GISLayer_a>();
            this.countryList.addAll(countryList);
        }

        private class ViewHolder {
            TextView code;
            CheckBox name;
            ImageView btnGISSearchHistory;
            ImageView btnGISSearchLayer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.v("ConvertView", String.valueOf(position));

            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_gis_checkbox_row, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.btnGISSearchHistory = (ImageView) convertView.findViewById(R.id.btn_gis_search_history);
                holder.btnGISSearchLayer = (ImageView) convertView.findViewById(R.id.btn_gis_search_asset);
                convertView.setTag(holder);

                // What happens if the layer is checked when first populated
                boolean bCheckedDefault = countryList.get(position).isSelected();
                if (bCheckedDefault) {
                    countryList.get(position).setSelected(bCheckedDefault);
                    fTempLayer2 = countryList.get(position).getFeatureLayer();
                    fTempLayer2.setSelectionColor(Color.YELLOW);
                    // This block runs only when a row view is first inflated, not when a recycled
                    // view is rebound, so a preselected layer is added to the map only for
                    // positions that get a fresh view.
                    map.getOperationalLayers().remove(fTempLayer2);
                    fTempLayer2.setVisible(true);
                    map.getOperationalLayers().add(fTempLayer2);
                    mMapView.getSelectionProperties().setColor(Color.YELLOW);
                    // The map is set on the view again after the layer list changes, and the
                    // yellow selection color is applied to the view as well as the layer.
                    mMapView.setMap(map);
                }

                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;

                        GISLayer_a ct_Country = (GISLayer_a) cb.getTag();
                        boolean bChecked = cb.isChecked();

                        if (bChecked) {
                            Toast.makeText(getActivity(), "Layer Added: " + cb.getText(),
                                    Toast.LENGTH_LONG).show();
                            ct_Country.setSelected(bChecked);
                            fTempLayer2 = ct_Country.getFeatureLayer();


                            fTempLayer2.setSelectionColor(Color.YELLOW);

                            // Removing before adding means the layer is never in the operational
                            // layers twice, and re-adding puts it last, so it draws above the
                            // other layers.
                            map.getOperationalLayers().remove(fTempLayer2);

                                fTempLayer2.setVisible(true);

                                // Zoom to the layer once it has loaded
                                fTempLayer2.addDoneLoadingListener(() -> {
                                    if (fTempLayer2.getLoadStatus() == LoadStatus.LOADED) {

                                        mMapView.setViewpointAsync(new com.esri.arcgisruntime.mapping.Viewpoint(fTempLayer2.getFullExtent()));

                                    }
                                });

                            map.getOperationalLayers().add(fTempLayer2);
                            mMapView.getSelectionProperties().setColor(Color.YELLOW);
                            mMapView.setMap(map);
                        } else {

                            // hide the layer
                            fTempLayer2 = ct_Country.getFeatureLayer();
                            if (fTempLayer2 != null) {
                                fTempLayer2.setVisible(false);
                                Toast.makeText(getActivity(), "Layer Removed",
                                        Toast.LENGTH_LONG).show();
                                ct_Country.setSelected(bChecked);
                            }
                        }
                    }
                });

                // 2. Button to show the search history of the layer
                holder.btnGISSearchHistory.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        drawer.closeDrawer(Gravity.END);
                        ImageView butGISHistory = (ImageView) v;
                        GISLayer_a ct_Country =(GISLayer_a)butGISHistory.getTag();
                        // show the layer history
                        llSearchHistory.setVisibility(View.VISIBLE);
                        txtSearchHistoryLabel.setText(ct_Country.getName() + " History");
                        // The lookup is by FeatureLayer instance. It yields null when no ID field
                        // was stored for this layer.
                        String search_layer_guid = gisFieldIDStore.get(ct_Country.getFeatureLayer());
                        String search_layer_url = ct_Country.getURL();

                        setupSearchHisory(search_layer_guid, search_layer_url);

                    }
                });

                // 3. Button to search filter on feature layer
                holder.btnGISSearchLayer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        GISLayer_a ct_Country =(GISLayer_a)v.getTag();
                        drawer.closeDrawer(Gravity.END);
                        llSearchHistory.setVisibility(View.GONE);
                        // Clears the history points left by the history button before the search
                        // dialog opens.
                        mFeatureLayerHistoryPoints.getGraphics().clear(); // clear prior root
                        // call query dialog here

                        String search_key_field = ct_Country.getSearch_key_field();
                        ServiceFeatureTable mServiceFeatureTable = ct_Country.getServiceFeatureTable();

                        popUpSearchBox(getActivity(), mServiceFeatureTable, search_key_field);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GISLayer_a ctCurrecny = (GISLayer_a) countryList.get(position);
            holder.code.setText( " (" + ctCurrecny.getCode() + ")");
            holder.name.setText(ctCurrecny.getName());
            holder.name.setChecked(ctCurrecny.isSelected());
            // The three tags are set on every bind so the checkbox and both buttons act on the
            // row's current item.
            holder.name.setTag(ctCurrecny);
            holder.btnGISSearchHistory.setTag(ctCurrecny);
            holder.btnGISSearchLayer.setTag(ctCurrecny);

            return convertView;

        }
    }

    // Loads the GIS setup (map coordinates, extent and credentials), then loads location, layers and work.
    private class getGisSetupMaster extends AsyncTask<String, String, String> {

        Context mContext;

        public getGisSetupMaster(Context context) {
            mContext = context;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String responseBody = "";
            String member_url_web_services = "";
            String sMemberKey;
            ArrayList<NameValuePair> nameValuePairs;
            JSONObject jsonObjSend;

            SharedPreferences preferences = getActivity().getSharedPreferences("membership_data", 0);

            preferences.getString("member_url_photo", null);
            member_url_web_services = preferences.getString("member_url_web_services", null);

            // Get specific credentials
            SharedPreferences settings = getActivity().getSharedPreferences("login_data", 0);
            sMemberKey = settings.getString("memberKey", null);
            settings.getString("userCode", null);
            settings.getString("password", null);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));

            jsonObjSend = new JSONObject();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

            try {

                HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetGISSetup");

                // Add your data
                for (NameValuePair pair : nameValuePairs) {
                    jsonObjSend.put(pair.getName(), pair.getValue());
                }

                StringEntity se =new StringEntity(jsonObjSend.toString());

                httpPost.setEntity(se);
                // Set various other parameters we want to send.
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                // Using application/json tells server to expect json.

                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    responseBody = RestClient.convertStreamToString(entity.getContent());

                    // Wrap this response data in our notation
                    responseBody = "{'GisSetup':" + responseBody + "}";
                }

            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e1) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONArray jsonArray;
            JSONObject rawJSON;
            String sGisService;

            // An empty result means the request failed or returned no body. Parsing is skipped and
            // the loaders below still run.
            if ("".equals(result)) {

            } else {
                try {
                    Log.i("Read from server", "GisSetup received");

                    rawJSON = new JSONObject(result);
                    jsonArray = rawJSON.getJSONArray("GisSetup");
                    // Reset so a response with no usable row leaves the center at 0,0. The extent
                    // fields are boxed Doubles and stay null until a row sets them.
                    gisXCoord = 0;
                    gisYCoord = 0;

                    // Each usable row overwrites the values from the one before, so the last
                    // usable row wins.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (jsonArray.getJSONObject(i).getString("x_coordinate") != "null") {
                            gisXCoord = Double.parseDouble(jsonArray.getJSONObject(i).getString("x_coordinate"));
                            gisYCoord = Double.parseDouble(jsonArray.getJSONObject(i).getString("y_coordinate"));
                            gisXMin = Double.parseDouble(jsonArray.getJSONObject(i).getString("xmin"));
                            gisYMin = Double.parseDouble(jsonArray.getJSONObject(i).getString("ymin"));
                            gisXMax = Double.parseDouble(jsonArray.getJSONObject(i).getString("xmax"));
                            gisYMax = Double.parseDouble(jsonArray.getJSONObject(i).getString("ymax"));

                            sGisService = jsonArray.getJSONObject(i).getString("gis_service_name").toString();
                            String userName = jsonArray.getJSONObject(i).getString("user_name").toString();
                            String password = jsonArray.getJSONObject(i).getString("password").toString();

                            // org.json turns a JSON null into the string "null", so that literal
                            // is rejected along with empty and missing names. No credential is
                            // built unless a real user name is present.
                            if(!"".equals(userName) && null != userName && !"null".equals(userName)){
                                userCredentials = new UserCredential(userName,password);
                            }

                            if (sGisService == "null") {
                                break;
                            }

                        } else {
                            // The loop stops at the first row whose x_coordinate does not pass the
                            // check, so later rows are not read.
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // These loaders run even when the setup request or parsing failed, after the setup
            // fields have been filled. Anything they read from those fields may be 0, null or left
            // over from an earlier run.
            setUpLocation();
            getGisLayers();
            getWork();
            getAssetsNotOnGIS();
        }
    }
}
