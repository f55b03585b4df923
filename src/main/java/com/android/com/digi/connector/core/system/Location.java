/*
 * Holds latitude, longitude and elevation as fixed strings and prints them comma-separated.
 */
package com.android.com.digi.connector.core.system;

/**
 * A geographic location: latitude, longitude and elevation.
 */
public class Location {

	private final String latitude;
	private final String longitude;
	private final String elevation;

	public Location(String latitude, String longitude, String elevation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getElevation() {
		return elevation;
	}

	/**
	 * Fields are joined as given with no spaces, so 12.5, -3.1 and 20 give "12.5,-3.1,20"; a null
	 * field prints as "null".
	 */
	public String toString() {
		return latitude + "," + longitude + "," + elevation;
	}
}
