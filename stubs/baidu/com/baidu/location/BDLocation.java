// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	float radius;
	String coorType;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCoorType() {
		return coorType;
	}
}
