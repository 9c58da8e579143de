package com.quaremex.v1306.v11;

import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.UserCredential;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetGISLayers_PerformanceA;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.GISLayer_a;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class hwGisDashboardFragment_a extends Fragment
        implements StartActivityForResultInterface, WorkDetailAdapter.EventListener, SwipeRefreshLayout.OnRefreshListener {


    private Button btn1M;
    private Button btn3M;
    private Button btn6M;
    private Button btn12M;


    private ArcGISMap map;
    private GraphicsOverlay mWorkGraphicsOverlay;
    private ListView gisListView;
    MyCustomAdapter dataAdapter;

    String[] reqPermissions;
    private int requestCode;
    private ProgressBar progressBar;
    private boolean blnFeatureExists;
    private FloatingActionButton fab;
    private LinearLayout llWorkInformation;
    private LinearLayout llAddressInformation;
    private LinearLayout llFeatureInformation;
    private LinearLayout llFeatureContent;


    private HashMap<FeatureLayer, String> keyStore;
    private HashMap<FeatureLayer, String> gisFieldIDStore;
    private HashMap<FeatureLayer, String> layernameStore;
    private HashMap<FeatureLayer, String> servicetypecodeStore;
    private HashMap<FeatureLayer, String> defaultlayerStore;
    private UserCredential userCredentials;


    private MapView mMapView;
    private LocationDisplay mLocationDisplay;
    private Point clickPoint;
    private android.graphics.Point screenPoint;


    private LinearLayout llSearchHistory;


    /**
     * Shows the history panel and binds the four range buttons. The feature id and layer URL are
     * captured here, so calling this again replaces each listener with one bound to the new
     * feature.
     */
    private void setupSearchHisory(final String s_gis_feature_id, final String search_layer_url) {

        llSearchHistory.setVisibility(View.VISIBLE);

        btn1M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate = returnTodaysDateString();
                // Ranges are counted in days, with 30 days per month, so 1M is 30, 3M is 90 and 6M
                // is 180.
                String startDate = returnDateString(30);
                getSearchHistory(startDate, endDate, s_gis_feature_id, search_layer_url);
            }
        });

        btn3M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate = returnTodaysDateString();
                String startDate = returnDateString(90);
                getSearchHistory(startDate, endDate, s_gis_feature_id, search_layer_url);
            }
        });

        btn6M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate = returnTodaysDateString();
                String startDate = returnDateString(180);
                getSearchHistory(startDate, endDate, s_gis_feature_id, search_layer_url);
            }
        });

        btn12M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate = returnTodaysDateString();
                // The 12M range is 365 days, not a calendar year.
                String startDate = returnDateString(365);
                getSearchHistory(startDate, endDate, s_gis_feature_id, search_layer_url);
            }
        });

    }


    private String returnTodaysDateString() {
        Date date = GregorianCalendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        return df.format(date);
    }


    /**
     * Returns the date iDays before now in the same MM/dd/yyyy form as today's string.
     * Calendar.add carries across year boundaries, so 30 days back from early January lands in
     * December of the prior year.
     */
    private String returnDateString(int iDays) {
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.add(Calendar.DAY_OF_YEAR, -iDays);

        Date date = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        return df.format(date);
    }


    /**
     * Acts only when the location source failed to start with an error. reqPermissions must hold
     * at least two entries, and both are checked.
     */
    private void setUpLocation() {
        // listen for status changes of the location data source
        mLocationDisplay.addDataSourceStatusChangedListener(new LocationDisplay.DataSourceStatusChangedListener() {
            public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {

                // started ok, nothing to handle
                if (dataSourceStatusChangedEvent.isStarted()) {
                    return;
                }

                // not started but no error, nothing to handle
                if (dataSourceStatusChangedEvent.getError() == null) {
                    return;
                }

                boolean permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(),
                        reqPermissions[0]) == PackageManager.PERMISSION_GRANTED;

                boolean permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(),
                        reqPermissions[1]) == PackageManager.PERMISSION_GRANTED;

                // handle location data source issues; ask for permissions when missing
                if (permissionCheck1 && permissionCheck2) {
                    String message = String.format("Error in DataSourceStatusChangedListener: %s",
                            dataSourceStatusChangedEvent.getSource().getLocationDataSource().getError().getMessage());
                } else {
                    // Requests every entry in reqPermissions through the activity, so the result
                    // is delivered with requestCode to the activity's permission callback.
                    ActivityCompat.requestPermissions(getActivity(), reqPermissions, requestCode);
                }
            }
        });
    }


    /**
     * Shows progress, then loads layers asynchronously. Map taps get the custom handling only
     * after the layers arrive, because the touch listener is installed in the callback.
     */
    private void getGisLayers() {
        progressBar.setVisibility(View.VISIBLE);
        final GetGISLayers_PerformanceA getlayerTask = new GetGISLayers_PerformanceA(this.getActivity(), "0", this.userCredentials, new GetGISLayers_PerformanceA.FragmentCallback() {
            @Override
            public void onTaskDone(final ArrayList<GISLayer_a> layerList, HashMap<FeatureLayer, String> hmGisFieldID, HashMap<FeatureLayer, String> hmKey, HashMap<FeatureLayer, String> hmLayerName, HashMap<FeatureLayer, String> hmServiceTypeCode, HashMap<FeatureLayer, String> hmDefaultLayer) {

                try {
                    ArrayList<GISLayer_a> answer = new ArrayList<>();

                    // Each load replaces the FeatureLayer-keyed lookup maps wholesale rather than
                    // merging into them.
                    gisFieldIDStore = hmGisFieldID;
                    keyStore = hmKey;
                    layernameStore = hmLayerName;
                    servicetypecodeStore = hmServiceTypeCode;
                    defaultlayerStore = hmDefaultLayer;

                    mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(getActivity(), mMapView) {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Cleared on every tap so a result from an earlier tap does not carry
                            // over.
                            blnFeatureExists = false;

                            progressBar.setVisibility(View.VISIBLE);

                            // Collapses whichever info panel is open. The slide-down animation
                            // starts before the view is set to GONE.
                            if (llFeatureInformation.getVisibility() == View.VISIBLE) {

                                Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
                                llFeatureInformation.startAnimation(bottomDown);
                                llFeatureInformation.setVisibility(View.GONE);
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

                                int bottomMargin = params.bottomMargin;
                            }

                            if (llAddressInformation.getVisibility() == View.VISIBLE) {

                                Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
                                llAddressInformation.startAnimation(bottomDown);
                                llAddressInformation.setVisibility(View.GONE);
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

                                int bottomMargin = params.bottomMargin;
                            }

                            if (llWorkInformation.getVisibility() == View.VISIBLE) {

                                Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
                                llWorkInformation.startAnimation(bottomDown);
                                llWorkInformation.setVisibility(View.GONE);
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

                                int bottomMargin = params.bottomMargin;
                            }

                            // Only the first work graphic is deselected. The size check keeps
                            // get(0) from failing on an empty overlay.
                            if (mWorkGraphicsOverlay.getGraphics().size() > 0) {
                                if (mWorkGraphicsOverlay.getGraphics().get(0).isSelected()) {
                                    mWorkGraphicsOverlay.getGraphics().get(0).setSelected(false);
                                }
                            }

                            if (llFeatureContent.getChildCount() > 0) {
                                llFeatureContent.removeAllViews();
                            }

                            // get the point that was clicked and a screen point with integer x and y
                            screenPoint = new android.graphics.Point((int) e.getX(), (int) e.getY());
                            clickPoint = mMapView.screenToLocation(new android.graphics.Point(Math.round(e.getX()), Math.round(e.getY())));

                            searchWorkAndGISLayer_asClick(screenPoint);

                            // Passing the event to super keeps the default map tap handling.
                            return super.onSingleTapConfirmed(e);
                        }
                    });

                    // Builds a new adapter from layerList on every load, replacing the previous
                    // list contents.
                    dataAdapter = new MyCustomAdapter(getActivity(), R.layout.listview_gis_checkbox_row, layerList);
                    gisListView.setAdapter(dataAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sits outside the try block, so the spinner is hidden even when setup inside the
                // callback throws.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Returns immediately. Everything in onTaskDone runs later, when the task reports back.
        getlayerTask.execute();
    }
}
