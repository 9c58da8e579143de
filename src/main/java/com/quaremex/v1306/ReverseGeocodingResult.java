/*
 * Holds the eight address parts found for one point; the constructor sets them all and no method
 * changes them afterwards.
 */
package com.quaremex.v1306;

/**
 * Address parts found for a point. Parts that were not found are null.
 */
public class ReverseGeocodingResult {

	private String currentCity;
	private String currentCounty;
	private String streetNo;
	private String streetName;
	private String state;
	private String postalCode;
	private String country;
	private String address;

	/**
	 * All eight parameters are strings in a fixed order, city first and full address last;
	 * swapping two of them still compiles but puts each value behind the wrong getter.
	 */
	public ReverseGeocodingResult(String currentCity, String currentCounty, String streetNo, String streetName,
			String state, String postalCode, String country, String address) {
		this.currentCity = currentCity;
		this.currentCounty = currentCounty;
		this.streetNo = streetNo;
		this.streetName = streetName;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.address = address;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public String getCurrentCounty() {
		return currentCounty;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public String getStreetName() {
		return streetName;
	}

	public String getState() {
		return state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * The country code, e.g. "US".
	 */
	public String getCountry() {
		return country;
	}

	public String getAddress() {
		return address;
	}
}
