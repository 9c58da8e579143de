/*
 * An activity that shows a grid of service-type labels. Tapping a cell shows a toast with the
 * cell's label and opens hwmMapServiceRequests, passing that label as "service_type". If this
 * activity was started with extras, their "action" string is passed along too. The activity then
 * finishes itself.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaremex.v1306.map.hwmMapServiceRequests;
import com.quaremex.v1306.utilities.ImageAdapter;

public class hwmServiceTypes extends Activity {
	
	GridView gridView;
	private String action;
	/**
	 * The adapter receives this array, so the order here sets the order of cells in the grid.
	 */
	static final String[] SERVICE_TYPES = new String[] { 
		"GAS", "ELECTRIC","WATER","SEWER",
		"STORMWATER", "SANITATION","STREETS",
		"TELECOM", "VM","ANIMAL_CONTROL",
		"COMPLIANCE"};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sr_gridview);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ImageAdapter(this, SERVICE_TYPES));
		
		/**
		 * on Click event for Single GridView Item
		 * */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
					Toast.makeText(getApplicationContext(),
							((TextView) v.findViewById(R.id.grid_item_label))
									.getText(), Toast.LENGTH_SHORT).show();
					 // These are the extras of the intent that started this activity, not of the
					 // tapped cell. getString returns null when the "action" key is missing, and
					 // that null is then forwarded.
					 Bundle extras = getIntent().getExtras(); 
					 if (extras != null) {
						 action = extras.getString("action");	
						 	Intent intent = new Intent(hwmServiceTypes.this,hwmMapServiceRequests.class);
							Bundle b = new Bundle();
							b.putString("action", action);
							// The value comes from the tapped cell's label view, so it is whatever
							// text the adapter put there.
							b.putString("service_type", 
									((TextView) v.findViewById(R.id.grid_item_label)).getText().toString());
							intent.putExtras(b);
							startActivity(intent);
							// Finishing removes the grid from the back stack, so going back from
							// the map skips this screen.
							finish();
					 }
					 else{
						 	// With no extras, only the service type is sent and the map screen
						 	// receives no "action".
						 	Intent intent = new Intent(hwmServiceTypes.this,hwmMapServiceRequests.class);
							Bundle b = new Bundle();
							b.putString("service_type", 
									((TextView) v.findViewById(R.id.grid_item_label)).getText().toString());
							intent.putExtras(b);
					 		startActivity(intent);
					 		finish();
					 }		 
			}
		});

	}
}
