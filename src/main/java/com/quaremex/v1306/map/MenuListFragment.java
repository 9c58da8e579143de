/*
 * Builds a sectioned menu list from fixed label arrays and turns a tap on a row into an action
 * string sent to the host activity. findViews must fill the label arrays before fillMap or
 * fillMapxx reads them. onActivityCreated calls findViews, binds the rows from fillMap through a
 * SimpleAdapter, and installs a click listener that picks the action from each row's item_type and
 * row_title values. The host activity must implement OnMenufragListener, which onAttach checks,
 * because every action leaves through sendActionToActivity. Separately, getMenuData posts the
 * member key and user code as JSON to a web service and returns the reply as a JSONArray.
 */
package com.quaremex.v1306.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import com.quaremex.v1306.R;
import com.quaremex.v1306.utilities.RestClient;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module read from hwmMapActivity.defaultModule decides whether the list shows the general
 * menu or the shorter solid waste menu.
 */
public class MenuListFragment extends ListFragment {

    /**
     * Log tag for the errors getMenuData records; it has no effect on the requests themselves.
     */
    private static final String TAG = "HiperWeb";
    Context context;
    String defaultModule, usercode, memberKey, member_url_web_services, menuitems_projects;
    /**
     * The label arrays stay null until findViews runs. Each fill method reads their lengths, so
     * calling one first throws a NullPointerException.
     */
    private String[] categories = null;
    private String[] menuitems_gas = null;
    private String[] menuitems_electric = null;
    private String[] menuitems_sewer = null;
    private String[] menuitems_water = null;
    private String[] menuitems_solidwaste = null;
    private String[] menuitems_stormwater = null;
    private String[] menuitems_streets = null;
    private String[] menuitems_telecom = null;
    private String[] menuitems_vm = null;
    private String[] menuitems_compliance = null;
    private String[] menuitems_animal = null;
    private String[] menuitems_profile = null;
    private String[] menuitems_myfeatures = null;
    private String[] menuitems_service_requests = null;
    private String[] menuitems_categories = null;
    /**
     * Rows for the adapter, each a map holding row_category or row_title plus item_type. Both fill
     * methods append to this same list and return it without clearing it, so a second call repeats
     * every row.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Callback the host activity implements; it receives the action as data1 and two extra values
     * as data2 and data3.
     */
    public interface OnMenufragListener {
        void onMenufrag(String data1, String data2, String data3);
    }

    /**
     * Set in onAttach and null before attachment, so sendActionToActivity must not run any
     * earlier.
     */
    private OnMenufragListener menufragListener;

    @Override
    public void onAttach(Activity activity) {
        // The cast below makes a host without the callback fail at attach time, with a message
        // naming that host, rather than on the first tap.
        super.onAttach(activity);
        try {
            menufragListener =  (OnMenufragListener)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMenufragListener");
        }
    }

    /**
     * Single exit for every menu action: the action goes out as the listener's first argument and
     * the two data strings after it. Header rows and unmapped positions send an empty action.
     */
    private void sendActionToActivity(String action, String data1, String data2) {
        menufragListener.onMenufrag(action, data1, data2);
    }

