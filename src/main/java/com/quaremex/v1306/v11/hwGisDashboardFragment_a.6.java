package com.quaremex.v1306.v11;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.tasks.geocode.GeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorTask;
import com.esri.arcgisruntime.tasks.geocode.ReverseGeocodeParameters;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrdersByModule;
import com.quaremex.v1306.tasks.SaveGISCondition;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.GISLayer_a;
import com.quaremex.v1306.utilities.RowItemGeneral_a;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dashboard.CustomAdapter_native;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map dashboard fragment. It reverse geocodes locations, searches addresses, records asset
 * conditions, and lists work orders for the current asset and parcel.
 */
public class hwGisDashboardFragment_a extends Fragment implements StartActivityForResultInterface, WorkDetailAdapter.EventListener, SwipeRefreshLayout.OnRefreshListener {
    ArrayList<String> stringArrayList;
    ConditionsAdapter conditionsAdapter;
    private MapView mMapView;
    private ArcGISMap map;
    private String qand;
    private ProgressBar progressBar;
    private String uniqueAssetID;
    private String conditions_list;
    private String global_gis_feature_id;
    private GraphicsOverlay graphicsOverlay;
    private Point mFoundLocation;
    private PictureMarkerSymbol mPinSourceSymbol;
    private LocatorTask mLocator;
    private GeocodeResult mGeocodedLocation;
    private String mLocationLayerPointString;
    private CustomAdapter_native task_adapter;
    private View mSearchBox;
    private SearchView mSearchview;
    private List<RowItemGeneral_a> rowItems;
    private RecyclerView listView;
    private View view;
    private TextView txtAddress;
    private TextView txtAddress2;
    private WorkDetailAdapter adapter;
    private boolean blnGetWorkOrdersExist;
    private FloatingActionButton icnHistory;
    private FloatingActionButton icnInspection;
    private FloatingActionButton icnWorkOrder;
    private FloatingActionButton icnWorkRequest;
    private LinearLayout llActions;
    private LinearLayout llhsv;

    /**
     * Reverse geocodes loc against the public world geocode service. It stores the parsed address
     * in the login_data preferences, shows it in both address fields, and, when blnLoadGraphics_a
     * is true, drops a pin and zooms to the result. Any failure inside the listener, including a
     * detached fragment whose getActivity() returns null, is swallowed silently.
     */
    private void ReverseGeocodeTask(Point loc, Boolean blnLoadGraphics_a) {
        String locator_url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer";

        LocatorTask locator = new LocatorTask(locator_url);
        final ReverseGeocodeParameters params = new ReverseGeocodeParameters();
        SpatialReference sr = mMapView.getSpatialReference();
        // Results come back in the map's spatial reference, so the extent below can be used
        // directly for the viewpoint.
        params.setOutputSpatialReference(sr);

        final ListenableFuture<List<GeocodeResult>> geocodeResultsFuture = locator.reverseGeocodeAsync(loc, params);


        geocodeResultsFuture.addDoneListener(() -> {
            try {
                List<GeocodeResult> geocodeResults = geocodeResultsFuture.get();
                if (geocodeResults.size() > 0) {
                    GeocodeResult result = geocodeResults.get(0);

                    // The display location is projected to WGS 84 (4326) so the stored
                    // current_latitude and current_longitude are in degrees, whatever the map's
                    // own spatial reference is.
                    SpatialReference inSR = SpatialReference.create(102100);
                    SpatialReference outSR = SpatialReference.create(4326);

                    Point x = (Point) GeometryEngine.project(result.getDisplayLocation(), outSR);

                    Double geocodeX = x.getX();
                    Double geocodeY = x.getY();

                    String match_Addr = result.getAttributes().get("Match_addr").toString();

                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("title", match_Addr.split(",")[0]);
                    attrs.put("detail", match_Addr.substring(match_Addr.indexOf(", ") + 2));

                    String premise_no = match_Addr.split(",")[0].trim();
                    String address4 = "";

                    // Match_addr is split on commas: part 0 is the premise, 1 the city, 2 the
                    // state, and an optional part 3 the postal code. With fewer than three parts
                    // the index throws, the catch below swallows it, and nothing is stored or
                    // shown. For example, "100 Main St, Springfield, IL, 62701" gives premise "100
                    // Main St", city "Springfield", state "IL" and postal code "62701".
                    String city = match_Addr.split(",")[1].trim();
                    String state = match_Addr.split(",")[2].trim();

                    String triple[] = match_Addr.split(",");
                    if (triple.length == 4) {
                        address4 = match_Addr.split(",")[3].trim();
                    }

                    // With only three parts there is no fourth value, so the values shift: the
                    // postal code slot takes part 0 and the premise takes part 1, which is the
                    // same string as city.
                    if ("".equals(address4)) {
                        address4 = premise_no;
                        premise_no = city;
                    }

                    SharedPreferences prfs_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prfs_login.edit();
                    editor.putString("current_latitude", geocodeY.toString());
                    editor.putString("current_longitude", geocodeX.toString());
                    editor.putString("current_premise", premise_no);
                    editor.putString("current_city", city);
                    editor.putString("current_state", state);
                    editor.putString("current_postal_code", address4);

                    // commit writes synchronously, so the values are in place before the address
                    // fields change.
                    editor.commit();

                    txtAddress2.setText(match_Addr);
                    txtAddress.setText(match_Addr);

                    if (blnLoadGraphics_a == true) {
                        // The pin is placed at the queried point loc, not at the geocoder's
                        // display location.
                        Graphic locationGraphic = new Graphic(loc, attrs, mPinSourceSymbol);

                        graphicsOverlay.getGraphics().clear();
                        Point mFoundLocation = result.getDisplayLocation();
                        graphicsOverlay.getGraphics().add(locationGraphic);
                        // This animates to the matched extent over 3 seconds.
                        mMapView.setViewpointAsync(new Viewpoint(result.getExtent()), 3f);
                        mMapView.getGraphicsOverlays().add(graphicsOverlay);
                    }
                }
            } catch (Exception e) {

            }
        });
    }

