/*
 * Shows an ArcGIS map with work, history, asset and address graphics overlays, switchable feature
 * layers and address search, and turns map taps into job, asset, feature or address panels.
 * onCreateView builds the map and UI and starts getGisSetupMaster, whose onPostExecute attaches
 * the location listener, loads layers through getGisLayers (which installs the tap handler) and
 * fills the work and asset overlays. A tap identifies work graphics first and feature layers only
 * when none is hit, falling back to a reverse-geocoded address, while asset graphics are
 * identified in parallel. Tap and query callbacks set uniqueAssetID and the coordinate fields that
 * the floating buttons later read.
 */
package com.quaremex.v1306.v11;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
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
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.GeoElement;
import com.esri.arcgisruntime.mapping.LoadSettings;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedEvent;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.IdentifyLayerResult;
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
import com.quaremex.v1306.gis.GISLayer;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmPopupWebViewInspectionWorkOrder;
import com.quaremex.v1306.hwmPopupWebViewV2;
import com.quaremex.v1306.map.hwmMapServiceRequests;
import com.quaremex.v1306.tasks.DoesInspectionExist;
import com.quaremex.v1306.tasks.GetAssetInspectionResults;
import com.quaremex.v1306.tasks.GetGISDynamicData;
import com.quaremex.v1306.tasks.GetGISLayers_PerformanceA;
import com.quaremex.v1306.tasks.GetInspectionByAsset;
import com.quaremex.v1306.tasks.GetLastInspectionDate_Attributes;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetMemberData_PerformanceA;
import com.quaremex.v1306.tasks.GetWorkOrdersByModule;
import com.quaremex.v1306.tasks.HiperGISService;
import com.quaremex.v1306.tasks.SaveGISCondition;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.RestClient;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dashboard.CustomAdapter_native;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;
import com.quaremex.v1306.v11.dialog.ProgressDialogFragment;
import com.quaremex.v1306.v11.workorder.ListJobType;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the map with work, asset and history overlays, the address search and the
 * task list. It also receives item selections and pull-to-refresh from its adapters.
 * GIS map dashboard fragment. It refreshes through SwipeRefreshLayout and receives work list
 * events as WorkDetailAdapter.EventListener.
 * Dashboard fragment that turns a map tap into either a job screen for a work graphic or a feature
 * panel for an asset graphic.
 * Map dashboard fragment. It reverse geocodes locations, searches addresses, records asset
 * conditions, and lists work orders for the current asset and parcel.
 * Map dashboard fragment with address search through mLocator and a filter popup. Each filter
 * choice is written to the "login_data" preferences as soon as it changes, but the work list only
 * reloads when the popup is closed or another activity returns.
 * Map dashboard fragment. It loads the GIS setup, the feature layers and the supervisor list from
 * the member web service and shows the layers and search tools in a drawer.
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
     * Static, so it is shared by every instance of this fragment. It holds the last suggestion
     * results, which geoCodeSuggestedLocation matches the chosen text against.
     */
    private static List<SuggestResult> mSuggestionsList;

    /**
     * Holds the same text as the bundle key that onSaveInstanceState writes mMapState under; the
     * save code uses the literal rather than this constant.
     */
    private final String KEY_MAP_STATE = "MapState";

    private MapView mMapView = null;
    private String mBasemapName;
    private String mMapState = null;
    /**
     * Passed to requestPermissions in setUpLocation; onRequestPermissionsResult receives it back
     * but decides only from the first grant result, so the value itself is never compared.
     */
    private int requestCode = 2;

    private DrawerLayout drawer;
    private boolean isDrawerOpen = false;
    private Activity mActivity;
    /**
     * Form options read from membership_data in setUpUserDefaultString; setUpUI compares the three
     * hide options with "1" and hides the work order, history or request button of the address
     * panel when they match.
     */
    private String def_gis_option_expand;
    private String def_gis_option_hide_address_work_order;
    private String def_gis_option_hide_address_history;
    private String def_gis_option_hide_address_request;

    /**
     * Filter state loaded from login_data by setValues; the filter popup writes each change back
     * to the same keys at once, so the values carry over the next time the fragment is created.
     */
    private boolean blnShowCompleted;
    private boolean blnShowUnassigned;
    private boolean blnShowRequests;

    private boolean blnFilterSupervisor;
    private boolean blnFilterJobType;
    private boolean blnFilterCrews;
    /**
     * sCrewName and sJobType are saved descriptions; sCrewCode is not saved but recomputed by
     * getCrewList from the saved crew name, so the crew spinner can be preselected by code.
     */
    private String sCrewName;
    private String sCrewCode = "";
    private String sJobType = "";

    /**
     * String forms of the three show flags, "1" when the matching boolean is true and "0"
     * otherwise; setValues, the checkbox listeners and the popup's close button keep them in step
     * with the booleans.
     */
    private String sShowCompletedOnly;
    private String sShowUnassignedOnly;
    private String sShowRequestsOnly;
    /**
     * Supervisor return_code chosen in the popup and stored as filter_fops_id; getSupervisorList
     * uses it to preselect the spinner, and the empty default matches the blank first entry.
     */
    private String sFopCode;

    /**
     * Starts false, so the first tap on btnHideTaskList takes the else branch and narrows the
     * tablet task list; each later tap flips between the two widths.
     */
    private boolean blnHideTaskList;
    /**
     * When true, getWork and getAssetsNotOnGIS return without loading; it is set by the hide-work
     * switch and by queryGISWithAssetListAndKey, and cleared only when the switch is turned off.
     */
    private boolean blnHideMap;

    private boolean blnSelected;

    /**
     * Reset at the start of searchWorkAndGISLayer_asClick and set once a work graphic's branch has
     * run; the work identify callback reads it to decide whether to go on to
     * searchGISLayer_asClick.
     */
    private boolean blnWorkExists; //if work exists
    /**
     * True while the feature panel has the tall layout; icnExpand reads it to choose collapse or
     * expand, and the close button uses it to restore the 200dp height before hiding.
     */
    private boolean blnExpanded;
    /**
     * Cleared on every single tap and set when the layer identify finds a Feature; if it is still
     * false after that identify, the tap is handled as an address lookup instead.
     */
    private boolean blnFeatureExists;
    private boolean blnGetWorkOrdersExist;
    /**
     * Guards the identify result loop so only the first Feature across all returned layers fills
     * the panel; any further features from the same tap are skipped.
     */
    private boolean blnIfLoadedOnce;
    private boolean blnNothingFound;
    /**
     * Work panel counterpart of blnExpanded, toggled by icnExpandWork and reset by the work
     * panel's close button.
     */
    private boolean blnWorkExpanded;
    /**
     * Read from the isTablet boolean resource in setUpUI; only when true is the side task list
     * shown, filtered by search text and rebuilt by getWork.
     */
    private boolean tabletSize;

    /**
     * Screen position of the last single tap in pixels, truncated to whole numbers; the identify
     * calls use it while clickPoint holds the matching map location.
     */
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
    /**
     * Pixel sizes converted from dp in setUpUI with the display density: 70dp for the collapsed
     * scroll view, 200dp for a collapsed panel, 80dp for the address panel and 16dp for margins.
     * On a density of 2.0, for example, 200dp becomes 400 pixels.
     */
    private int scrollViewHeight;
    private int llAddressContainerHeight;
    private int llFeatureContainerHeight;
    private int defaultMargin;
    private int navWidth;
    /**
     * Display size in raw pixels from setUpUI; height also serves as the full height of an
     * expanded feature or work panel.
     */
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

    /**
     * List inside the navigation header showing one checkbox row per GIS layer through
     * MyCustomAdapter; setUpUI makes it the display height plus 440 pixels tall.
     */
    private ListView gisListView;
    // adapter for ListView
    ListView lvTaskList;
    /**
     * Vertical list of work orders for a parcel, given a new WorkDetailAdapter on each
     * get_work_veritcal_list result.
     */
    private RecyclerView listView;
    private SwipeRefreshLayout swipeLayout;
    private WorkDetailAdapter adapter;
    private CustomAdapter_native task_adapter;
    /**
     * Rows for the parcel work list; replaced wholesale on each get_work_veritcal_list result,
     * holding a single "No work found." row when the service reports no work.
     */
    private List<RowItemGeneral_a> rowItems;
    private List<RowItemGeneral> rowItemsTasks;

    private static final int REQUEST_CODE_PROGRESS_DIALOG = 1;

    MyCustomAdapter dataAdapter = null;
    ConditionsAdapter conditionsAdapter = null;

    /**
     * Per-layer lookups filled from the GetGISLayers_PerformanceA result and keyed by the
     * FeatureLayer object itself; searchGISLayer_asClick finds the tapped feature's layer and
     * reads its field ID, key field names, display name and service type from these maps.
     */
    private HashMap<FeatureLayer, String> keyStore = new HashMap<>();
    private HashMap<FeatureLayer, String> gisFieldIDStore = new HashMap<>();
    private HashMap<FeatureLayer, String> layernameStore = new HashMap<>();
    private HashMap<FeatureLayer, String> servicetypecodeStore = new HashMap<>();

    private HashMap<FeatureLayer, String> defaultlayerStore = new HashMap<>();

    private Map<String, Object> attributes = new HashMap<>();
    private HashMap<Graphic, String> graphicID = new HashMap<>();

    ArrayList<String> stringArrayList;
    /**
     * Codes kept parallel to the filter spinners' entries, each starting with a blank at index 0
     * like the adapters, so a spinner position indexes the matching code directly.
     */
    private ArrayList<String> stringCrewCodeArrayList;
    private ArrayList<String> stringFopCodeArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringMarkerStatusArrayList;
    ArrayList<String> stringServiceTypeArrayList;
    ArrayList<String> stringServiceTypeCODEArrayList;
    ArrayList<String> stringServiceTypeIDArrayList;
    /**
     * Number of features returned by the last history query; shown in the "found" dialog when the
     * query completes.
     */
    int iSearchCount;

    /**
     * Every attribute of the tapped feature as key:value pairs joined by "^^"; sent with the
     * last-inspection request for that feature.
     */
    private String global_gis_feature_layer_attributes_list = "";
    /**
     * Empty before the first attribute and "^^" afterwards, so no separator leads the joined list;
     * attributes ID=7 and TYPE=Valve give "ID:7^^TYPE:Valve", in the map's iteration order.
     */
    private String attrSplitter = "";
    /**
     * Comma-joined codes of the conditions checked in the conditions dialog; saveAssetCondition
     * refuses to save while it is empty.
     */
    private String conditions_list = "";

    /**
     * Key field name or names of the last tapped layer; used in the action buttons' error text,
     * which starts with "null" before any feature has been tapped.
     */
    private String global_layer_key;
    /**
     * Layer field ID of the last tapped feature, sent along when an asset condition is saved.
     */
    private String global_gis_feature_id;
    /**
     * Separator to put before the next condition code: empty while conditions_list is empty, ","
     * afterwards.
     */
    private String qand = "";
    /**
     * Identifier of the asset the action buttons work on. It comes from an asset graphic's
     * asset_code or from the tapped feature's key field values; the buttons refuse to act when it
     * is null, empty or the text "null".
     */
    private String uniqueAssetID;
    private String mLocationLayerPointString;

    // variables to hold various values
    // x and y coordinates in WGS 1984
    private String g_latitude = "";
    /**
     * g_latitude and g_longitude hold the tapped feature's WGS84 position as text and are left
     * empty when the latitude is not above zero.
     */
    private String g_longitude = "";
    // tapped x and y coordinates in WGS 1984
    private String g_latitude_tapped = "";
    /**
     * Tapped point in WGS84 as text; only written when the tapped latitude is above zero, so
     * otherwise the previous tap's values remain and are sent with new work orders and requests.
     */
    private String g_longitude_tapped = "";

    /**
     * Despite the names, yCoord receives the WGS84 X (longitude) and xCoord the Y (latitude) of
     * the feature; they are passed on unchanged as the YCOORD and XCOORD extras.
     */
    private double yCoord = 0;
    private double xCoord = 0;

    /**
     * Numeric WGS84 position of the tapped point itself, as opposed to the feature geometry held
     * in xCoord and yCoord.
     */
    private double latitudeCoordTapped = 0;
    private double longitudeCoordTapped = 0;

    /**
     * Map position and extent from the GIS setup response, parsed in
     * getGisSetupMaster.onPostExecute.
     */
    private double gisYCoord;
    private double gisXCoord;
    private Double gisXMax;
    private Double gisXMin;
    private Double gisYMax;
    private Double gisYMin;
    private SpatialReference gisSpatialRef;

    //Map
    private ArcGISMap map;
    /**
     * Callout of the map view; the tap handlers move its location to the tapped point.
     */
    private Callout mCallout;
    private LocationDisplay mLocationDisplay;
    /**
     * Locator for typed addresses and suggestions; each search calls loadAsync and does its work
     * in a done-loading listener, so the first search also triggers the load.
     */
    private LocatorTask mLocator;
    private LocatorTask mLocatorTask = null;
    /**
     * Last non-null device position from LocationListener; stays null until a first fix and is
     * then used as the preferred location for suggestions and Find geocoding.
     */
    private Point mLocation = null;
    /**
     * Map location of the last tap, in the map view's spatial reference; used for the callout,
     * reverse geocoding and as fallback geometry for features that are neither points nor
     * polylines.
     */
    private Point clickPoint;
    private Point mFoundLocation;
    private MotionEvent mLongPressEvent;
    /**
     * Working layer shared by MyCustomAdapter's checkbox handler and queryGISWithAssetListAndKey;
     * each replaces it, and the adapter's zoom listener reads the field when it fires.
     */
    private FeatureLayer fTempLayer2; // used in MyCustomAdapter
    /**
     * Built in getGisSetupMaster when a setup row has a user name; passed to the layer loader and
     * to the history feature table.
     */
    private UserCredential userCredentials;
    /**
     * Host activity cast in onAttach; handed to each CustomAdapter_native that getWork builds.
     */
    private SaveStatusTask.FragmentCallback mTab1Callback;

    //Graphics
    private GraphicsOverlay graphicsOverlay;
    /**
     * Overlays are added to the map view in onCreateView in the order work, history points,
     * assets, then the search overlay.
     */
    private GraphicsOverlay mAssetGraphicsOverlay;
    private GraphicsOverlay mFeatureLayerHistoryPoints;
    private GraphicsOverlay mWorkGraphicsOverlay;
    private Graphic mFromAddressResult;
    private Graphic mToAddressResult;
    private Graphic m_identifiedGraphic;
    private PictureMarkerSymbol mFromAddressSymbol;
    private PictureMarkerSymbol mToAddressSymbol;
    /**
     * Pin symbol built synchronously in onCreateView and shared by the reverse-geocode pin and
     * search result pins.
     */
    private PictureMarkerSymbol mPinSourceSymbol;
    private PictureMarkerSymbol pinStarBlueSymbol;

    //Geocoding
    private GeocodeParameters mGeocodeParameters;
    /**
     * Find and Route geocode settings, rebuilt by locatorParams before each use.
     */
    private GeocodeParameters mGeocodeParams;
    private GeocodeResult mGeocodedLocation;
    private ReverseGeocodeParameters mReverseGeocodeParams;
    private SuggestParameters suggestParams;
    private SearchView mSearchview;
    /**
     * Cursor behind the search suggestions; replaced with fresh rows for each suggestion result,
     * and still null the first time applySuggestionCursor runs.
     */
    private MatrixCursor mSuggestionCursor;

    /**
     * Lets the draw status listener act only after the first completed draw; later draws leave the
     * view alone.
     */
    private boolean blnLocationAlreadyLoaded = false;
    /**
     * Both location permissions; setUpLocation checks them one by one and requests the pair
     * together.
     */
    String[] reqPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};


    /**
     * No arguments bundle is set, so all setup comes from preferences and the web services at
     * runtime.
     */
    public static hwGisDashboardFragment_a newInstance() {
        hwGisDashboardFragment_a fragment = new hwGisDashboardFragment_a();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so field values survive while
        // onCreateView runs again and builds a new map view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against container; the same root is kept in llView to anchor the filter popup.
        llView = view = inflater.inflate(R.layout.fragment_map_a, null, false);

        // mActivity has to be set before setValues, which reads both preference files through it.
        mActivity = getActivity();
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_LICENSE_KEY");

        // Runs before setUpUI, which hides address buttons based on the options that setValues
        // loads.
        setValues();

        mMapView = view.findViewById(R.id.mapView);

        // create a map with the BasemapType
        map = new ArcGISMap(Basemap.createImageryWithLabelsVector());

        LoadSettings loadSettings = new LoadSettings();
        loadSettings.setUseAdvancedSymbology(false);
        map.setLoadSettings(loadSettings);

        // set the map to be displayed in this view
        mMapView.getSelectionProperties().setColor(Color.YELLOW);
        mMapView.setAttributionTextVisible(false); //removes message on bottom right

        Viewpoint initialView = mMapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);
        map.setInitialViewpoint(initialView);
        mMapView.setMap(map);

        // The location display starts right away with an initial zoom scale of 1:3000 and
        // recentres on the device as it moves; its status listener is attached only later, by
        // setUpLocation after the GIS setup returns.
        mLocationDisplay = mMapView.getLocationDisplay();
        mLocationDisplay.setInitialZoomScale(3000);
        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
        if (!mLocationDisplay.isStarted()) {
            mLocationDisplay.startAsync();
        }

        // listen to changes of the current location
        mLocationDisplay.addLocationChangedListener(new LocationListener());

        // recenter on the location once, after the first completed draw
        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
            @Override
            public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                // Runs on every draw status change; once the first draw completes it sets
                // recentring again and starts the display if needed, then the flag blocks any
                // repeat.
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

        // Must follow the map view lookup, because applySuggestionCursor builds its adapter with
        // mMapView's context; mLocator is still null here, which onQueryTextChange checks before
        // using it.
        showSearchBoxLayout(view);

        // Initialize LocatorTask with the geocode service
        mLocator = new LocatorTask(getString(R.string.geocode_url));

        // Work, history, asset and search overlays are added in this order; graphics in later
        // overlays draw over earlier ones, so the search pin sits on top.
        mWorkGraphicsOverlay = new GraphicsOverlay();
        mFeatureLayerHistoryPoints = new GraphicsOverlay();
        mAssetGraphicsOverlay = new GraphicsOverlay();
        mMapView.getGraphicsOverlays().add(mWorkGraphicsOverlay);
        mMapView.getGraphicsOverlays().add(mFeatureLayerHistoryPoints);
        mMapView.getGraphicsOverlays().add(mAssetGraphicsOverlay);
        //Graphics Overlay
        graphicsOverlay = new GraphicsOverlay();
        mMapView.getGraphicsOverlays().add(graphicsOverlay);

        // The drawable must be a BitmapDrawable for this cast; the symbol built from it is reused
        // for every address and search pin.
        BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.pin);
        try {
            // get() blocks the calling thread until the symbol is built. If it is interrupted or
            // fails, mPinSourceSymbol keeps its previous value, which on first creation is null
            // and then is not sized.
            mPinSourceSymbol = PictureMarkerSymbol.createAsync(pinStarBlueDrawable).get();
        } catch (InterruptedException | ExecutionException e) {
        }

        // Width and height are set only when the symbol was built.
        if (mPinSourceSymbol != null) {
            mPinSourceSymbol.setWidth(19);
            mPinSourceSymbol.setHeight(72);
        }
        mCallout = mMapView.getCallout();

        // setUpUI looks up the panels and buttons that the tap handlers, loaders and search code
        // use, so it must run before any of those can fire.
        setUpUI(view);

        // Starts the setup chain; its onPostExecute loads location, layers, work and assets, so
        // taps only pan and zoom until the layers have loaded.
        new getGisSetupMaster(getActivity()).execute();
        return view;
    }

    /**
     * Loads the saved filter state; the three show flags are also turned into "1"/"0" strings, and
     * the three filter flags are cleared on each call.
     */
    private void setValues() {
        setUpUserDefaultString();

        SharedPreferences mSharedPrefs = mActivity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        //true false
        blnShowCompleted = mSharedPrefs.getBoolean("show_completed", false);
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

        blnFilterSupervisor = false;
        blnFilterCrews = false;
        blnFilterJobType = false;
    }

    /**
     * Starts the activity from the fragment rather than the host, so its result returns to this
     * fragment's onActivityResult, which reloads work unless the result code is 5.
     */
    @Override
    public void myStartActivityForResult(Intent intent, int request_code) {
        startActivityForResult(intent, request_code);
    }

    /**
     * Pull to refresh reloads the work overlay; getWork turns the refresh spinner on and its
     * callback turns it off.
     */
    @Override
    public void onRefresh() {
        getWork();
    }

    /**
     * Called back from the task list adapter; only the position is used, to centre the map.
     */
    @Override
    public void myDataInterface(String refID, String refType, String focOHBeginDate, String latitude, String longitude) {
        zoomToItem(refID, refType, focOHBeginDate, latitude, longitude);
    }

    /**
     * Centres the map on the item's WGS84 position. Blank, zero or null latitude leaves the map as
     * it is; the null test comes last, but equals on the literals cannot throw. For latitude
     * "40.5" and longitude "-75.2" the point is x -75.2, y 40.5.
     */
    private void zoomToItem(String refID, String refType, String beginDate, String latitude, String longitude) {
        if ("".equals(latitude) || "0".equals(latitude) || latitude == null) {
            //nothing to show on the map
            if ("WO".equals(refType)) {
            }
        } else {
            double gis_latitude = Double.parseDouble(latitude);
            double gis_logitude = Double.parseDouble(longitude);

            // Despite its name, wm holds the WGS84 reference; Point takes x (longitude) before y
            // (latitude).
            SpatialReference wm = SpatialReferences.getWgs84();
            Point point = new Point(gis_logitude, gis_latitude, wm);
            mMapView.setViewpointCenterAsync(point);
        }
    }

    /**
     * Reads the GIS form options from membership_data; a missing key yields an empty string, which
     * never equals "1", so the matching button stays visible.
     */
    private void setUpUserDefaultString() {
        SharedPreferences mSharedPrefs = mActivity.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        def_gis_option_expand = mSharedPrefs.getString("DEF_GIS_OPTION_EXPAND", "");
        def_gis_option_hide_address_work_order = mSharedPrefs.getString("FORM_GIS_HIDESONEW", "");
        def_gis_option_hide_address_history = mSharedPrefs.getString("FORM_GIS_HIDEPREMHIST", "");
        def_gis_option_hide_address_request = mSharedPrefs.getString("FORM_GIS_HIDEREQUEST", "");
        def_gis_option_expand = "";
    }

    /**
     * Keeps the most recent non-null device position for search biasing; events without a position
     * leave the previous one in place.
     */
    private class LocationListener implements LocationDisplay.LocationChangedListener {
        @Override
        public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
            if (locationChangedEvent.getLocation().getPosition() != null) {
                mLocation = locationChangedEvent.getLocation().getPosition();
            }
        }
    }

    /**
     * Looks up the fragment's views, sizes them from the display metrics and wires the panel,
     * drawer, expand and action button handlers. The action buttons act on uniqueAssetID and the
     * coordinate fields that the tap callbacks set later.
     */
    private void setUpUI(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        showFilters = (ImageView) view.findViewById(R.id.showFilters);

        showFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_filter_alert();
            }
        });
        // The drawer, floating button and second navigation view belong to the host activity's
        // layout, so the host must provide drawer_layout, fab and nav_view2.
        drawer = getActivity().findViewById(R.id.drawer_layout);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        lvTaskList = (ListView) view.findViewById(R.id.TaskList);
        // task_adapter is still null on first creation; getWork later sets a real adapter, and
        // only on tablets.
        lvTaskList.setAdapter(task_adapter);
        llSearchHistory = (LinearLayout) view.findViewById(R.id.SEARCHHISTORY);
        txtSearchHistoryLabel = (TextView) view.findViewById(R.id.TXTSEARCHHISTORYLABEL);
        llTaskList = (LinearLayout) view.findViewById(R.id.llTaskList);
        swHideWork = (Switch) view.findViewById(R.id.swHideWork);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        btnHideTaskList = (ImageView) view.findViewById(R.id.btnHideTaskList);
        btnHideSearchHistory = (ImageView) view.findViewById(R.id.btnHideSearchHistory);
        btn1M = (Button) view.findViewById(R.id.btn1M);
        btn3M = (Button) view.findViewById(R.id.btn3M);
        btn6M = (Button) view.findViewById(R.id.btn6M);
        btn12M = (Button) view.findViewById(R.id.btn12M);
        // Closing the history panel also removes its pins, so no history points stay on the map
        // without the panel.
        btnHideSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearchHistory.setVisibility(View.GONE);
                mFeatureLayerHistoryPoints.getGraphics().clear();
            }
        });
        // Phones never show the side task list or its toggle; tablets show both from the start.
        if (tabletSize) {
            llTaskList.setVisibility(View.VISIBLE);
            btnHideTaskList.setVisibility(View.VISIBLE);
        } else {
            llTaskList.setVisibility(View.GONE);
            btnHideTaskList.setVisibility(View.GONE);
        }

        // Switches the tablet task list between 280 pixels wide with a close icon and 40 pixels
        // with an arrow icon, pinned to the right edge with a 100 pixel top and 110 pixel bottom
        // margin. The new RelativeLayout params replace the list's previous ones each time.
        btnHideTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams paramsBtnHideTaskList = new LinearLayout.LayoutParams(35, 35);
                if (blnHideTaskList) {
                    blnHideTaskList = false;
                    btnHideTaskList.setBackgroundResource(R.drawable.ic_close);
                    btnHideTaskList.setLayoutParams(paramsBtnHideTaskList);
                    RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(280, RelativeLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup.LayoutParams layoutParams = llTaskList.getLayoutParams();
                    layoutParams.width = 280;
                    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    paramsLL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsLL.addRule(RelativeLayout.ALIGN_PARENT_END);
                    paramsLL.setMargins(0, 100, 30, 110);

                    llTaskList.setPadding(5, 5, 5, 5);
                    llTaskList.setOrientation(LinearLayout.VERTICAL);
                    llTaskList.setVisibility(View.VISIBLE);
                    llTaskList.setLayoutParams(paramsLL);

                    RelativeLayout.LayoutParams paramsBtn1M = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsBtn1M.setMargins(0, 0, 280, 0);
                    paramsBtn1M.addRule(RelativeLayout.BELOW, R.id.llPickupSection);
                    paramsBtn1M.addRule(RelativeLayout.LEFT_OF, R.id.llTaskList);
                    paramsBtn1M.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                } else {
                    blnHideTaskList = true;
                    btnHideTaskList.setBackgroundResource(R.drawable.left_arrow);
                    btnHideTaskList.setLayoutParams(paramsBtnHideTaskList);
                    RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(40, RelativeLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup.LayoutParams layoutParams = llTaskList.getLayoutParams();
                    layoutParams.width = 10;
                    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    paramsLL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsLL.addRule(RelativeLayout.ALIGN_PARENT_END);
                    paramsLL.setMargins(0, 100, 30, 110);

                    llTaskList.setPadding(5, 5, 5, 5);
                    llTaskList.setOrientation(LinearLayout.VERTICAL);
                    llTaskList.setVisibility(View.VISIBLE);
                    llTaskList.setLayoutParams(paramsLL);

                    RelativeLayout.LayoutParams paramsBtn1M = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsBtn1M.setMargins(0, 0, 110, 0);
                    paramsBtn1M.addRule(RelativeLayout.BELOW, R.id.llPickupSection);
                    paramsBtn1M.addRule(RelativeLayout.LEFT_OF, R.id.llTaskList);
                    paramsBtn1M.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                }
            }
        });

        // Checking the switch clears the work graphics, hides the tablet list and sets blnHideMap
        // so getWork stops loading; unchecking clears the flag and reloads work at once.
        swHideWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean isChecked) {
                if (isChecked) {
                    blnHideMap = true;
                    mWorkGraphicsOverlay.getGraphics().clear();
                    if (tabletSize) {
                        llTaskList.setVisibility(View.GONE);
                    }

                } else {
                    blnHideMap = false;
                    if (tabletSize) {
                        llTaskList.setVisibility(View.VISIBLE);
                    }
                    getWork();
                }

            }
        });
        // Turns recentring on the device back on, which a user pan switches off, and restarts the
        // display if it was stopped.
        fabLocation = (FloatingActionButton) view.findViewById(R.id.icnLocation);
        fabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
                if (!mLocationDisplay.isStarted())
                    mLocationDisplay.startAsync();
            }
        });
        fab = getActivity().findViewById(R.id.fab);
        fab.show();
        navigationView2 = getActivity().findViewById(R.id.nav_view2);
        View header1 = navigationView2.getHeaderView(0);
        navigationView2.setVisibility(View.VISIBLE);

        // Raw display size in pixels; navWidth is half the width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        navWidth = width / 2;
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
        height = displayMetrics2.heightPixels;
        // dp sizes become pixels here, e.g. at density 3.0 the 16dp margin is 48 pixels.
        scrollViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
                .getDisplayMetrics());
        llFeatureContainerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
                .getDisplayMetrics());
        llAddressContainerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                .getDisplayMetrics());
        defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        hsv = view.findViewById(R.id.hsv);
        llhsv = (LinearLayout) view.findViewById(R.id.llhsv);
        llActions = view.findViewById(R.id.llActions);
        final RadioGroup radioGroup = header1.findViewById(R.id.rdGroupView);
        // Hybrid matches the imagery-with-labels basemap set in onCreateView, so the radio group
        // starts in step with the map.
        radioGroup.check(R.id.rbHybridView); // HYBRID is the default map view
        // Maps the choice to a basemap: map view to OpenStreetMap, satellite to imagery, hybrid to
        // imagery with labels. RadioGroup.check returns at once for the already-checked id, so the
        // calls here do not re-enter this listener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbMapView) {
                    radioGroup.check(R.id.rbMapView);
                    map.setBasemap(Basemap.createOpenStreetMap());
                    navigationView2.bringToFront();
                } else if (checkedId == R.id.rbSatView) {
                    radioGroup.check(R.id.rbSatView);
                    map.setBasemap(Basemap.createImagery());
                    navigationView2.bringToFront();
                } else if (checkedId == R.id.rbHybridView) {
                    radioGroup.check(R.id.rbHybridView);
                    map.setBasemap(Basemap.createImageryWithLabelsVector());
                    navigationView2.bringToFront();
                }
            }
        });
        gisListView = (ListView) header1.findViewById(R.id.navGisListView);
        ViewGroup.LayoutParams params = gisListView.getLayoutParams();
        // The layer list is made taller than the display by 440 pixels; requestLayout applies the
        // changed height.
        params.height = height + 440;
        gisListView.requestLayout();
        scrollView = view.findViewById(R.id.scrollView);
        txtLastInspectedDate = view.findViewById(R.id.txtLastInspectedDate);
        txtFeatureTitle = view.findViewById(R.id.txtFeatureTitle);
        txtWorkTitle = view.findViewById(R.id.txtWorkTitle);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtAddress2 = view.findViewById(R.id.txtAddress2);
        llFeatureContent = view.findViewById(R.id.llFeatureContent);
        llFeatureInformation = view.findViewById(R.id.llFeatureInformation);
        llAddressInformation = view.findViewById(R.id.llAddressInformation);
        Button btnRequest = view.findViewById(R.id.btnRequest);
        // An option value of "1" hides the request button; any other value, including a missing
        // one, keeps it.
        if ("1".equals(def_gis_option_hide_address_request)) {
            btnRequest.setVisibility(View.GONE);
        }
        // Acts only after an address has been shown, since txtAddress2 is filled by reverse
        // geocoding or search; getServices("SR") then reads the stored current_* address.
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String member_url_photo = settings.getString("member_url_photo", null);
                String DEF_MOBILEDASHBOARD = settings.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = settings.getString("member_url_web_services", null);

                SharedPreferences settings2 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberKey = settings2.getString("memberKey", null);
                String userCode = settings2.getString("userCode", null);
                String current_latitude = settings2.getString("current_latitude", "");
                String current_longitude = settings2.getString("current_longitude", "");
                if (!"".equals(txtAddress2.getText().toString())) {
                    getServices("SR");
                }
            }
        });
        Button btnWork = view.findViewById(R.id.btnWork);
        if ("1".equals(def_gis_option_hide_address_work_order)) {
            btnWork.setVisibility(View.GONE);
        }
        // Same as the request button, but asks for services with the "SO" action.
        btnWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String member_url_photo = settings.getString("member_url_photo", null);
                String DEF_MOBILEDASHBOARD = settings.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = settings.getString("member_url_web_services", null);
                SharedPreferences settings2 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberKey = settings2.getString("memberKey", null);
                String userCode = settings2.getString("userCode", null);
                String current_latitude = settings2.getString("current_latitude", "");
                String current_longitude = settings2.getString("current_longitude", "");

                if (!"".equals(txtAddress2.getText().toString())) {
                    getServices("SO");
                }
            }
        });
        // An option value of "1" hides the history button.
        Button btnHistory = view.findViewById(R.id.btnHistory);
        if ("1".equals(def_gis_option_hide_address_history)) {
            btnHistory.setVisibility(View.GONE);
        }
        llWorkInformation = view.findViewById(R.id.llWorkInformation);
        llActionsWork = view.findViewById(R.id.llActionsWork);
        // Despite its name, this manager lays the parcel work list out vertically.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView = view.findViewById(R.id.workListView);
        listView.setLayoutManager(horizontalLayoutManager);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        // Closing the address panel also removes the pin from graphicsOverlay, even when the panel
        // was already hidden.
        btnCloseAddressContainer = (ImageView) view.findViewById(R.id.btnCloseAddressContainer);
        btnCloseAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphicsOverlay.getGraphics().clear();
                if (llAddressInformation.getVisibility() == View.VISIBLE) {
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.bottom_down);
                    llAddressInformation.startAnimation(slideDownAnimation);
                    llAddressInformation.setVisibility(View.GONE);
                    int bottomMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
                }
            }
        });
        // Before hiding, a tall panel is reset to the 200dp height and normal margins so the next
        // opening starts collapsed; the expand icon is reset and the work overlay reloaded.
        btnCloseFeatureContainer = (ImageView) view.findViewById(R.id.btnCloseFeatureContainer);
        btnCloseFeatureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (llFeatureInformation.getVisibility() == View.VISIBLE) {
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.bottom_down);
                    llFeatureInformation.startAnimation(slideDownAnimation);
                    llFeatureInformation.setVisibility(View.GONE);
                    int bottomMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
                    if (blnExpanded) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                        params.height = llFeatureContainerHeight;
                        params.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);
                        llFeatureInformation.setLayoutParams(params);
                        blnExpanded = false;
                    }
                    icnExpand.setImageResource(R.drawable.double_arrow_w);
                    getWork();
                }
            }
        });
        // Work panel version of the feature close handler; it resets the tall layout but does not
        // reload work.
        ImageView btnCloseFeatureContainerWork = (ImageView) view.findViewById(R.id.btnCloseFeatureContainerWork);
        btnCloseFeatureContainerWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (llWorkInformation.getVisibility() == View.VISIBLE) {
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.bottom_down);
                    llWorkInformation.startAnimation(slideDownAnimation);
                    llWorkInformation.setVisibility(View.GONE);
                    int bottomMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
                    if (blnWorkExpanded) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llWorkInformation.getLayoutParams();
                        params.height = llFeatureContainerHeight;
                        params.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);
                        llWorkInformation.setLayoutParams(params);
                        blnWorkExpanded = false;
                    }
                    icnExpandWork.setImageResource(R.drawable.double_arrow_w);

                }
            }
        });
        // Toggles the feature panel between collapsed and tall. Both animators read but do not
        // apply the animated value: every update sets the target layout, so the panel takes its
        // final size on the first frame. Tall is the display height with a 50 pixel top margin and
        // a scroll view of panel height plus 150 pixels; collapsed is 200dp with the scroll view
        // back at 70dp.
        icnExpand = view.findViewById(R.id.icnExpand);
        icnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llFeatureInformation.getVisibility() == View.VISIBLE) {
                    if (blnExpanded) {
                        ValueAnimator anim = ValueAnimator.ofInt(llFeatureInformation.getMeasuredHeight(), llFeatureContainerHeight);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                                params.height = llFeatureContainerHeight;
                                params.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);
                                llFeatureInformation.setLayoutParams(params);
                                blnExpanded = false;
                                int topMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).topMargin;
                                LinearLayout.LayoutParams paramsSV = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                paramsSV.height = scrollViewHeight;
                                scrollView.setLayoutParams(paramsSV);
                                icnExpand.setImageResource(R.drawable.double_arrow_w);
                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                    } else {
                        ValueAnimator anim = ValueAnimator.ofInt(300, height);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                                params.height = height;
                                params.setMargins(defaultMargin, 50, defaultMargin, defaultMargin);
                                llFeatureInformation.setLayoutParams(params);
                                LinearLayout.LayoutParams paramsSV = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                paramsSV.height = llFeatureInformation.getHeight() + 150;
                                scrollView.setLayoutParams(paramsSV);
                                blnExpanded = true;
                                icnExpand.setImageResource(R.drawable.double_arrow_down_w);
                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                    }
                }
            }
        });
        // Work panel counterpart of icnExpand; in the tall state it sizes the shared scroll view
        // from the feature panel's height.
        icnExpandWork = view.findViewById(R.id.icnExpandWork);
        icnExpandWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llWorkInformation.getVisibility() == View.VISIBLE) {

                    if (blnWorkExpanded) {
                        ValueAnimator anim = ValueAnimator.ofInt(llWorkInformation.getMeasuredHeight(), llFeatureContainerHeight);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llWorkInformation.getLayoutParams();
                                params.height = llFeatureContainerHeight;
                                params.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);
                                llWorkInformation.setLayoutParams(params);
                                blnWorkExpanded = false;
                                int topMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).topMargin;

                                icnExpandWork.setImageResource(R.drawable.double_arrow_w);
                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                    } else {
                        ValueAnimator anim = ValueAnimator.ofInt(300, height);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llWorkInformation.getLayoutParams();
                                params.height = height;
                                params.setMargins(defaultMargin, 50, defaultMargin, defaultMargin);
                                llWorkInformation.setLayoutParams(params);
                                LinearLayout.LayoutParams paramsSV = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                paramsSV.height = llFeatureInformation.getHeight() + 150;
                                scrollView.setLayoutParams(paramsSV);
                                blnWorkExpanded = true;
                                icnExpandWork.setImageResource(R.drawable.double_arrow_down_w);
                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                    }
                }
            }
        });
        // Opens a new work request for the current asset with its feature and tapped positions.
        // For layers of service type CODE, updateUIByServiceType later replaces this listener with
        // the violation dialog.
        icnWorkRequest = (FloatingActionButton) view.findViewById(R.id.icnWorkRequest);
        icnWorkRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard rejects the text "null" as well as null and empty, since the ID can
                // come from attribute values turned into text.
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {

                    Intent intent = new Intent(getActivity(), WorkOrder_New.class);
                    Bundle l_Bundle = new Bundle();
                    l_Bundle.putString("module", "WR");
                    l_Bundle.putString("asset_code", uniqueAssetID);
                    l_Bundle.putDouble("XCOORD", xCoord);
                    l_Bundle.putDouble("YCOORD", yCoord);
                    l_Bundle.putString("latitude_tapped", g_latitude_tapped);
                    l_Bundle.putString("longitude_tapped", g_longitude_tapped);
                    l_Bundle.putString("caller", "MAP");
                    intent.putExtras(l_Bundle);
                    getActivity().startActivity(intent);

                } else {
                    // Before any feature tap global_layer_key is null, so the message then begins
                    // with "null".
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
        // Same as the request button, but opens a work order, module WO, with an extra st of WO.
        icnWorkOrder = (FloatingActionButton) view.findViewById(R.id.icnWorkOrder);
        icnWorkOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {

                    Intent intent = new Intent(getActivity(), WorkOrder_New.class);
                    Bundle l_Bundle = new Bundle();
                    l_Bundle.putString("module", "WO");
                    l_Bundle.putString("asset_code", uniqueAssetID);
                    l_Bundle.putDouble("XCOORD", xCoord);
                    l_Bundle.putDouble("YCOORD", yCoord);
                    l_Bundle.putString("latitude_tapped", g_latitude_tapped);
                    l_Bundle.putString("longitude_tapped", g_longitude_tapped);
                    l_Bundle.putString("caller", "MAP");
                    l_Bundle.putString("st","WO");
                    intent.putExtras(l_Bundle);
                    getActivity().startActivity(intent);
                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
        // Looks up the inspections assigned to the asset before opening the inspection page, with
        // the progress bar shown meanwhile.
        icnInspection = (FloatingActionButton) view.findViewById(R.id.icnInspection);
        icnInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The callback runs after the lookup; an empty response goes straight to
                    // hiding the progress bar.
                    new GetInspectionByAsset(getActivity(), "ASSET_CODE", uniqueAssetID, new GetInspectionByAsset.FragmentCallback() {
                        @Override
                        public void onTaskDone(String encodedData) {
                            if (!"".equals(encodedData)) {
                                try {
                                    JSONObject customers = new JSONObject(encodedData);
                                    JSONArray jsonarrayInspectionExists = customers.getJSONArray("InspectionExist");
                                    String urlPath;
                                    // With zero or one entries the asset page opens without an
                                    // inspection_id; with two or more, a dialog lists the survey
                                    // names and the chosen row adds its inspection_id to the URL.
                                    if (jsonarrayInspectionExists.length() <= 1) { // this means no inspection assigned to asset or only one inspection
                                        SharedPreferences settings = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url = settings.getString("member_url", null);
                                        // The URL is member_url joined directly to the page path,
                                        // so member_url must end with a slash.
                                        urlPath = member_url + "hwmCMMS/asset_inspection.asp?assetcode=" + uniqueAssetID;
                                        Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                                        Bundle b = new Bundle();
                                        b.putString("dashboard_mode", "GIS");
                                        b.putString("requested_job_cost_url", urlPath);
                                        intent.putExtras(b);
                                        getActivity().startActivity(intent);
                                        progressBar.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        String[] CONTENT = new String[jsonarrayInspectionExists.length()];
                                        ListView listView_a = new ListView(getActivity());
                                        stringMarkerStatusArrayList = new ArrayList<>();
                                        // Cleared here and assigned once the dialog is built, so
                                        // the item handler can cancel the dialog before opening
                                        // the page.
                                        dialog = null;
                                        for (int i = 0; i < jsonarrayInspectionExists.length(); i++) {
                                            String inspection_id = jsonarrayInspectionExists.getJSONObject(i).getString("return_value").toString();

                                            jsonarrayInspectionExists.getJSONObject(i).getString("return_value").toString();
                                            String survey_name = jsonarrayInspectionExists.getJSONObject(i).getString("survey_name").toString();
                                            stringMarkerStatusArrayList.add(inspection_id);
                                            CONTENT[i] = survey_name;

                                            // arg2 is the tapped row; stringMarkerStatusArrayList
                                            // was filled in the same order as CONTENT, so row 2
                                            // gives the third inspection id.
                                            listView_a.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                    String name = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()])[arg2];
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }
                                                    SharedPreferences settings = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                                    String member_url = settings.getString("member_url", null);
                                                    String urlPath = member_url + "hwmCMMS/asset_inspection.asp?assetcode=" + uniqueAssetID + "&inspection_id=" + name;
                                                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("dashboard_mode", "GIS");
                                                    b.putString("requested_job_cost_url", urlPath);
                                                    intent.putExtras(b);
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        }

                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Select an Inspection");
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, CONTENT);
                                        listView_a.setAdapter(arrayAdapter);
                                        builder.setView(listView_a);
                                        dialog = builder.create();
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after the dialog is shown, after a JSON error or on an empty
                            // response; the single-inspection path hides the bar itself before
                            // returning.
                            progressBar.setVisibility(View.GONE);
                        }
                    }).execute(new String[0]);

                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
        // Opens the asset's history page with the member and employee IDs from login_data; it is
        // started from the fragment, not through the activity.
        icnHistory = (FloatingActionButton) view.findViewById(R.id.icnHistory);
        icnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {

                    SharedPreferences settingsMobile = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String member_url = settingsMobile.getString("member_url", null);

                    SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String memberID = settings.getString("memberID", null);
                    String employeeID = settings.getString("employeeID", null);
                    // Query values are joined into the URL as they are, without encoding.
                    String urlPath = member_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + memberID + "&empID=" + employeeID + "&assetcode=" + uniqueAssetID;
                    Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                    Bundle b = new Bundle();
                    b.putString("dashboard_mode", "GIS");
                    b.putString("requested_job_cost_url", urlPath);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
        // Starts another app through Utils.startUploadApp with member key, user code and the
        // stored photo and service URLs; the asset table name and the asset ID are each passed
        // twice.
        icnUpload = (FloatingActionButton) view.findViewById(R.id.icnUpload);
        icnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {
                    SharedPreferences settings2 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                    String member_url_photo = settings2.getString("member_url_photo", null);
                    String member_url_web_services = settings2.getString("member_url_web_services", null);

                    SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String memberKey = settings.getString("memberKey", null);
                    String userCode = settings.getString("userCode", null);
                    String password = settings.getString("password", null);

                    Utils u = new Utils();
                    u.startUploadApp(getActivity(), "com.hiperweb.cam", memberKey, userCode, member_url_photo, member_url_web_services, "hpm_asset", uniqueAssetID, uniqueAssetID, "hpm_asset");
                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
    }

    /**
     * Shows the history panel and points the four range buttons at this layer. Each range ends
     * today and starts 30, 90, 180 or 365 days earlier; the start date goes into
     * getSearchHistory's query_id, the end date into key_id and the layer field ID into
     * asset_type.
     */
    private void setupSearchHisory(final String s_gis_feature_id, final String search_layer_url) {

        llSearchHistory.setVisibility(View.VISIBLE);

        btn1M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate = returnTodaysDateString();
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
                String startDate = returnDateString(365);
                getSearchHistory(startDate, endDate, s_gis_feature_id, search_layer_url);
            }
        });

    }

    /**
     * Formats the current date as MM/dd/yyyy in the default time zone and locale, the same pattern
     * returnDateString uses.
     */
    private String returnTodaysDateString() {
        Date date = GregorianCalendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        return df.format(date);
    }

    /**
     * Counts iDays back from now; Calendar.add carries into month and year, so 10 days back from
     * the fifth day of a year lands in the previous December.
     */
    private String returnDateString(int iDays) {
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.add(Calendar.DAY_OF_YEAR, -iDays);

        Date date = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        return df.format(date);
    }

    /**
     * Attached by getGisSetupMaster after setup, so only data source changes after that point are
     * handled. A failure is acted on only when a location permission is missing, in which case
     * both are requested.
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
                    // Requests every entry in reqPermissions through this fragment, so the result
                    // is delivered with requestCode to this fragment's onRequestPermissionsResult.
                    requestPermissions(reqPermissions, requestCode);
                }
            }
        });
    }

    /**
     * Loads the configured layers. Its callback stores the per-layer maps, installs the single-tap
     * handler and fills the drawer list, whose adapter adds preselected layers to the map.
     */
    private void getGisLayers() {
        progressBar.setVisibility(View.VISIBLE);
        // The "0" argument and userCredentials from the GIS setup go to the loader;
        // getGisSetupMaster calls this after parsing, so the credentials are already set.
        final GetGISLayers_PerformanceA getlayerTask = new GetGISLayers_PerformanceA(this.getActivity(), "0", this.userCredentials, new GetGISLayers_PerformanceA.FragmentCallback() {
            @Override
            public void onTaskDone(final ArrayList<GISLayer> layerList, HashMap<FeatureLayer, String> hmGisFieldID, HashMap<FeatureLayer, String> hmKey, HashMap<FeatureLayer, String> hmLayerName, HashMap<FeatureLayer, String> hmServiceTypeCode, HashMap<FeatureLayer, String> hmDefaultLayer) {

                try {
                    ArrayList<GISLayer> answer = new ArrayList<>();

                    // The maps returned by the task replace the empty ones, so lookups from the
                    // tap handler use this result.
                    gisFieldIDStore = hmGisFieldID;
                    keyStore = hmKey;
                    layernameStore = hmLayerName;
                    servicetypecodeStore = hmServiceTypeCode;
                    defaultlayerStore = hmDefaultLayer;

                    // Extending DefaultMapViewOnTouchListener keeps the built-in pan and zoom
                    // gestures while adding tap handling.
                    mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(getActivity(), mMapView) {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Each tap hides all three panels, deselects the overlay's first work
                            // graphic and clears old attribute rows before identifying, so a panel
                            // shown afterwards reflects this tap.
                            blnFeatureExists = false;

                            progressBar.setVisibility(View.VISIBLE);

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
                            // The identify point is truncated but the map location is rounded, so
                            // the two can differ by one pixel.
                            clickPoint = mMapView.screenToLocation(new android.graphics.Point(Math.round(e.getX()), Math.round(e.getY())));

                            searchWorkAndGISLayer_asClick(screenPoint);

                            // Returning the base result keeps the standard tap handling of the
                            // default listener.
                            return super.onSingleTapConfirmed(e);
                        }
                    });

                    // Creating the adapter adds layers marked selected to the map; the rows then
                    // show each layer's checkbox.
                    dataAdapter = new MyCustomAdapter(getActivity(), R.layout.listview_gis_checkbox_row, layerList);
                    gisListView.setAdapter(dataAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }
        });
        getlayerTask.execute();
    }

    /**
     * Runs two identifies at the tapped point with a 10 dp tolerance, returning graphics rather
     * than popups only: one on the work overlay, one on the asset overlay. The work result decides
     * whether feature layers are identified next; the asset result opens the feature panel on its
     * own, so both may fill the panel for one tap.
     */
    private void searchWorkAndGISLayer_asClick(android.graphics.Point point) {

        blnWorkExists = false;
        final ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphics = mMapView.identifyGraphicsOverlayAsync(mWorkGraphicsOverlay, point, 10, false);
        identifyGraphics.addDoneListener(new Runnable() {
            @Override
            public void run() {

                try {

                    // get() returns at once inside the done listener; only the first graphic at
                    // the point is used.
                    if (!identifyGraphics.get().getGraphics().isEmpty()) {
                        Graphic graphic = identifyGraphics.get().getGraphics().get(0);
                        graphic.setSelected(true);

                        // info that we need...
                        String lWOID = graphic.getAttributes().get("wo_id").toString();
                        // Every attribute here must be present: a missing one makes toString
                        // throw, the catch below logs it, blnWorkExists stays false and the tap
                        // falls through to the feature-layer search.
                        String lServiceTypeCode = graphic.getAttributes().get("service_type_code").toString();
                        String lModuleCode = graphic.getAttributes().get("module_code").toString();
                        String lRecID = graphic.getAttributes().get("wo_rec_id").toString();
                        String lLatitude = graphic.getAttributes().get("latitude").toString();
                        String lLongitude = graphic.getAttributes().get("longitude").toString();
                        String sStatusCode = graphic.getAttributes().get("status_code").toString();
                        Intent intent;
                        Bundle bundle;

                        // Work requests open the approval page
                        if ("WR".equals(lModuleCode)) {

                            // Uses module WR and the work ID as soWoID; started through the
                            // activity, so the result goes to the activity rather than this
                            // fragment's onActivityResult.
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                            String member_url = sharedPreferences.getString("member_url", null);
                            SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            String formatted_layer_form_type_id = sharedPreferences_login.getString("memberID", null);

                            intent = new Intent(getActivity(), hwmPopupWebView.class);

                            bundle = new Bundle();
                            bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_request_approve) + "?module=WR&soWoID=" + lWOID);
                            intent.putExtras(bundle);

                            // Go
                            getActivity().startActivityForResult(intent, 1);

                        } else if ("SR".equals(lModuleCode)) {

                            // Service requests open their approval page with the ID as callID,
                            // also started through the activity.
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                            String member_url = sharedPreferences.getString("member_url", null);
                            SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            String formatted_layer_form_type_id = sharedPreferences_login.getString("memberID", null);

                            intent = new Intent(getActivity(), hwmPopupWebView.class);

                            bundle = new Bundle();
                            bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_request_approve) + "?action=MOBILE&callID=" + lWOID);
                            intent.putExtras(bundle);

                            // Go
                            getActivity().startActivityForResult(intent, 1);

                        } else {

                            // Other modules need a lookup first, so the progress bar stays up
                            // until the DoesInspectionExist callback hides it.
                            progressBar.setVisibility(View.VISIBLE);

                            /*
                                WATER, ELECTRIC, GAS and METERING jobs open the survey form;
                                other jobs check for an inspection first and fall back to the work order.
                             */

                            if (!"WATER".equals(lServiceTypeCode) && !"ELECTRIC".equals(lServiceTypeCode) && !"GAS".equals(lServiceTypeCode) && !"METERING".equals(lServiceTypeCode)) {

                                // The callback reads the first InspectionExist entry's
                                // return_value as an inspection count. A count above zero opens
                                // WorkOrderMaster with ACTION INSPECTION_EXISTS for module WO, or
                                // the inspection web form for other modules; zero, or a JSON
                                // failure, opens WorkOrderMaster with ACTION STATUSCHANGED.
                                new DoesInspectionExist(getActivity(), lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {

                                    public void onTaskDone(String InspExists_result) {

                                        Intent intent;
                                        Bundle bundle;

                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url = sharedPreferences.getString("member_url", null);
                                        getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                        progressBar.setVisibility(View.GONE);

                                        int iInspection_CT = 0;
                                        try {
                                            // parse the JSON
                                            JSONObject json_data = new JSONObject(InspExists_result);

                                            // parse the array of data
                                            JSONArray InspectionExists_array = json_data.getJSONArray("InspectionExist");

                                            // Only the first entry is read; return_value "2" gives
                                            // a count of 2.
                                            String value1 = InspectionExists_array.getJSONObject(0).getString("return_value");
                                            iInspection_CT = Integer.parseInt(value1);

                                            if (iInspection_CT > 0) {
                                                if ("WO".equals(lModuleCode)) {

                                                    // Work order with an existing inspection
                                                    intent = new Intent(getActivity(), WorkOrderMaster.class);
                                                    bundle = new Bundle();
                                                    bundle.putString("module_code", lModuleCode);

                                                    // Position extras are added only when the graphic
                                                    // has a non-empty latitude.
                                                    if (!"".equals(lLatitude) && lLatitude != null) {
                                                        bundle.putString("latitude", lLatitude);
                                                        bundle.putString("longitude", lLongitude);
                                                    }

                                                    bundle.putString("ACTION", "INSPECTION_EXISTS");
                                                    bundle.putString("service_type_code", lServiceTypeCode);
                                                    bundle.putString("wo_id", lWOID);
                                                    bundle.putString("wo_rec_id", lRecID);
                                                    // The edit URL joins member_url, the wo_close page
                                                    // resource and the work ID, e.g. ending in
                                                    // "?mode=edit&wo=123" for work 123.
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                    bundle.putString("so_wo_status_code", sStatusCode);

                                                    intent.putExtras(bundle);

                                                    // Go
                                                    getActivity().startActivityForResult(intent, 1);

                                                } else {

                                                    // Display the Inspection form
                                                    intent = new Intent(getActivity(), hwmPopupWebViewInspectionWorkOrder.class);


                                                    bundle = new Bundle();
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.inspect) + "?module=" + lModuleCode + "&action=INSPECTION&uReq=" + lWOID);

                                                    // Startup related data
                                                    bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                                                    bundle.putString("jobcode", lWOID);
                                                    bundle.putString("module", lModuleCode);

                                                    intent.putExtras(bundle);

                                                    // Go
                                                    getActivity().startActivityForResult(intent, 1);

                                                }


                                            } else {
                                                // Setup work order form...
                                                intent = new Intent(getActivity(), WorkOrderMaster.class);
                                                bundle = new Bundle();
                                                bundle.putString("module_code", lModuleCode);

                                                if (!"".equals(lLatitude) && lLatitude != null) {
                                                    bundle.putString("latitude", lLatitude);
                                                    bundle.putString("longitude", lLongitude);
                                                }

                                                // parameters for launching work order mode
                                                bundle.putString("ACTION", "STATUSCHANGED");
                                                bundle.putString("service_type_code", lServiceTypeCode);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("wo_rec_id", lRecID);

                                                // WO modules edit through the wo_close page and
                                                // every other module through so_close.
                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                bundle.putString("so_wo_status_code", sStatusCode);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            }
                                        } catch (JSONException e) {
                                            // Setup work order form...
                                            intent = new Intent(getActivity(), WorkOrderMaster.class);
                                            // A response that is not valid JSON, or lacks
                                            // InspectionExist, lands here and opens the same
                                            // status-change form as a zero count.
                                            bundle = new Bundle();
                                            bundle.putString("module_code", lModuleCode);
                                            if (!"".equals(lLatitude) && lLatitude != null) {
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);
                                            }

                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }

                                            bundle.putString("service_type_code", lServiceTypeCode);
                                            // parameters for launching work order mode
                                            bundle.putString("ACTION", "STATUSCHANGED");
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("so_wo_status_code", sStatusCode);

                                            intent.putExtras(bundle);

                                            // Go
                                            getActivity().startActivityForResult(intent, 1);
                                        }



                                    }
                                }).execute();

                            } else {

                                // For WATER, ELECTRIC, GAS and METERING the lookup also returns a
                                // survey id in return_value_2, plus optional form fields read only
                                // when present. A survey id above zero opens hwmPopupWebViewV2
                                // with the survey extras; zero, or a JSON failure, opens the same
                                // screen without them.
                                new DoesInspectionExist(getActivity(), lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {

                                    public void onTaskDone(String InspExists_result) {

                                        Intent intent;
                                        Bundle bundle;

                                        progressBar.setVisibility(View.GONE);

                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url = sharedPreferences.getString("member_url", null);
                                        getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                        int iInspection_CT = 0;
                                        int iSURVEY_ID = 0;
                                        String cFORM_TYPE = "";
                                        String cFORM_TYPE_DESC = "";
                                        String cSURVEY_NAME = "";
                                        String cSURVEY_FORM_TYPE_NAME = "";
                                        try {
                                            // parse the JSON
                                            JSONObject json_data = new JSONObject(InspExists_result);

                                            // parse the array of data
                                            JSONArray InspectionExists_array = json_data.getJSONArray("InspectionExist");

                                            String value1 = InspectionExists_array.getJSONObject(0).getString("return_value");
                                            String value2 = InspectionExists_array.getJSONObject(0).getString("return_value_2");
                                            // has() guards the optional fields, so a response
                                            // without them keeps the empty defaults.
                                            if (InspectionExists_array.getJSONObject(0).has("form_type")) {
                                                cFORM_TYPE = InspectionExists_array.getJSONObject(0).getString("form_type");
                                            }

                                            if (InspectionExists_array.getJSONObject(0).has("form_type_desc")) {
                                                cFORM_TYPE_DESC = InspectionExists_array.getJSONObject(0).getString("form_type_desc");
                                            }
                                            if (InspectionExists_array.getJSONObject(0).has("survey_name")) {
                                                cSURVEY_NAME = InspectionExists_array.getJSONObject(0).getString("survey_name");
                                            }
                                            if (InspectionExists_array.getJSONObject(0).has("survey_form_type_name")) {
                                                cSURVEY_FORM_TYPE_NAME = InspectionExists_array.getJSONObject(0).getString("survey_form_type_name");
                                            }

                                            iInspection_CT = Integer.parseInt(value1);
                                            // return_value_2 must be numeric; "5" gives survey id
                                            // 5 and selects the survey branch.
                                            iSURVEY_ID = Integer.parseInt(value2);

                                            if (iSURVEY_ID > 0) {
                                                // Display the survey form
                                                intent = new Intent(getActivity(), hwmPopupWebViewV2.class);

                                                bundle = new Bundle();
                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                // Startup related data
                                                bundle.putString("module_code", lModuleCode);
                                                bundle.putString("module", lModuleCode);

                                                bundle.putString("jobcode", lWOID);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("form_type", cFORM_TYPE);
                                                // The form_type_desc extra carries the
                                                // survey_form_type_name value.
                                                bundle.putString("form_type_desc", cSURVEY_FORM_TYPE_NAME);
                                                bundle.putString("form_type_survey_id", Integer.toString(iSURVEY_ID));
                                                bundle.putString("wo_rec_id", lRecID);
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            } else {
                                                // No survey: open the form without survey data
                                                intent = new Intent(getActivity(), hwmPopupWebViewV2.class);
                                                bundle = new Bundle();

                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                bundle.putString("module_code", lModuleCode);
                                                bundle.putString("module", lModuleCode);

                                                bundle.putString("jobcode", lWOID);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("wo_rec_id", lRecID);
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            }
                                        } catch (JSONException e) {

                                            intent = new Intent(getActivity(), hwmPopupWebViewV2.class);
                                            bundle = new Bundle();

                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }

                                            bundle.putString("module_code", lModuleCode);
                                            bundle.putString("module", lModuleCode);

                                            bundle.putString("jobcode", lWOID);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("latitude", lLatitude);
                                            bundle.putString("longitude", lLongitude);
                                            intent.putExtras(bundle);

                                            // Go
                                            getActivity().startActivityForResult(intent, 1);
                                        }

                                    }
                                }).execute();
                            }
                        }
                        // Set once a work branch has been started; for the DoesInspectionExist
                        // branches the screen opens later from the task callback.
                        blnWorkExists = true;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Feature layers are searched only when no work graphic was handled; the progress
                // bar stays up for that search, which hides it itself.
                if (!blnWorkExists) {

                    // no work found, so search the GIS layer
                    searchGISLayer_asClick(point);
                } else {

                    progressBar.setVisibility(View.GONE);

                }

            }

        });

        // go get any asset points, not only work click points...

        final ListenableFuture<IdentifyGraphicsOverlayResult> identifyAssetGraphics = mMapView.identifyGraphicsOverlayAsync(mAssetGraphicsOverlay, point, 10, false);
        // Asset graphics are identified independently of the work result; a hit selects the
        // graphic, sets uniqueAssetID from asset_code and opens the feature panel at full height
        // with the asset description as title.
        identifyAssetGraphics.addDoneListener(new Runnable() {
            @Override
            public void run() {

                try {

                    if (!identifyAssetGraphics.get().getGraphics().isEmpty()) {
                        Graphic graphic = identifyAssetGraphics.get().getGraphics().get(0);
                        graphic.setSelected(true);

                        // All three attributes must be present; a missing one throws, and the
                        // catch below leaves the panel closed.
                        String sAssetID = graphic.getAttributes().get("asset_id").toString();
                        String sAssetCO = graphic.getAttributes().get("asset_code").toString();
                        String sAssetDS = graphic.getAttributes().get("asset_desc").toString();

                        // found an asset on the map
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                        llFeatureInformation.startAnimation(slide_up);
                        llFeatureInformation.setVisibility(View.VISIBLE);

                        // The animator's values are not applied; each update sets the full display
                        // height and a 50 pixel top margin and grows the scroll view to the panel
                        // height plus 150 pixels.
                        ValueAnimator anim = ValueAnimator.ofInt(300, height);

                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                                layoutParams.height = height;
                                layoutParams.setMargins(defaultMargin, 50, defaultMargin, defaultMargin);

                                llFeatureInformation.setLayoutParams(layoutParams);

                                // resize the scroll view
                                LinearLayout.LayoutParams scrollviewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                scrollviewParams.height = llFeatureInformation.getHeight() + 150;
                                scrollView.setLayoutParams(scrollviewParams);
                                blnExpanded = true;

                                icnExpand.setImageResource(R.drawable.double_arrow_down_w);


                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                        mCallout.setLocation(clickPoint);
                        // Asset taps set only uniqueAssetID; the coordinate fields and
                        // global_gis_feature_id keep whatever the last feature tap left.
                        uniqueAssetID = sAssetCO;

                        txtFeatureTitle.setText(sAssetDS);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
    }

    /**
     * Identifies up to 25 elements per layer within 20 dp of the tap across all map layers. The
     * first Feature found fills the feature panel and starts the follow-up lookups; if none is
     * found, the tap is reverse geocoded into the address panel.
     */
    private void searchGISLayer_asClick(android.graphics.Point screenPoint) {
        blnIfLoadedOnce = false;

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

                                if (!blnIfLoadedOnce) {
                                    blnIfLoadedOnce = true;
                                    blnFeatureExists = true;

                                    // The search or address pin is removed whenever a feature is
                                    // shown.
                                    graphicsOverlay.getGraphics().clear();

                                    final Feature feature = (Feature) geoElement;

                                    // With the expand option "1" the panel opens tall; otherwise
                                    // it slides up at its current layout height.
                                    if ("1".equals(def_gis_option_expand))
                                    {

                                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                                        llFeatureInformation.startAnimation(animation);

                                        llFeatureInformation.setVisibility(View.VISIBLE);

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

                                    // Builds one text row per attribute and the joined key:value
                                    // list together; GregorianCalendar values are first formatted
                                    // as day, three-letter English month and four-digit year, so
                                    // both show readable dates.
                                    Map<String, Object> attributes = feature.getAttributes();
                                    Set<String> keySet = attributes.keySet();
                                    Iterator<String> iterator = keySet.iterator();

                                    String strAttributes = "";
                                    attrSplitter = "";
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();

                                        Object value;
                                        value = attributes.get(key);

                                        if (value instanceof GregorianCalendar) {

                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                                            value = (df.format(((GregorianCalendar) value).getTime()));

                                        }

                                        strAttributes += attrSplitter + key + ":" + value;

                                        attrSplitter = "^^";

                                        // make a textview to display information
                                        TextView attributeTextView = new TextView(getActivity());
                                        // Each row shows one line and scrolls within itself when
                                        // the text is longer.
                                        attributeTextView.setTextColor(Color.BLACK);
                                        attributeTextView.setSingleLine(false);
                                        attributeTextView.setVerticalScrollBarEnabled(true);
                                        attributeTextView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                                        attributeTextView.setMovementMethod(new ScrollingMovementMethod());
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

                                    // The layer is looked up by identity in the maps from
                                    // getGisLayers, so every tappable layer must be registered
                                    // there; an unregistered layer leaves strKey and
                                    // service_type_code null.
                                    FeatureLayer featureLayer = feature.getFeatureTable().getFeatureLayer();
                                    String GIS_FEATURE_LAYER_ID = gisFieldIDStore.get(featureLayer);
                                    String strKey = keyStore.get(featureLayer);
                                    global_layer_key = strKey;
                                    String layerName = layernameStore.get(featureLayer);
                                    String service_type_code = servicetypecodeStore.get(featureLayer);

                                    // logic to handle multiple keys
                                    String[] keys = strKey.split(",");
                                    // Several key fields are comma separated in the layer setup;
                                    // their values are concatenated with no separator, skipping
                                    // missing ones, so keys BOOK,PAGE with values 12 and 34 give
                                    // "1234". With one key and no value, uniqueAssetID keeps the
                                    // previous tap's value.
                                    if (keys.length > 1) {
                                        uniqueAssetID = "";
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

                                    // The title joins the layer's display name and the asset ID,
                                    // e.g. "Hydrants: 1234".
                                    txtFeatureTitle.setText(layerName + ": " + uniqueAssetID);
                                    global_gis_feature_id = GIS_FEATURE_LAYER_ID;

                                    Point pnt = null;

                                    SpatialReference spatialReference = SpatialReference.create(102100);
                                    // WGS 1984
                                    SpatialReference databaseSpatialReference = SpatialReference
                                            .create(4326);
                                    // Picks one WGS84 position for the feature: a point is
                                    // projected as is, a polyline gives the first vertex of its
                                    // last part, and any other geometry falls back to the tapped
                                    // location.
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

                                    // The tapped location is projected on its own and kept as the
                                    // tapped coordinates sent with new work.
                                    Point actualPoint = (Point) GeometryEngine.project(clickPoint, databaseSpatialReference);

                                    longitudeCoordTapped = actualPoint.getX();
                                    latitudeCoordTapped = actualPoint.getY();

                                    yCoord = pnt.getX();
                                    xCoord = pnt.getY();
                                    g_latitude = "";
                                    g_longitude = "";

                                    // Only a latitude above zero is stored as text; a latitude of
                                    // -33.9 leaves g_latitude and g_longitude empty.
                                    if (xCoord > 0) {
                                        g_latitude = Double.toString(xCoord);
                                        g_longitude = Double.toString(yCoord);
                                    }

                                    // The tapped strings update only for a positive latitude;
                                    // otherwise the previous tap's values remain.
                                    if (latitudeCoordTapped > 0) {
                                        g_latitude_tapped = Double.toString(latitudeCoordTapped);
                                        g_longitude_tapped = Double.toString(longitudeCoordTapped);
                                    }

                                    // get last inspection date asynchronously
                                    GetLastInspectionDate_Attributes get_LastInspectionDate_Attributes =
                                            new GetLastInspectionDate_Attributes(getActivity(),
                                                    uniqueAssetID, g_latitude, g_longitude, GIS_FEATURE_LAYER_ID, global_gis_feature_layer_attributes_list, new GetLastInspectionDate_Attributes.FragmentCallback() {
                                        // The response is wrapped so its array can be read, and
                                        // only the first entry's last_inspected_date is shown;
                                        // empty or "null" shows "Inspected: N/A". An empty
                                        // response leaves the previous text in place.
                                        @Override
                                        public void onTaskDone(String response) {
                                            if (!"".equals(response)) {
                                                try {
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

                                    // Fills the address fields and the stored current_* location
                                    // for the tapped point without dropping a pin, so the request
                                    // and work buttons can use that address.
                                    ReverseGeocodeTask(clickPoint, false);

                                    // Adjusts the action buttons for the layer's service type.
                                    updateUIByServiceType(service_type_code);

                                    // Loads this asset's work orders into the horizontal upload
                                    // row.
                                    get_work_horizontal_upload_list();

                                    // get dynamic items
                                    GetGISDynamicData gisDynamicWebService = new GetGISDynamicData(getActivity(), GIS_FEATURE_LAYER_ID, uniqueAssetID, uniqueAssetID, "", new GetGISDynamicData.FragmentCallback() {

                                        // Only the first dynamic record is used, and only when its
                                        // input_type is URL: it becomes a bold blue link inserted
                                        // above the attribute rows, at index 0, that opens its
                                        // value in hwmPopupWebView.
                                        @Override
                                        public void onTaskDone(String gis_dynamic_data_string) {
                                            if (!"".equals(gis_dynamic_data_string)) {
                                                try {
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
                                                                // The key here is requested_url, unlike the
                                                                // requested_job_cost_url used by the other pages.
                                                                bundle.putString("requested_url", value);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                            }
                                                        });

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

                    // No feature at the tap: the point is reverse geocoded with a pin and zoom,
                    // the address panel slides up, and any history panel and pins are cleared.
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

                // Hidden on every outcome, including an interrupted or failed identify, which is
                // otherwise ignored.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reloads the work overlay unless blnHideMap is set. The overlay is cleared before the
     * request, so it stays empty until the callback adds the new graphics; on tablets the callback
     * also rebuilds the task list adapter.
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
                        // A null graphics list throws here; the catch logs it and the spinner is
                        // still stopped below.
                        mWorkGraphicsOverlay.getGraphics().addAll(graphicsOutput);


                        if (tabletSize) {
                            task_adapter = new CustomAdapter_native(getActivity(),
                                    rowItems, mTab1Callback);
                            // Registers this fragment so row taps reach myDataInterface and centre
                            // the map.
                            task_adapter.setCallback(hwGisDashboardFragment_a.this);
                            task_adapter.setRowItems(rowItems);

                            task_adapter.notifyDataSetChanged();
                            lvTaskList.setAdapter(task_adapter);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    swipeLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    /**
     * Refills the overlay of asset graphics from HiperGISService unless blnHideMap is set;
     * mActivity is re-read from the current host on each call.
     */
    private void getAssetsNotOnGIS() {
        mActivity = getActivity();
        if (!blnHideMap) {
            // Cleared before the request, so old asset graphics do not mix with the new result.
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
     * The host must implement SaveStatusTask.FragmentCallback; otherwise attaching throws a
     * ClassCastException whose message names OnTab1Listener.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // retain the map's state
        if (mMapState != null) {
            // Written only when mMapState is non-null, under the "MapState" key.
            outState.putString("MapState", mMapState);
        }
    }

    /**
     * The map view is paused and resumed with the fragment so its rendering stops and restarts
     * with it.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.pause();
    }

    /**
     * Every resume reloads assets and work. On first display the setup chain loads them again once
     * getGisSetupMaster returns, and returning from an activity with any code but 5 triggers one
     * more getWork.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.resume();
        getAssetsNotOnGIS();
        getWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose of the map view
        mMapView.dispose();
    }

    /**
     * Returns the same day at 00:00:00.000 in the default time zone; 14:35:20.123 becomes midnight
     * of that day.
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
     * Only the first grant result is checked, the fine location permission in reqPermissions
     * order; if granted the location display starts, otherwise a short toast reports the denial.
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

    /**
     * Reverse geocodes loc against the public world geocode service. It stores the parsed address
     * in the login_data preferences, shows it in both address fields, and, when blnLoadGraphics_a
     * is true, drops a pin and zooms to the result. Any failure before the address is stored
     * clears the shown and stored address; failures are otherwise swallowed silently.
     */
    private void ReverseGeocodeTask(Point loc, Boolean blnLoadGraphics_a) {
        String locator_url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer";

        // A new locator is made for each call; the map view's spatial reference is the output
        // reference, so the display location arrives in map coordinates and is projected to WGS84
        // below.
        LocatorTask locator = new LocatorTask(locator_url);
        final ReverseGeocodeParameters params = new ReverseGeocodeParameters();
        SpatialReference sr = mMapView.getSpatialReference();
        params.setOutputSpatialReference(sr);

        final ListenableFuture<List<GeocodeResult>> geocodeResultsFuture = locator.reverseGeocodeAsync(loc, params);


        geocodeResultsFuture.addDoneListener(() -> {
            boolean stored = false;
            try {
                // Only the first result is used; an empty list leaves the address fields and
                // stored location as they were.
                List<GeocodeResult> geocodeResults = geocodeResultsFuture.get();
                if (geocodeResults.size() > 0) {
                    GeocodeResult result = geocodeResults.get(0);

                    SpatialReference inSR = SpatialReference.create(102100);
                    SpatialReference outSR = SpatialReference.create(4326);

                    // The WGS84 position is stored as current_latitude (Y) and current_longitude
                    // (X).
                    Point x = (Point) GeometryEngine.project(result.getDisplayLocation(), outSR);

                    Double geocodeX = x.getX();
                    Double geocodeY = x.getY();

                    String match_Addr = result.getAttributes().get("Match_addr").toString();

                    HashMap<String, Object> attrs = new HashMap<>();
                    // title is the text before the first comma; detail is everything after the
                    // first ", ", and without that separator indexOf gives -1, so detail is the
                    // whole address minus its first character.
                    attrs.put("title", match_Addr.split(",")[0]);
                    attrs.put("detail", match_Addr.substring(match_Addr.indexOf(", ") + 2));

                    String premise_no = match_Addr.split(",")[0].trim();
                    String address4 = "";

                    // Match_addr is split on commas: part 0 is the premise, 1 the city, 2 the
                    // state, and an optional part 3 the postal code. With fewer than three parts
                    // the index throws and the catch below clears the stored and shown address.
                    // For example, "100 Main St, Springfield, IL, 62701" gives premise "100
                    // Main St", city "Springfield", state "IL" and postal code "62701".
                    String city = match_Addr.split(",")[1].trim();
                    String state = match_Addr.split(",")[2].trim();

                    String triple[] = match_Addr.split(",");
                    // A fourth part is read only when there are exactly four; three, five or more
                    // parts leave address4 empty and the swap below applies.
                    if (triple.length == 4) {
                        address4 = match_Addr.split(",")[3].trim();
                    }

                    // With no postal part, postal code takes part 0 and premise takes the city
                    // text: "A, B, C" stores postal "A", premise and city "B" and state "C".
                    if ("".equals(address4)) {
                        address4 = premise_no;
                        premise_no = city;
                    }

                    // commit writes synchronously, so getServices can read current_premise and
                    // current_city as soon as a button is tapped; it stops when either is empty.
                    SharedPreferences prfs_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prfs_login.edit();
                    editor.putString("current_latitude", geocodeY.toString());
                    editor.putString("current_longitude", geocodeX.toString());
                    editor.putString("current_premise", premise_no);
                    editor.putString("current_city", city);
                    editor.putString("current_state", state);
                    editor.putString("current_postal_code", address4);

                    editor.commit();
                    // Once stored is true, a later failure no longer clears the saved address.
                    stored = true;

                    txtAddress2.setText(match_Addr);
                    txtAddress.setText(match_Addr);

                    // The pin goes at the tapped point, not the geocoded one, and the view zooms
                    // to the result's extent over three seconds.
                    if (blnLoadGraphics_a == true) {
                        Graphic locationGraphic = new Graphic(loc, attrs, mPinSourceSymbol);

                        graphicsOverlay.getGraphics().clear();
                        Point mFoundLocation = result.getDisplayLocation();
                        graphicsOverlay.getGraphics().add(locationGraphic);
                        mMapView.setViewpointAsync(new Viewpoint(result.getExtent()), 3f);
                        mMapView.getGraphicsOverlays().add(graphicsOverlay);
                    }
                }
            } catch (Exception e) {
                if (!stored) {
                    txtAddress.setText("");
                    txtAddress2.setText("");
                    // getActivity is null once the fragment is detached, in which case only the
                    // text fields are cleared.
                    if (getActivity() != null) {
                        getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
                                .remove("current_latitude").remove("current_longitude")
                                .remove("current_premise").remove("current_city")
                                .remove("current_state").remove("current_postal_code").commit();
                    }
                }
            }
        });
    }

    /**
     * Only CODE changes the action buttons: inspection and work order are hidden, request and
     * history shown, and the request button becomes a New Violation button that opens the
     * conditions dialog. The other listed types, and unlisted ones, leave the buttons as they are.
     */
    private void updateUIByServiceType(String service_type_code) {
        // The value comes from servicetypecodeStore for the tapped layer; a null code makes the
        // string switch throw.
        switch (service_type_code) {
            case "LOCATE":
            case "WATER":
            case "SEWER":
            case "GAS":
            case "ELECTRIC":
            case "FOG":
                break;

            case "STREETS":
                break;

            case "COMPLIANCE":
                break;

            case "METERING":
                break;

            case "SANITATION":
                break;

            case "BACKFLOW":
                break;

            case "CODE":
                icnInspection.hide();
                icnWorkOrder.hide();
                icnWorkRequest.show();
                icnHistory.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    icnWorkRequest.setTooltipText("New Violation");
                }

                icnWorkRequest.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_violation));
                icnWorkRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each dialog starts with no conditions selected.
                        conditions_list = "";
                        qand = "";

                        progressBar.setVisibility(View.VISIBLE);
                        // Fetches the conditions for this service type, then builds a dialog with
                        // one checkbox row per condition and a comments field.
                        GetMemberData task = new GetMemberData(getActivity(), "conditions_list", service_type_code, new GetMemberData.FragmentCallback() {
                            @Override
                            public void onTaskDone(String data) {
                                // use retrieved data here

                                try {
                                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                                    JSONArray jArrayCategories = jCategory.getJSONArray("Conditions");
                                    stringArrayList = new ArrayList<String>();
                                    stringArrayList.add("");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                                    View convertView = inflater.inflate(R.layout.listview_checkbox_custom, null);

                                    EditText txtComments = (EditText) convertView.findViewById(R.id.etComments);

                                    builder.setView(convertView);
                                    builder.setTitle("Select the following:");

                                    // Submit passes the comments to saveAssetCondition, which
                                    // saves only when at least one condition is checked.
                                    builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String comments = txtComments.getText().toString();
                                            saveAssetCondition(comments);

                                            dialog.cancel();
                                        } // end onclick
                                    }); // end positive button

                                    builder.setNegativeButton("Go Back.", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    ArrayList<GISLayer> rowItems = new ArrayList<GISLayer>();
                                    GISLayer item = new GISLayer("A", "A", "", false, null);

                                    for (int i = 0; i < jArrayCategories.length(); i++) {

                                        // Each condition becomes a GISLayer built with return_code
                                        // first and return_description second; ConditionsAdapter
                                        // shows the code in brackets and the name on the checkbox.
                                        String id = jArrayCategories.getJSONObject(i).getString("return_description").toString();
                                        String parent_id = jArrayCategories.getJSONObject(i).getString("return_code").toString();

                                        item = new GISLayer(parent_id, id, "", false, null);
                                        rowItems.add(item);
                                    }

                                    ListView lvGIS = new ListView(getActivity());
                                    conditionsAdapter = new ConditionsAdapter(getActivity(), R.layout.listview_checkbox_row, rowItems);
                                    lvGIS = (ListView) convertView.findViewById(R.id.listView1);
                                    lvGIS.setAdapter(conditionsAdapter);

                                    builder.show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Hidden after the dialog is shown or after the response fails to
                                // parse.
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        task.execute();
                    }
                });

                break;

            default:
                System.out.println("no match");
                break;
        }
    }

    //region local methods
    private void saveAssetCondition(String comments) {
        // Saves the checked condition codes, the comments, the layer field ID and uniqueAssetID;
        // on completion the asset's work row and the work overlay are reloaded.
        if (!"".equals(conditions_list)) {
            progressBar.setVisibility(View.VISIBLE);
            SaveGISCondition task = new SaveGISCondition(getActivity(), global_gis_feature_id, uniqueAssetID, conditions_list, comments, new SaveGISCondition.SaveConditionWorkCallback() {
                @Override
                public void onSaveConditionDone(String data) {
                    // use retrieved data here
                    progressBar.setVisibility(View.GONE);

                    get_work_horizontal_upload_list();
                    getWork();
                }
            });
            task.execute();
        } else {
            alertError("You must select a condition first.");
        }
    }

    /**
     * Modal error dialog; its single button only closes it.
     */
    public void alertError(String myErrorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Error:");
        builder.setMessage(myErrorMessage).setCancelable(false).setNegativeButton("Back to Map", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes every occurrence of code from a comma list and drops empty parts: removing "B" from
     * "A,B,C" gives "A,C", and from "B" gives "".
     */
    private String removeConditionCode(String list, String code) {
        StringBuilder sb = new StringBuilder();
        for (String part : list.split(",")) {
            if (!part.isEmpty() && !part.equals(code)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Fills the horizontal row with the current asset's work orders. Each order becomes a tappable
     * block that starts the upload app for that work order; a so_wo_id of "null" hides the actions
     * and stops, as does a parse failure.
     */
    private void get_work_horizontal_upload_list() {
        GetWorkOrdersByModule task = new GetWorkOrdersByModule(getActivity(), "", uniqueAssetID, new GetWorkOrdersByModule.GetWorkOrdersFragmentCallback() {
            @Override
            public void onGetWorkTaskDone(String data) {
                // Old blocks are removed first, so repeated taps do not stack them.
                llhsv.invalidate();
                llhsv.removeAllViews();

                try {
                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                    JSONArray jArrayWorkOrders = jCategory.getJSONArray("Conditions");

                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    for (int x = 0; x < jArrayWorkOrders.length(); x++) {
                        final String work_order_id = jArrayWorkOrders.getJSONObject(x).getString("so_wo_id").toString();
                        String task_desc = jArrayWorkOrders.getJSONObject(x).getString("task_desc").toString();
                        final String module_code = jArrayWorkOrders.getJSONObject(x).getString("module_code").toString();

                        // The text "null" ends the loop; blocks added before it stay, but the
                        // actions are hidden.
                        if ("null".equals(work_order_id)) {
                            llActions.setVisibility(View.GONE);

                            break;
                        } else {
                            llActions.setVisibility(View.VISIBLE);

                            final LinearLayout row = new LinearLayout(getActivity());

                            row.setOrientation(LinearLayout.VERTICAL);
                            row.setLayoutParams(params);
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SharedPreferences prfs_membership = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                    String member_camera_url_photo = prfs_membership.getString("member_url_photo", null);
                                    String member_url_web_services = prfs_membership.getString("member_url_web_services", null);

                                    SharedPreferences prfs_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                    String property_id = prfs_login.getString("memberKey", null);
                                    String user_code = prfs_login.getString("userCode", null);
                                    String custom_data = prfs_login.getString("password", null);

                                    Utils utils = new Utils();
                                    // The work order's module code is passed as both table names
                                    // and its ID twice, in the same shape as the asset upload
                                    // button.
                                    utils.startUploadApp(getActivity(), "com.hiperweb.cam", property_id, user_code, member_camera_url_photo
                                            , member_url_web_services, module_code, work_order_id, work_order_id, module_code);
                                }
                            });

                            llhsv.addView(row, params);
                            llhsv.setVisibility(View.VISIBLE);

                            final TextView blockWO = new TextView(getActivity());

                            // Each block shifts right by three pixels per index, so the third
                            // block (x = 2) moves 6 pixels.
                            blockWO.setX(x * 3); // offset in pixels

                            blockWO.setText("    " + work_order_id + "    |");
                            blockWO.setTextSize(14);
                            row.addView(blockWO);

                            final TextView blockDesc = new TextView(getActivity());

                            blockDesc.setX(x * 3); // offset in pixels

                            blockDesc.setText("    " + task_desc + "    |");
                            blockDesc.setTextSize(13);
                            row.addView(blockDesc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    llActions.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Loads the work orders for a parcel into the vertical list, one row per order. If the first
     * entry's so_wo_id is "null" a single "No work found." row is shown; an empty array leaves
     * blnGetWorkOrdersExist at its previous value, which then decides between an empty list and
     * that row.
     */
    private void get_work_veritcal_list(String parcel) {
        GetWorkOrdersByModule task = new GetWorkOrdersByModule(getActivity(), "PARCEL", parcel, new GetWorkOrdersByModule.GetWorkOrdersFragmentCallback() {
            @Override
            public void onGetWorkTaskDone(String data) {
                try {
                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                    JSONArray jArrayWorkOrders = jCategory.getJSONArray("Conditions");

                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    rowItems = new ArrayList<RowItemGeneral_a>();
                    for (int x = 0; x < jArrayWorkOrders.length(); x++) {
                        String work_order_id = jArrayWorkOrders.getJSONObject(x).getString("so_wo_id").toString();
                        String task_desc = jArrayWorkOrders.getJSONObject(x).getString("task_desc").toString();
                        String module_code = jArrayWorkOrders.getJSONObject(x).getString("module_code").toString();
                        String service_no = jArrayWorkOrders.getJSONObject(x).getString("service_no").toString();
                        String case_number = jArrayWorkOrders.getJSONObject(x).getString("case_number").toString();
                        String latitude = jArrayWorkOrders.getJSONObject(x).getString("latitude").toString();
                        String longitude = jArrayWorkOrders.getJSONObject(x).getString("longitude").toString();
                        String task_due_date = jArrayWorkOrders.getJSONObject(x).getString("task_due_date").toString();
                        String case_status_code = jArrayWorkOrders.getJSONObject(x).getString("case_status_code").toString();

                        // A "null" ID after valid rows also clears the flag, and the "No work
                        // found." row then replaces all rows built so far.
                        if ("null".equals(work_order_id)) {
                            blnGetWorkOrdersExist = false;
                            break;
                        } else {
                            blnGetWorkOrdersExist = true;
                            RowItemGeneral_a item = new RowItemGeneral_a(case_number/*num*/, work_order_id/*id*/, "", "", service_no/*desc*/, task_desc/*date*/, "", "", "", "", task_due_date/*qty*/, case_status_code, "" /*bg */, latitude, longitude, "");
                            rowItems.add(item);
                        }
                    }

                    if (blnGetWorkOrdersExist == false) {
                        rowItems = new ArrayList<RowItemGeneral_a>();
                        RowItemGeneral_a item = new RowItemGeneral_a(0, "No work found.", "", "", "", "", "", "", "", "");
                        rowItems.add(item);
                    }

                    // A new adapter is made per result, with this fragment as listener so row
                    // events reach onEventGetWork and myDataInterface.
                    adapter = new WorkDetailAdapter(getActivity(), rowItems, hwGisDashboardFragment_a.this);
                    adapter.setFragment(hwGisDashboardFragment_a.this);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * Called by the parcel list adapter with a feature id; reloads that parcel's list and then the
     * work overlay.
     */
    @Override
    public void onEventGetWork(String feature_id) {
        get_work_veritcal_list(feature_id);
        getWork();
    }

    /**
     * searchBox is the whole fragment view; the search view inside it gets listeners for submit,
     * text change and suggestion taps.
     */
    private void showSearchBoxLayout(View searchBox) {
        mSearchBox = searchBox;
        mSearchview = (SearchView) mSearchBox.findViewById(R.id.searchView1);
        mSearchview.setIconifiedByDefault(false);
        mSearchview.setQueryHint("Search Address");

        // apply a cursor to the suggestion query
        applySuggestionCursor();

        // set the query hint listener
        mSearchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting non-empty text geocodes it; focus and the keyboard are cleared in every
            // case.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!"".equals(query)) {
                    onSearchButtonClicked(query);
                }

                mSearchview.clearFocus();
                hideKeyboard();
                return true;
            }

            // Each keystroke asks the locator for suggestions and also filters the tablet task
            // list by the same text.
            @Override
            public boolean onQueryTextChange(String newText) {
                // if the locator is not initialized yet, return
                if (mLocator == null) {
                    return false;
                }

                // get suggestions based on the query text
                getSuggestions(newText);

                if (task_adapter != null) {
                    task_adapter.getFilter().filter(newText);
                }

                // Clearing the search text routes through onQueryTextSubmit(""). That clears
                // focus and hides the keyboard, and false is returned for the empty text.
                if ("".equals(newText)) {
                    onQueryTextSubmit("");

                    return false;
                } else {
                    return true;
                }
            }
        });

        // The listener removes itself on the first layout pass and does nothing else.
        mSearchBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // remove the listener when the dimensions are calculated
                mSearchBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mSearchview.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            // The tapped row's address text is matched against mSuggestionsList by
            // geoCodeSuggestedLocation; the row cursor is closed afterwards.
            @Override
            public boolean onSuggestionClick(int position) {
                // get the selected row
                MatrixCursor selectedRow = (MatrixCursor) mSearchview.getSuggestionsAdapter().getItem(position);

                // get the row's index for the "address" column
                int selectedCursorIndex = selectedRow.getColumnIndex("address");
                // get the address string from the row
                String address = selectedRow.getString(selectedCursorIndex);
                geoCodeSuggestedLocation(address);

                selectedRow.close();

                return true;
            }
        });
    }

    /**
     * Clears the previous pin before geocoding the typed text.
     */
    public void onSearchButtonClicked(String address) {
        // reset the map view to remove results of previous search
        resetGraphicsLayers();

        // geocode the entered query
        geoCodeTypedAddress(address);

    }

    /**
     * Only the search overlay is cleared; work, asset and history graphics stay.
     */
    void resetGraphicsLayers() {

        // clear the found location
        mFoundLocation = null;

        // clear the location string
        mLocationLayerPointString = null;

        // remove all the graphics from the graphics overlay
        graphicsOverlay.getGraphics().clear();
    }

    /**
     * Grows the current extent by twice its width and height on each side, or by 10000 map units
     * where a dimension is zero, so a 1000-unit-wide view becomes a 5000-unit-wide search area
     * around the same centre.
     */
    private Envelope calculateSearchArea() {
        // the calculated search area is based on the currently displayed extent

        // get the spatial reference of the map view
        SpatialReference spatialReference = mMapView.getSpatialReference();

        // get the envelope representing the current extent on the map view
        Envelope extent = mMapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry().getExtent();

        // grow the search envelope by twice the current extent on each side, or by a fixed amount if the extent is empty
        double widthExpansion = 10000;
        double heightExpansion = 10000;

        if (extent.getWidth() > 0) {
            widthExpansion = extent.getWidth() * 2;
        }

        if (extent.getHeight() > 0) {
            heightExpansion = extent.getHeight() * 2;
        }

        double minX = extent.getXMin() - widthExpansion;
        double maxX = extent.getXMax() + widthExpansion;
        double minY = extent.getYMin() - heightExpansion;
        double maxY = extent.getYMax() + heightExpansion;

        // build an envelope of the new area
        return new Envelope(new Point(maxX, maxY, spatialReference), new Point(minX, minY, spatialReference));
    }

    /**
     * Geocodes typed text with up to four results and shows the first at its display location
     * under its label; no result shows a not-found toast. If the locator failed to load, a retry
     * load starts instead of a search.
     */
    private void geoCodeTypedAddress(String address) {
        // create the geocode parameters
        final GeocodeParameters params = new GeocodeParameters();

        // set max. results
        params.setMaxResults(4);

        // clear the previous geocode result
        mGeocodedLocation = null;

        // get the spatial reference of the map
        final SpatialReference sr = mMapView.getSpatialReference();

        // load the locator
        mLocator.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                if (mLocator.getLoadStatus() == LoadStatus.LOADED) {
                    // run the locator task
                    final ListenableFuture<List<GeocodeResult>> geocodeResultsFuture = mLocator.geocodeAsync(address, params);

                    geocodeResultsFuture.addDoneListener(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // get geocode results
                                List<GeocodeResult> geocodeResults;
                                geocodeResults = geocodeResultsFuture.get();
                                if (geocodeResults.size() > 0) {
                                    // The first result is kept in mGeocodedLocation before it is
                                    // displayed.
                                    mGeocodedLocation = geocodeResults.get(0);

                                    // display the results on the map
                                    displaySearchResult(mGeocodedLocation.getDisplayLocation(), mGeocodedLocation.getLabel());
                                } else {
                                    Toast.makeText(getActivity(), "Location not found: " + address, Toast.LENGTH_LONG).show();
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.geo_locate_error), Toast.LENGTH_LONG).show();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.geo_locate_error), Toast.LENGTH_LONG).show();
                            }

                            // stop listening to this future now that we are done
                            geocodeResultsFuture.removeDoneListener(this);

                            // The future's listener is removed after use, and the keyboard is
                            // hidden whatever the outcome.
                            hideKeyboard();
                        }


                    });
                } else {
                    // loading the locator failed, try again
                    mLocator.retryLoadAsync();
                }

            }

        });

        // kick off loading the locator
        mLocator.loadAsync();
    }
    //endregion

    private void initSuggestionCursor(){
        // CursorAdapter requires an _id column; x and y are filled with "0" for every row.
        final String[] columns = {"_id", "address","x", "y"};
        mSuggestionCursor = new MatrixCursor(columns);
    }

    /**
     * A new adapter is set on each call so the search view shows the current cursor; on the first
     * call the cursor is still null and the list is empty.
     */
    private void applySuggestionCursor(){
        final String[] from = new String[] { "address" };
        final int[] to = new int[] { R.id.suggestion_item_address };
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mMapView.getContext(), R.layout.search_suggestion_item, mSuggestionCursor, from, to, 0);
        mSearchview.setSuggestionsAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Skips null or empty text; otherwise builds suggest parameters biased to mLocation and, once
     * the locator has loaded and supports suggestions, stores the results in mSuggestionsList and
     * shows them.
     */
    private void getSuggestions(final String query){
        if(query == null || query.isEmpty()) //no query
            return;

        this.locatorParams("Suggest");

        mLocator.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                if (mLocator.getLocatorInfo().isSupportsSuggestions()) {

                    final ListenableFuture<List<SuggestResult>> suggestionsFuture = mLocator.suggestAsync(query, suggestParams);

                    suggestionsFuture.addDoneListener(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSuggestionsList = suggestionsFuture.get();
                                showSuggestedPlaceNames(mSuggestionsList);
                            }catch (Exception e){
                                Log.e("ANDGRAM", "Error on getting suggestions " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        mLocator.loadAsync();
    }

    /**
     * A null or empty result leaves the previous suggestions shown; otherwise a fresh cursor gets
     * one row per suggestion, numbered from 0.
     */
    private void showSuggestedPlaceNames(List<SuggestResult> suggestionsList){
        if(suggestionsList == null || suggestionsList.isEmpty())
            return;
        initSuggestionCursor();

        int i = 0;
        for (SuggestResult suggestResult : suggestionsList) {
            mSuggestionCursor.addRow(new Object[]{ i, suggestResult.getLabel(), "0", "0" });
            i = i + 1;
        }

        applySuggestionCursor();
    }

    /**
     * Type names must match exactly, as in the SUGGEST_PLACE, FIND_PLACE, ROUTE and
     * REVERSE_GEOCODE constants; other text changes nothing. Find and Route both keep at most two
     * results in map coordinates, but only Find prefers mLocation.
     */
    private void locatorParams(String sType){
        if(sType.contentEquals("Suggest"))
        {
            suggestParams = new SuggestParameters();
            suggestParams.setPreferredSearchLocation(mLocation);
        }

        if(sType.contentEquals("Find"))
        {
            mGeocodeParams = new GeocodeParameters();
            mGeocodeParams.setMaxResults(2);
            mGeocodeParams.setOutputSpatialReference(mMapView.getSpatialReference());
            mGeocodeParams.setPreferredSearchLocation(mLocation);
        }

        if(sType.contentEquals("Route"))
        {
            mGeocodeParams = new GeocodeParameters();
            mGeocodeParams.setMaxResults(2);
            mGeocodeParams.setOutputSpatialReference(mMapView.getSpatialReference());
        }

        if(sType.contentEquals("Reverse Geocode"))
        {
            mReverseGeocodeParams = new ReverseGeocodeParameters();
            mReverseGeocodeParams.setOutputSpatialReference(mMapView.getSpatialReference());
        }
    }

    /**
     * Shows a progress dialog, finds the suggestion whose label equals address ignoring case, and
     * geocodes that suggestion. No match dismisses the dialog and reports the address as not
     * found; a geocoding error dismisses it with an error toast.
     */
    private void geoCodeSuggestedLocation(final String address){
        final ProgressDialogFragment mProgressDialog = ProgressDialogFragment.newInstance(getActivity().getString(R.string.address_search));
        mProgressDialog.setTargetFragment(this, 1);
        mProgressDialog.show(getActivity().getSupportFragmentManager(), "TAG_LOCATOR_PROGRESS_DIALOG");
        SuggestResult suggestResult = null;
        mGeocodedLocation = null;

        for (SuggestResult suggestion : mSuggestionsList) {
            if(address.equalsIgnoreCase(suggestion.getLabel())) {
                suggestResult = suggestion;
                break;
            }
        }

        if(suggestResult != null) {
            locatorParams("Find");
            final ListenableFuture<List<GeocodeResult>> locFuture = mLocator.geocodeAsync(suggestResult, mGeocodeParams);
            locFuture.addDoneListener(new Runnable() {

                @Override
                public void run() {
                    final List<GeocodeResult> geocodeResult;
                    try {
                        geocodeResult = locFuture.get();
                        showSuggestedPlace(geocodeResult, address);
                        mProgressDialog.dismiss();
                    }catch (Exception e){
                        Log.e("ANDGRAM", "Geocode error " + e.getMessage());
                        mProgressDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.geo_locate_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            mProgressDialog.dismiss();
            Toast.makeText(getActivity(), getString(R.string.location_not_foud) + " " + address, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result is shown under the suggestion text, not the geocoder's label; with no result
     * locLabel stays null and the toast ends in "null".
     */
    private void showSuggestedPlace(List<GeocodeResult> geocodeResult, String address){
        hideKeyboard();

        Point foundLocation = null;
        String locLabel = null;

        if (geocodeResult != null && geocodeResult.size() > 0) {
            mGeocodedLocation = geocodeResult.get(0);
            foundLocation = mGeocodedLocation.getDisplayLocation();
            locLabel = mGeocodedLocation.getLabel();
        }

        if (foundLocation == null) {
            Toast.makeText(getActivity(), getString(R.string.location_not_foud) + locLabel, Toast.LENGTH_LONG).show();
        } else {
            displaySearchResult(foundLocation, address);
        }
    }

    /**
     * Replaces any previous pin with one at resultPoint, fills both address fields, slides up the
     * address panel, clears history and centres the map on the point.
     */
    private void displaySearchResult(Point resultPoint, String address){
        resetGraphicsLayers();

        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("title", address.split(",")[0]);
        attributes.put("detail", address.substring(address.indexOf(", ") + 2));

        txtAddress2.setText(address);
        txtAddress.setText(address);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        llAddressInformation.startAnimation(animation);
        llAddressInformation.setVisibility(View.VISIBLE);
        llSearchHistory.setVisibility(LinearLayout.GONE);
        mFeatureLayerHistoryPoints.getGraphics().clear();
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)fab.getLayoutParams();
        int margin = lp.topMargin;

        Graphic graphicPin = new Graphic(resultPoint, attributes, mPinSourceSymbol);
        graphicsOverlay.getGraphics().add(graphicPin);

        mFoundLocation = resultPoint;
        mLocationLayerPointString = address;

        mMapView.setViewpointCenterAsync(resultPoint);
    }

    /**
     * Hides the soft keyboard through the search view's window token.
     */
    private void hideKeyboard(){
        mSearchview.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchview.getWindowToken(),0);
    }

    /**
     * Any result code except 5 reloads work, including RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 5){
            getWork();
        }
    }

    /**
     * Builds a new filter popup each time, with checkboxes set from the saved flags and three
     * spinners filled by background tasks. The checkboxes are set before their listeners are
     * added, so restoring them writes nothing.
     */
    private void show_filter_alert(){

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter_menu, null);

        mPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        mPopupWindow.setOutsideTouchable(true);

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mPopupWindow.setElevation(5.0f);
        }

        closeButton = (ImageButton) popupView.findViewById(R.id.ib_close);
        cbCompleted = (CheckBox) popupView.findViewById(R.id.cbCompleted);
        cbRequests = (CheckBox) popupView.findViewById(R.id.cbRequests);
        cbUnassigned = (CheckBox) popupView.findViewById(R.id.cbUnassigned);

        crewSpinner = (Spinner) popupView.findViewById(R.id.crewSpinner);
        jobtypeSpinner = (Spinner) popupView.findViewById(R.id.jobtypeSpinner);
        supervisorFilter = (Spinner) popupView.findViewById(R.id.supervisorSpinner);

        if (blnShowUnassigned) {
            cbUnassigned.setChecked(true);
        } else {
            cbUnassigned.setChecked(false);
        }
        if (blnShowRequests) {
            cbRequests.setChecked(true);
        } else {
            cbRequests.setChecked(false);
        }
        if (blnShowCompleted) {
            cbCompleted.setChecked(true);
        } else {
            cbCompleted.setChecked(false);
        }

        // Both lists load in the background and set their spinner adapters when they return; the
        // job type list comes from GetMemberData.
        getSupervisorList dm = new getSupervisorList(getContext());
        dm.execute();

        getCrewList cm = new getCrewList(getContext());
        cm.execute();

        getJobTypeFilter();

        cbUnassigned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each checkbox change is committed at once and its string form updated, but
                // getWork is not called until the popup closes.
                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (isChecked) {
                    blnShowUnassigned = true;
                    sShowUnassignedOnly = "1";
                } else {
                    blnShowUnassigned = false;
                    sShowUnassignedOnly = "0";
                }

                editor.putBoolean ("show_unassigned", blnShowUnassigned);
                editor.commit();

            }
        });

        cbRequests.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (isChecked) {
                    blnShowRequests = true;
                    sShowRequestsOnly = "1";
                } else {
                    blnShowRequests = false;
                    sShowRequestsOnly = "0";
                }
                editor.putBoolean ("show_requests", blnShowRequests);
                editor.commit();

            }
        });

        cbCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (isChecked) {
                    blnShowCompleted = true;
                    sShowCompletedOnly = "1";
                } else {
                    blnShowCompleted = false;
                    sShowCompletedOnly = "0";
                }
                editor.putBoolean ("show_completed", blnShowCompleted);
                editor.commit();

            }
        });

        // Position 0 is the blank entry, so selecting it stores an empty supervisor code.
        supervisorFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[]  fops_codes = stringFopCodeArrayList.toArray(new String[stringFopCodeArrayList.size()]);
                sFopCode = fops_codes[position];

                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("filter_fops_id", sFopCode);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        crewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The crew code is kept in memory only; the saved value is the displayed name,
                // from which getCrewList recovers the code next time.
                String[]  crew_codes = stringCrewCodeArrayList.toArray(new String[stringCrewCodeArrayList.size()]);
                sCrewCode = crew_codes[position];

                sCrewName = crewSpinner.getSelectedItem().toString();

                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("filter_crew_name", sCrewName);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jobtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // stringJobTypeArrayList holds the same descriptions as the adapter, so both
                // assignments give the selected text.
                String[]  job_types = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
                sJobType = job_types[position];

                sJobType = jobtypeSpinner.getSelectedItem().toString();

                SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("filter_job_type", sJobType);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Closing re-derives the three strings from the checkboxes and reloads the work overlay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

                if (cbRequests.isChecked()) {
                    sShowRequestsOnly = "1";
                } else {
                    sShowRequestsOnly = "0";
                }

                if (cbCompleted.isChecked()) {
                    sShowCompletedOnly = "1";
                } else {
                    sShowCompletedOnly = "0";
                }

                if (cbUnassigned.isChecked()) {
                    sShowUnassignedOnly = "1";
                } else {
                    sShowUnassignedOnly = "0";
                }

                getWork();
            }
        });
        //Show the popup window.
        mPopupWindow.setOutsideTouchable(false);
        // The popup is centred over the fragment's root view.
        mPopupWindow.showAtLocation(llView, Gravity.CENTER, 0, 0);

    }

    /**
     * Selects the first entry equal to value, animated; an empty value matches the blank entry at
     * index 0, and no match leaves the selection unchanged.
     */
    private void selectDefaultFOPSpinnerValue(Spinner spinner,String value){
        String[]  fops_codes = stringFopCodeArrayList.toArray(new String[stringFopCodeArrayList.size()]);
        for(int i=0;i<fops_codes.length;i++)
        {
            String state_iso = fops_codes[i+0];
            if(state_iso.equals(value))
            {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Compares value against crew codes; getCrewList derives the code from the saved crew name.
     */
    private void selectDefaultCrewSpinnerValue(Spinner spinner,String value){
        String[]  crew_codes = stringCrewCodeArrayList.toArray(new String[stringCrewCodeArrayList.size()]);
        for(int i=0;i<crew_codes.length;i++)
        {
            String crew_name = crew_codes[i+0];
            // An empty sCrewCode, when the saved name matched no crew, selects the blank entry.
            if(crew_name.equals(value))
            {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Job types are compared by description, the same text saved as filter_job_type.
     */
    private void selectDefaultJobTypeSpinnerValue(Spinner spinner,String value){
        String[]  job_types = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
        for(int i=0;i<job_types.length;i++)
        {
            String job_type = job_types[i+0];
            if(job_type.equals(value))
            {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Requests the job type list, wraps it for parsing and fills the spinner with a blank entry
     * followed by the descriptions, then selects the saved job type.
     */
    private void getJobTypeFilter(){
        GetMemberData task = new GetMemberData(getActivity(),"job_type", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String output) {

                String area_list = "{'MemberData':"+output+"}";

                try{
                    FragmentActivity context = getActivity();
                    SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    JSONObject mainJsonObject = new JSONObject(area_list);
                    JSONArray	memberArray = mainJsonObject.getJSONArray("MemberData");
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The blank first entry matches the blank first list item, so spinner
                    // positions and list indexes line up.
                    adapter.add("");

                    String[] state_list = new String[memberArray.length()];
                    stringJobTypeArrayList = new ArrayList<String>();
                    stringJobTypeArrayList.add("");

                    for(int i=0;i<memberArray.length();i++) {
                        stringJobTypeArrayList.add(memberArray.getJSONObject(i).getString("return_description").toString());

                        String field_label = memberArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(field_label);
                        // Stops after an entry whose description is "null", which has already been
                        // added: ["A","null","B"] yields "", "A", "null".
                        if ("null".equals(field_label)) {
                            break;
                        }
                    }
                    jobtypeSpinner.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, using whatever list the previous load left.
                selectDefaultJobTypeSpinnerValue(jobtypeSpinner,sJobType);

            }

        });
        task.execute();

    }

    /**
     * As called from setupSearchHisory, query_id carries the start date, key_id the end date and
     * asset_type the layer field ID. Each AssetList entry names a key field and a comma list of
     * asset values, and each is queried against the layer URL; parse errors are ignored.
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
     * Marks the layer's features whose key field value is in asset_list with check pins after
     * hiding work. Checking swHideWork runs its listener, which already clears work and sets
     * blnHideMap; the lines after it also hide the task list on phones.
     */
    private void queryGISWithAssetListAndKey(String key_field, String asset_list, String search_layer_url) {
        // Clear off current highlights
        mFeatureLayerHistoryPoints.getGraphics().clear();

        swHideWork.setChecked(true);
        blnHideMap = true;
        llTaskList.setVisibility(View.GONE);
        mWorkGraphicsOverlay.getGraphics().clear();

        // Builds an SQL IN list with each value quoted and inner quotes doubled; key ASSET_ID and
        // list "A1,B'2" give "ASSET_ID in ( 'A1' , 'B''2' )".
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


        String whereClause = key_field + " in (" + assetIndividualSet + ")";

        // A new table is built from the layer URL for this query, with the setup credentials when
        // present; its FeatureLayer is kept in fTempLayer2 but not added to the map.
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
            // Each returned feature gets a check pin at a WGS84 position chosen as in
            // searchGISLayer_asClick; the symbol is built again per feature, and a failed build
            // skips that feature. The position also overwrites xCoord, yCoord, g_latitude and
            // g_longitude, which the action buttons read.
            try {

                FeatureQueryResult result = future.get();

                Iterator<Feature> iterator = result.iterator();
                iSearchCount = 0;

                if(iterator.hasNext()){

                    while (iterator.hasNext()) {
                        iSearchCount++;
                        Feature feature = iterator.next();

                        BitmapDrawable pinStarBlueDrawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_map);


                        // create a new symbol from the drawable
                        PictureMarkerSymbol pinSymbol = null;
                        try {
                            pinSymbol = PictureMarkerSymbol.createAsync(pinStarBlueDrawable).get();
                        } catch (InterruptedException e) {
                        } catch (ExecutionException e) {
                        }

                        if(pinSymbol != null) {

                            // create Spatial References to re-project the point to WGS84
                            SpatialReference.create(102100);
                            SpatialReference wgs84 = SpatialReference.create(4326);

                            Point clickLocWGS84;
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
                            yCoord = clickLocWGS84.getX();
                            xCoord = clickLocWGS84.getY();

                            g_longitude = "";
                            g_latitude = "";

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

                // The count dialog is posted to the UI thread and shows "0 found" when nothing
                // matched; an exception anywhere above skips it.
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

            progressBar.setVisibility(View.GONE);
        });
    }

    // GIS layer search
    private void searchFeatureLayer(final ServiceFeatureTable mServiceFeatureTable, String fieldName, String txt) {
        // Create the WHERE clause for the feature query;
        // quotes are doubled so the typed text cannot end the SQL literal
        fieldName = "upper(" + fieldName + ") LIKE '%" + txt.toUpperCase().replace("'", "''") + "%'";
        // The clause matches the typed text anywhere in the field, ignoring case, with quotes
        // doubled: field NAME and text "o'neil" give "upper(NAME) LIKE '%O''NEIL%'". The table
        // must belong to a FeatureLayer, whose old selection is cleared first.
        final FeatureLayer featureLayer = mServiceFeatureTable.getFeatureLayer();
        featureLayer.clearSelection();
        // create objects required to do a selection with a query
        QueryParameters query = new QueryParameters();
        //make search case insensitive
        query.setWhereClause(fieldName);
        // query the features
        final ListenableFuture<FeatureQueryResult> future = mServiceFeatureTable.queryFeaturesAsync(query);
        // add done loading listener to fire when the query returns
        future.addDoneListener(() -> {
            // Only the first match is used: the map zooms to its extent with 10 pixels of padding
            // and selects it; no match or any error shows "Nothing Found.".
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
                    Envelope featureExtent = feature.getGeometry().getExtent();
                    mMapView.setViewpointGeometryAsync(featureExtent, 10);
                    featureLayer.selectFeature(feature);

                }else{
                    Toast.makeText(getActivity(), "Nothing Found.",
                            Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Nothing Found.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dialog for a layer search: the search button runs searchFeatureLayer on the upper-cased text
     * and closes, and empty text just closes. The dialog can only be left through its buttons.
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
     * Fetches the crew list for the filter popup in the background and fills crewSpinner with a
     * blank entry and the crew descriptions, keeping their codes in stringCrewCodeArrayList.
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
            // Posts a JSON body with member_key, user_code and member_request dept_crew to
            // MemberDataA; missing preferences are sent as null.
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
            // The connection and read timeouts are both set, to 15000 ms.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); //Timeout Limit
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);

            try {
                HttpPost httpPost = new HttpPost(strMemberURL + "hwServices/CISService.svc/MemberDataA");
                // Stuff params into a JSONObject and not an Array
                for (NameValuePair pair : nameValuePairs) {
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
                    // Wrapping the reply as {'Crews':...} lets it be read as an object; org.json
                    // accepts the single quotes.
                    result = "{'Crews':".concat(response);
                    result = result + "}";
                    response = result;
                }

                // The finally block still shuts the client down after this return; every failure
                // falls through to an empty result.
                return response;

            } catch (JSONException e) {
                Log.e("ANDGRAM", "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e1) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Log.e("ANDGRAM", "HttpPost error: " + e.toString());
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Extract JSON array from the response
                JSONObject jso = new JSONObject(result);
                // An empty result fails to parse here, leaving the spinner as it was.
                JSONArray arr = jso.getJSONArray("Crews");
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.popup_filter_menu, null);
                Spinner spinner = crewSpinner;

                ArrayAdapter<String> spinnerArrayAdapter = new
                    ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerArrayAdapter.add("");
                stringCrewCodeArrayList = new ArrayList<String>();
                stringCrewCodeArrayList.add("");

                // Parse JSON array to retrieve result
                for (int i = 0; i < arr.length(); i++) {
                    stringCrewCodeArrayList.add(arr.getJSONObject(i).getString("return_code").toString());
                    spinnerArrayAdapter.add(arr.getJSONObject(i).getString("return_description").toString());
                    // Recovers the saved crew's code from its name: if the second crew's
                    // description equals sCrewName, sCrewCode becomes its code and the selection
                    // below picks index 2, after the blank.
                    if (arr.getJSONObject(i).getString("return_description").equals(sCrewName)) {
                        sCrewCode = arr.getJSONObject(i).getString("return_code");
                    }
                }

                spinner.setAdapter(spinnerArrayAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            selectDefaultCrewSpinnerValue(crewSpinner, sCrewCode);
        }
    }

    /**
     * Asks for the services matching the action, SR or SO, for the current address. A single
     * usable service is saved to the sr_so_* keys with the stored address and opens ListJobType
     * when premise and city are known; several open a chooser whose pick opens
     * hwmMapServiceRequests. Entries with an empty or "null" return_description2 are dropped.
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
                    // A single entry without a usable return_description2 ends quietly, with only
                    // the progress dialog dismissed.
                    if (arr.length() == 1) {
                        //No need to choose if there is only 1 return
                        String strReturnCode = arr.getJSONObject(0).getString("return_code");
                        String strReturnDescription = arr.getJSONObject(0).getString("return_description");
                        String strReturnDescription2 = arr.getJSONObject(0).getString("return_description2");

                        if (strReturnDescription2 == null) {
                            blnNothingFound = true;
                            dismissProgressDialog();
                            return;
                        } else {
                            if ("null".equals(strReturnDescription2)) {
                                blnNothingFound = true;
                                dismissProgressDialog();
                                return;
                            } else {
                                if ("".equals(strReturnDescription2)) {
                                    blnNothingFound = true;
                                    dismissProgressDialog();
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
                        // The address saved by ReverseGeocodeTask is copied into the sr_so_* keys
                        // together with the service, before the address check below.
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
                        // sr_so_service_type and sr_so_service_type_code both receive
                        // return_description.
                        editor.putString("sr_so_service_type_code", strReturnDescription);
                        editor.putString("sr_so_service_type_desc", strReturnDescription2);
                        editor.commit();

                        // An empty premise or city shows the error and stops before any screen
                        // opens.
                        if ("".equals(current_premise) || "".equals(current_city)) {
                            // need to be connected to an address
                            alertError("Address not found. Please try another location nearby.");
                            dismissProgressDialog();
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

                        // Unusable entries are skipped, so the three lists stay aligned with each
                        // other but not with arr: with three entries and a blank middle one, the
                        // dialog shows two rows and row 1 maps to the third entry.
                        for (int i = 0; i < arr.length(); i++) {
                            String strReturnCode = arr.getJSONObject(i).getString("return_code");
                            String strReturnDescription = arr.getJSONObject(i).getString("return_description");
                            String strReturnDescription2 = arr.getJSONObject(i).getString("return_description2");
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
                                // pos indexes the filtered lists, which match the dialog rows
                                // because the adapter shows stringServiceTypeArrayList.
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
                            android.R.id.text1, stringServiceTypeArrayList));
                        builder.setView(listView);
                        dialog = builder.create();
                        dialog.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the dialog is shown and after a JSON failure; the early returns
                // dismiss it themselves.
                dismissProgressDialog();
            }
        });
        gmd.execute();
    }

    /**
     * The dialog is created once and reused; the user cannot cancel it, so each show needs a
     * matching dismissProgressDialog.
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

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the supervisor list (member_request fops_by_profile) for the filter popup and fills
     * supervisorFilter with a blank entry and the descriptions, keeping their codes in
     * stringFopCodeArrayList, then preselects sFopCode.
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

            // Missing keys come back as null and are sent as-is.
            SharedPreferences settings = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            sMemberKey = settings.getString("memberKey", null);
            sUserCode = settings.getString("userCode", null);

            SharedPreferences preferences = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            member_url_web_services = preferences.getString("member_url_web_services", null);

            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", sUserCode));

            nameValuePairs.add(new BasicNameValuePair("member_request", "fops_by_profile"));

            jsonObjSend = new JSONObject();

            HttpClient httpClient = new DefaultHttpClient();
            // The connection and read timeouts (15000 ms each) are set.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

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
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // An empty string is returned on any failure; onPostExecute then fails to parse it and
            // leaves the spinner unchanged.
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

    /**
     * Checkbox list for the conditions dialog; a tap adds or removes its code in the fragment's
     * conditions_list, which saveAssetCondition later sends.
     */
    private class ConditionsAdapter extends ArrayAdapter<GISLayer> {

        private ArrayList<GISLayer> conditionList;

        public ConditionsAdapter(Context context, int textViewResourceId, ArrayList<GISLayer> conditionList) {
            super(context, textViewResourceId, conditionList);
            // Keeps its own copy of the list, so later changes to the caller's list do not reach
            // getView.
            this.conditionList = new ArrayList<GISLayer>();
            this.conditionList.addAll(conditionList);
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

                // The listener is added only when a row view is created, but it reads the item
                // from the checkbox tag, which getView resets on every bind, so recycled rows act
                // on their current item.
                holder.name.setOnClickListener( new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        CheckBox cb = (CheckBox) v;
                        GISLayer condition = (GISLayer) cb.getTag();
                        if (cb.isChecked()) {
                            Toast.makeText(getActivity(), "Condition Selections: " + condition.getCode(),
                                        Toast.LENGTH_LONG).show();
                            condition.setSelected(cb.isChecked());

                            // Appends with the pending separator: checking A then B gives "A,B".
                            conditions_list = conditions_list + qand + condition.getCode();
                            qand = ",";
                        } else {
                            // Remove the unchecked condition code from the list
                            conditions_list = removeConditionCode(conditions_list, condition.getCode());
                            // After a removal the separator follows the list, so the next code
                            // gets no leading comma when the list became empty.
                            qand = "".equals(conditions_list) ? "" : ",";
                            Toast.makeText(getActivity(), "Condition Removed",
                                    Toast.LENGTH_LONG).show();
                            condition.setSelected(cb.isChecked());
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GISLayer condition = conditionList.get(position);
            holder.code.setText(" (" + condition.getCode() + ")");
            holder.name.setText(condition.getName());
            // Checked state comes from the item, so scrolling shows each condition's own state.
            holder.name.setChecked(condition.isSelected());
            holder.name.setTag(condition);

            return convertView;

        }
    }

    /**
     * Drawer list of layers with a visibility checkbox, a history button and a search button per
     * row. Checking a layer re-adds it at the end of the map's operational layers and zooms to it
     * once loaded; unchecking hides it but leaves it in the map.
     */
    private class MyCustomAdapter extends ArrayAdapter<GISLayer> {

        private ArrayList<GISLayer> layerList;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<GISLayer> layerList) {
            super(context, textViewResourceId, layerList);
            this.layerList = new ArrayList<GISLayer>();
            this.layerList.addAll(layerList);
            // Preselected layers are removed before being added, so each appears once at the end
            // of the operational layers.
            for (GISLayer layer : this.layerList) {
                if (layer.isSelected()) {
                    layer.getFeatureLayer().setSelectionColor(Color.YELLOW);
                    map.getOperationalLayers().remove(layer.getFeatureLayer());
                    layer.getFeatureLayer().setVisible(true);
                    map.getOperationalLayers().add(layer.getFeatureLayer());
                }
            }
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
                boolean bCheckedDefault = layerList.get(position).isSelected();
                if (bCheckedDefault) {
                    layerList.get(position).setSelected(bCheckedDefault);
                    fTempLayer2 = layerList.get(position).getFeatureLayer();
                    fTempLayer2.setSelectionColor(Color.YELLOW);
                    // This block runs only when a row view is first inflated, not when a recycled
                    // view is rebound; the constructor adds every preselected layer to the map.
                    map.getOperationalLayers().remove(fTempLayer2);
                    fTempLayer2.setVisible(true);
                    map.getOperationalLayers().add(fTempLayer2);
                    mMapView.getSelectionProperties().setColor(Color.YELLOW);
                    mMapView.setMap(map);
                }

                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;

                        GISLayer layer = (GISLayer) cb.getTag();
                        boolean bChecked = cb.isChecked();

                        // Checking shows a toast, marks the layer selected, re-adds it once and
                        // registers a zoom to its full extent for when it has loaded.
                        if (bChecked) {
                            Toast.makeText(getActivity(), "Layer Added: " + cb.getText(),
                                    Toast.LENGTH_LONG).show();
                            layer.setSelected(bChecked);
                            fTempLayer2 = layer.getFeatureLayer();


                            fTempLayer2.setSelectionColor(Color.YELLOW);

                            map.getOperationalLayers().remove(fTempLayer2);

                                fTempLayer2.setVisible(true);

                                // Zoom to the layer once it has loaded
                                fTempLayer2.addDoneLoadingListener(() -> {
                                    // The listener reads fTempLayer2 when it fires, so it zooms to
                                    // the layer the field holds at that moment.
                                    if (fTempLayer2.getLoadStatus() == LoadStatus.LOADED) {

                                        mMapView.setViewpointAsync(new com.esri.arcgisruntime.mapping.Viewpoint(fTempLayer2.getFullExtent()));

                                    }
                                });

                            map.getOperationalLayers().add(fTempLayer2);
                            mMapView.getSelectionProperties().setColor(Color.YELLOW);
                            mMapView.setMap(map);
                        } else {

                            // hide the layer
                            fTempLayer2 = layer.getFeatureLayer();
                            // Unchecking only hides the layer; it stays in the operational layers,
                            // and checking it again removes and re-adds it.
                            if (fTempLayer2 != null) {
                                fTempLayer2.setVisible(false);
                                Toast.makeText(getActivity(), "Layer Removed",
                                        Toast.LENGTH_LONG).show();
                                layer.setSelected(bChecked);
                            }
                        }
                    }
                });

                // 2. Button to show the search history of the layer
                holder.btnGISSearchHistory.setOnClickListener(new View.OnClickListener() {
                    // Closes the right-hand drawer, titles the history panel with the layer name
                    // and wires the range buttons to this layer's field ID and URL.
                    public void onClick(View v) {

                        drawer.closeDrawer(Gravity.END);
                        ImageView butGISHistory = (ImageView) v;
                        GISLayer layer =(GISLayer)butGISHistory.getTag();
                        // show the layer history
                        llSearchHistory.setVisibility(View.VISIBLE);
                        txtSearchHistoryLabel.setText(layer.getName() + " History");
                        String search_layer_guid = gisFieldIDStore.get(layer.getFeatureLayer());
                        String search_layer_url = layer.getURL();

                        setupSearchHisory(search_layer_guid, search_layer_url);

                    }
                });

                // 3. Button to search filter on feature layer
                holder.btnGISSearchLayer.setOnClickListener(new View.OnClickListener() {
                    // Closes the drawer, clears any history pins and opens a search dialog on the
                    // layer's key field.
                    public void onClick(View v)
                    {
                        GISLayer layer =(GISLayer)v.getTag();
                        drawer.closeDrawer(Gravity.END);
                        llSearchHistory.setVisibility(View.GONE);
                        mFeatureLayerHistoryPoints.getGraphics().clear(); // clear prior root
                        // call query dialog here

                        String search_key_field = layer.getSearch_key_field();
                        ServiceFeatureTable mServiceFeatureTable = layer.getServiceFeatureTable();

                        popUpSearchBox(getActivity(), mServiceFeatureTable, search_key_field);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind so the listeners added at inflation act on the current
            // layer.
            GISLayer layer = layerList.get(position);
            holder.code.setText( " (" + layer.getCode() + ")");
            holder.name.setText(layer.getName());
            holder.name.setChecked(layer.isSelected());
            holder.name.setTag(layer);
            holder.btnGISSearchHistory.setTag(layer);
            holder.btnGISSearchLayer.setTag(layer);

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

            // Preferences are read through getActivity on the background thread, so the fragment
            // must still be attached when the task runs; only member_key is sent.
            SharedPreferences preferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);

            preferences.getString("member_url_photo", null);
            member_url_web_services = preferences.getString("member_url_web_services", null);

            // Get specific credentials
            SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            sMemberKey = settings.getString("memberKey", null);
            settings.getString("userCode", null);
            settings.getString("password", null);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));

            jsonObjSend = new JSONObject();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {

                // Posts member_key to GetGISSetup; any failure is swallowed and yields an empty
                // result.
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
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONArray jsonArray;
            JSONObject rawJSON;
            String sGisService;

            // An empty result skips parsing only; the loads at the end still run, then without
            // credentials.
            if ("".equals(result)) {

            } else {
                try {
                    Log.i("Read from server", "GisSetup received");

                    rawJSON = new JSONObject(result);
                    jsonArray = rawJSON.getJSONArray("GisSetup");
                    gisXCoord = 0;
                    gisYCoord = 0;

                    // Rows are read in order until one has x_coordinate "null" or gis_service_name
                    // "null"; each usable row overwrites the previous values, so the last usable
                    // row wins, and the row with a "null" service name still contributes its
                    // coordinates before the loop stops.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (!"null".equals(jsonArray.getJSONObject(i).getString("x_coordinate"))) {
                            gisXCoord = Double.parseDouble(jsonArray.getJSONObject(i).getString("x_coordinate"));
                            gisYCoord = Double.parseDouble(jsonArray.getJSONObject(i).getString("y_coordinate"));
                            gisXMin = Double.parseDouble(jsonArray.getJSONObject(i).getString("xmin"));
                            gisYMin = Double.parseDouble(jsonArray.getJSONObject(i).getString("ymin"));
                            gisXMax = Double.parseDouble(jsonArray.getJSONObject(i).getString("xmax"));
                            gisYMax = Double.parseDouble(jsonArray.getJSONObject(i).getString("ymax"));

                            sGisService = jsonArray.getJSONObject(i).getString("gis_service_name").toString();
                            String userName = jsonArray.getJSONObject(i).getString("user_name").toString();
                            String password = jsonArray.getJSONObject(i).getString("password").toString();

                            // Credentials are built only for a real user name; a later row with
                            // one replaces them.
                            if(!"".equals(userName) && null != userName && !"null".equals(userName)){
                                userCredentials = new UserCredential(userName,password);
                            }

                            if ("null".equals(sGisService)) {
                                break;
                            }

                        } else {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // getGisLayers passes userCredentials, so it runs after parsing; all four calls run
            // even when parsing failed or the result was empty.
            setUpLocation();
            getGisLayers();
            getWork();
            getAssetsNotOnGIS();
        }
    }

}