    @Override
    public void onCreate( Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        // Inflated with a null parent, so the returned view is not attached here and the fragment
        // places it itself.
        View v = inflater.inflate(R.layout.list, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must come first because fillMap reads the arrays it sets. The adapter shows
        // row_category in R.id.row_category and row_title in R.id.row_title, and a row missing one
        // of those keys leaves that view blank.
        findViews();
        ListAdapter adapter = new SimpleAdapter(getActivity(), fillMap(hwmMapActivity.defaultModule), R.layout.row,
                new String[] {"row_category", "row_title"}, new int[] {R.id.row_category, R.id.row_title} );

        setListAdapter(adapter);

        ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                // Rows are built as HashMap<String, Object> with String values, so this unchecked
                // cast works at run time and get returns those strings. Header rows have no
                // row_title, so item_data2 is null for them and every equals test on it is false.
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);

                String item_data1  = map.get("item_type");
                String item_data2 = map.get("row_title");

                // If the item is a category, treat it specially
                if ("CATEGORY".equals(item_data1)) {
                    // Header rows send an empty action. This test comes first, so a header is
                    // never matched by title.
                    sendActionToActivity("", "", "");
                }
                else if ("To Do Map".equals(item_data2)) {
                    // Titles are checked before item_type. The profile, solid waste and My
                    // Features rows, whose item_type is PROFILE, SANITATION or empty, are
                    // therefore routed by title alone.
                    sendActionToActivity("DASHBOARD", "", "");
                }
                else if ("To Do List".equals(item_data2)) {
                    sendActionToActivity("TODOLIST", "", "");
                }
                else if ("Commercial Pickup".equals(item_data2)) {
                    sendActionToActivity("SOLIDWASTE_COMMERCIAL", "", "");
                }
                else if ("Residential Pickup".equals(item_data2)) {
                    sendActionToActivity("SOLIDWASTE_RESIDENTIAL", "", "");
                }
                else if ("Routes".equals(item_data2)) {
                    sendActionToActivity("SOLIDWASTE_ROUTES", "", "");
                }
                else if ("Pilot Relight".equals(item_data2)) {
                    sendActionToActivity("GAS_PILOT", "", "");
                }
                else if ("Valve Open/Closed".equals(item_data2)) {
                    sendActionToActivity("WATER_VALVE", "", "");
                }
                else if ("Incidents Map".equals(item_data2)) {
                    sendActionToActivity("INCIDENT", "", "");
                }
                else if ("SR".equals(item_data1)) {
                    // Service request rows map by title to an action. Facilities sends FACILITIES
                    // with no _SR ending, and a title outside these twelve sends nothing.
                    if ("Animal Control".equals(item_data2)) {
                        sendActionToActivity("ANIMAL_SR", "", "");
                    }
                    else if ("Compliance".equals(item_data2)) {
                        sendActionToActivity("COMPLIANCE_SR", "", "");
                    }
                    else if ("Electric".equals(item_data2)) {
                        sendActionToActivity("ELECTRIC_SR", "", "");
                    }
                    else if ("Fleet".equals(item_data2)) {
                        sendActionToActivity("FLEET_SR", "", "");
                    }
                    else if ("Facilities".equals(item_data2)) {
                        sendActionToActivity("FACILITIES", "", "");
                    }
                    else if ("Gas".equals(item_data2)) {
                        sendActionToActivity("GAS_SR", "", "");
                    }
                    else if ("Sewer".equals(item_data2)) {
                        sendActionToActivity("SEWER_SR", "", "");
                    }
                    else if ("Streets".equals(item_data2)) {
                        sendActionToActivity("STREETS_SR", "", "");
                    }
                    else if ("Stormwater".equals(item_data2)) {
                        sendActionToActivity("STORMWATER_SR", "", "");
                    }
                    else if ("Solid Waste".equals(item_data2)) {
                        sendActionToActivity("SOLIDWASTE_SR", "", "");
                    }
                    else if ("Telecom".equals(item_data2)) {
                        sendActionToActivity("TELECOM_SR", "", "");
                    }
                    else if ("Water".equals(item_data2)) {
                        sendActionToActivity("WATER_SR", "", "");
                    }
                }
                else if ("PROJECT".equals(item_data1)) {
                    // For a project row the title itself is the action, with item_code as the
                    // second value and PROJECT as the third. Any other row that reaches no branch
                    // sends nothing.
                    String item_data_ID = map.get("item_code");

                    sendActionToActivity(item_data2, item_data_ID, item_data1);
                }
            }
        });
    }

    /**
     * Replaces the click listener on lv with one that chooses the action by row position instead
     * of by row content. It uses a seven-position solid waste table or a twenty-nine-position
     * general table. The result holds only while the rows in lv appear in the order these cases
     * assume, so adding or reordering a label shifts every later action.
     */
    public void setUpMenuListener(ListView lv) {
        // Same module test as in fillMap: SOLIDWASTE or SOLIDWASTE_CREW selects the short table.
        if ("SOLIDWASTE".equals(hwmMapActivity.defaultModule) || "SOLIDWASTE_CREW".equals(hwmMapActivity.defaultModule)) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            sendActionToActivity("DASHBOARD","","");
                            break;
                        case 1:
                            sendActionToActivity("TODOLIST","","");
                            break;
                        case 2:
                            // Position 2 sends an empty action, the same signal header rows send
                            // in the content-based listener.
                            sendActionToActivity("","","");
                            break;
                        case 3:
                            sendActionToActivity("SOLIDWASTE_SR","","");
                            break;
                        case 4:
                            sendActionToActivity("SOLIDWASTE_COMMERCIAL","","");
                            break;
                        case 5:
                            sendActionToActivity("SOLIDWASTE_RESIDENTIAL","","");
                            break;
                        case 6:
                            sendActionToActivity("SOLIDWASTE_ROUTES","","");
                            break;
                        // Positions past 6 send nothing in this table.
                        default:
                            break;
                    }
                }
            });
        }
        else
        {
        // Not 'SOLIDWASTE' module
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             // Same unchecked cast as in onActivityCreated; it relies on every row being a map of
             // strings.
             HashMap<String, String> map = (HashMap<String, String>)parent.
                     getItemAtPosition(position);

             String item_data1 = map.get("item_type");
             String item_data2 = map.get("row_title");

             // Project items are sent with their own code; all others go by position
             if ("PROJECT".equals(item_data1)) {
                 String item_data_ID = map.get("item_code");

                 // Returning here stops a project row from also firing the action for its
                 // position.
                 sendActionToActivity(item_data2, item_data_ID, item_data1);
                 return;
             }

             // Gaps such as positions 1, 3 and 5 send an empty action, the value the content-based
             // listener uses for headers.
             switch (position) {
                 case 0:
                    sendActionToActivity("DASHBOARD","","");
                    break;
                 case 1:
                     sendActionToActivity("","","");
                     break;
                 case 2:
                     sendActionToActivity("ANIMAL_SR","","");
                     break;
                 case 3:
                     sendActionToActivity("","","");
                     break;
                 case 4:
                     sendActionToActivity("COMPLIANCE_SR","","");
                     break;
                 case 5:
                     sendActionToActivity("","","");
                     break;
                 case 6:
                     sendActionToActivity("ELECTRIC_SR","","");
                     break;
                 case 7:
                     sendActionToActivity("","","");
                     break;
                 case 8:
                     sendActionToActivity("FLEET_SR","","");
                     break;
                 case 9:
                     sendActionToActivity("","","");
                     break;
                 case 10:
                     sendActionToActivity("GAS_SR","","");
                     break;
                 case 11:
                     // Positions 10–11 and 26–27 give gas and water two actions each, the same
                     // counts as the two-item menuitems_gas and menuitems_water arrays.
                     sendActionToActivity("GAS_PILOT","","");
                     break;
                 case 12:
                     sendActionToActivity("","","");
                     break;
                 case 13:
                     sendActionToActivity("SEWER_SR","","");
                     break;
                 case 14:
                     sendActionToActivity("","","");
                     break;
                 case 15:
                     sendActionToActivity("STREETS_SR","","");
                     break;
                 case 16:
                     sendActionToActivity("","","");
                     break;
                 case 17:
                     sendActionToActivity("STORMWATER_SR","","");
                     break;
                 case 18:
                     sendActionToActivity("","","");
                     break;
                 case 19:
                     sendActionToActivity("SOLIDWASTE_SR","","");
                     break;
                 case 20:
                     sendActionToActivity("SOLIDWASTE_COMMERCIAL","","");
                     break;
                 case 21:
                     sendActionToActivity("SOLIDWASTE_RESIDENTIAL","","");
                     break;
                 case 22:
                     sendActionToActivity("SOLIDWASTE_ROUTES","","");
                     break;
                 case 23:
                     sendActionToActivity("","","");
                     break;
                 case 24:
                     sendActionToActivity("TELECOM_SR","","");
                     break;
                 case 25:
                     sendActionToActivity("","","");
                     break;
                 case 26:
                     sendActionToActivity("WATER_SR","","");
                     break;
                 case 27:
                     sendActionToActivity("WATER_VALVE","","");
                     break;
                 case 28:
                     sendActionToActivity("","","");
                     break;
                 // Any position of 29 or more falls back to DASHBOARD.
                 default:
                     sendActionToActivity("DASHBOARD","","");
                     break;
             }
         }
      });
    }
 }

    /**
     * Builds the category-based layout into list. The two profile rows come first with no header
     * above them, then the categories array. For SOLIDWASTE or SOLIDWASTE_CREW only the SOLID
     * WASTE header and its three rows are added. Otherwise every category gets a header row
     * followed by its own items, and MY PROJECTS gets a header only. With the arrays from
     * findViews the general case gives 2 + 12 headers + 15 items = 29 rows, and the solid waste
     * case gives 2 + 1 + 3 = 6.
     */
    public List<Map<String, Object>> fillMapxx( String dModule) {

        for(int cats = 0; cats < menuitems_profile.length; cats++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("row_title",menuitems_profile[cats]);
            map.put("item_type", "PROFILE");
            list.add(map);
        }

        for(int cats = 0; cats < categories.length; cats++) {
            // The module test sits inside the loop. In the solid waste case every other category
            // is therefore skipped entirely, header included.
            if ("SOLIDWASTE".equals(dModule) || "SOLIDWASTE_CREW".equals(dModule)) {
                if (categories[cats].equals("SOLID WASTE")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("row_category", categories[cats]);
                    map.put("item_type", "CATEGORY");
                    list.add(map);
                    for (int j = 0, nOfItems = menuitems_solidwaste.length; j < nOfItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_solidwaste[j]);
                        map.put("item_type", "SANITATION");
                        list.add(map);
                    }
                }
            }
            else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("row_category", categories[cats]);
                map.put("item_type", "CATEGORY");
                list.add(map);
                // Categories are compared by exact text. A label changed in findViews without a
                // matching change to its test here gets a header but no items.
                if (categories[cats].equals("ANIMAL CONTROL")) {
                    for (int j = 0, nOfItems = menuitems_animal.length; j < nOfItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_animal[j]);
                        map.put("item_type", "ANIMAL_CONTROL");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("COMPLIANCE")) {
                    for (int j = 0, nofItems = menuitems_compliance.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_compliance[j]);
                        map.put("item_type", "COMPLIANCE");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("ELECTRIC")) {
                    for (int j = 0, nofItems = menuitems_electric.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_electric[j]);
                        map.put("item_type", "ELECTRIC");
                        list.add(map);
                    }
                }
                // FLEET rows come from menuitems_vm and are typed VM.
                if (categories[cats].equals("FLEET")) {
                    for (int j = 0, nofItems = menuitems_vm.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_vm[j]);
                        map.put("item_type", "VM");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("GAS")) {
                    for (int j = 0, nofItems = menuitems_gas.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_gas[j]);
                        map.put("item_type", "GAS");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("SEWER")) {
                    for (int j = 0, nofItems = menuitems_sewer.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_sewer[j]);
                        map.put("item_type", "SEWER");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("STREETS")) {
                    for (int j = 0, nofItems = menuitems_streets.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_streets[j]);
                        map.put("item_type", "STREETS");
                        list.add(map);
                    }
                }
                // SOLID WASTE rows keep the SANITATION type used by the solid waste branch above.
                if (categories[cats].equals("SOLID WASTE")) {
                    for (int j = 0, nofItems = menuitems_solidwaste.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_solidwaste[j]);
                        map.put("item_type", "SANITATION");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("STORMWATER")) {
                    for (int j = 0, nofItems = menuitems_stormwater.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_stormwater[j]);
                        map.put("item_type", "STORMWATER");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("TELECOM")) {
                    for (int j = 0, nofItems = menuitems_telecom.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_telecom[j]);
                        map.put("item_type", "TELECOM");
                        list.add(map);
                    }
                }
                if (categories[cats].equals("WATER")) {
                    for (int j = 0, nofItems = menuitems_water.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_water[j]);
                        map.put("item_type", "WATER");
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only assigns the fixed label arrays; no views are looked up. It must run before either fill
     * method, and running it again just replaces the arrays with equal contents.
     */
    public void findViews() {

        // The four section headers fillMap walks, in display order.
        menuitems_categories = new String[]{"MY PROFILE","MY FEATURES","SERVICE REQUESTS","MY PROJECTS"};
        menuitems_profile = new String[]{"To Do Map","To Do List"};
        menuitems_myfeatures = new String[]{"Incidents Map","Pilot Relight","Valve Open/Closed"};
        // Each title here must match a branch in the SR part of the click listener in
        // onActivityCreated, or tapping it sends nothing.
        menuitems_service_requests = new String[]{"Animal Control","Compliance","Electric","Fleet","Facilities","Gas","Sewer","Streets","Stormwater",
                "Solid Waste","Telecom","Water"};
        menuitems_solidwaste = new String[]{"Commercial Pickup","Residential Pickup","Routes"};

        // Read only by fillMapxx. MY PROJECTS has no item array, so it yields a header alone.
        categories = new String[]{"ANIMAL CONTROL","COMPLIANCE","ELECTRIC","FLEET","GAS","SEWER","STREETS","STORMWATER",
                "SOLID WASTE","TELECOM","WATER","MY PROJECTS"};
        menuitems_gas = new String[]{"Service Request New","Pilot Relight"};
        menuitems_electric = new String[] {"Service Request New"};
        menuitems_sewer = new String[] {"Service Request New"};
        menuitems_water = new String[] {"Service Request New","Valve Open/Closed"};
        menuitems_stormwater = new String[] {"Service Request New"};
        menuitems_streets = new String[] {"Service Request New"};
        menuitems_telecom = new String[] {"Service Request New"};
        menuitems_vm = new String[] {"Service Request New"};
        menuitems_compliance = new String[] {"Service Request New"};
        menuitems_animal = new String[] {"Service Request New"};
    }

    /**
     * Builds the menu used by onActivityCreated: for each of the four headers, a CATEGORY row with
     * row_category, then that section's rows with row_title. MY PROFILE always gets its two rows.
     * In the solid waste modules MY FEATURES gets the three pickup and route rows and SERVICE
     * REQUESTS gets none. Otherwise MY FEATURES gets its three feature rows and SERVICE REQUESTS
     * its twelve. Example: the general module gives 4 + 2 + 3 + 12 = 21 rows, with To Do Map at
     * position 1; SOLIDWASTE gives 4 + 2 + 3 = 9.
     */
    public List<Map<String, Object>> fillMap( String dModule) {

        for(int cats = 0; cats < menuitems_categories.length; cats++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("row_category",menuitems_categories[cats]);
            map.put("item_type", "CATEGORY");
            list.add(map);

            if (menuitems_categories[cats].equals("MY PROFILE")) {
                for (int j = 0, nofItems = menuitems_profile.length; j < nofItems; j ++) {
                    map = new HashMap<String, Object>();
                    map.put("row_title", menuitems_profile[j]);
                    map.put("item_type", "PROFILE");
                    list.add(map);
                }
            }
            // This test runs for every header but only affects the MY FEATURES and SERVICE
            // REQUESTS sections. A null dModule takes the general branch.
            if ("SOLIDWASTE".equals(dModule) || "SOLIDWASTE_CREW".equals(dModule)) {
                if (menuitems_categories[cats].equals("MY FEATURES")) {
                    for (int j = 0, nofItems = menuitems_solidwaste.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_solidwaste[j]);
                        map.put("item_type", "SANITATION");
                        list.add(map);
                    }
                }
            }
            else {
                if (menuitems_categories[cats].equals("MY FEATURES")) {
                    for (int j = 0, nofItems = menuitems_myfeatures.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_myfeatures[j]);
                        // The empty item_type is why the click listener matches these rows by
                        // title before its SR test.
                        map.put("item_type", "");
                        list.add(map);
                    }
                }
                if (menuitems_categories[cats].equals("SERVICE REQUESTS")) {
                    for (int j = 0, nofItems = menuitems_service_requests.length; j < nofItems; j++) {
                        map = new HashMap<String, Object>();
                        map.put("row_title", menuitems_service_requests[j]);
                        map.put("item_type", "SR");
                        list.add(map);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Posts member_key, member_request, user_code and rec_source as one JSON object to the
     * MemberData path under hwmMapActivity.member_url_web_services, and returns the reply as a
     * JSONArray. It returns null when the reply has no entity or when any caught JSON or IO
     * failure is logged, so callers must check for null. The call blocks for up to the timeouts,
     * so it must run off the main thread.
     */
    public JSONArray getMenuData( String mRequest, String mSource) {

        JSONArray o_MenuData = null;
        // Pairs are collected here and copied into obj below. A null value taken from
        // hwmMapActivity makes JSONObject.put remove that key, so the field is then absent from
        // the body.
        ArrayList<NameValuePair> object = new ArrayList<NameValuePair>();

        object.add(new BasicNameValuePair("member_key", hwmMapActivity.memberKey));
        object.add(new BasicNameValuePair("member_request", mRequest));
        object.add(new BasicNameValuePair("user_code", hwmMapActivity.usercode));
        object.add(new BasicNameValuePair("rec_source", mSource));

        // A new client for each call. The finally block shuts its connection manager down, so no
        // connection outlives the request, even after an error.
        HttpClient client = new DefaultHttpClient();
        // Connection setup and the wait for the reply are each limited to 15000 ms (15 s).
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);

        JSONObject obj = new JSONObject();
        try {
            // The base URL is joined directly to the path, so it must end with a slash for the
            // resulting address to be well formed.
            HttpPost usernameheaderpost = new HttpPost(hwmMapActivity.member_url_web_services + "hwServices/CISService.svc/MemberData");

            try {
                for (NameValuePair pair : object) {
                    String key = pair.getName();
                    String value = pair.getValue();

                    obj.put(key, value);
                }

                usernameheaderpost.setEntity(new StringEntity(obj.toString()));
                usernameheaderpost.setHeader("Accept", "application/json");
                usernameheaderpost.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(usernameheaderpost);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    String retSrc = RestClient.convertStreamToString(entity.getContent());
                    // parsing the JSON string as a JSONObject
                    JSONObject result = new JSONObject("{'Projects':" + retSrc +"}");

                    // The reply is wrapped as the value of a Projects key so that a bare JSON
                    // array can be parsed through JSONObject; a reply of [1,2] becomes
                    // {'Projects':[1,2]}. If the reply is not an array, getJSONArray throws
                    // JSONException and the method returns null.
                    o_MenuData = result.getJSONArray("Projects");
                }
            } catch (JSONException e) {
                // Encoding and protocol exceptions are IOException subclasses caught here before
                // the outer handler. Each catch only logs, leaving o_MenuData null.
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Encoding error: " + e.toString());
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Protocol error: " + e.toString());
            }
        } catch (IOException e) {
            // Other IO failures, such as a timeout or a refused connection, land here after the
            // inner block.
            Log.e(TAG, "HttpPost error: " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Still null unless a reply array was parsed.
        return o_MenuData;
    }
}
