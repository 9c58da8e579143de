/*
 * Fills a grid with one cell per string in mobileValues. Each cell shows the string as a label and
 * an icon chosen by matching that string against a fixed set of names. A recycled view is reused
 * when the grid offers one, and a new one is inflated only when it does not. The strings are never
 * copied, so changes to the caller's array appear on the next redraw.
 */
package com.quaremex.v1306.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaremex.v1306.R;

public class ImageAdapter extends BaseAdapter {

	private Context context;
	private final String[] mobileValues;

	public ImageAdapter(Context context, String[] mobileValues) {
		this.context = context;
		this.mobileValues = mobileValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// When convertView is non-null it is reused as is: the label and icon are both overwritten
		// below, so no content from its previous position is left showing.
		View gridView = convertView;
		if (gridView == null) {
			// get layout from sr_gridview_layout.xml
			gridView = inflater.inflate(R.layout.sr_gridview_layout, null);
		}

		{

			// set value into textview
			TextView textView = (TextView) gridView
					.findViewById(R.id.grid_item_label);
			textView.setText(mobileValues[position]);

			// set image based on selected text
			ImageView imageView = (ImageView) gridView
					.findViewById(R.id.grid_item_image);

			// The match uses equals, so it is case-sensitive and exact: "gas" or "GAS " falls to
			// the default icon.
			String mobile = mobileValues[position];

			if (mobile.equals("GAS")) {
				imageView.setImageResource(R.drawable.gas);
			} else if (mobile.equals("ELECTRIC")) {
				imageView.setImageResource(R.drawable.electric);
			} else if (mobile.equals("WATER")) {
				imageView.setImageResource(R.drawable.water);
			} else if (mobile.equals("SEWER")) {
				imageView.setImageResource(R.drawable.sewer);
			} else if (mobile.equals("STORMWATER")) {
				imageView.setImageResource(R.drawable.stormwater);
			} else if (mobile.equals("SANITATION")) {
				imageView.setImageResource(R.drawable.sanitation);
			} else if (mobile.equals("STREETS")) {
				imageView.setImageResource(R.drawable.streets);
			} else if (mobile.equals("TELECOM")) {
				imageView.setImageResource(R.drawable.telecom);
			} else if (mobile.equals("VM")) {
				imageView.setImageResource(R.drawable.vm);
			} else if (mobile.equals("ANIMAL_CONTROL")) {
				imageView.setImageResource(R.drawable.animal);
			} else if (mobile.equals("COMPLIANCE")) {
				imageView.setImageResource(R.drawable.codeenforcement);
			} else {
				// Every value that matches none of the names above, including an empty string,
				// gets this default icon.
				imageView.setImageResource(R.drawable.icon);
			}

		
			convertView = gridView;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// The grid asks for exactly this many cells, so position in getView always ranges from 0
		// to length - 1.
		return mobileValues.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so a click listener must read mobileValues by
		// position to learn which cell was tapped.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
