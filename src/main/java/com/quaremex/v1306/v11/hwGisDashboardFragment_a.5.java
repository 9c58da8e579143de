package com.quaremex.v1306.v11;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.GeoElement;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyLayerResult;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.tasks.GetGISDynamicData;
import com.quaremex.v1306.tasks.GetLastInspectionDate_Attributes;
import com.quaremex.v1306.tasks.GetMemberData_PerformanceA;
import com.quaremex.v1306.tasks.HiperGISService;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dashboard.CustomAdapter_native;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class hwGisDashboardFragment_a extends Fragment implements StartActivityForResultInterface, WorkDetailAdapter.EventListener, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private MapView mMapView;
    private String mMapState;

    private boolean blnHideMap;
    private String global_gis_feature_id;
    private String global_gis_feature_layer_attributes_list;
    private boolean blnFeatureExists;
    private boolean blnExpanded;

    private String attrSplitter;
    private int height;
    private Map<String, Object> attributes;

    private ScrollView scrollView;
    private LinearLayout llAddressInformation;
    private LinearLayout llFeatureInformation;
    private LinearLayout llFeatureContent;
    private LinearLayout llSearchHistory;
    private GraphicsOverlay graphicsOverlay;
    private TextView txtFeatureTitle;
    private ImageView icnExpand;
    private FloatingActionButton fab;

    private SwipeRefreshLayout swipeLayout;
    private TextView txtLastInspectedDate;

    private String def_gis_option_expand;

    private String uniqueAssetID;
    private String global_layer_key;

    private ProgressBar progressBar;
    private int defaultMargin;

    private LocationDisplay mLocationDisplay;
    private Activity mActivity;

    private boolean tabletSize;
    // adapter for ListView
    ListView lvTaskList;
    private CustomAdapter_native task_adapter;
    private GraphicsOverlay mFeatureLayerHistoryPoints;
    private GraphicsOverlay mWorkGraphicsOverlay, mAssetGraphicsOverlay;

    private SaveStatusTask.FragmentCallback mTab1Callback;
    private boolean blnIfLoadedOnce;

    private HashMap<FeatureLayer, String> keyStore;
    private HashMap<FeatureLayer, String> layernameStore;
    private HashMap<FeatureLayer, String> servicetypecodeStore;
    private HashMap<FeatureLayer, String> gisFieldIDStore;

    // variables to hold various values
    private String g_latitude, g_longitude; // x and y coordinates in WGS 1984
    private String g_latitude_tapped, g_longitude_tapped; // tapped x and y coordinates in WGS 1984
    private Point clickPoint;

    private double yCoord;
    private double xCoord;
    private Callout mCallout;
    private double latitudeCoordTapped;
    private double longitudeCoordTapped;

    private void searchGISLayer_asClick(android.graphics.Point screenPoint) {
        blnIfLoadedOnce = false;

        // Tolerance is 20 dp around the tap, popups-only is off, and at most 25 elements are
        // returned per layer.
        final ListenableFuture<List<IdentifyLayerResult>> identifyFuture = mMapView
                .identifyLayersAsync(screenPoint, 20, false, 25);

        identifyFuture.addDoneListener(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IdentifyLayerResult> layerResults = identifyFuture.get();
                    for (IdentifyLayerResult layerResult : layerResults) {
                        for (GeoElement geoElement : layerResult.getElements()) {
                            if (geoElement instanceof Feature) {

                                // Only the first Feature found across all layers and elements
                                // fills the panel. The flag is reset at the top of each tap, so
                                // every later hit from this identify is skipped.
                                if (!blnIfLoadedOnce) {
                                    blnIfLoadedOnce = true;
                                    blnFeatureExists = true;

                                    // Clears the graphics from the previous selection before the
                                    // new feature is shown.
                                    graphicsOverlay.getGraphics().clear();

                                    final Feature feature = (Feature) geoElement;

                                    // Option "1" opens the panel at its full height; any other
                                    // value only slides it up.
                                    if ("1".equals(def_gis_option_expand))
                                    {

                                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                                        llFeatureInformation.startAnimation(animation);

                                        llFeatureInformation.setVisibility(View.VISIBLE);

                                        // Animates from 300 to the stored height over 200 ms. Each
                                        // frame marks the panel as expanded and swaps the icon to
                                        // the down arrow.
                                        ValueAnimator anim = ValueAnimator.ofInt(300, height);
                                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                //Update Height
                                                int value = (int) valueAnimator.getAnimatedValue();
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                                                layoutParams.height = height;
                                                layoutParams.setMargins(defaultMargin, 50, defaultMargin, defaultMargin);
                                                llFeatureInformation.setLayoutParams(layoutParams);

                                                // The scroll view is kept 150 px taller than the
                                                // panel's current measured height.
                                                LinearLayout.LayoutParams scrollViewparams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                                scrollViewparams.height = llFeatureInformation.getHeight() + 150;
                                                scrollView.setLayoutParams(scrollViewparams);

                                                blnExpanded = true;

                                                icnExpand.setImageResource(R.drawable.double_arrow_down_w);
                                            }
                                        });
                                        anim.setDuration(200);
                                        anim.start();
                                    }
                                    else
                                    {
                                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                                        llFeatureInformation.startAnimation(animation);

                                        llFeatureInformation.setVisibility(View.VISIBLE);
                                    }

                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                                    int fab_margin = params.topMargin;

                                    Map<String, Object> attributes = feature.getAttributes();
                                    Set<String> keySet = attributes.keySet();
                                    Iterator<String> iterator = keySet.iterator();

                                    // Attributes are packed as key:value pairs joined by "^^",
                                    // with no leading separator because attrSplitter starts empty.
                                    // For example, NAME=A and ID=7 give "NAME:A^^ID:7". This
                                    // string is what gets sent with the last-inspection request.
                                    String strAttributes = "";
                                    attrSplitter = "";
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();

                                        Object value;
                                        value = attributes.get(key);

                                        // Date attributes arrive as GregorianCalendar. They are
                                        // formatted as dd-MMM-yyyy with the US locale, so month
                                        // abbreviations are English on every device.
                                        if (value instanceof GregorianCalendar) {

                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                            value = (df.format(((GregorianCalendar) value).getTime()));

                                        }

                                        strAttributes += attrSplitter + key + ":" + value;

                                        attrSplitter = "^^";

                                        // make a textview to display information
                                        TextView attributeTextView = new TextView(getActivity());
                                        attributeTextView.setTextColor(Color.BLACK);
                                        attributeTextView.setSingleLine(false);
                                        attributeTextView.setVerticalScrollBarEnabled(true);
                                        attributeTextView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                                        attributeTextView.setMovementMethod(new ScrollingMovementMethod());
                                        // Each attribute row shows a single line and scrolls
                                        // within itself through ScrollingMovementMethod.
                                        attributeTextView.setLines(1);
                                        attributeTextView.setTextSize(18);
                                        attributeTextView.setPadding(0, 5, 0, 2);

                                        String strAttributeToDisplay = key + " | " + value + "\n";
                                        attributeTextView.setText(strAttributeToDisplay);
                                        llFeatureContent.addView(attributeTextView);
                                    }

                                    // keep this after iterator statement
                                    global_gis_feature_layer_attributes_list = strAttributes;

                                    Callout callout = mCallout;
                                    callout.setLocation(clickPoint);

                                    // Per-layer settings are looked up with the FeatureLayer
                                    // itself as the key. The layer must have been registered in
                                    // all four maps for the title, key and service type to
                                    // resolve.
                                    FeatureLayer featureLayer = feature.getFeatureTable().getFeatureLayer();
                                    String GIS_FEATURE_LAYER_ID = gisFieldIDStore.get(featureLayer);
                                    String strKey = keyStore.get(featureLayer);
                                    global_layer_key = strKey;
                                    String layerName = layernameStore.get(featureLayer);
                                    String service_type_code = servicetypecodeStore.get(featureLayer);

                                    // logic to handle multiple keys
                                    String[] keys = strKey.split(",");
                                    // strKey is a comma-separated list of key fields. With more
                                    // than one field, the non-null values are joined with no
                                    // separator. For example, keys "ROUTE,SEG" with values 12 and
                                    // 4 give "124". With a single field, the id is replaced only
                                    // when that field has a value.
                                    if (keys.length > 1) {
                                        for (int usr = 0; usr < keys.length; usr++) {
                                            if (null != feature.getAttributes().get(keys[usr])) {
                                                uniqueAssetID += feature.getAttributes().get(keys[usr]).toString();
                                            }
                                        }
                                    } else {
                                        if (null != feature.getAttributes().get(keys[0])) {
                                            uniqueAssetID = feature.getAttributes().get(keys[0]).toString();
                                        }
                                    }

                                    txtFeatureTitle.setText(layerName + ": " + uniqueAssetID);
                                    global_gis_feature_id = GIS_FEATURE_LAYER_ID;

                                    Point pnt = null;

                                    SpatialReference spatialReference = SpatialReference.create(102100);
                                    // WGS 1984
                                    SpatialReference databaseSpatialReference = SpatialReference
                                            .create(4326);
                                    // A point feature uses its own location. A polyline uses the
                                    // start of its last part. Any other geometry falls back to the
                                    // tapped location. Everything is projected to WGS 1984 first,
                                    // so X is longitude and Y is latitude in degrees.
                                    if (feature.getGeometry().getGeometryType() == GeometryType.POINT) {

                                        Point originalPoint = (Point) feature.getGeometry();
                                        Point projectedPoint = (Point) GeometryEngine.project(originalPoint, databaseSpatialReference);
                                        pnt = projectedPoint;
                                    } else if (feature.getGeometry().getGeometryType() == GeometryType.POLYLINE) {
                                        Polyline projectedPoly = (Polyline) GeometryEngine.project(feature.getGeometry(), databaseSpatialReference);

                                        // the start point of the last part is kept
                                        for (ImmutablePart part : projectedPoly.getParts()) {
                                            Point startPoint = part.getPoint(0);
                                            pnt = startPoint;
                                        }
                                    } else {
                                        Point projectedCO = (Point) GeometryEngine.project(clickPoint, databaseSpatialReference);
                                        pnt = projectedCO;
                                    }

                                    // The tap is projected on its own, so both the asset position
                                    // and the tap position are sent along.
                                    Point actualPoint = (Point) GeometryEngine.project(clickPoint, databaseSpatialReference);

                                    longitudeCoordTapped = actualPoint.getX();
                                    latitudeCoordTapped = actualPoint.getY();

                                    // xCoord ends up holding the latitude (Y) and yCoord the
                                    // longitude (X). g_latitude and g_longitude are filled from
                                    // them in that crossed order.
                                    yCoord = pnt.getX();
                                    xCoord = pnt.getY();
                                    g_latitude = "";
                                    g_longitude = "";

                                    // Coordinates are stored only when the latitude is above zero.
                                    // Otherwise the asset strings stay empty, and the tapped
                                    // strings keep whatever they held from an earlier tap.
                                    if (xCoord > 0) {
                                        g_latitude = Double.toString(xCoord);
                                        g_longitude = Double.toString(yCoord);
                                    }

                                    if (latitudeCoordTapped > 0) {
                                        g_latitude_tapped = Double.toString(latitudeCoordTapped);
                                        g_longitude_tapped = Double.toString(longitudeCoordTapped);
                                    }

                                    // get last inspection date asynchronously
                                    GetLastInspectionDate_Attributes get_LastInspectionDate_Attributes =
                                            new GetLastInspectionDate_Attributes(getActivity(),
                                                    uniqueAssetID, g_latitude, g_longitude, GIS_FEATURE_LAYER_ID, global_gis_feature_layer_attributes_list, new GetLastInspectionDate_Attributes.FragmentCallback() {
                                        @Override
                                        public void onTaskDone(String response) {
                                            if (!"".equals(response)) {
                                                try {
                                                    // The response is a JSON array, so it is wrapped in
                                                    // an object to reach the first element's
                                                    // last_inspected_date. An empty response leaves the
                                                    // label as it was. An empty or "null" date shows
                                                    // N/A, and parse errors are only printed.
                                                    String lastInspectedDate = new JSONObject("{'FeatureLayers':" + response + "}")
                                                            .getJSONArray("FeatureLayers").getJSONObject(0)
                                                            .getString("last_inspected_date").toString();
                                                    String strInspected = !"".equals(lastInspectedDate) && !"null".equals(lastInspectedDate)
                                                            ? "Inspected on " + lastInspectedDate
                                                            : "Inspected: N/A";
                                                    txtLastInspectedDate.setText(strInspected);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    get_LastInspectionDate_Attributes.execute();

                                    // false marks that a feature was found. The no-feature branch
                                    // below passes true instead.
                                    ReverseGeocodeTask(clickPoint, false);

                                    updateUIByServiceType(service_type_code);

                                    get_work_horizontal_upload_list();

                                    // get dynamic items
                                    GetGISDynamicData gisDynamicWebService = new GetGISDynamicData(getActivity(), GIS_FEATURE_LAYER_ID, uniqueAssetID, uniqueAssetID, "", new GetGISDynamicData.FragmentCallback() {

                                        @Override
                                        public void onTaskDone(String gis_dynamic_data_string) {
                                            if (!"".equals(gis_dynamic_data_string)) {
                                                try {
                                                    // Only the first record of the dynamic data array is
                                                    // read. Only input_type "URL" adds anything: a bold
                                                    // blue label placed at the top of the content.
                                                    // Tapping it opens hwmPopupWebView with the value
                                                    // passed as "requested_url".
                                                    JSONObject childJSONObject_DynamicData = new JSONObject("{'DynamicData':" + gis_dynamic_data_string + "}");

                                                    JSONArray results_DynamicData = childJSONObject_DynamicData.getJSONArray("DynamicData");

                                                    // only one record expected
                                                    String label = results_DynamicData.getJSONObject(0).getString("label").toString();
                                                    String value = results_DynamicData.getJSONObject(0).getString("value").toString();

                                                    String input_type = results_DynamicData.getJSONObject(0).getString("input_type").toString();

                                                    if ("URL".equals(input_type)) {
                                                        TextView attributeTextView = new TextView(getActivity());
                                                        attributeTextView.setSingleLine(false);
                                                        attributeTextView.setVerticalScrollBarEnabled(true);
                                                        attributeTextView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                                                        attributeTextView.setMovementMethod(new ScrollingMovementMethod());
                                                        attributeTextView.setLines(1);
                                                        attributeTextView.setPadding(0, 5, 0, 2);

                                                        String strAttributeToDisplay = label + "\n";
                                                        attributeTextView.setText(strAttributeToDisplay);
                                                        attributeTextView.setTextSize(18);
                                                        attributeTextView.setTextColor(getResources().getColor(R.color.colorBlue));
                                                        attributeTextView.setTypeface(null, Typeface.BOLD);
                                                        attributeTextView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // start intent
                                                                Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("requested_url", value);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                            }
                                                        });

                                                        // Index 0 puts the link above the attribute rows
                                                        // that were already added.
                                                        llFeatureContent.addView(attributeTextView, 0);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    });
                                    gisDynamicWebService.execute();

                                }

                            }
                        }
                    }

                    // Nothing was identified, so the tap is treated as an address. The address
                    // panel is shown, search history is hidden and history points are cleared.
                    if (!blnFeatureExists) {

                        ReverseGeocodeTask(clickPoint, true);

                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                        llAddressInformation.startAnimation(animation);
                        llAddressInformation.setVisibility(View.VISIBLE);

                        llSearchHistory.setVisibility(View.GONE);

                        mFeatureLayerHistoryPoints.getGraphics().clear();

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                        int fab_margin = params.topMargin;

                    }
                } catch (InterruptedException | ExecutionException e1) {
                    // fail
                }

                // Also reached after an interrupted or failed identify, because those exceptions
                // are caught above.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Does nothing while the map is hidden. The work overlay is cleared before reloading, so
     * repeated calls from onResume or a refresh do not stack graphics.
     */
    private void getWork() {
        if (!blnHideMap) {
            progressBar.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(true);

            mWorkGraphicsOverlay.getGraphics().clear();
            // task list task to get tasks for duration
            new GetMemberData_PerformanceA(mActivity, "map_dashboard_all","", new GetMemberData_PerformanceA.FragmentCallback() {

                @Override
                public void onTaskDone(ArrayList<Graphic> graphicsOutput, List<RowItemGeneral> rowItems) {
                    try {
                        // Graphics are added before the list is built. If the adapter step throws,
                        // the map still shows the work.
                        mWorkGraphicsOverlay.getGraphics().addAll(graphicsOutput);


                        // The task list adapter is only built on tablets; phones get map graphics
                        // only.
                        if (tabletSize) {
                            task_adapter = new CustomAdapter_native(getActivity(),
                                    rowItems, mTab1Callback);
                            task_adapter.setCallback(hwGisDashboardFragment_a.this);
                            task_adapter.setRowItems(rowItems);

                            task_adapter.notifyDataSetChanged();
                            lvTaskList.setAdapter(task_adapter);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Refresh and progress indicators are turned off even when loading the results
                    // threw.
                    swipeLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    /**
     * mActivity is refreshed here because getWork later passes it to its task.
     */
    private void getAssetsNotOnGIS() {
        mActivity = getActivity();
        if (!blnHideMap) {
            // Cleared first so each resume replaces the assets instead of adding duplicates.
            mAssetGraphicsOverlay.getGraphics().clear();
            new HiperGISService(mActivity, new HiperGISService.HiperGISServiceFragmentCallback() {
                @Override
                public void onHiperGISServiceTaskDone(ArrayList<Graphic> graphicsOutput, List<RowItemGeneral> rowItems) {
                    try {
                        mAssetGraphicsOverlay.getGraphics().addAll(graphicsOutput);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    /**
     * The host activity must implement SaveStatusTask.FragmentCallback, or attaching fails with a
     * ClassCastException. A context that is not an Activity leaves mTab1Callback null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            try {
                mTab1Callback = (SaveStatusTask.FragmentCallback) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnTab1Listener");
            }
        }
    }

    /**
     * The map state is written under "MapState" only when one has been captured.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // retain the map's state
        if (mMapState != null) {
            outState.putString("MapState", mMapState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.pause();
    }

    /**
     * Runs on every return to the foreground, so assets and work are reloaded each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.resume();
        getAssetsNotOnGIS();
        getWork();
    }

    /**
     * The map view is disposed here and must not be used after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose of the map view
        mMapView.dispose();
    }

    /**
     * Truncates to midnight in the default time zone so dates can be compared by day. For example,
     * 14:35:10.250 becomes 00:00:00.000 on the same day.
     */
    public static Date getZeroTimeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The request code is not checked, and only the first grant result decides. If that grant is
     * denied, a toast is shown and location display stays off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // request permission was granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // start location display
            mLocationDisplay.startAsync();
        } else {
            // Report that permission was denied, location display and pan to current location won't work
            Toast.makeText(getActivity(), getResources().getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }


}
