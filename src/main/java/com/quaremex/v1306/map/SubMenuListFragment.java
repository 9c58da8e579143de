/*
 * Builds a flat list of menu rows from hard-coded utility categories and shows it in a list
 * fragment. onActivityCreated must call findViews before fillMap, because fillMap walks the arrays
 * that findViews fills and would throw on them while they are still null. fillMap emits one row
 * per item, taking categories in their array order and appending that category's items, so rows
 * come out grouped as gas, electric, water, sewer, then solid waste. Item clicks are told apart
 * only by row position and just show short toasts.
 */
package com.quaremex.v1306.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.quaremex.v1306.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubMenuListFragment extends ListFragment {
	Context context;
	  private String[] categories = null;
	  private String[] menuitems_gas = null;
	  private String[] menuitems_electric = null;
	  private String[] menuitems_sewer = null;
	  private String[] menuitems_water = null;
	  private String[] menuitems_solidwaste = null;
	  private LinearLayout rowClicked;
	  private TextView title;
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Inflating with a null parent means no layout params from the container are applied to
	    // the returned view.
	    return inflater.inflate(R.layout.list, null);
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    findViews();
	    // Each row map carries only "row_title", so the row_category view in every row gets no
	    // value from the adapter.
	    SimpleAdapter adapter = new SimpleAdapter(getActivity(), fillMap(),
	        R.layout.row, new String[] { "row_category", "row_title" },
	        new int[] { R.id.row_category, R.id.row_title });
	    setListAdapter(adapter);
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index the flattened rows from fillMap, not categories: 0 is "Test
				// Stations", 1 is "Pipelines", and every row from "Poles" onward falls to the
				// default toast.
				switch (position) {
				case 0:
					break;
				case 1:
					Toast.makeText(getActivity(),"esadfcked",Toast.LENGTH_SHORT).show();
					break;
					
				default:
					Toast.makeText(getActivity(),"ervicasdfasdicked",Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
	    	
	    
	    });
	  }

	  /**
	   * Compares the title view's current text with one fixed label and toasts only on an exact
	   * match; title must already be non-null from findViews when a click arrives.
	   */
	  private final class ButtonsClickListener implements View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				if ("Service Request New".equals(title.getText().toString()))
				{
					Toast.makeText(getActivity(),"ervice Request Ne "+" clicked",Toast.LENGTH_SHORT).show();
				}
			}
		}
	  
	  public List<Map<String, Object>> fillMap() {
	    List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	    Map<String, Object> item;
	    
	      // Matching is by exact string, so a category with no branch adds nothing and a repeated
	      // category adds its items again; with the arrays from findViews this yields 2+1+1+2+2 =
	      // 8 rows, water's "Mains" at position 3 and sewer's "Mains" at position 5.
	      for (int i = 0, ns = categories.length; i < ns; i++) {
	      if(categories[i].equals("GAS"))
	      {
	    	  for(int j = 0, ns2 = menuitems_gas.length; j < ns2; j++)
	    	  {
	    		  item = new HashMap<String, Object>();
	    		  item.put("row_title", menuitems_gas[j]);
	    		  mylist.add(item);
	    	  }
	      }
	      if(categories[i].equals("ELECTRIC"))
	      {
	    	  for(int j = 0, ns2 = menuitems_electric.length; j < ns2; j++)
	    	  {
	    		  item = new HashMap<String, Object>();
	    		  item.put("row_title", menuitems_electric[j]);
	    		  mylist.add(item);
	    	  }
	      }
	      if(categories[i].equals("WATER"))
	      {
	    	  for(int j = 0, ns2 = menuitems_water.length; j < ns2; j++)
	    	  {
	    		  item = new HashMap<String, Object>();
	    		  item.put("row_title", menuitems_water[j]);
	    		  mylist.add(item);
	    	  }
	      }
	      if(categories[i].equals("SEWER"))
	      {
	    	  for(int j = 0, ns2 = menuitems_sewer.length; j < ns2; j++)
	    	  {
	    		  item = new HashMap<String, Object>();
	    		  item.put("row_title", menuitems_sewer[j]);
	    		  mylist.add(item);
	    	  }
	      }
	      if(categories[i].equals("SOLID WASTE"))
	      {
	    	  for(int j = 0, ns2 = menuitems_solidwaste.length; j < ns2; j++)
	    	  {
	    		  item = new HashMap<String, Object>();
	    		  item.put("row_title", menuitems_solidwaste[j]);
	    		  mylist.add(item);
	    	  }
	      }
	      
	      
	    }
	    return mylist;
	  }
	  
	  /**
	   * The view lookups search the host activity's whole view tree, so they return the first
	   * matching view found there, or null if no row is attached yet.
	   */
	  public void findViews() {
	    categories = new String[] { "GAS", "ELECTRIC", "WATER", "SEWER",
	        "SOLID WASTE"};
	    menuitems_gas = new String[] { "Test Stations", "Pipelines"};
	    menuitems_electric = new String[] { "Poles"};
	    menuitems_sewer = new String[] { "Lift Stations", "Mains" };
	    menuitems_water = new String[] { "Mains" };
	    menuitems_solidwaste = new String[]{"Service Request New",
	        "Service Order New"};
	    
	    rowClicked = (LinearLayout) getActivity().findViewById(R.id.row_click);
	    title = (TextView)getActivity().findViewById(R.id.row_title);
	  }
}
