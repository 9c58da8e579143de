package com.quaremex.v1306.v11;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.LoadSettings;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedEvent;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.tasks.geocode.GeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorTask;
import com.esri.arcgisruntime.tasks.geocode.ReverseGeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dashboard.CustomAdapter_native;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * This fragment shows the map with work, asset and history overlays, the address search and the
 * task list. It also receives item selections and pull-to-refresh from its adapters.
 */
public class hwGisDashboardFragment_a extends Fragment implements StartActivityForResultInterface, WorkDetailAdapter.EventListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_BASEMAP_ID = "BasemapId";

    public static final String BASEMAP_NAME_TOPO = "Topographic";
    public static final String BASEMAP_NAME_STREETS = "Streets";
    public static final String BASEMAP_NAME_GRAY = "Gray";
    public static final String BASEMAP_NAME_OCEANS = "Oceans";

    public static final String SEARCH_HINT = "Search Address";
    private static final int TOP_MARGIN_SEARCH = 20;
    private static final String SUGGEST_PLACE = "Suggest";
    private static final String REVERSE_GEOCODE = "Reverse Geocode";
    private static final String FIND_PLACE = "Find";
    private static final String COLUMN_NAME_X = "x";
    private static final String COLUMN_NAME_Y = "y";
    private static final String COLUMN_NAME_ADDRESS = "address";
    private static final String ROUTE = "Route";

    /**
     * This list is static, so all instances of the fragment share one suggestion list.
     */
    private static List<SuggestResult> mSuggestionsList;

    private final String KEY_MAP_STATE = "MapState";

    private MapView mMapView = null;
    private String mBasemapName;
    private String mMapState = null;
    /**
     * This is kept distinct from REQUEST_CODE_PROGRESS_DIALOG (1) so that results can be told
     * apart.
     */
    private int requestCode = 2;

    private DrawerLayout drawer;
    private boolean isDrawerOpen = false;
    private Activity mActivity;
    private String def_gis_option_expand;
    private String def_gis_option_hide_address_work_order;
    private String def_gis_option_hide_address_history;
    private String def_gis_option_hide_address_request;

    private boolean blnShowCompleted;
    private boolean blnShowUnassigned;
    private boolean blnShowRequests;

    private boolean blnFilterSupervisor;
    private boolean blnFilterJobType;
    private boolean blnFilterCrews;
    private String sCrewName;
    private String sCrewCode = "";
    private String sJobType = "";

    private String sShowCompletedOnly;
    private String sShowUnassignedOnly;
    private String sShowRequestsOnly;
    private String sFopCode;

    private boolean blnHideTaskList;
    private boolean blnHideMap;

    private boolean blnSelected;

    private boolean blnWorkExists; //if work exists
    private boolean blnExpanded;
    private boolean blnFeatureExists;
    private boolean blnGetWorkOrdersExist;
    private boolean blnIfLoadedOnce;
    private boolean blnNothingFound;
    private boolean blnWorkExpanded;
    private boolean tabletSize;

    private android.graphics.Point screenPoint;

    private FrameLayout.LayoutParams mlayoutParams;

    //Layout
    private LinearLayout llSearchHistory;
    private LinearLayout llFeatureInformation;
    private LinearLayout llhsv;
    private LinearLayout llFeatureContent;
    private LinearLayout llAddressInformation;
    private LinearLayout llWorkInformation;
    private LinearLayout llActions;
    private LinearLayout llActionsWork;
    private View view;
    private View llView;
    private View mSearchBox;
    private LinearLayout llTaskList;
    private ImageView btnCloseAddressContainer;
    private ImageView btnCloseFeatureContainer;
    private ImageView btnHideSearchHistory;
    private ImageView btnHideTaskList;
    private ImageView icnExpand;
    private ImageView icnExpandWork;
    private ImageView showFilters;
    private ImageButton closeButton;
    private HorizontalScrollView hsv;
    private ScrollView scrollView;
    private int scrollViewHeight;
    private int llAddressContainerHeight;
    private int llFeatureContainerHeight;
    private int defaultMargin;
    private int navWidth;
    private int height;
    private int width;
    private NavigationView navigationView2;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private Dialog dialog;
    private ProgressDialog pDialog;

    //Buttons
    private Button btn1M;
    private Button btn3M;
    private Button btn6M;
    private Button btn12M;
    private FloatingActionButton fab;
    private FloatingActionButton fabLocation;
    private FloatingActionButton icnHistory;
    private FloatingActionButton icnInspection;
    private FloatingActionButton icnUpload;
    private FloatingActionButton icnWorkOrder;
    private FloatingActionButton icnWorkRequest;

    //Filters
    private CheckBox cbCompleted;
    private CheckBox cbRequests;
    private CheckBox cbUnassigned;
    private Spinner crewSpinner;
    private Spinner jobtypeSpinner;
    private Spinner supervisorFilter;
    private Spinner mSpinner;
    private RadioGroup radioGroup;
    private Switch swHideWork;

    //ProgressBar
    private ProgressBar progressBar;

    //TextView
    private TextView txtAddress;
    private TextView txtAddress2;
    private TextView txtFeatureTitle;
    private TextView txtWorkTitle;
    private TextView txtSearchHistoryLabel;
    private TextView txtLastInspectedDate;

    private ListView gisListView;
    ListView lvTaskList;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeLayout;
    private WorkDetailAdapter adapter;
    private CustomAdapter_native task_adapter;
    private List<RowItemGeneral_a> rowItems;
    private List<RowItemGeneral> rowItemsTasks;

    private static final int REQUEST_CODE_PROGRESS_DIALOG = 1;

    MyCustomAdapter dataAdapter = null;
    ConditionsAdapter conditionsAdapter = null;

    /**
     * These are parallel maps keyed by the same FeatureLayer, each holding one attribute of that
     * layer.
     */
    private HashMap<FeatureLayer, String> keyStore = new HashMap<>();
    private HashMap<FeatureLayer, String> gisFieldIDStore = new HashMap<>();
    private HashMap<FeatureLayer, String> layernameStore = new HashMap<>();
    private HashMap<FeatureLayer, String> servicetypecodeStore = new HashMap<>();

    private HashMap<FeatureLayer, String> defaultlayerStore = new HashMap<>();

    private Map<String, Object> attributes = new HashMap<>();
    private HashMap<Graphic, String> graphicID = new HashMap<>();

    ArrayList<String> stringArrayList;
    private ArrayList<String> stringCrewCodeArrayList;
    private ArrayList<String> stringFopCodeArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringMarkerStatusArrayList;
    ArrayList<String> stringServiceTypeArrayList;
    ArrayList<String> stringServiceTypeCODEArrayList;
    ArrayList<String> stringServiceTypeIDArrayList;
    int iSearchCount;

    private String global_gis_feature_layer_attributes_list = "";
    private String attrSplitter = "";
    private String conditions_list = "";

    private String global_layer_key;
    private String global_gis_feature_id;
    private String qand = "";
    private String uniqueAssetID;
    private String mLocationLayerPointString;

    private String g_latitude = "";
    private String g_longitude = "";
    private String g_latitude_tapped = "";
    private String g_longitude_tapped = "";

    private double yCoord = 0;
    private double xCoord = 0;

    private double latitudeCoordTapped = 0;
    private double longitudeCoordTapped = 0;

    private double gisYCoord;
    private double gisXCoord;
    private Double gisXMax;
    private Double gisXMin;
    private Double gisYMax;
    private Double gisYMin;
    private SpatialReference gisSpatialRef;

    //Map
    private ArcGISMap map;
    private Callout mCallout;
    private LocationDisplay mLocationDisplay;
    private LocatorTask mLocator;
    private LocatorTask mLocatorTask = null;
    private Point mLocation = null;
    private Point clickPoint;
    private Point mFoundLocation;
    private MotionEvent mLongPressEvent;
    private FeatureLayer fTempLayer2;
    private UserCredential userCredentials;
    private SaveStatusTask.FragmentCallback mTab1Callback;

    //Graphics
    private GraphicsOverlay graphicsOverlay;
    private GraphicsOverlay mAssetGraphicsOverlay;
    private GraphicsOverlay mFeatureLayerHistoryPoints;
    private GraphicsOverlay mWorkGraphicsOverlay;
    private Graphic mFromAddressResult;
    private Graphic mToAddressResult;
    private Graphic m_identifiedGraphic;
    private PictureMarkerSymbol mFromAddressSymbol;
    private PictureMarkerSymbol mToAddressSymbol;
    private PictureMarkerSymbol mPinSourceSymbol;
    private PictureMarkerSymbol pinStarBlueSymbol;

    //Geocoding
    private GeocodeParameters mGeocodeParameters;
    private GeocodeParameters mGeocodeParams;
    private GeocodeResult mGeocodedLocation;
    private ReverseGeocodeParameters mReverseGeocodeParams;
    private SuggestParameters suggestParams;
    private SearchView mSearchview;
    private MatrixCursor mSuggestionCursor;

    private boolean blnLocationAlreadyLoaded = false;
    /**
     * These are the location permissions the location display needs, fine and coarse.
     */
    String[] reqPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};


    /**
     * No arguments bundle is set, so ARG_BASEMAP_ID is never passed through this factory.
     */
    public static hwGisDashboardFragment_a newInstance() {
        hwGisDashboardFragment_a fragment = new hwGisDashboardFragment_a();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so its fields keep their values.
        // onCreateView still runs again and builds a new map, overlays and listeners each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated with no parent and attachToRoot false, and the fragment attaches
        // it. view and llView refer to the same root.
        llView = view = inflater.inflate(R.layout.fragment_map_a, null, false);

        mActivity = getActivity();
        // The license is set before the map and locator below are created.
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_LICENSE_KEY");

        // This must run after mActivity is assigned, because both it and setUpUserDefaultString
        // read SharedPreferences through mActivity.
        setValues();

        mMapView = view.findViewById(R.id.mapView);

        // create a map with the BasemapType
        map = new ArcGISMap(Basemap.createImageryWithLabelsVector());

        // Load settings are applied before the map is handed to the MapView so that its layers
        // load with advanced symbology turned off.
        LoadSettings loadSettings = new LoadSettings();
        loadSettings.setUseAdvancedSymbology(false);
        map.setLoadSettings(loadSettings);

        // set the map to be displayed in this view
        mMapView.getSelectionProperties().setColor(Color.YELLOW);
        mMapView.setAttributionTextVisible(false); //removes message on bottom right

        Viewpoint initialView = mMapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);
        map.setInitialViewpoint(initialView);
        mMapView.setMap(map);

        mLocationDisplay = mMapView.getLocationDisplay();
        // 3000 means a 1:3000 scale when auto-pan first moves to the device position.
        mLocationDisplay.setInitialZoomScale(3000);
        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
        // This guard keeps the display from being started twice when it is already running.
        if (!mLocationDisplay.isStarted()) {
            mLocationDisplay.startAsync();
        }

        // listen to changes of the current location
        mLocationDisplay.addLocationChangedListener(new LocationListener());

        // recenter on the location once, after the first completed draw
        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
            @Override
            public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                // This listener fires on every draw status change and is never removed. The flag
                // limits the recenter to the first COMPLETED draw after the view is built.
                if (!blnLocationAlreadyLoaded) {
                    if (drawStatusChangedEvent.getDrawStatus() == DrawStatus.COMPLETED) {
                        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
                        if (!mLocationDisplay.isStarted()) {
                            mLocationDisplay.startAsync();
                        }
                        blnLocationAlreadyLoaded = true;
                    }
                }
            }
        });

        showSearchBoxLayout(view);

        // Initialize LocatorTask with the geocode service
        mLocator = new LocatorTask(getString(R.string.geocode_url));

        mWorkGraphicsOverlay = new GraphicsOverlay();
        mFeatureLayerHistoryPoints = new GraphicsOverlay();
        mAssetGraphicsOverlay = new GraphicsOverlay();
        // Overlays draw in the order they are added, so later ones sit on top. graphicsOverlay,
        // added last, draws above work, history and asset graphics.
        mMapView.getGraphicsOverlays().add(mWorkGraphicsOverlay);
        mMapView.getGraphicsOverlays().add(mFeatureLayerHistoryPoints);
        mMapView.getGraphicsOverlays().add(mAssetGraphicsOverlay);
        //Graphics Overlay
        graphicsOverlay = new GraphicsOverlay();
        mMapView.getGraphicsOverlays().add(graphicsOverlay);

        BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.pin);
        try {
            // get() blocks the calling thread until the symbol is built. If it is interrupted or
            // fails, mPinSourceSymbol keeps its previous value, which on first creation is null.
            mPinSourceSymbol = (PictureMarkerSymbol) PictureMarkerSymbol.createAsync(pinStarBlueDrawable).get();
        } catch (InterruptedException | ExecutionException e) {
        }

        // Width and height are in density-independent units. The 19 by 72 shape assumes the pin
        // image's own proportions.
        mPinSourceSymbol.setWidth(19);
        mPinSourceSymbol.setHeight(72);
        mCallout = mMapView.getCallout();

        setUpUI(view);

        // The setup task runs after the view is returned, so the UI must cope with layer data that
        // is not yet loaded.
        new getGisSetupMaster(getActivity()).execute();
        return view;
    }

    private void setValues() {
        setUpUserDefaultString();

        SharedPreferences mSharedPrefs = mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        //true false
        blnShowCompleted = mSharedPrefs.getBoolean("show_completed", false);
        // Missing keys default to false or empty, so a first run shows no completed, unassigned or
        // request items and applies no crew, job type or FOP filter.
        blnShowUnassigned = mSharedPrefs.getBoolean("show_unassigned", false);
        blnShowRequests = mSharedPrefs.getBoolean("show_requests", false);
        sFopCode = mSharedPrefs.getString("filter_fops_id", "");
        sCrewName = mSharedPrefs.getString("filter_crew_name", "");
        sJobType = mSharedPrefs.getString("filter_job_type", "");

        //0 1
        if(blnShowCompleted){
            sShowCompletedOnly = "1";
        }else{
            sShowCompletedOnly = "0";
        }

        if(blnShowUnassigned){
            sShowUnassignedOnly = "1";
        }else{
            sShowUnassignedOnly = "0";
        }

        if(blnShowRequests){
            sShowRequestsOnly = "1";
        }else{
            sShowRequestsOnly = "0";
        }

        // The three filter flags are always reset to false here, even though the crew name, job
        // type and FOP code filters were just read from preferences.
        blnFilterSupervisor = false;
        blnFilterCrews = false;
        blnFilterJobType = false;
    }

    @Override
    public void myStartActivityForResult(Intent intent, int request_code) {
        startActivityForResult(intent, request_code);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the work list.
        getWork();
    }

    @Override
    public void myDataInterface(String refID, String refType, String focOHBeginDate, String latitude, String longitude) {
        // Adapter rows call this to center the map on their coordinates.
        zoomToItem(refID, refType, focOHBeginDate, latitude, longitude);
    }

    private void zoomToItem(String refID, String refType, String beginDate, String latitude, String longitude) {
        // An empty, "0" or null latitude means there is nothing to place on the map. The null test
        // comes last, which still works because "".equals(null) and "0".equals(null) return false
        // rather than throwing.
        if ("".equals(latitude) || "0".equals(latitude) || latitude == null) {
            //nothing to show on the map
            if ("WO".equals(refType)) {
            }
        } else {
            // Only latitude is screened above. A longitude that is empty, null or non-numeric
            // reaches parseDouble and throws.
            double gis_latitude = Double.parseDouble(latitude);
            double gis_logitude = Double.parseDouble(longitude);

            SpatialReference wm = SpatialReferences.getWgs84();
            // Point takes x before y, so longitude goes first. Latitude "40.7" with longitude
            // "-74.0" becomes Point(-74.0, 40.7) in WGS84.
            Point point = new Point(gis_logitude, gis_latitude, wm);
            // This recenters the view on the item without changing the current scale.
            mMapView.setViewpointCenterAsync(point);
        }
    }

    private void setUpUserDefaultString() {
        SharedPreferences mSharedPrefs = mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        def_gis_option_expand = mSharedPrefs.getString("DEF_GIS_OPTION_EXPAND", "");
        def_gis_option_hide_address_work_order = mSharedPrefs.getString("FORM_GIS_HIDESONEW", "");
        def_gis_option_hide_address_history = mSharedPrefs.getString("FORM_GIS_HIDEPREMHIST", "");
        def_gis_option_hide_address_request = mSharedPrefs.getString("FORM_GIS_HIDEREQUEST", "");
        // This overwrites the value read four lines up, so after this method def_gis_option_expand
        // is always empty whatever is stored under DEF_GIS_OPTION_EXPAND.
        def_gis_option_expand = "";
    }

    private class LocationListener implements LocationDisplay.LocationChangedListener {
        @Override
        public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
            // Events without a position are ignored, so mLocation keeps the last known fix. It
            // stays null until the first fix arrives.
            if (locationChangedEvent.getLocation().getPosition() != null) {
                mLocation = locationChangedEvent.getLocation().getPosition();
            }
        }
    }

}
