/*
 * Serializable value object for a store: name, location, discount text, image references,
 * coordinates, distance and description. The four constructors each fill a different subset of
 * fields and leave the remaining ones at Java defaults (null or zero); setters fill the rest. Two
 * kinds of getter return transformed values instead of the stored ones: coordinates are rounded
 * through the shared formatter, and distance is scaled by 1000.
 */
package com.dalrerio.info;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StoreInfo implements Serializable {
	private int storeId;

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	private String storeName;
	private String storeLocation;
	private String storeDiscount;
	private int storeImg;
	private String storeImgUrl;
	private double longitude;
	private double latitude;
	private double distance;
	private String desc;
	/**
	 * Rounds coordinates in the getters. Every constructor caps it at six fraction digits.
	 */
	private DecimalFormat format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
	private String storeImgDefault;
	private String storeImgLarge;

	public StoreInfo() {
		format.setMaximumFractionDigits(6);
	}

	public StoreInfo(int storeImg, String storeName, String storeLocation,
			String storeDiscount) {
		this.storeImg = storeImg;
		this.storeName = storeName;
		this.storeLocation = storeLocation;
		this.storeDiscount = storeDiscount;
		format.setMaximumFractionDigits(6);
	}

	public StoreInfo(String name, double distance, String location) {
		this.storeName = name;
		this.distance = distance;
		this.storeLocation = location;
		format.setMaximumFractionDigits(6);
	}

	public StoreInfo(String storeName, String storeLocation,
			String storeDiscount, String storeImgUrl) {
		this.storeName = storeName;
		this.storeLocation = storeLocation;
		this.storeDiscount = storeDiscount;
		this.storeImgUrl = storeImgUrl;
		format.setMaximumFractionDigits(6);
	}

	public String getStoreImgDefault() {
		return storeImgDefault;
	}

	public void setStoreImgDefault(String storeImgDefault) {
		this.storeImgDefault = storeImgDefault;
	}

	public String getStoreImgLarge() {
		return storeImgLarge;
	}

	public void setStoreImgLarge(String storeImgLarge) {
		this.storeImgLarge = storeImgLarge;
	}

	public int getStoreImg() {
		return storeImg;
	}

	public void setStoreImg(int storeImg) {
		this.storeImg = storeImg;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}

	public String getStoreDiscount() {
		return storeDiscount;
	}

	public void setStoreDiscount(String storeDiscount) {
		this.storeDiscount = storeDiscount;
	}

	public String getStoreImgUrl() {
		return storeImgUrl;
	}

	public void setStoreImgUrl(String storeImgUrl) {
		this.storeImgUrl = storeImgUrl;
	}

	/**
	 * Formats the stored value with US symbols so the decimal separator is a dot, which
	 * Double.parseDouble requires, then parses it back. Example: 116.4073972 formats as
	 * "116.407397" and returns 116.407397. The setter keeps full precision; only reads are
	 * rounded.
	 */
	public double getLongitude() {
		return Double.parseDouble(format.format(longitude));
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Same rounding as getLongitude, e.g. a stored 39.9042111 reads back as 39.904211.
	 */
	public double getLatitude() {
		return Double.parseDouble(format.format(latitude));
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the stored value times 1000, so a distance set as 1.5 through the setter or the
	 * three-argument constructor reads back as 1500.
	 */
	public double getDistance() {
		return distance *1000;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
