package com.quaremex.v1306.v11;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.tasks.geocode.GeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorTask;
import com.esri.arcgisruntime.tasks.geocode.ReverseGeocodeParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestParameters;
import com.esri.arcgisruntime.tasks.geocode.SuggestResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.dialog.ProgressDialogFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map dashboard fragment with address search through mLocator and a filter popup. Each filter
 * choice is written to the "login_data" preferences as soon as it changes, but the work list only
 * reloads when the popup is closed or another activity returns.
 */
public class hwGisDashboardFragment_a extends Fragment
                                    implements StartActivityForResultInterface,
                                    WorkDetailAdapter.EventListener,
                                    SwipeRefreshLayout.OnRefreshListener {

    private Point mFoundLocation;
    private PictureMarkerSymbol mPinSourceSymbol;
    private GraphicsOverlay graphicsOverlay;
    private LinearLayout llAddressInformation;
    private TextView txtAddress, txtAddress2;
    private GeocodeParameters mGeocodeParams;
    private GraphicsOverlay mFeatureLayerHistoryPoints;
    private LinearLayout llSearchHistory;
    private LocatorTask mLocator;
    private ReverseGeocodeParameters mReverseGeocodeParams;
    private SuggestParameters suggestParams;
    private MatrixCursor mSuggestionCursor;
    private String mLocationLayerPointString;
    private GeocodeResult mGeocodedLocation;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the last suggestion
     * results, which geoCodeSuggestedLocation matches the chosen text against.
     */
    private static List<SuggestResult> mSuggestionsList = null;
    private PopupWindow mPopupWindow;
    private ImageButton closeButton;
    private FloatingActionButton fab;
    private CheckBox cbCompleted, cbUnassigned, cbRequests;
    private View llView;
    private Spinner crewSpinner, jobtypeSpinner, supervisorFilter;
    private WorkDetailAdapter adapter;
    private boolean blnShowCompleted;
    private boolean blnShowRequests;
    private boolean blnShowUnassigned;
    private ArcGISMap map;
    private String sCrewName;
    private String sFopCode;
    private String sShowCompletedOnly;
    private String sShowRequestsOnly;
    private String sShowUnassignedOnly;
    private ArrayList<String> stringCrewCodeArrayList;
    private ArrayList<String> stringFopCodeArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private SearchView mSearchview;
    private MapView mMapView;
    private String sCrewCode;
    private String sJobType;
    private Point mLocation;

    /**
     * SimpleCursorAdapter requires an "_id" column, so it has to stay in this list.
     */
    private void initSuggestionCursor(){
        final String[] columns = {"_id", "address","x", "y"};
        mSuggestionCursor = new MatrixCursor(columns);
    }

    private void applySuggestionCursor(){
        final String[] from = new String[] { "address" };
        final int[] to = new int[] { R.id.suggestion_item_address };
        // Only the "address" column is bound to the row view; "x" and "y" are carried in the
        // cursor but not displayed.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mMapView.getContext(), R.layout.search_suggestion_item, mSuggestionCursor, from, to, 0);
        mSearchview.setSuggestionsAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty query returns before anything changes, so the previously shown suggestions
     * stay in place.
     */
    private void getSuggestions(final String query){
        if(query == null || query.isEmpty()) //no query
            return;

        // Builds fresh suggestParams biased toward mLocation before the async call reads them.
        this.locatorParams("Suggest");

        // The listener is added before loadAsync so the suggest call starts only once the locator
        // has finished loading.
        mLocator.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                // A locator without suggestion support produces no suggestions and no error.
                if (mLocator.getLocatorInfo().isSupportsSuggestions()) {

                    final ListenableFuture<List<SuggestResult>> suggestionsFuture = mLocator.suggestAsync(query, suggestParams);

                    suggestionsFuture.addDoneListener(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stored in the static list so the label the user later picks can
                                // be mapped back to its SuggestResult.
                                mSuggestionsList = suggestionsFuture.get();
                                showSuggestedPlaceNames(mSuggestionsList);
                            }catch (Exception e){
                                // Failures are only logged; the earlier suggestions remain
                                // visible.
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
     * An empty or null list returns early and keeps the old cursor and adapter.
     */
    private void showSuggestedPlaceNames(List<SuggestResult> suggestionsList){
        if(suggestionsList == null || suggestionsList.isEmpty())
            return;
        // A new cursor is built on every call instead of clearing the old one.
        initSuggestionCursor();

        int i = 0;
        for (SuggestResult suggestResult : suggestionsList) {
            // "_id" is the list index, 0 to n-1; "x" and "y" are always "0" here.
            mSuggestionCursor.addRow(new Object[]{ i, suggestResult.getLabel(), "0", "0" });
            i = i + 1;
        }

        applySuggestionCursor();
    }

    /**
     * sType must match one of these strings exactly, including case; any other value changes
     * nothing. "Find" and "Route" both replace mGeocodeParams with at most 2 results, and only
     * "Find" biases toward mLocation.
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
     * Shows a progress dialog first, and every path below dismisses it. mGeocodedLocation is
     * cleared so a lookup that finds nothing leaves no earlier result behind.
     */
    private void geoCodeSuggestedLocation(final String address){
        final ProgressDialogFragment mProgressDialog = ProgressDialogFragment.newInstance(getActivity().getString(R.string.address_search));
        mProgressDialog.setTargetFragment(this, 1);
        mProgressDialog.show(getActivity().getSupportFragmentManager(), "TAG_LOCATOR_PROGRESS_DIALOG");
        SuggestResult suggestResult = null;
        mGeocodedLocation = null;

        // Expects getSuggestions to have filled mSuggestionsList already. Matching ignores case,
        // and the first label that matches wins.
        for (SuggestResult suggestion : mSuggestionsList) {
            if(address.equalsIgnoreCase(suggestion.getLabel())) {
                suggestResult = suggestion;
                break;
            }
        }

        if(suggestResult != null) {
            locatorParams("Find");
            // Geocodes the SuggestResult itself rather than the text, so the locator resolves
            // exactly the chosen suggestion.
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
     * Only the first result is used, even though up to 2 are requested.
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
     * Replaces any earlier pin with one for resultPoint. For example, "12 Main St, Springfield,
     * IL" gives title "12 Main St" and detail "Springfield, IL".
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
        // History points are removed so that only the new pin is shown.
        mFeatureLayerHistoryPoints.getGraphics().clear();
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)fab.getLayoutParams();
        int margin = lp.topMargin;

        Graphic graphicPin = new Graphic(resultPoint, attributes, mPinSourceSymbol);
        graphicsOverlay.getGraphics().add(graphicPin);

        // Kept so other code in the fragment can reuse the last found point and its address text.
        mFoundLocation = resultPoint;
        mLocationLayerPointString = address;

        mMapView.setViewpointCenterAsync(resultPoint);
    }

    private void hideKeyboard(){
        mSearchview.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchview.getWindowToken(),0);
    }

    /**
     * Any result code other than 5 reloads the work list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 5){
            getWork();
        }
    }

    /**
     * Builds a new popup on each call. The checkboxes start from the current bln flags, and the
     * spinners are filled by the async list tasks started below.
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

        // PopupWindow.setElevation exists only from API 21 onward.
        if(Build.VERSION.SDK_INT>=21){
            mPopupWindow.setElevation(5.0f);
        }

        closeButton = (ImageButton) popupView.findViewById(R.id.ib_close);
        cbCompleted = (CheckBox) popupView.findViewById(R.id.cbCompleted);
        cbRequests = (CheckBox) popupView.findViewById(R.id.cbRequests);
        cbUnassigned = (CheckBox) popupView.findViewById(R.id.cbUnassigned);

        crewSpinner = (Spinner) popupView.findViewById(R.id.crewSpinner);
        jobtypeSpinner = (Spinner) popupView.findViewById(R.id.jobtypeSpinner);
        supervisorFilter = (Spinner) popupView.findViewById(R.id.supervisorSpinner);

        // The checkboxes are set before their listeners are attached, so this initial state is not
        // written back to preferences.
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

        // These tasks fill the spinners asynchronously. The code lists they fill must stay
        // index-aligned with the spinner items, because the listeners below index into them by
        // position.
        getSupervisorList dm = new getSupervisorList(getContext());
        dm.execute();

        getCrewList cm = new getCrewList(getContext());
        cm.execute();

        getJobTypeFilter();

        cbUnassigned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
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

        supervisorFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the code list, so the value stored is the code, not the label
                // shown.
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
                String[]  crew_codes = stringCrewCodeArrayList.toArray(new String[stringCrewCodeArrayList.size()]);
                sCrewCode = crew_codes[position];

                // The crew code stays only in sCrewCode; the preferences store the crew name.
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

        // Rereads all three checkboxes, then reloads the list with the resulting "1"/"0" flags.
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
        // Outside touches are switched off right before showing, overriding the earlier setting,
        // so the popup is left through the close button, which also applies the filters.
        mPopupWindow.showAtLocation(llView, Gravity.CENTER, 0, 0);

    }

    /**
     * Linear search by exact equals. If no entry matches, or value is null, the selection is left
     * unchanged. A changed selection fires the spinner's item listener, which writes the value
     * back to preferences.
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
     * Compares value against crew codes, even though preferences hold the crew name.
     */
    private void selectDefaultCrewSpinnerValue(Spinner spinner,String value){
        String[]  crew_codes = stringCrewCodeArrayList.toArray(new String[stringCrewCodeArrayList.size()]);
        for(int i=0;i<crew_codes.length;i++)
        {
            String crew_name = crew_codes[i+0];
            if(crew_name.equals(value))
            {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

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
     * The task output is wrapped as {'MemberData': output}, so it must be a JSON array; org.json
     * accepts the single-quoted key. Index 0 is an empty entry in both the adapter and
     * stringJobTypeArrayList, which keeps their positions aligned.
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
                    adapter.add("");

                    String[] state_list = new String[memberArray.length()];
                    stringJobTypeArrayList = new ArrayList<String>();
                    stringJobTypeArrayList.add("");

                    for(int i=0;i<memberArray.length();i++) {
                        stringJobTypeArrayList.add(memberArray.getJSONObject(i).getString("return_description").toString());

                        String field_label = memberArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(field_label);
                        if (field_label == "null") {
                            break;
                        }
                    }
                    jobtypeSpinner.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the new adapter is set, so the remembered job type is applied to the
                // fresh list.
                selectDefaultJobTypeSpinnerValue(jobtypeSpinner,sJobType);

            }

        });
        task.execute();

    }
}
