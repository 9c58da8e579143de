package com.quaremex.v1306.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.quaremex.v1306.R;

/**
 * Map marker images and label paints. A work marker is the service type's disc (the image used
 * for completed work) inside a ring of the priority colour; assigned work also gets a white
 * centre dot.
 */
public class hwmMapUtils {

	// The priority colours of the dashboard lists: E red, P amber, R blue.
	private static int priorityColor(String priority) {
		if ("E".equals(priority)) {
			return Color.RED;
		} else if ("P".equals(priority)) {
			return Color.argb(255, 255, 204, 51);
		} else if ("R".equals(priority)) {
			return Color.argb(255, 0, 61, 245);
		}
		return Color.DKGRAY;
	}

	private static Bitmap workMarker(Context context, int typeImage, String priority, boolean assigned) {
		Bitmap marker = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(marker);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(priorityColor(priority));
		canvas.drawCircle(32, 32, 30, paint);
		canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), typeImage), null, new Rect(10, 10, 54, 54), null);
		if (assigned) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(32, 32, 7, paint);
		}
		return marker;
	}

	public static Bitmap getMapIcons_Water(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_water_completed, priority, false);
	}

	public static Bitmap getMapIcons_Sewer(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_sewer_completed, priority, false);
	}

	public static Bitmap getMapIcons_Electric(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_electric_completed, priority, false);
	}

	public static Bitmap getMapIcons_Gas(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_gas_completed, priority, false);
	}

	public static Bitmap getMapIcons_Generic(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_generic_wo_completed, priority, false);
	}

	public static Bitmap getMapIcons_Water_Assigned(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_water_completed, priority, true);
	}

	public static Bitmap getMapIcons_Sewer_Assigned(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_sewer_completed, priority, true);
	}

	public static Bitmap getMapIcons_Electric_Assigned(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_electric_completed, priority, true);
	}

	public static Bitmap getMapIcons_Gas_Assigned(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_gas_completed, priority, true);
	}

	public static Bitmap getMapIcons_Generic_Assigned(Context context, String priority) {
		return workMarker(context, R.drawable.icn_map_generic_wo_completed, priority, true);
	}

	/**
	 * A new Paint in the priority colour, or grey for closed ("C") records.
	 */
	public static Paint getMapTextPaintColor(String priority, String recStatus) {
		Paint paint = new Paint();
		paint.setColor("C".equals(recStatus) ? Color.GRAY : priorityColor(priority));
		return paint;
	}

	/**
	 * The drawable named by the task's icon, or the default blue pin when there is none by that name.
	 */
	public static Drawable getIncidentMapIcons(Context context, String taskIcon) {
		int id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + taskIcon, null, null);
		return ContextCompat.getDrawable(context, id != 0 ? id : R.drawable.icn_map_blue);
	}

	public static Bitmap getIncidentMapIconBitmap(Context context, String taskCode) {
		Drawable icon = getIncidentMapIcons(context, taskCode);
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
