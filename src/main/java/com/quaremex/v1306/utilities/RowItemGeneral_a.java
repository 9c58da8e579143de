/*
 * Holds one row of the work list. The long constructor keeps the route, position, asset, sort and
 * time fields. The short one keeps only the asset description, so every other getter returns null.
 */
package com.quaremex.v1306.utilities;

/**
 * One work row of WorkDetailAdapter. Arguments the getters do not cover are accepted and not
 * kept; a row without a route id is the "nothing found" row.
 */
public class RowItemGeneral_a {
	private String route_id;
	private String lat;
	private String lng;
	private String asset_desc;
	private String sort_order;
	private String finish_time;
	private String service_time;
	private String asset_code;

	/**
	 * Arguments are positional: sort_order comes first and route_id second. The pN parameters are
	 * taken and then dropped.
	 */
	public RowItemGeneral_a(String sort_order, String route_id, String p3, String p4, String asset_code,
			String asset_desc, String p7, String p8, String p9, String p10, String finish_time, String service_time,
			String p13, String lat, String lng, String p16) {
		this.sort_order = sort_order;
		this.route_id = route_id;
		this.asset_code = asset_code;
		this.asset_desc = asset_desc;
		this.finish_time = finish_time;
		this.service_time = service_time;
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Here index and the other pN values are not stored, and route_id stays null.
	 */
	public RowItemGeneral_a(int index, String asset_desc, String p3, String p4, String p5, String p6, String p7,
			String p8, String p9, String p10) {
		this.asset_desc = asset_desc;
	}

	public String getRoute_id() {
		return route_id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getAsset_desc() {
		return asset_desc;
	}

	public String getSort_order() {
		return sort_order;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public String getService_time() {
		return service_time;
	}

	public String getAsset_code() {
		return asset_code;
	}
}
