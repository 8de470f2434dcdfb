/*
 * Legacy poo record for DLTaggableItem: a position, a date-time kept as a plain string, and the
 * dogs tagged on it, which start as an empty list.
 */
package com.jalveria.android.model;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class DLPoo implements DLTaggableItem, Serializable {
	/**
	 * Public and replaced whole by setTaggedDogs; getTaggedDogs hands back this same list object.
	 */
	public ArrayList<DLDog> dogs;

	private double latitude;
	private double longitude;
	private String dateTime;

	public DLPoo(double latitude, double longitude, String dateTime) {
		this.dogs = new ArrayList<DLDog>();
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateTime = dateTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDateTime() {
		return dateTime;
	}

	@Override
	public ArrayList<DLDog> getTaggedDogs() {
		return dogs;
	}

	@Override
	public void setTaggedDogs(ArrayList<DLDog> dogs) {
		this.dogs = dogs;
	}
}
