/*
 * Backs a list view with ROWRowItemGeneral rows. getView inflates a row_adapter_item view, or
 * reuses one the list hands back, and copies the item's fields into its text views. The count,
 * items and ids all come from the list given at construction.
 */
package com.quaremex.v1306.v11.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaremex.v1306.R;
import com.quaremex.v1306.utilities.MyInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the right-of-way asset list. Each row carries the ids ROWDashboard reads back from it;
 * txtToDoID holds the asset id, so the saved list order is a list of asset ids.
 */
public class ROWAdapter extends BaseAdapter {

	private Context context;
	private List<ROWRowItemGeneral> rowItems;

	/**
	 * An empty adapter.
	 */
	public ROWAdapter(MyInterface callback) {
		// Starts with no rows, so getCount returns 0.
		this.rowItems = new ArrayList<ROWRowItemGeneral>();
	}

	public ROWAdapter(Context context, List<ROWRowItemGeneral> rowItems) {
		this.context = context;
		// The list is kept by reference, so rows the caller adds or changes show on the next
		// getView.
		this.rowItems = rowItems;
	}

	public void setCallback(MyInterface callback) {
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not an asset id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ROWDashboard.SaveList asks for every row with no parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_adapter_item, parent, false);
		}
		// Every text view is set on every call, so a reused view never keeps text from the row it
		// showed before.
		ROWRowItemGeneral item = rowItems.get(position);

		((TextView) convertView.findViewById(R.id.txtAssetCode)).setText(item.getCode());
		((TextView) convertView.findViewById(R.id.txt_asset_desc)).setText(item.getTxt2());
		((TextView) convertView.findViewById(R.id.artist_albums_textview)).setText(item.getTxt5());
		((TextView) convertView.findViewById(R.id.txt_route_ahead)).setText(item.getlRouteAhead());
		((TextView) convertView.findViewById(R.id.txt_route_behind)).setText(item.getRouteBehind());
		((TextView) convertView.findViewById(R.id.txtAssetID)).setText(item.getID());
		((TextView) convertView.findViewById(R.id.txtToDoID)).setText(item.getID());
		((TextView) convertView.findViewById(R.id.txtAssetClassID)).setText(item.getTxt4());
		((TextView) convertView.findViewById(R.id.txtParentAssetID)).setText(item.getTxt6());
		((TextView) convertView.findViewById(R.id.txtInterfaceAssetClassId)).setText(item.getInterface_asset_class_id());
		return convertView;
	}
}
