/*
 * Stand-in for the location SDK class com.baidu.location.BDLocation: one location fix with its
 * address. Coordinates are degrees; address parts are null when the fix has no address.
 */
package com.baidu.location;

public class BDLocation {

	/** The SDK's value for a coordinate it does not know. */
	public static final double UNKNOWN_COORDINATE = 4.9E-324;

	private double latitude = UNKNOWN_COORDINATE;
	private double longitude = UNKNOWN_COORDINATE;
	private String city;
	private String district;
	private String street;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, String city, String district,
			String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	/** A copy, so each listener call gets its own object. */
	BDLocation copy() {
		return new BDLocation(latitude, longitude, city, district, street);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