    private void updateUIByServiceType(String service_type_code) {
        // Only CODE changes the action buttons. The other listed codes leave them as they are, and
        // any other value just prints "no match". A null code throws, because switch on a String
        // dereferences it.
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

                // setTooltipText exists only from API 26, so older devices get no tooltip.
                if (Build.VERSION.SDK_INT > 25) {
                    icnWorkRequest.setTooltipText("New Violation");
                }

                icnWorkRequest.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_violation));
                icnWorkRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing conditions_list first means saveAssetCondition rejects a Submit
                        // until a condition has been set again for this dialog.
                        conditions_list = "";
                        qand = "";

                        progressBar.setVisibility(View.VISIBLE);
                        GetMemberData task = new GetMemberData(getActivity(), "conditions_list", service_type_code, new GetMemberData.FragmentCallback() {
                            @Override
                            public void onTaskDone(String data) {
                                // use retrieved data here

                                try {
                                    // The raw array reply is wrapped in an object so it can be
                                    // read with getJSONArray. org.json accepts the single-quoted
                                    // key. A reply that is not a JSON array ends in the catch, and
                                    // no dialog is shown.
                                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                                    JSONArray jArrayCategories = jCategory.getJSONArray("Conditions");
                                    stringArrayList = new ArrayList<String>();
                                    stringArrayList.add("");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                                    View convertView = (View) inflater.inflate(R.layout.listview_checkbox_custom, null);

                                    EditText txtComments = (EditText) convertView.findViewById(R.id.etComments);

                                    builder.setView(convertView);
                                    builder.setTitle("Select the following:");

                                    builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The comment text is read when Submit is pressed, not
                                            // when the dialog is built.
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

                                    ArrayList<GISLayer_a> rowItems = new ArrayList<GISLayer_a>();
                                    GISLayer_a item = new GISLayer_a("A", "A", "", false, null);

                                    for (int i = 0; i < jArrayCategories.length(); i++) {

                                        String id = jArrayCategories.getJSONObject(i).getString("return_description").toString();
                                        String parent_id = jArrayCategories.getJSONObject(i).getString("return_code").toString();

                                        // One row is added per condition, keyed by return_code and
                                        // labelled with return_description.
                                        item = new GISLayer_a(parent_id, id, "", false, null);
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

                                // This sits outside the try, so the progress bar is hidden on both
                                // success and JSONException.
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
        // An empty conditions_list shows an error instead of calling the server. After a save,
        // both work lists are reloaded.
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

    public void alertError(String myErrorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Error:");
        // Because setCancelable is false, back and outside taps do not close this dialog. Only the
        // button does, and it takes no other action.
        builder.setMessage(myErrorMessage).setCancelable(false).setNegativeButton("Back to Map", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void get_work_horizontal_upload_list() {
        // An empty module code with uniqueAssetID lists every work order for the current asset in
        // the horizontal strip.
        GetWorkOrdersByModule task = new GetWorkOrdersByModule(getActivity(), "", uniqueAssetID, new GetWorkOrdersByModule.GetWorkOrdersFragmentCallback() {
            @Override
            public void onGetWorkTaskDone(String data) {
                // The old rows are removed before parsing, so a parse failure still leaves the
                // strip empty, with llActions hidden.
                llhsv.invalidate();
                llhsv.removeAllViews();

                try {
                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                    JSONArray jArrayWorkOrders = jCategory.getJSONArray("Conditions");

                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    for (int x = 0; x < jArrayWorkOrders.length(); x++) {
                        // These values are final so that each row's click listener captures its
                        // own work order and module, not the last ones in the loop.
                        final String work_order_id = jArrayWorkOrders.getJSONObject(x).getString("so_wo_id").toString();
                        String task_desc = jArrayWorkOrders.getJSONObject(x).getString("task_desc").toString();
                        final String module_code = jArrayWorkOrders.getJSONObject(x).getString("module_code").toString();

                        // The server signals "no work" with a row whose so_wo_id is JSON null,
                        // which org.json's getString returns as the text "null". Rows added before
                        // it stay, and the loop stops there. An empty array adds nothing and
                        // leaves llActions as it was.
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
                                    utils.startUploadApp(getActivity(), "com.hiperweb.cam", property_id, user_code, member_camera_url_photo
                                            , member_url_web_services, module_code, work_order_id, work_order_id, module_code);
                                }
                            });

                            llhsv.addView(row, params);
                            llhsv.setVisibility(View.VISIBLE);

                            final TextView blockWO = new TextView(getActivity());

                            // Each row is shifted by its index times 3 pixels, so the third row (x
                            // = 2) sits 6 px to the right.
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

    private void get_work_veritcal_list(String parcel) {
        // Lists the work orders for a parcel in the vertical RecyclerView, replacing rowItems and
        // the adapter on every call.
        GetWorkOrdersByModule task = new GetWorkOrdersByModule(getActivity(), "PARCEL", parcel, new GetWorkOrdersByModule.GetWorkOrdersFragmentCallback() {
            @Override
            public void onGetWorkTaskDone(String data) {
                try {
                    JSONObject jCategory = new JSONObject("{'Conditions':" + data + "}");
                    JSONArray jArrayWorkOrders = jCategory.getJSONArray("Conditions");

                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    rowItems = new ArrayList<RowItemGeneral_a>();
                    // blnGetWorkOrdersExist is not reset before the loop. An empty array skips the
                    // loop and keeps the value from the previous call, so the placeholder row
                    // depends on that earlier result.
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

                        // The same "null" marker stops the loop. The check below then discards any
                        // rows already collected and shows a single placeholder row instead.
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

                    // This fragment is passed as the adapter's event listener, so adapter events
                    // come back through onEventGetWork.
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

    @Override
    public void onEventGetWork(String feature_id) {
        get_work_veritcal_list(feature_id);
        getWork();
    }

    private void showSearchBoxLayout(View searchBox) {
        mSearchBox = searchBox;
        mSearchview = (SearchView) mSearchBox.findViewById(R.id.searchView1);
        mSearchview.setIconifiedByDefault(false);
        mSearchview.setQueryHint("Search Address");

        // apply a cursor to the suggestion query
        applySuggestionCursor();

        // set the query hint listener
        mSearchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if ("".equals(query)) {
                    onSearchButtonClicked(query);
                }

                mSearchview.clearFocus();
                hideKeyboard();
                return true;
            }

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

                // Clearing the search text routes through onQueryTextSubmit(""). That resets the
                // graphics, clears focus and hides the keyboard, and false is returned for the
                // empty text.
                if ("".equals(newText)) {
                    onQueryTextSubmit("");

                    return false;
                } else {
                    return true;
                }
            }
        });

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

    public void onSearchButtonClicked(String address) {
        // reset the map view to remove results of previous search
        resetGraphicsLayers();

        // geocode the entered query
        geoCodeTypedAddress(address);

    }

    /**
     * Precondition: graphicsOverlay must already exist. This clears both the stored result and
     * every graphic in the overlay.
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
     * The returned box is five times the visible extent in each direction. For example, a 1000 ×
     * 500 extent grows by 2000 and 1000 on each side, giving 5000 × 2500. A zero-size extent
     * instead grows by 10000 map units on each side, giving a 20000 × 20000 box.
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
     * Geocodes free text with the shared locator. Up to four candidates are requested, but only
     * the first is displayed.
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
                                    mGeocodedLocation = geocodeResults.get(0);

                                    // display the results on the map
                                    displaySearchResult(mGeocodedLocation.getDisplayLocation(), mGeocodedLocation.getLabel());
                                } else {
                                    // Zero candidates is not an error. The user is told which
                                    // address was not found.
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


}
