/*
 * Fetches a member's work records from a web service on a background thread, filters them by the
 * user's saved display settings, and returns the remaining records as list rows plus map marker
 * graphics. The constructor reads the filter settings from the login_data preferences.
 * doInBackground posts the member key, request and user code as JSON, parses the reply array and
 * builds a labelled marker icon for each kept record that has coordinates. onPostExecute then
 * passes both collections to the FragmentCallback on the UI thread. For every parsed record,
 * lookup values keyed by the record code are also written to the MAPVALUES preferences.
 */
package com.quaremex.v1306.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.google.android.gms.maps.model.LatLng;
import com.quaremex.v1306.R;
import com.quaremex.v1306.map.hwmMapUtils;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;

import cz.msebera.android.httpclient.HttpEntity;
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

public class GetMemberData_PerformanceA extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    Context context;
    /**
     * Markers built in doInBackground, one for each kept record that has coordinates and a created
     * symbol. The constructor creates the list, so the callback receives an empty list rather than
     * null when nothing is built.
     */
    private ArrayList<Graphic> graphics;
    /**
     * Assigned only after the reply parses as an array. It stays null if the request fails or the
     * reply cannot be parsed, and the callback then receives that null.
     */
    private List<RowItemGeneral> rowItemsTasks;
    /**
     * Both request strings are sent unchanged as JSON fields in the POST body.
     */
    private String member_request;
    private String member_request_filter;
    private FragmentCallback mFragmentCallback;

    private String sCrewCode = "";
    private String sJobType = "";
    private String sFopCode = "";

    /**
     * One map instance is filled with the current record's values just before each Graphic is
     * created.
     */
    private Map<String,Object> attributes = new HashMap<String,Object>();

    /**
     * Loaded from preferences. When true, each flag limits the results to one kind of record, and
     * the flags combine: setting two keeps only records that pass both tests.
     */
    private boolean blnShowCompleted;
    private boolean blnShowUnassigned;
    private boolean blnShowRequests;

    /**
     * Mirror the three booleans as "1" or "0" and are turned back into booleans inside the record
     * loop.
     */
    private String sShowCompletedOnly;
    private String sShowUnassignedOnly;
    private String sShowRequestsOnly;

    private String sCrewName;

    /**
     * Reset in the constructor and recomputed for each record from whether the saved filter string
     * is non-empty.
     */
    private boolean blnFilterSupervisor;
    private boolean blnFilterCrews;
    private boolean blnFilterJobType;

    private double lLong;
    private double lLat;
    private LatLng lLatLong;
    private List<RowItemGeneral_a> rowItems;
    private PictureMarkerSymbol pinStarBlueSymbol;
    /**
     * Maps each created graphic to its record code.
     */
    private HashMap<Graphic, String> graphicID = new HashMap<Graphic, String>();



    /**
     * Receives the built graphics and row items once the task finishes. The row list can be null,
     * as described on rowItemsTasks.
     */
    public interface FragmentCallback {
        void onTaskDone(ArrayList<Graphic> result, List<RowItemGeneral> rowItemsTasks);
    }

    /**
     * Filter settings are captured here, so preference changes made after construction do not
     * affect this task.
     */
    public GetMemberData_PerformanceA(Context context, String member_request, String member_request_filter, FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.member_request = member_request;
        this.member_request_filter = member_request_filter;

        sCrewCode = "";
        sJobType = "";

        graphics = new ArrayList<Graphic>();

        SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        blnShowCompleted = settings.getBoolean("show_completed",false);
        blnShowUnassigned = settings.getBoolean("show_unassigned",false);
        blnShowRequests = settings.getBoolean("show_requests",false);

        if (blnShowCompleted) {
            sShowCompletedOnly = "1";
        } else {
            sShowCompletedOnly = "0";
        }

        if (blnShowUnassigned) {
            sShowUnassignedOnly = "1";
        } else {
            sShowUnassignedOnly = "0";
        }

        if (blnShowRequests) {
            sShowRequestsOnly = "1";
        } else {
            sShowRequestsOnly = "0";
        }

        // An empty string, which is also the default, means that filter is not applied.
        sCrewName = (settings.getString("filter_crew_name",""));
        sFopCode = (settings.getString("filter_fops_id",""));
        sJobType = (settings.getString("filter_job_type",""));

        blnFilterSupervisor = false;
        blnFilterCrews = false;
        blnFilterJobType = false;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... urls) {

        SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String strMemberKey;
        String strUserCode;
        String responseRest = "";


        // These default to null. A null value passed to JSONObject.put removes the key, so a
        // missing login value is left out of the request body rather than sent as null.
        strMemberKey = settings.getString("memberKey", null);
        strUserCode = settings.getString("userCode", null);

        settings = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // The endpoint path is appended directly to this base URL, so the stored value must
        // already end with the path separator.
        String strWebSiteURL = settings.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", strMemberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
        nameValuePairs.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        nameValuePairs.add(new BasicNameValuePair("user_code", strUserCode));

        HttpClient httpClient = new DefaultHttpClient();
        // This limits both the connect phase and the wait for the response to 15 s.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
        JSONObject holder = new JSONObject();


        try {
            // The urls argument is not used; the target always comes from the membership_data
            // preferences.
            HttpPost request = new HttpPost(strWebSiteURL + "hwServices/CISService.svc/MemberDataA");

            for (NameValuePair s : nameValuePairs) {
                holder.put(s.getName(), s.getValue());
            }
            // The body is the JSON object built from the four pairs, for example
            // {"member_key":...,"member_request":...,"member_request_filter":...,"user_code":...}.
            request.setEntity(new StringEntity(holder.toString()));
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            cz.msebera.android.httpclient.HttpResponse r = httpClient.execute(request);
            HttpEntity entity = r.getEntity();


            // With no entity, responseRest stays empty, and the parse below then fails.
            if (entity != null) {
                responseRest = RestClient.convertStreamToString(entity.getContent());
            }
        } catch (JSONException | IOException ex) {

           // A network or JSON-building failure returns before rowItemsTasks is created.
           // onPostExecute still runs and delivers an empty graphics list with null rows.
           return "";

        } finally {
            // The finally block runs after the body has been read into a string, so shutting down
            // the connection manager does not cut off the read. It also runs on the early return
            // above.
            httpClient.getConnectionManager().shutdown();
        }

        try {
            // The service replies with a bare JSON array, and wrapping it lets JSONObject parse
            // it. For example, [{...}] becomes {'Work':[{...}]}; org.json accepts the
            // single-quoted name.
            String tempArray = "{'Work':" + responseRest + "}";


            JSONArray array = new JSONObject(tempArray).getJSONArray("Work");
            rowItemsTasks = new ArrayList<RowItemGeneral>();

            // Every getString here throws JSONException when its key is missing. The exception is
            // caught after the loop, which ends processing; rows added before then are kept. Only
            // return_description26, 27 and 29 are checked with has() first.
            for (int i = 0; i < array.length(); i++) {
                String wo = array.getJSONObject(i).getString("return_code").toString();
                String title = array.getJSONObject(i).getString("return_description2").toString();
                String service_type = array.getJSONObject(i).getString("return_description6").toString();
                String service_no = array.getJSONObject(i).getString("return_description19").toString();
                String latitude = array.getJSONObject(i).getString("latitude").toString();
                String longitude = array.getJSONObject(i).getString("longitude").toString();
                String date_target = array.getJSONObject(i).getString("return_description25").toString();
                String location = array.getJSONObject(i).getString("return_description17").toString();
                String date_entered = array.getJSONObject(i).getString("return_description27").toString();
                String service_type_code = array.getJSONObject(i).getString("service_type_code");
                String priority_level = array.getJSONObject(i).getString("priority_level");
                String rec_status = array.getJSONObject(i).getString("rec_status");
                String completed = array.getJSONObject(i).getString("completed");

                String record_type = array.getJSONObject(i).getString("return_description6");
                String return_description4 = array.getJSONObject(i).getString("return_description4");
                String return_description3 = array.getJSONObject(i).getString("return_description3");
                String return_description22 = array.getJSONObject(i).getString("return_description22");
                String return_description21 = array.getJSONObject(i).getString("return_description21");
                String wo_rec_id = array.getJSONObject(i).getString("return_description11");

                // asset_id and asset_code are both read from return_description10.
                String asset_id = array.getJSONObject(i).getString("return_description10");
                String asset_code = array.getJSONObject(i).getString("return_description10");
                String supervisor_code = array.getJSONObject(i).getString("return_description13");
                String order_type = array.getJSONObject(i).getString("return_description5");
                String contractor_code = array.getJSONObject(i).getString("return_description16");
                String job_type = array.getJSONObject(i).getString("return_description23");

                // These values are written for every parsed row, before the empty-code check and
                // the filters. position_ holds i, the row's index in the full reply, not its place
                // in the filtered list. Keys are suffixed with the code, so rows with a duplicate
                // code overwrite earlier ones. commit() writes synchronously for each row.
                SharedPreferences.Editor editor = context.getSharedPreferences("MAPVALUES", Context.MODE_PRIVATE).edit();

                editor.putString("position_" + wo, Integer.toString(i));
                editor.putString("s_wo_" + wo, wo);
                editor.putString("s_wo_rec_" + wo, wo_rec_id);
                editor.putString("s_wo_module_code_" + wo, service_type);
                editor.putString("s_wo_service_type_code_" + wo, service_type_code);
                editor.putString("s_wo_status_code_" + wo, return_description21);
                editor.commit();

                String date_approved = array.getJSONObject(i).has("return_description26") ? array.getJSONObject(i).getString("return_description26"):"";
                String eda = array.getJSONObject(i).has("return_description27") ? array.getJSONObject(i).getString("return_description27"):"";
                String ata = array.getJSONObject(i).has("return_description29") ? array.getJSONObject(i).getString("return_description29"):"";

                // Rows with an empty code are skipped, although their MAPVALUES entries have
                // already been written above.
                if (wo.equals("")) {
                    continue;
                }

                String description;
                // Records of type WO or WR are described by asset, and all others by location.
                // Either branch reads another key that can throw if absent.
                if ("WO".equals(record_type) || "WR".equals(record_type)) {
                    description = "Asset: (" + asset_id + ") " + array.getJSONObject(i).getString("return_description9");
                } else {
                    description = "Location: " + array.getJSONObject(i).getString("return_description");
                }

                if ("1".equals(sShowCompletedOnly)) {
                    blnShowCompleted = true;
                }

                if ("1".equals(sShowRequestsOnly)) {
                    blnShowRequests = true;
                }

                if ("1".equals(sShowUnassignedOnly)) {
                    blnShowUnassigned = true;
                }

                // "".equals(null) is false, so a null value falls through to the second test.
                // trim() below is called only when the flag is true, which needs a non-empty
                // value.
                if ("".equals(sFopCode) || sFopCode == null) {
                    blnFilterSupervisor = false;
                } else {
                    blnFilterSupervisor = true;
                }

                if ("".equals(sCrewName) || sCrewName == null) {
                    blnFilterCrews = false;
                } else {
                    blnFilterCrews = true;
                }

                if ("".equals(sJobType) || sJobType == null) {
                    blnFilterJobType = false;
                } else {
                    blnFilterJobType = true;
                }

                //Filter Records - Not Matching Filters
                //Supervisor

                String return_description13 = supervisor_code;

                // A record is kept only when its trimmed return_description13 equals the saved
                // code exactly; the comparison is case-sensitive.
                if (blnFilterSupervisor){
                    if (!sFopCode.trim().equals(return_description13.trim())) {
                        continue;
                    }
                }

                //Crews
                if (blnFilterCrews) {
                    // The saved crew name is matched against return_description4, the same field
                    // the unassigned test below reads.
                    if (!sCrewName.trim().equals(return_description4.trim())) {
                        continue;
                    }
                }

                //Job Type
                if (blnFilterJobType) {
                    // The saved job type is compared with ata, which holds return_description29 or
                    // "" when that key is absent. With this filter set, records lacking the key
                    // are therefore dropped.
                    if (!sJobType.trim().equals(ata.trim())) {
                        continue;
                    }
                }

                //UnAssigned
                if (blnShowUnassigned) {
                    // A record counts as unassigned when return_description4 is blank or holds the
                    // literal text null.
                    if (!("".equals(return_description4.trim()) || "null".equals(return_description4.trim()))) {
                        continue;
                    }
                }

                //Requests
                if (blnShowRequests) {
                    // Only request record types SR and WR pass this test.
                    if (!("SR".equals(record_type.trim()) || "WR".equals(record_type.trim()))) {
                        continue;
                    }
                }

                //Completed
                if (blnShowCompleted) {
                    // Only status CP passes when show-completed is on. The cancelled and removed
                    // statuses below are then already excluded by this test.
                    if (!("CP".equals(return_description21))) {
                        continue;
                    }
                }

                //Filter Records - Cancelled or Removed
                if ("C".equals(return_description21)) {
                    continue;
                }

                if ("CA".equals(return_description21)) {
                    continue;
                }

                if ("DA".equals(return_description21)) {
                    continue;
                }

                if ("DF".equals(return_description21)) {
                    continue;
                }

                // The row keeps i, its index in the full reply, so it matches the position_
                // preference written above.
                final RowItemGeneral item = new RowItemGeneral(wo, record_type, service_type_code, i,
                        description, title, asset_code, return_description3, return_description21,
                        asset_id, return_description4, order_type,
                        priority_level, rec_status, job_type, latitude, longitude,wo_rec_id, contractor_code,
                                                    location, date_approved, eda);

                rowItemsTasks.add(item);

                // A row whose code is the literal text null is added and then ends the loop. The
                // rows and graphics built so far are still delivered by onPostExecute.
                if ("null".equals(wo)) {
                    return responseRest;
                }

                // Rows without a latitude or longitude stay in the list but get no map graphic.
                if (latitude.equals("") || "null".equals(latitude) || longitude.equals("") || "null".equals(longitude)) {
                    continue;
                } else {

                    SpatialReference sr = SpatialReference.create(102100);
                    SpatialReference epsg = SpatialReference.create(4326);
                    SpatialReference wgs84 = SpatialReferences.getWgs84();

                    // The Point takes x as longitude and y as latitude in WGS84. Only empty and
                    // null text are screened out above; other non-numeric text makes
                    // Double.parseDouble throw NumberFormatException, which neither catch in this
                    // method handles.
                    Point point = new Point(Double.parseDouble(longitude), Double.parseDouble(latitude), wgs84);

                    // The blue pin is the default icon and is kept for any rec_status not matched
                    // below.
                    BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_blue);

                    try {
                        // Icons are chosen by status: R gets the rejected icon; U gets a
                        // service-specific icon shaded by priority; A or P gets the completed icon
                        // when completed is "1" and otherwise the assigned icon; C gets the
                        // completed icon. The service codes WATER, SEWER, ELECTRIC and GAS each
                        // have their own icon, and any other code falls back to the generic one.
                        if ("R".equals(rec_status)) {
                            pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_sr_rejected);

                        } else if ("U".equals(rec_status)) {

                            Bitmap image = null;

                            if ("WATER".equals(service_type_code)) {
                                image = hwmMapUtils.getMapIcons_Water(context, priority_level);
                            } else if ("SEWER".equals(service_type_code)) {
                                image = hwmMapUtils.getMapIcons_Sewer(context,priority_level);
                            } else if ("ELECTRIC".equals(service_type_code)) {
                                image = hwmMapUtils.getMapIcons_Electric(context,priority_level);
                            } else if ("GAS".equals(service_type_code)) {
                                image = hwmMapUtils.getMapIcons_Gas(context,priority_level);
                            } else {
                                image = hwmMapUtils.getMapIcons_Generic(context,priority_level);
                            }

                            pinStarBlueDrawable = new BitmapDrawable(context.getResources(), image);

                        } else {

                            if ("A".equals(rec_status) || "P".equals(rec_status)) {

                                if ("1".equals(completed)) {
                                    if ("WATER".equals(service_type_code)) {
                                        pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_water_completed);
                                    } else if ("SEWER".equals(service_type_code)) {
                                        pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_sewer_completed);
                                    } else if ("ELECTRIC".equals(service_type_code)) {
                                        pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_electric_completed);
                                    } else if ("GAS".equals(service_type_code)) {
                                        pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_gas_completed);
                                    } else {
                                        pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_generic_wo_completed);
                                    }
                                } else {

                                    Bitmap image = null;

                                    if ("WATER".equals(service_type_code)) {
                                        image = hwmMapUtils.getMapIcons_Water_Assigned(context,priority_level);
                                    } else if ("SEWER".equals(service_type_code)) {
                                        image = hwmMapUtils.getMapIcons_Sewer_Assigned(context,priority_level);
                                    } else if ("ELECTRIC".equals(service_type_code)) {
                                        image = hwmMapUtils.getMapIcons_Electric_Assigned(context,priority_level);
                                    } else if ("GAS".equals(service_type_code)) {
                                        image = hwmMapUtils.getMapIcons_Gas_Assigned(context,priority_level);
                                    } else {
                                        image = hwmMapUtils.getMapIcons_Generic_Assigned(context,priority_level);
                                    }

                                    pinStarBlueDrawable = new BitmapDrawable(context.getResources(), image);
                                }

                            } else if ("C".equals(rec_status)) {

                                if ("WATER".equals(service_type_code)) {
                                    pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_water_completed);
                                } else if ("SEWER".equals(service_type_code)) {
                                    pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_sewer_completed);
                                } else if ("ELECTRIC".equals(service_type_code)) {
                                    pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_electric_completed);
                                } else if ("GAS".equals(service_type_code)) {
                                    pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_gas_completed);
                                } else {
                                    pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icn_map_generic_wo_completed);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        // On failure the drawable assigned last, at first the blue pin, is used
                        // instead.
                        ex.printStackTrace();
                    }

                    Bitmap b;
                    try {
                        int size = context.getResources().getDimensionPixelSize(R.dimen.myFontSize);
                        float scale = context.getResources().getDisplayMetrics().density;
                        // This converts 14.67 dp to pixels with rounding. At density 2.0, 14.67 ×
                        // 2 + 0.5 = 29.84, which truncates to 29 px; at density 3.0 the result is
                        // 44 px.
                        int txtVerticalOffset = (int) (14.67f * scale + 0.5f);

                        // Resource bitmaps can be immutable, and Canvas needs a mutable bitmap, so
                        // the icon is copied as ARGB_8888 before text is drawn on it.
                        b = pinStarBlueDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(b);

                        Paint paint = new Paint();
                        paint = hwmMapUtils.getMapTextPaintColor(priority_level,rec_status);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setAntiAlias(true);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(1f);
                        paint.setTextSize(size);

                        // With centred alignment, the text is centred horizontally on the icon.
                        // Its baseline sits txtVerticalOffset pixels below the vertical middle.
                        int nLeftOffset = canvas.getWidth() / 2;
                        int nTopOffset = canvas.getHeight() / 2;

                        // draw text to the Canvas center
                        canvas.drawBitmap(b, 0, 0, paint);
                        // The label is the record code followed directly by the module code; for
                        // example, code 1234 with module WO draws "1234WO".
                        canvas.drawText(wo + service_type, nLeftOffset, nTopOffset + txtVerticalOffset, paint);

                        pinStarBlueDrawable = new BitmapDrawable(context.getResources(), b);

                        // Blocking on the future is acceptable because this runs on the background
                        // thread. If it fails, the record stays in the list but gets no map
                        // graphic.
                        pinStarBlueSymbol = PictureMarkerSymbol.createAsync(pinStarBlueDrawable).get();

                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // These size and offset values are fixed for every marker regardless of the
                    // icon bitmap's own size. loadAsync is started but not waited on.
                    pinStarBlueSymbol.setWidth(70.0f);
                    pinStarBlueSymbol.setHeight(62.0f);
                    pinStarBlueSymbol.setOffsetY(11);
                    pinStarBlueSymbol.loadAsync();

                    // list_view_position stores the reply index i as text, so a tapped marker can
                    // be matched to the row with the same index.
                    attributes.put("wo_id", wo);
                    attributes.put("service_no", service_no);
                    attributes.put("list_view_position", String.valueOf(i));
                    attributes.put("service_type_code",service_type_code);
                    attributes.put("module_code",service_type);
                    attributes.put("wo_rec_id",wo_rec_id);
                    attributes.put("latitude",latitude);
                    attributes.put("longitude",longitude);
                    attributes.put("status_code",return_description21);

                    // Each graphic is added only after its symbol was created; a failure above
                    // skips to the next record.
                    Graphic pinStarBlueOverlayGraphic = new Graphic(point, attributes, pinStarBlueSymbol);

                    graphics.add(pinStarBlueOverlayGraphic);
                    graphicID.put(pinStarBlueOverlayGraphic, wo);
                }
            }

        } catch (JSONException e) {
        }

        // The raw reply is returned, but onPostExecute ignores it and reports only the collections
        // built above.
        return responseRest;

    }

    @Override
    protected void onPostExecute(String result) {

        // Without a callback, the results are discarded.
        if (mFragmentCallback!=null) {
            mFragmentCallback.onTaskDone(graphics,rowItemsTasks);
        }

    }


}
