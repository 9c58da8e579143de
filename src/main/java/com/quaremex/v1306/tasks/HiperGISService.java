/*
 * Runs one asset fetch off the UI thread. doInBackground reads the member key and employee id from
 * login_data and the base URL from membership_data, then posts them as a flat JSON body. It wraps
 * the returned array and walks it: each element's fields are committed to preferences, and each
 * element with coordinates gets a PictureMarkerSymbol made from a copy of the blue pin bitmap,
 * which becomes a Graphic in the graphics list and the graphicID map. The markers live in fields
 * rather than in the returned string, so onPostExecute reads them after doInBackground finishes
 * and hands them to the callback. Like any AsyncTask, an instance can be executed only once.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.quaremex.v1306.R;
import com.quaremex.v1306.map.hwmMapUtils;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.v11.dashboard.CustomAdapter;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches assets from the HiperGISService endpoint, stores each asset's
 * fields in the MAPASSETVALUES preferences, and builds one map marker per asset that has a
 * latitude and a longitude. The results go to the callback on the UI thread.
 */
public class HiperGISService extends AsyncTask<String, Void, String>{
    /**
     * Receiver of the results; when null, onPostExecute delivers nothing.
     */
    private HiperGISServiceFragmentCallback mFragmentCallback;
    private Context mContext;

    private List<RowItemGeneral_a> rowItems;
    private List<RowItemGeneral> rowItemsTasks;
    String results;
    CustomAdapter adapter;
    String facilityid;
    private ProgressDialog progressDialog;
    /**
     * Overwritten by every asset that gets a marker; each Graphic is built with the symbol
     * assigned in its own iteration, so the field ends up holding the last one.
     */
    private PictureMarkerSymbol pinStarBlueSymbol;

    /**
     * Markers collected by doInBackground and read by onPostExecute; the AsyncTask framework
     * orders those two calls, so no locking is used. Created in the constructor, so the callback
     * gets an empty list rather than null when the request fails.
     */
    private ArrayList<Graphic> graphics;
    Paint paint = new Paint();
    Point screenPixelLocation = new Point();

    private String sCrewCode = "";
    private String sJobType = "";
    private String sFopCode = "";
    private String sShowCompletedOnly;
    private String sShowRequestsOnly;
    private String sShowUnassignedOnly;
    /**
     * One map instance serves the whole run: every marked asset overwrites the same six keys and
     * then passes this map to its new Graphic.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Links each marker to its asset_id string; only assets that received a marker appear here.
     */
    private HashMap<Graphic, String> graphicID = new HashMap<>();

    private String sCrewName;
    private boolean blnFilterCrews;
    private boolean blnFilterJobType;
    private boolean blnFilterSupervisor;
    private boolean blnShowCompleted;
    private boolean blnShowRequests;
    private boolean blnShowUnassigned;

    /**
     * Called once, on the UI thread, after the background work ends, whether or not the request
     * succeeded.
     */
    public interface HiperGISServiceFragmentCallback {
        void onHiperGISServiceTaskDone(ArrayList<Graphic> graphics, List<RowItemGeneral> rowItemsTasks);
    }

    public HiperGISService(Context context, HiperGISServiceFragmentCallback mFragmentCallback) {
        this.mContext = context;
        this.mFragmentCallback = mFragmentCallback;

        graphics = new ArrayList<Graphic>();
    }


    @Override
    protected void onPreExecute() {
    };

