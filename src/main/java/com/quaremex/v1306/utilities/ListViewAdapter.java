/*
 * Shows a JSON array of objects as rows, each with an id line and a title line. The constructor
 * reads all the objects once, storing each one's JSON text in fields and its "id" and "title"
 * strings in two parallel arrays. getView then inflates a new row for each position and fills it
 * from those arrays.
 */
package com.quaremex.v1306.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaremex.v1306.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListViewAdapter extends BaseAdapter{
	private Context context = null;
	private List<String> fields = null;
	private String[] sTitle,sID;
	
	public ListViewAdapter(Context context, JSONArray list) {
		this.context = context;
		fields = new ArrayList<String>();
		
		// Both arrays are sized to the full input, so index i in sID and sTitle always belongs to
		// the i-th input object.
		sID = new String[list.length()];
		sTitle = new String[list.length()];
		
		for (int i = 0; i < list.length(); i++) {
	        try {

	        	// The JSON text is added before id and title are read, so an object missing "id"
	        	// still adds a row, but sID and sTitle keep null at that index.
	        	fields.add(list.getJSONObject(i).toString());
	        	sID[i] = list.getJSONObject(i).getString("id");
		        sTitle[i] = list.getJSONObject(i).getString("title");
		              
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	}
	
	@Override
	public int getCount() {
		return fields.size();
	}

	@Override
	public Object getItem(int position) {
		return fields.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		getItem(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and the recycled view passed in is ignored.
		View rowview = inflater.inflate(R.layout.listview_item, null);
		
		TextView txtTitle = (TextView) rowview.findViewById(R.id.ItemList_txtTitle);
		TextView txt = (TextView) rowview.findViewById(R.id.ItemList_txt);

		// The id goes into the title view and the title into the second text view.
		txtTitle.setText(sID[position]);
		txt.setText(sTitle[position]);
		
		return rowview;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
