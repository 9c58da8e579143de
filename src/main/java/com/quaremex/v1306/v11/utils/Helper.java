package com.quaremex.v1306.v11.utils;

import android.app.Activity;

/**
 * Created by the dashboard fragments when they attach to their activity.
 */
public class Helper {

	public Helper(Activity activity) {
	}
}
