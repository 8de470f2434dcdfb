/*
 * A serializable record of one position fix. It holds latitude, longitude, a date-time string and
 * an elapsed millisecond count, all set through the constructor and read through getters.
 */
package com.jalveria.android.model;

import java.io.Serializable;

@Deprecated
public class DLLatLng implements Serializable {
	private static final long serialVersionUID = -1789798765281841726L;
	private double latitude;
	private double longitude;
	private String dateTime;
	private long timePastMills;
	
	/**
	 * The no-arg form leaves both coordinates at 0.0 and dateTime null. A point built this way
	 * throws NullPointerException when its equals is called.
	 */
	public DLLatLng() {
	}
	
	public DLLatLng(double latitude, double longitude, String dateTime, long timePastMills) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateTime = dateTime;
		this.timePastMills = timePastMills;
	}
	
	public double getLat() {
		return this.latitude;
	}
	
	public double getLng() {
		return this.longitude;
	}
	
	public String getDateTime() {
		return this.dateTime;
	}
	
	public long getTimePastMills() {
		return this.timePastMills;
	}

	/**
	 * Two points are equal when both coordinates match exactly with == and their date-time strings
	 * are equal. timePastMills is not compared, so fixes that differ only in elapsed time count as
	 * the same point.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof DLLatLng) {
			DLLatLng other = (DLLatLng)o;
			if(this.longitude == other.getLng() && this.latitude == other.getLat() &&
					this.dateTime.equals(other.getDateTime()))
				return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("lat:");
		builder.append(latitude);
		builder.append(", lng:");
		builder.append(longitude);
		builder.append(", ");
		builder.append(dateTime);
		// The trailing newline makes a list of points print one per line.
		builder.append("\n");
		return builder.toString();
	}
	
}
