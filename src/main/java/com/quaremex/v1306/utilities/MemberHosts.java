package com.quaremex.v1306.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The hosts of the member's sites, as saved in "membership_data" at login.
 */
public class MemberHosts {

	/**
	 * True when url's host is the host of member_url, member_url_inspections, member_url_executive
	 * or member_url_web_services; false for a null url or one without a host.
	 */
	public static boolean isMemberHost(Context context, String url) {
		if (url == null) return false;
		String host = Uri.parse(url).getHost();
		if (host == null) return false;
		SharedPreferences membershipData = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		for (String key : new String[]{"member_url", "member_url_inspections", "member_url_executive", "member_url_web_services"}) {
			String base = membershipData.getString(key, null);
			if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) return true;
		}
		return false;
	}
}
