// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	String coorType = "gcj02";
	int scanSpan;

	/**
	 * GPS use, location mode and product name are ignored here; the Baidu SDK applies them.
	 */
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setProdName(String prodName) {
	}
}
