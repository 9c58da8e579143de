package com.quaremex.v1306.v11;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.tasks.GetInspectionByAsset;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.utilities.Utils;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dashboard.CustomAdapter_native;
import com.quaremex.v1306.v11.workorder.WorkOrder_New;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GIS map dashboard fragment. It refreshes through SwipeRefreshLayout and receives work list
 * events as WorkDetailAdapter.EventListener.
 */
public class hwGisDashboardFragment_a extends Fragment implements
        StartActivityForResultInterface, WorkDetailAdapter.EventListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ArcGISMap map;
    private DrawerLayout drawer;
    ListView lvTaskList;
    private ImageView showFilters, btnCloseAddressContainer, btnCloseFeatureContainer, btnHideSearchHistory, btnHideTaskList;
    private TextView txtAddress, txtAddress2, txtSearchHistoryLabel, txtLastInspectedDate, txtFeatureTitle, txtWorkTitle;
    private LinearLayout llAddressInformation, llSearchHistory, llFeatureInformation, llFeatureContent, llhsv,
            llWorkInformation, llActionsWork, llTaskList, llActions;
    private NavigationView navigationView2;
    private ProgressBar progressBar;
    private HorizontalScrollView hsv;
    private ListView gisListView;
    private FloatingActionButton fabLocation, fab, icnUpload, icnInspection,
            icnHistory, icnWorkOrder, icnWorkRequest;
    private ScrollView scrollView;
    private ImageView  icnExpand, icnExpandWork;
    private GraphicsOverlay graphicsOverlay, mFeatureLayerHistoryPoints, mWorkGraphicsOverlay;
    private LocationDisplay mLocationDisplay;
    /**
     * All of these hold pixel values, computed from the display or from dp at setup.
     */
    private int scrollViewHeight, llFeatureContainerHeight, llAddressContainerHeight, width, navWidth, height, defaultMargin;
    /**
     * Every flag starts false. Panels start collapsed and the task list and work markers start
     * shown.
     */
    private boolean blnExpanded, blnWorkExpanded, tabletSize, blnHideMap = false, blnHideTaskList = false;
    private Button btn1M, btn3M, btn6M, btn12M;
    private Dialog dialog;
    /**
     * Inspection ids, kept parallel to the rows of the selection dialog.
     */
    private ArrayList<String> stringMarkerStatusArrayList;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView listView;
    /**
     * The currently selected asset and tap position. The action buttons read these at tap time,
     * not when they are bound.
     */
    private String global_layer_key, uniqueAssetID, g_latitude_tapped, g_longitude_tapped;
    private double yCoord, xCoord;
    private CustomAdapter_native task_adapter;
    private String def_gis_option_hide_address_request, def_gis_option_hide_address_work_order, def_gis_option_hide_address_history;
    private Switch swHideWork;


    /**
     * Binds views from both the fragment layout and the host activity (drawer_layout, fab,
     * nav_view2), so the activity layout must already be inflated. Handlers later dereference map,
     * mLocationDisplay and the three overlays, which must be assigned before the user can tap. The
     * def_gis_option_hide_* fields and task_adapter are read here, so they must be set before this
     * call.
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
        drawer = getActivity().findViewById(R.id.drawer_layout);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        lvTaskList = (ListView) view.findViewById(R.id.TaskList);
        // task_adapter is read at this moment, so assigning the field later does not reach this
        // list.
        lvTaskList.setAdapter(task_adapter);
        llSearchHistory = (LinearLayout) view.findViewById(R.id.SEARCHHISTORY);
        txtSearchHistoryLabel = (TextView) view.findViewById(R.id.TXTSEARCHHISTORYLABEL);
        llTaskList = (LinearLayout) view.findViewById(R.id.llTaskList);
        swHideWork = (Switch) view.findViewById(R.id.swHideWork);
        // The value comes from resources, so it follows the configuration qualifiers rather than
        // any runtime check.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        btnHideTaskList = (ImageView) view.findViewById(R.id.btnHideTaskList);
        btnHideSearchHistory = (ImageView) view.findViewById(R.id.btnHideSearchHistory);
        btn1M = (Button) view.findViewById(R.id.btn1M);
        btn3M = (Button) view.findViewById(R.id.btn3M);
        btn6M = (Button) view.findViewById(R.id.btn6M);
        btn12M = (Button) view.findViewById(R.id.btn12M);
        btnHideSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearchHistory.setVisibility(View.GONE);
                // History markers are cleared together with hiding the panel, so no points stay on
                // the map without their list.
                mFeatureLayerHistoryPoints.getGraphics().clear();
            }
        });
        // The task list is shown by default only where R.bool.isTablet is true. The hide button
        // follows the same rule.
        if (tabletSize) {
            llTaskList.setVisibility(View.VISIBLE);
            btnHideTaskList.setVisibility(View.VISIBLE);
        } else {
            llTaskList.setVisibility(View.GONE);
            btnHideTaskList.setVisibility(View.GONE);
        }

        btnHideTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All sizes in this toggle are raw pixels, not dp. The button is 35x35 px, the
                // open list is 280 px wide and the collapsed list is 40 px wide. Margins are top
                // 100, right 30 and bottom 110 in both states.
                LinearLayout.LayoutParams paramsBtnHideTaskList = new LinearLayout.LayoutParams(35, 35);
                // blnHideTaskList starts false, so the first tap takes the else branch and
                // collapses the list.
                if (blnHideTaskList) {
                    blnHideTaskList = false;
                    btnHideTaskList.setBackgroundResource(R.drawable.ic_close);
                    btnHideTaskList.setLayoutParams(paramsBtnHideTaskList);
                    RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(280, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The current params are mutated, then replaced by paramsLL on setLayoutParams
                    // below, so the width that takes effect is paramsLL's.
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

        swHideWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean isChecked) {
                // Checking the switch discards the work graphics and records blnHideMap.
                // Unchecking cannot restore the discarded graphics, so it fetches them again with
                // getWork().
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
        fabLocation = (FloatingActionButton) view.findViewById(R.id.icnLocation);
        fabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pan mode is set before starting, so the first location fix recenters the
                // map. startAsync is only called when the display is not already running.
                mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
                if (!mLocationDisplay.isStarted())
                    mLocationDisplay.startAsync();
            }
        });
        // These views belong to the activity layout, not this fragment, and are made visible each
        // time the UI is set up.
        fab = getActivity().findViewById(R.id.fab);
        fab.show();
        navigationView2 = getActivity().findViewById(R.id.nav_view2);
        // The basemap radio group and the GIS list both live in the first header view of
        // nav_view2.
        View header1 = navigationView2.getHeaderView(0);
        navigationView2.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Half the screen width, e.g. 1080 px gives 540.
        navWidth = width / 2;
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
        height = displayMetrics2.heightPixels;
        // Fixed dp sizes are converted to px for the current density. At density 2.0, 70 dp = 140,
        // 200 dp = 400, 80 dp = 160 and 16 dp = 32 px.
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
        // The default is checked before the change listener is attached, so setting it does not
        // call setBasemap during setup.
        radioGroup.check(R.id.rbHybridView); // HYBRID is the default map view
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Calling check() with the id that is already checked does nothing in RadioGroup,
                // so these calls do not re-enter the listener. bringToFront keeps the drawer drawn
                // above the map after the basemap swaps.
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
        // The nav list is made taller than the screen by 440 px, e.g. 1920 + 440 = 2360.
        // requestLayout applies the mutated params.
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
        // Only the exact value "1" hides the button. Null or any other value leaves it visible.
        if ("1".equals(def_gis_option_hide_address_request)) {
            btnRequest.setVisibility(View.GONE);
        }
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences settings = getActivity().getSharedPreferences("membership_data", 0);
                String member_url_photo = settings.getString("member_url_photo", null);
                String DEF_MOBILEDASHBOARD = settings.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = settings.getString("member_url_web_services", null);

                SharedPreferences settings2 = getActivity().getSharedPreferences("login_data", 0);
                String memberKey = settings2.getString("memberKey", null);
                String userCode = settings2.getString("userCode", null);
                String current_latitude = settings2.getString("current_latitude", "");
                String current_longitude = settings2.getString("current_longitude", "");
                // A request is only started once txtAddress2 holds text. An empty address does
                // nothing, with no message.
                if (!"".equals(txtAddress2.getText().toString())) {
                    getServices("SR");
                }
            }
        });
        Button btnWork = view.findViewById(R.id.btnWork);
        if ("1".equals(def_gis_option_hide_address_work_order)) {
            btnWork.setVisibility(View.GONE);
        }
        btnWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getActivity().getSharedPreferences("membership_data", 0);
                String member_url_photo = settings.getString("member_url_photo", null);
                String DEF_MOBILEDASHBOARD = settings.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = settings.getString("member_url_web_services", null);
                SharedPreferences settings2 = getActivity().getSharedPreferences("login_data", 0);
                String memberKey = settings2.getString("memberKey", null);
                String userCode = settings2.getString("userCode", null);
                String current_latitude = settings2.getString("current_latitude", "");
                String current_longitude = settings2.getString("current_longitude", "");

                // The same guard as the request button, passing "SO" instead of "SR".
                if (!"".equals(txtAddress2.getText().toString())) {
                    getServices("SO");
                }
            }
        });
        Button btnHistory = view.findViewById(R.id.btnHistory);
        if ("1".equals(def_gis_option_hide_address_history)) {
            btnHistory.setVisibility(View.GONE);
        }
        llWorkInformation = view.findViewById(R.id.llWorkInformation);
        llActionsWork = view.findViewById(R.id.llActionsWork);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView = view.findViewById(R.id.workListView);
        listView.setLayoutManager(horizontalLayoutManager);
        // The list container takes no focus and consumes no clicks itself.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        btnCloseAddressContainer = (ImageView) view.findViewById(R.id.btnCloseAddressContainer);
        btnCloseAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address pin is cleared even when the panel is already hidden.
                graphicsOverlay.getGraphics().clear();
                if (llAddressInformation.getVisibility() == View.VISIBLE) {
                    // The slide-down animation is started before the view is set to GONE. A parent
                    // still draws an animating child, so the panel slides out instead of vanishing
                    // at once.
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.bottom_down);
                    llAddressInformation.startAnimation(slideDownAnimation);
                    llAddressInformation.setVisibility(View.GONE);
                    int bottomMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
                }
            }
        });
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
                    // An expanded panel is reset to its collapsed height and margins on close, so
                    // it reopens collapsed. getWork() then reloads the work markers.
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
                    // The same reset as for the feature panel, keeping the work panel's expand
                    // state and icon in step.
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
        icnExpand = view.findViewById(R.id.icnExpand);
        icnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand and collapse only act while the panel is visible.
                if (llFeatureInformation.getVisibility() == View.VISIBLE) {
                    if (blnExpanded) {
                        // Each update applies the collapsed end state: height 200 dp, 16 dp
                        // margins, scroll view back to 70 dp, and the expand icon. These values
                        // are rewritten on every frame of the 200 ms run.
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
                        // Expanding makes the panel the full screen height with a 50 px top
                        // margin. The scroll view is sized to the panel's last laid-out height
                        // plus 150 px, e.g. 1200 + 150 = 1350 px. On the first frame that height
                        // is still the collapsed one.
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
        icnExpandWork = view.findViewById(R.id.icnExpandWork);
        icnExpandWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llWorkInformation.getVisibility() == View.VISIBLE) {

                    // Collapsing the work panel resets its own height, margins, flag and icon.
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
        icnWorkRequest = (FloatingActionButton) view.findViewById(R.id.icnWorkRequest);
        icnWorkRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null, empty, and the literal text "null" all count as no asset id. The literal
                // covers a null that was turned into a string upstream. The same check guards
                // every asset action below.
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {

                    // These bundle keys are the only way the values reach WorkOrder_New, so
                    // renaming one means changing it where it is read too. The WO variant below
                    // also adds "st".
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
                    // The message names global_layer_key, the field the asset id is taken from.
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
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
        icnInspection = (FloatingActionButton) view.findViewById(R.id.icnInspection);
        icnInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {
                    // The bar is shown before the request starts and must be hidden on every
                    // callback path.
                    progressBar.setVisibility(View.VISIBLE);
                    new GetInspectionByAsset(getActivity(), "ASSET_CODE", uniqueAssetID, new GetInspectionByAsset.FragmentCallback() {
                        @Override
                        public void onTaskDone(String encodedData) {
                            // An empty response skips parsing, but the bar is still hidden at the
                            // end.
                            if (!"".equals(encodedData)) {
                                try {
                                    JSONObject customers = new JSONObject(encodedData);
                                    JSONArray jsonarrayInspectionExists = customers.getJSONArray("InspectionExist");
                                    String urlPath;
                                    // Zero or one entry skips the picker and opens the asset
                                    // inspection page without an inspection_id.
                                    if (jsonarrayInspectionExists.length() <= 1) { // this means no inspection assigned to asset or only one inspection
                                        SharedPreferences settings = getActivity().getSharedPreferences("membership_data", 0);
                                        String member_url = settings.getString("member_url", null);
                                        urlPath = member_url + "hwmCMMS/asset_inspection.asp?assetcode=" + uniqueAssetID;
                                        Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                                        Bundle b = new Bundle();
                                        b.putString("dashboard_mode", "GIS");
                                        b.putString("requested_job_cost_url", urlPath);
                                        intent.putExtras(b);
                                        getActivity().startActivity(intent);
                                        // The progress bar is hidden here because the return skips
                                        // the shared hide call at the bottom of the callback.
                                        progressBar.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        // CONTENT and stringMarkerStatusArrayList are filled at
                                        // the same index. Row i shows survey_name i and maps back
                                        // to inspection id i, so the two must stay in the same
                                        // order.
                                        String[] CONTENT = new String[jsonarrayInspectionExists.length()];
                                        ListView listView_a = new ListView(getActivity());
                                        stringMarkerStatusArrayList = new ArrayList<>();
                                        // Cleared before building so the click handler only ever
                                        // cancels the dialog created below, never one kept from an
                                        // earlier tap.
                                        dialog = null;
                                        for (int i = 0; i < jsonarrayInspectionExists.length(); i++) {
                                            String inspection_id = jsonarrayInspectionExists.getJSONObject(i).getString("return_value").toString();

                                            jsonarrayInspectionExists.getJSONObject(i).getString("return_value").toString();
                                            String survey_name = jsonarrayInspectionExists.getJSONObject(i).getString("survey_name").toString();
                                            stringMarkerStatusArrayList.add(inspection_id);
                                            CONTENT[i] = survey_name;

                                            listView_a.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                    // The tapped row position indexes the id list. With
                                                    // ids ["7","9"], tapping the second row opens
                                                    // inspection 9.
                                                    String name = ((String[]) stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]))[arg2];
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }
                                                    SharedPreferences settings = getActivity().getSharedPreferences("membership_data", 0);
                                                    String member_url = settings.getString("member_url", null);
                                                    // Built as member_url + path + asset id +
                                                    // "&inspection_id=" + id, e.g.
                                                    // ...assetcode=A1&inspection_id=9.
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
                                        // Kept in the field so the row click handler can cancel
                                        // the dialog before opening the chosen inspection.
                                        dialog = builder.create();
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This hide covers every remaining path: an empty response, the
                            // selection dialog being shown, and a JSON error.
                            progressBar.setVisibility(View.GONE);
                        }
                    }).execute(new String[0]);

                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
        icnHistory = (FloatingActionButton) view.findViewById(R.id.icnHistory);
        icnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {

                    SharedPreferences settingsMobile = getActivity().getSharedPreferences("membership_data", 0);
                    String member_url = settingsMobile.getString("member_url", null);

                    SharedPreferences settings = getActivity().getSharedPreferences("login_data", 0);
                    String memberID = settings.getString("memberID", null);
                    String employeeID = settings.getString("employeeID", null);
                    // The history page URL carries member, employee and asset ids taken from
                    // login_data and membership_data.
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
        icnUpload = (FloatingActionButton) view.findViewById(R.id.icnUpload);
        icnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uniqueAssetID != null &&
                        !"null".equals(uniqueAssetID) &&
                        !"".equals(uniqueAssetID)) {
                    SharedPreferences settings2 = getActivity().getSharedPreferences("membership_data", 0);
                    String member_url_photo = settings2.getString("member_url_photo", null);
                    String member_url_web_services = settings2.getString("member_url_web_services", null);

                    SharedPreferences settings = getActivity().getSharedPreferences("login_data", 0);
                    String memberKey = settings.getString("memberKey", null);
                    String userCode = settings.getString("userCode", null);
                    String password = settings.getString("password", null);

                    Utils u = new Utils();
                    // Stored credentials and endpoints are read fresh on each tap, so changes to
                    // saved settings apply immediately. The asset id and "hpm_asset" are each
                    // passed twice.
                    u.startUploadApp(getActivity(), "com.hiperweb.cam", memberKey, userCode, member_url_photo, member_url_web_services, "hpm_asset", uniqueAssetID, uniqueAssetID, "hpm_asset");
                } else {
                    alertError(global_layer_key + " value is empty. Make sure a value exists for this asset. Consult your gis administrator.");
                }
            }
        });
    }

}