    /**
     * The varargs are not read; every input comes from preferences. The returned string is the raw
     * response body (empty on failure), while the parsed markers reach the caller through fields.
     */
    @Override
    protected String doInBackground(String... params) {
        String sResponse = "";
        List<NameValuePair> nameValuePairs;

        String strMemberKey = "";
        String strUserCode = "";
        String memberURL = "";
        String emp_ID = "";

        // A missing preference yields null here; org.json's put removes a key whose value is null,
        // so such a field is absent from the request body rather than sent as null.
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        strMemberKey = sharedpreferences.getString("memberKey", null);
        strUserCode = sharedpreferences.getString("userCode", null);
        emp_ID = sharedpreferences.getString("employeeID", null);

        SharedPreferences sharedpreferences1 = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // The service path is appended directly to this value, so it must already end with a path
        // separator.
        memberURL = sharedpreferences1.getString("member_url_web_services", null);

        //start creating the nameValuePairs to pass to the webservice call
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", strMemberKey));
        nameValuePairs.add(new BasicNameValuePair("employee_id", emp_ID));
        // filter and action are always sent, as empty strings.
        nameValuePairs.add(new BasicNameValuePair("filter",""));
        nameValuePairs.add(new BasicNameValuePair("action", ""));

        //execute the call to the service
        HttpClient httpClient = new DefaultHttpClient();
        // The same limit applies to opening the connection and to waiting for response data.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);//15 seconds to open the connection
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),15000);//15 seconds to wait for response data

        JSONObject jsonObject = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(memberURL + "hwServices/CISService.svc/HiperGISService");
            // Copies the pairs into a flat JSON object, for example member_key K and employee_id 7
            // become {"member_key":"K","employee_id":"7","filter":"","action":""}.
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());

            }
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-type","application/json");

            // The body is read regardless of the HTTP status code.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // With no entity the response stays empty, and wrapping it below gives
            // {'HiperGISAsset':}, which fails to parse and lands in the JSONException handler, so
            // no markers are built.
            if (entity != null) {
                sResponse = RestClient.convertStreamToString(entity.getContent());
            }else{ sResponse=""; }


            //start to parse the information from this webService call
            //the service returns a bare array, so it is wrapped in an object to be read
            JSONObject jsonRootObject = new JSONObject("{'HiperGISAsset':" + sResponse + "}");
            // Throws JSONException if the body is a JSON object or not JSON at all, ending the run
            // before any asset is stored.
            JSONArray jsonGeneralData = jsonRootObject.getJSONArray("HiperGISAsset");
            // Assigned only once the array is read; if the request or the parse fails earlier, the
            // callback receives null for this list.
            rowItemsTasks = new ArrayList<RowItemGeneral>();
            for(int a=0;a<jsonGeneralData.length();a++){

                    // getString throws when a key is missing, which aborts the loop and leaves
                    // earlier assets already stored and marked; a JSON null comes back as the text
                    // "null", which the coordinate check below relies on.
                    String asset_id = jsonGeneralData.getJSONObject(a).getString("asset_id").toString();
                    String asset_code = jsonGeneralData.getJSONObject(a).getString("asset_code").toString();
                    String asset_desc = jsonGeneralData.getJSONObject(a).getString("asset_desc").toString();
                    String latitude = jsonGeneralData.getJSONObject(a).getString("latitude").toString();
                    String longitude = jsonGeneralData.getJSONObject(a).getString("longitude").toString();
                    String image_css_name = jsonGeneralData.getJSONObject(a).getString("image_css_name").toString();



                // Opened and committed per asset, so each asset's keys are on disk before its
                // marker is attempted.
                SharedPreferences MapAssetValues =mContext.getSharedPreferences("MAPASSETVALUES", mContext.MODE_PRIVATE);
                SharedPreferences.Editor MapAssetValuesEdit = MapAssetValues.edit();


                // store the asset values keyed by asset id
                MapAssetValuesEdit.putString("position_" + asset_id, Integer.toString(a));
                // Keys embed the asset_id: asset 17 at index 3 writes position_17 = 3, s_wo_17 =
                // 17 and so on, and a repeated asset_id overwrites the earlier entries. Latitude
                // goes under s_wo_service_type_code_ and longitude under s_wo_status_code_.
                MapAssetValuesEdit.putString("s_wo_" + asset_id, asset_id);
                MapAssetValuesEdit.putString("s_wo_rec_" + asset_id, asset_code);
                MapAssetValuesEdit.putString("s_wo_module_code_" + asset_id, asset_desc);
                MapAssetValuesEdit.putString("s_wo_service_type_code_" + asset_id, latitude);
                MapAssetValuesEdit.putString("s_wo_status_code_" + asset_id, longitude);
                // commit writes synchronously, which this background thread can afford; its
                // success flag is not checked.
                MapAssetValuesEdit.commit();

                // Assets with an empty or JSON null latitude or longitude are still written to
                // preferences but get no marker.
                if(!latitude.equals("") && !"null".equals(latitude)
                        && !longitude.equals("") && !"null".equals(longitude)){

                    //build the map point and marker symbol for this asset
                    SpatialReference spatialReferencePointWM = SpatialReference.create(102100);
                    SpatialReference spatialReferencePointWGS = SpatialReference.create(4326);
                    SpatialReference wgs84 = SpatialReferences.getWgs84();
                    // Point takes x then y, so longitude comes first, both in WGS84 degrees.
                    com.esri.arcgisruntime.geometry.Point currentScreenPointLocation = new com.esri.arcgisruntime.geometry.Point(
                            (Double.parseDouble(longitude)),
                            Double.parseDouble(latitude),
                            wgs84);

                    // Loaded again for every marked asset; the cast assumes the resource is a
                    // bitmap drawable.
                    BitmapDrawable bitmapdrawPinBlue = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.icn_map_blue_sm);

                    try {

                        // Font size in pixels, resolved from the dimension resource.
                        int my_font_size = mContext.getResources().getDimensionPixelSize(R.dimen.myFontSize);

                        float device_scale = mContext.getResources().getDisplayMetrics().density;

                        Bitmap bitmap = bitmapdrawPinBlue.getBitmap();

                        // Canvas needs a mutable bitmap, and the drawable's own bitmap can be
                        // shared with other users of the resource, so drawing happens on a mutable
                        // ARGB_8888 copy.
                        Bitmap clonedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        Canvas canvas = new Canvas(clonedBitmap);
                        Paint paint = new Paint();

                        Paint paintText = hwmMapUtils.getMapTextPaintColor("E", "A");
                        paintText.setTextAlign(Paint.Align.CENTER);

                        paintText.setAntiAlias(true);
                        paintText.setTextAlign(Paint.Align.CENTER);

                        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
                        paintText.setStrokeWidth(1.0f);
                        paintText.setTextSize(my_font_size);


                        int xPos = (canvas.getWidth() / 2);
                        int yPos = (canvas.getHeight() / 2);

                        canvas.drawBitmap(clonedBitmap, 0, 0, paintText);

                        // get() blocks until the symbol is built, which is acceptable only because
                        // this runs off the UI thread. If it fails, the asset gets no marker.
                        pinStarBlueSymbol = PictureMarkerSymbol.createAsync(new BitmapDrawable(mContext.getResources(), clonedBitmap)).get();


                    } catch (InterruptedException | ExecutionException e) {
                        // Skips only this asset; its preferences were already committed above and
                        // later assets still proceed.
                        continue;
                    }

                // Size and vertical offset are set on the symbol built in this iteration, before
                // it is attached to a Graphic.
                pinStarBlueSymbol.setWidth(35.0f);

                pinStarBlueSymbol.setHeight(35.0f);

                pinStarBlueSymbol.setOffsetY(11.0f);

                // Loading is started, not awaited; the Graphic is created right after.
                pinStarBlueSymbol.loadAsync();

                    attributes.put("asset_id", asset_id);
                    attributes.put("asset_code", asset_code);
                    // list_view_position matches the position_ preference: the element's index in
                    // the response array.
                    attributes.put("list_view_position", String.valueOf(a));


                    attributes.put("asset_desc", asset_desc);
                    attributes.put("latitude", latitude);
                    attributes.put("longitude", longitude);


                // Combines the parsed geometry, the shared attribute map and this iteration's
                // symbol.
                Graphic pinStarBlueGraphicMarker = new Graphic(currentScreenPointLocation, attributes, pinStarBlueSymbol);
                this.graphics.add(pinStarBlueGraphicMarker);
                this.graphicID.put(pinStarBlueGraphicMarker, String.valueOf(asset_id));

                }

            }

        } catch (JSONException | IOException e) {
        } finally {
            // Runs on success and on failure, releasing the connections of this per-call client.
            httpClient.getConnectionManager().shutdown();
        }



        // onPostExecute ignores this value.
        return sResponse;
    }



    /**
     * Runs on the UI thread after doInBackground, so reading graphics here sees every marker that
     * was added.
     */
    @Override
    protected void onPostExecute(String jsonResults) {

        if (mFragmentCallback != null)
        {
            mFragmentCallback.onHiperGISServiceTaskDone(graphics, rowItemsTasks);
        }
    }
}
