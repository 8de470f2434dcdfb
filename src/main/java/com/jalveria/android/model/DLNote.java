/*
 * A serializable text note with the position and date-time at which it was made. It also holds the
 * list of dogs tagged on it, read and replaced through the DLTaggableItem methods.
 */
package com.jalveria.android.model;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class DLNote implements DLTaggableItem, Serializable {
	static final long serialVersionUID = 7728188572442462122L;
	/**
	 * Starts as an empty list. The getter hands out this same list and the setter stores the
	 * caller's list itself, so changes made through either reference show up in the note.
	 */
	public ArrayList<DLDog> dogs;
	private String body;
	
	private double latitude;
	private double longitude;
	private String dateTime;
	
	public DLNote(String body, double latitude, double longitude, String dateTime) {
		this.dogs = new ArrayList<DLDog>();
		this.body = body;
		this.latitude = latitude;
		this.longitude = longitude; 
		this.dateTime = dateTime;
	}

	public String getBody() {
		return body;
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
