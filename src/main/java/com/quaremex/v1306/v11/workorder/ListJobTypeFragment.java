/*
 * Shows a pull-to-refresh list of job types fetched through GetMemberData with the "job_type"
 * request. onActivityCreated reads the launching Intent's extras and starts the fetch, then wires
 * up the ListView, the hidden progress bar and the refresh spinner. The fetch callback parses the
 * returned JSON array into ListTaskItemGeneral rows tagged "JOBTYPE" and installs a new
 * ListTypeAdapter, and each swipe repeats the fetch. A separate path requests fine-location
 * permission, reverse-geocodes the last known position into a city name for the host activity's
 * edCity field, and reloads the list when a name is found.
 */
package com.quaremex.v1306.v11.workorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationListener;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh, location and StartActivityForResultInterface callbacks, so the swipe
 * layout and the adapter (through setCallback) can call back into this fragment.
 */
public class ListJobTypeFragment extends ListFragment implements LocationListener,AdapterView.OnItemClickListener ,SwipeRefreshLayout.OnRefreshListener,StartActivityForResultInterface
{

	ListView listView;

	public static Fragment _tempFragment;
	TextView tvStatus;
	private ProgressBar mProgress;
	FragmentActivity mContext;
	private boolean blnFirstLoadCompleted;
	protected boolean gps_enabled, network_enabled;
	SwipeRefreshLayout swipeLayout;
	private Handler handler;
	TextView txtLat;

	String provider;

	protected LocationManager locationManager;
	protected LocationListener locationListener;

	protected String latitude,longitude;
	FragmentActivity mActivity;
	TypedArray menuIcons;
	String[] menutitles;

	protected String action, service_type_id,  service_type_code,  service_type,  service_type_desc;
	GetMemberData.FragmentCallback mTab1Callback;
	protected  String current_latitude,current_longitude,current_city,current_state,current_premise,current_postal_code;

	protected Context context;

	private EditText edCity;
	private static final int REQUEST_BARCODE = 1;
	ArrayList<String> stringPriorityCodeArrayList;
	String sPriorityCode = "";
	/**
	 * Set from getLocationName by getLocation and onLocationChanged; onRefresh tests it, and while
	 * it is still null that test passes, because "".equals(null) is false.
	 */
	String s_city_name;

	private List<ListTaskItemGeneral> rowItems;

	ListTypeAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent; as a ListFragment, the layout must contain a ListView with id
		// android.R.id.list, which onActivityCreated looks up.
		View view = inflater.inflate(R.layout.task_list_main, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		swipeLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Looked up in the activity's view hierarchy, not in this fragment's view, so the host
		// layout must contain edCity for the location methods' setText calls to work.
		edCity = (EditText) this.getActivity().findViewById(R.id.edCity);

		Intent prev_screen = this.getActivity().getIntent();
		Bundle extras = prev_screen.getExtras();

		// Without extras, all of these fields stay null.
		if (extras != null) {
			action = extras.getString("action");
			service_type_id = extras.getString("service_type_id");
			service_type_code = extras.getString("service_type_code");
			service_type = extras.getString("service_type");
			service_type_desc = extras.getString("service_type_desc");
			current_latitude = extras.getString("current_latitude");
			current_longitude = extras.getString("current_longitude");
		}

		// Called before listView is assigned below; listView is read only inside the fetch
		// callback, not here.
		getJobTypes();

		// getting list view
		listView = (ListView) this.getView().findViewById(android.R.id.list);
		// Rows may hand focus to their child views while the list itself is neither focusable nor
		// clickable, so taps reach widgets inside rows; the list-level click handlers below are
		// empty.
		listView.setItemsCanFocus(true);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setClickable(false);

		mProgress = (ProgressBar) this.getView().findViewById(R.id.progressBarUpload);
		mProgress.setVisibility(View.INVISIBLE);

		final TypedValue typedValue = new TypedValue();
		// Resolves the actionBarSize theme attribute to a dimension resource and uses its pixel
		// height as the spinner's end offset, so the refresh indicator settles below the action
		// bar.
		getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
		swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));

	}

	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

	}

	@Override
	public void onRefresh()
	{
		// Reloads only when the city name is not the empty string; a null or "Not Found" name
		// still triggers the fetch.
		if(!"".equals(s_city_name))
		{
			getJobTypes();
		}
	}


	public void getJobTypes()
	{
		Paint paint = new Paint();
		Point size = new Point();

		// Requests "job_type" with an empty parameter; onTaskDone receives the raw response text.
		new GetMemberData(this.getActivity(), "job_type" , "", new GetMemberData.FragmentCallback()
		{
			@Override
			public void onTaskDone(String result)
			{
				// Cleared before parsing, so the spinner stops on both the success path and the
				// JSONException path.
				swipeLayout.setRefreshing(false);

				try
				{
					// org.json accepts the single-quoted key, so a result of
					// [{"return_code":"X",...}] becomes {'ServiceTypes':[...]} and the array is
					// extracted again; any result that is not a JSON array text throws
					// JSONException.
					JSONArray jarray = new JSONObject("{'ServiceTypes':"+result+"}").getJSONArray("ServiceTypes");
					boolean blnValue = false;
					rowItems = new ArrayList<ListTaskItemGeneral>();

					for(int i = 0; i < jarray.length(); i++)
					{
						String return_code = jarray.getJSONObject(i).getString("return_code");
						String return_description = jarray.getJSONObject(i).getString("return_code");
						String return_description_description = jarray.getJSONObject(i).getString("return_description");

						// Entries with an empty return_code are skipped; for example, three
						// entries with one blank code give two rows.
						if(!"".equals(return_code))
						{
							ListTaskItemGeneral item = new ListTaskItemGeneral(return_code, return_description, return_description_description, "JOBTYPE");
							rowItems.add(item);
							blnValue = true;
						}
					}

					// When no row was kept, whether the array was empty or every code was blank,
					// the list becomes a single row of four empty strings, so one blank row shows
					// instead of an empty list.
					if (blnValue == false)
					{
						rowItems = new ArrayList<ListTaskItemGeneral>();
						ListTaskItemGeneral item = new ListTaskItemGeneral("", "", "", "");
						rowItems.add(item);
					}

					// Each fetch builds a fresh adapter that replaces the previous one, and
					// setCallback registers this fragment as its StartActivityForResultInterface.
					adapter = new ListTypeAdapter(getActivity(), rowItems, mTab1Callback);
					adapter.setCallback(ListJobTypeFragment.this);
					listView.setAdapter(adapter);

				}
				catch(JSONException e)
				{
					// On a parse failure, the list is one placeholder row built with the
					// three-argument constructor, which carries no type tag.
					rowItems = new ArrayList<ListTaskItemGeneral>();
					ListTaskItemGeneral item = new ListTaskItemGeneral("", "", "" );
					rowItems.add(item);


					adapter = new ListTypeAdapter(getActivity(),rowItems,mTab1Callback);
					adapter.setCallback(ListJobTypeFragment.this);
					listView.setAdapter(adapter);
				}
			}
		}).execute();
	}


	/**
	 * getActivity() returns null once the fragment is detached, so the check avoids a
	 * NullPointerException.
	 */
	private void setIndicator(boolean _value){
		if(getActivity()!=null) {
			getActivity().setProgressBarIndeterminateVisibility(_value);

		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Keeps the host as a FragmentActivity; a host that is not a FragmentActivity makes this
		// cast throw ClassCastException.
		mActivity = (FragmentActivity) activity;
	}


	private void getLocation()
	{


		final LocationManager manager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Empty Criteria with enabledOnly false may pick a disabled provider; if
		// getLastKnownLocation then returns null, neither edCity nor the list changes.
		provider = locationManager.getBestProvider(criteria, false);

		Location location = locationManager.getLastKnownLocation(provider);

		if (location != null)
		{
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();


			s_city_name = getLocationName(latitude, longitude);

			if (!"".equals(s_city_name))
			{
				edCity.setText(s_city_name);
				getJobTypes();
			}
			else
			{
				edCity.setText("Location not detected. Enter your City Name here");
			}
		}
	}


	/**
	 * Returns true when fine location is already granted; otherwise it fires the system request
	 * and returns false, and the answer arrives later in onRequestPermissionsResult.
	 */
	private boolean checkPermissions() {
		int permissionState = ContextCompat.checkSelfPermission(this.getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		else {
			requestPermissions();
			return false;
		}
	}


	/**
	 * Request code that onRequestPermissionsResult matches to recognise this permission answer.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;

	private boolean checkLocationPermissions()
	{
		int permissionState = ContextCompat.checkSelfPermission(this.getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionState == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		else
		{
			requestPermissions();
			return false;
		}
	}

	private void requestPermissions()
	{
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				REQUEST_FINE_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults)
	{
		if (requestCode == REQUEST_FINE_LOCATION)
		{
			// A grant goes to getLocation. A denial, or an empty grantResults from a cancelled
			// dialog, goes to checkPermissions, which sends a new request, so the user is asked
			// again.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				getLocation();
			}
			else
			{
				checkPermissions();

			}
		}

	}


	@Override
	public void onLocationChanged(Location location)
	{
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		s_city_name = getLocationName(latitude, longitude);

		if (!"".equals(s_city_name))
		{
			edCity.setText(s_city_name);
		}
		else
		{
			edCity.setText("Location not detected. Enter your City Name here");
		}
	}


	public String getLocationName(double lattitude, double longitude)
	{
		// Asks the Geocoder for up to 10 addresses, and each non-null, non-empty locality
		// overwrites the previous one, so the last wins: localities [null, "A", "B"] give "B".
		// "Not Found" is returned when none qualifies or getFromLocation throws IOException.
		String cityName = "Not Found";
		Geocoder gcd = new Geocoder(this.getActivity(), Locale.getDefault());
		List<Address> addresses;
		try
		{
			addresses = gcd.getFromLocation(lattitude, longitude,
					10);

			for (Address adrs : addresses)
			{
				if (adrs != null)
				{
					String city = adrs.getLocality();
					if (city != null && !city.equals(""))
					{
						cityName = city;
						System.out.println("city ::  " + cityName);
					}

				}

			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return cityName;
	}

	@Override
	public void myStartActivityForResult(Intent intent, int code)
	{
		// Starting the activity from the fragment routes its result to this fragment's
		// onActivityResult, which only calls super.
		startActivityForResult(intent, code);
	}

	@Override
	public void myDataInterface(String value1, String value2, String value3, String value4,
                                String value5)
	{

	}

}  //end main class
