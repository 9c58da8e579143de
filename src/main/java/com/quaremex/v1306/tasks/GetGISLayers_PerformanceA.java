/*
 * Fetches the GIS layer list the same way as GetGISLayers, but also parses it in the background
 * into ArcGIS FeatureLayers and lookup maps. For each JSON row with a usable layer_url,
 * doInBackground creates a ServiceFeatureTable with the optional credentials, wraps it in a
 * FeatureLayer and appends a GISLayer to layerlist. It also records the row's feature id, key
 * field, shape file name, service type code and default flag in five maps keyed by that
 * FeatureLayer. onPostExecute passes the list and maps to the callback on the UI thread, not the
 * reply string. The collections are created with the task and only added to; since an AsyncTask
 * instance executes at most once, each callback sees the rows of one reply.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.security.UserCredential;
import com.quaremex.v1306.gis.GISLayer;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGISLayers_PerformanceA extends AsyncTask<String, Void, String>{

    private  String status;
    private String service_type_id;
    private GetGISLayers_PerformanceA.FragmentCallback mFragmentCallback;
    Context context;
    String memberID;
    ProgressDialog progressDialog;
    /**
     * Filled in doInBackground and read in onPostExecute; holds one entry per row that passed the
     * URL check.
     */
    ArrayList<GISLayer> layerlist;
    private Map<String, Object> attributes = new HashMap<>();
    private boolean blnSelected;
    private HashMap<Graphic, String> graphicID = new HashMap<Graphic, String>();
    /**
     * Each of these maps is keyed by the FeatureLayer built for a row, so callers can go from a
     * layer on the map back to that row's service fields. All five gain an entry for exactly the
     * rows that also went into layerlist.
     */
    private HashMap<FeatureLayer, String> keyStore = new HashMap<FeatureLayer, String>();
    private HashMap<FeatureLayer, String> gisFieldIDStore = new HashMap<FeatureLayer, String>();
    private HashMap<FeatureLayer, String>  layernameStore = new HashMap<FeatureLayer, String>();
    private HashMap<FeatureLayer, String>  servicetypecodeStore = new HashMap<FeatureLayer, String>();
    private HashMap<FeatureLayer, String>  defaultlayerStore = new HashMap<FeatureLayer, String>();
    /**
     * Optional; when null the feature tables are created without a credential.
     */
    private UserCredential userCredentials;

    public GetGISLayers_PerformanceA(Context context, String service_type_id, UserCredential userCredentials, GetGISLayers_PerformanceA.FragmentCallback mFragmentCallback) {
        this.context = context;
        this.service_type_id = service_type_id;
        this.mFragmentCallback = mFragmentCallback;
        this.layerlist = new ArrayList<>();
        this.userCredentials = userCredentials;
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        SharedPreferences prefs;
        String userName;
        String employeeid;
        String memberToken;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberToken = prefs.getString("memberKey", null);
        userName = prefs.getString("userCode", null);
        employeeid = prefs.getString("employeeID", null);
        memberID = prefs.getString("memberID", null);

        prefs = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURL = prefs.getString("member_url_web_services", null);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("member_key", memberToken));
        params.add(new BasicNameValuePair("user_code", userName));

        // Same defaulting as GetGISLayers: null or "" is sent as "0".
        if ("".equals(service_type_id) || service_type_id == null) {
            service_type_id = "0";
        }

        params.add(new BasicNameValuePair("service_type_id", service_type_id));
        params.add(new BasicNameValuePair("employee_id", employeeid));
        params.add(new BasicNameValuePair("request", "layers"));
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> requestParams = new HashMap<>();
        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        try {
            HttpPost request = new HttpPost(memberURL+"hwServices/CISService.svc/GetGISLayers");
            for (NameValuePair nameValuePair: params) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity input = new StringEntity(jsonObject.toString());
            request.setEntity(input);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // Blocking POST on the worker thread; an IOException skips parsing altogether, leaving
            // layerlist empty and response "".
            HttpResponse webResponse = client.execute(request);

            HttpEntity entity = webResponse.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);
                response = result;

                JSONArray jArray;
                try {
                    // the service returns a bare array; wrap it so it can be read as an object
                    String result_json = "{'FeatureLayers':" + result + "}";
                    // The single-quoted key is accepted by org.json's lenient parser. If the reply
                    // is not a JSON array, getJSONArray throws and the inner catch leaves
                    // layerlist empty, while response still holds the raw text.
                    jArray = (new JSONObject(result_json)).getJSONArray("FeatureLayers");
                    // Placeholder only; it is replaced for every row that builds a layer and is
                    // never added to the list itself.
                    GISLayer layer = new GISLayer("A", "A", "", false, null);

                    // getString throws JSONException when a row lacks any of the seven keys, which
                    // ends the whole loop in the inner catch. Rows already processed stay in
                    // layerlist and the maps, and later rows are lost.
                    for(int cntr = 0; cntr < jArray.length(); cntr++) {
                        String strGISFeatureID = jArray.getJSONObject(cntr).getString("gis_feature_id").toString();
                        String strURL = jArray.getJSONObject(cntr).getString("layer_url").toString();
                        String strKeyField = jArray.getJSONObject(cntr).getString("key_field").toString();
                        String strShapeFile = jArray.getJSONObject(cntr).getString("shape_file").toString();
                        String strServiceTypeCode = jArray.getJSONObject(cntr).getString("service_type_code").toString();
                        String strDefaultLayer = jArray.getJSONObject(cntr).getString("default_layer").toString();
                        String strSearchField = jArray.getJSONObject(cntr).getString("search_field").toString();

                        // The text "null" is normalised to "", so a row whose shape_file is null
                        // gets an empty layer name instead of the word.
                        if (strShapeFile != null) {
                            if("null".equals(strShapeFile)) {
                                strShapeFile = "";
                            }
                        } else {
                            strShapeFile = "";
                        }
                        if (strURL != null) {
                            // Rows whose layer_url is "null" or empty are skipped entirely, with
                            // no GISLayer and no map entries. Because cntr still advances, ids
                            // stay tied to row position; for example, rows 0 and 2 with URLs and
                            // row 1 without give ids "0" and "2".
                            if(!("null".equals(strURL)) && !("".equals(strURL))) {
                                ServiceFeatureTable serviceFeatureTable1 = new ServiceFeatureTable(strURL);
                                if (userCredentials != null) {
                                    serviceFeatureTable1.setCredential(userCredentials);
                                }
                                    // Runs when the table's load completes, which can be after
                                    // this method has returned; a FAILED_TO_LOAD status only
                                    // builds a message from the load error's cause.
                                    serviceFeatureTable1.addDoneLoadingListener(() -> {
                                        if (serviceFeatureTable1.getLoadStatus() == LoadStatus.FAILED_TO_LOAD) {
                                            final String error = "Service feature table failed to load: " + serviceFeatureTable1.getLoadError().getCause();
                                        }
                                    });

                                // create a feature layer
                                FeatureLayer featureLayer1 = new FeatureLayer(serviceFeatureTable1);

                                // Only the exact strings "True" or "1" mark a default layer;
                                // "true", "TRUE" or "0" all leave the layer unselected.
                                // blnSelected is a field shared across rows and is reassigned
                                // before each use.
                                boolean intDefaultLayer = "True".equals(strDefaultLayer) || "1".equals(strDefaultLayer);
                                if (intDefaultLayer) {
                                    blnSelected = true;
                                } else {
                                    blnSelected = false;
                                }

                                // The row index becomes the layer id, and the raw default_layer
                                // text, not the boolean, goes into defaultlayerStore below.
                                layer = new GISLayer(String.valueOf(cntr), strShapeFile, strURL,  blnSelected, featureLayer1, serviceFeatureTable1, strSearchField);
                                layerlist.add(layer);

                                gisFieldIDStore.put(featureLayer1, strGISFeatureID);
                                keyStore.put(featureLayer1, strKeyField);
                                layernameStore.put(featureLayer1, strShapeFile);
                                servicetypecodeStore.put(featureLayer1, strServiceTypeCode);
                                defaultlayerStore.put(featureLayer1, strDefaultLayer);
                            }
                        }
                    }
                } catch (JSONException ignored) { }
            }
        } catch (JSONException | IOException ignored) {

        } finally {
            // Frees this call's HTTP client after success or failure.
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String mResponse) {
        // mResponse is not used; the callback receives the collections built in doInBackground,
        // which may be empty after a failure.
        super.onPostExecute(mResponse);
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(layerlist, gisFieldIDStore, keyStore, layernameStore, servicetypecodeStore, defaultlayerStore);
        }
    }

    /**
     * The caller receives the list and maps themselves, and this task does not touch them after
     * onPostExecute.
     */
    public interface FragmentCallback {
        void onTaskDone(ArrayList<GISLayer> mResponse,  HashMap<FeatureLayer, String> gisFieldIDStore, HashMap<FeatureLayer, String> keyStore, HashMap<FeatureLayer, String> layernameStore, HashMap<FeatureLayer, String> servicetypecodeStore, HashMap<FeatureLayer, String> defaultlayerStore); // Interface function
    }


}
