/*
 * A serializable in-memory record of one walk. It holds identifiers, start and end date strings,
 * duration, distance, state and sync flags, and public lists of positions, photos, dogs, notes,
 * pees, poos and dogs on the walk. Positions are kept in two lists: addPoint appends to
 * updatedPositions and addTempPoint to tempPositions. The file name is not stored but derived from
 * the local walk number through WalkDataStore, so that number matters to both getFileName and
 * toString.
 */
package com.jalveria.android.model;

import android.location.Location;

import com.jalveria.android.datastore.legacy.WalkDataStore;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class DLWalk implements Serializable {
	
	/**
	 * With an explicit value, Java serialization does not compute one from the class shape. Adding
	 * a field therefore does not by itself stop older saved walks from loading.
	 */
	private static final long serialVersionUID = 0L;
	/**
	 * Boxed, so the id stays null until setId is called.
	 */
	private Integer id;
	private boolean walkStarted = false;
	/**
	 * Null until set. getFileName passes it to WalkDataStore as it is, and toString calls
	 * getFileName.
	 */
	private Integer localWalkNumber;
	private String uniqueID;
	private String startDate;
	private String startTime;
	private String startDateTime;
	private String endDateTime;
	/**
	 * Starts at 1 rather than 0 until setStartTimeMills is called.
	 */
	private long startTimeMills = 1;
	
	// Location is not Serializable, so the fix is kept only in memory and not written with the walk.
	private transient Location backupPoorAccuracyLocation;
	
	// check-in
	private boolean checkInMode;

    private String duration;

    private boolean startWalkAttempt = false;
    private boolean forcedEnd = false;

    private double distance;
	
	/**
	 * All these lists are public and start empty. Callers can change them directly as well as
	 * through addPoint, addTempPoint and addNote.
	 */
	public ArrayList<DLPhoto> tempPhotos = new ArrayList<DLPhoto>();
    public ArrayList<DLPhoto> photos = new ArrayList<DLPhoto>();
	public ArrayList<DLLatLng> tempPositions = new ArrayList<DLLatLng>();
	public ArrayList<DLLatLng> updatedPositions = new ArrayList <DLLatLng>();
	public ArrayList<DLDog> dogs = new ArrayList<DLDog>();
	public ArrayList<DLNote> notes = new ArrayList<DLNote>();
	public ArrayList<DLPee> pees = new ArrayList<DLPee>();
	public ArrayList<DLPoo> poos = new ArrayList<DLPoo>();
	public ArrayList<DLDogOnWalk> dogsOnWalk = new ArrayList<DLDogOnWalk>();
	
	/**
	 * Public fields that also have getters and setters. Both flags start false.
	 */
	public boolean localSyncComplete = false;
	public boolean remoteSyncComplete = false;
	
	public DLWalk() {
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	
	public boolean getWalkStarted() {
		return walkStarted;
	}
	
	/**
	 * Takes a Boolean and unboxes it on assignment, so passing null throws NullPointerException.
	 * setForcedEnd and setStartWalkAttempt behave the same through booleanValue.
	 */
	public void setWalkStarted(Boolean walkStarted) {
		this.walkStarted = walkStarted;
	}
	
	public Integer getLocalWalkNumber() {
		return localWalkNumber;
	}
	
	public void setLocalWalkNumber(Integer localWalkNumber) {
		this.localWalkNumber = localWalkNumber;
	}
	
	public String getUniqueID() {
		return uniqueID;
	}
	
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	/**
	 * Worked out again on every call from localWalkNumber.
	 */
	public String getFileName() {
		return WalkDataStore.getFileNameForWalkNumber(getLocalWalkNumber());
	}

	public double getDistance() {
		return this.distance;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getStartTimeMills() {
		return startTimeMills;
	}

	public void setStartTimeMills(long startTimeMills) {
		this.startTimeMills = startTimeMills;
	}
	
	public String getEndDateTime() {
		return endDateTime;
	}
	
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isCheckInMode() {
		return checkInMode;
	}

	public void setCheckInMode(boolean checkInMode) {
		this.checkInMode = checkInMode;
	}

	public Location getBackupPoorAccuracyLocation() {
		return backupPoorAccuracyLocation;
	}

	public void setBackupPoorAccuracyLocation(Location backupPoorAccuracyLocation) {
		this.backupPoorAccuracyLocation = backupPoorAccuracyLocation;
	}

	public boolean getForcedEnd() {
		return forcedEnd;
	}

	public void setForcedEnd(Boolean forcedEnd) {
		this.forcedEnd = forcedEnd.booleanValue();
	}
	
	public boolean getStartWalkAttempt() {
		return startWalkAttempt;
	}

	public void setStartWalkAttempt(Boolean startWalkAttempt) {
		this.startWalkAttempt = startWalkAttempt.booleanValue();
	}

	public boolean isRemoteSyncComplete() {
		return remoteSyncComplete;
	}

	public void setRemoteSyncComplete(boolean remoteSyncComplete) {
		this.remoteSyncComplete = remoteSyncComplete;
	}

	public boolean isLocalSyncComplete() {
		return localSyncComplete;
	}

	public void setLocalSyncComplete(boolean localSyncComplete) {
		this.localSyncComplete = localSyncComplete;
	}

	public ArrayList<DLDogOnWalk> getDogsOnWalk() {
		return dogsOnWalk;
	}

	public void setDogsOnWalk(ArrayList<DLDogOnWalk> dogsOnWalk) {
		this.dogsOnWalk = dogsOnWalk;
	}
	
	/**
	 * Appends to updatedPositions, not tempPositions. Duplicate points are kept.
	 */
	public void addPoint(DLLatLng point) {
		this.updatedPositions.add(point);
	}
	
	public void addTempPoint(DLLatLng point) {
		this.tempPositions.add(point);
	}
	
	public void addNote(DLNote note) {
		this.notes.add(note);
	}
	
	@Override
	public String toString() {
		String text = new String();
		// Prints dogs and dogsOnWalk in full through their own toString, but gives only the sizes
		// of the two position lists. Photos, notes, pees and poos are left out.
		text += "DLWalk: {"
			  + "id: " + this.id
			  + ",\nwalkStarted: " + this.walkStarted 
			  + ",\nlocalWalkNumber: " + this.localWalkNumber
			  + ",\nfileName: " + this.getFileName()
			  + ",\nuniqueID: " + this.uniqueID
			  + ",\nstartDateTime: " + this.startDateTime
			  + ",\nendDateTime: " + this.endDateTime
			  + ",\nwalkStarted: " + this.walkStarted
			  + ",\nisLocalSyncComplete: " + this.isLocalSyncComplete()
			  + ",\nisRemoteSyncComplete: " + this.isRemoteSyncComplete()
			  + ",\ndogs: " + this.dogs
			  + ",\ndogsOnWalk: " + this.dogsOnWalk
			  + ",\ntempPositions: " + this.tempPositions.size()
			  + "\nupdatedPositions: " + this.updatedPositions.size()
			  + "\n}";
		return text;
	}

}
