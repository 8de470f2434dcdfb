/*
 * A serializable photo record with its path, the position and date-time stored with it, and an
 * optional EXIF date and position. It also keeps the image source, the tagged dogs and a random
 * upper-case identifier. Every field has a setter, so all of them can change after construction
 * except the dogs list, which is replaced only as a whole.
 */
package com.jalveria.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@Deprecated
public class DLPhoto implements DLTaggableItem, Serializable {
	static final long serialVersionUID = 5806660773585309385L;
	public ArrayList<DLDog> dogs;
    private String photoPath;
    private double latitude;
    private double longitude;
    private String dateTime;
    private String guid;
    /**
     * These are boxed so null can mean there is no EXIF value. The four-argument constructor
     * passes null for both coordinates and for exifDate.
     */
    private Double exifLatitude;
    private Double exifLongitude;
    private Date exifDate;
    /**
     * Neither constructor sets the source, so it stays null until setSource is called.
     */
    private ImageSource source;

    public DLPhoto(String dateTime, double latitude, double longitude, String photoPath) {
    	// Delegates to the full constructor with no EXIF data, so guid and the empty dogs list are
    	// set up in one place.
    	this(dateTime, latitude, longitude, photoPath, null, null, null);
    }

    public DLPhoto(String dateTime, double latitude, double longitude, String photoPath, Date exifDate, Double exifLatitude, Double exifLongitude)
	{
		this.dogs = new ArrayList<DLDog>();
    	this.dateTime = dateTime;
		this.latitude = latitude;
		this.longitude = longitude; 
		this.photoPath = photoPath;
        this.exifLatitude = exifLatitude;
        this.exifLongitude = exifLongitude;
        this.exifDate = exifDate;
        // Each new photo gets a fresh random UUID in upper case. setGuid can replace it later.
        this.guid = UUID.randomUUID().toString().toUpperCase();
	}
    
    public String getDateTime() {
		return dateTime;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	
	public String getGuid() {
		return guid;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}

    public ImageSource getSource() {
        return source;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public Double getExifLatitude() {
        return exifLatitude;
    }

    public void setExifLatitude(Double exifLatitude) {
        this.exifLatitude = exifLatitude;
    }

    public Double getExifLongitude() {
        return exifLongitude;
    }

    public void setExifLongitude(Double exifLongitude) {
        this.exifLongitude = exifLongitude;
    }

    public Date getExifDate() {
        return exifDate;
    }

    public void setExifDate(Date exifDate) {
        this.exifDate = exifDate;
    }

    public enum ImageSource {
        CAMERA,
        PHOTO_LIBRARY
    }

    @Override
	public ArrayList<DLDog> getTaggedDogs() {
		return dogs;
	}
	
	@Override
	public void setTaggedDogs(ArrayList<DLDog> dogs) {
		this.dogs = dogs;
	}
    
    /**
     * Equality depends only on the photo path. Two photos with different guids, positions or tags
     * are equal when their paths match. A null path on the other photo throws
     * NullPointerException.
     */
    @Override
	public boolean equals(Object o) {
    	if (o instanceof DLPhoto) {
    		DLPhoto other = (DLPhoto)o;
    		if(other.getPhotoPath().equals(this.getPhotoPath()))
    			return true;
    	}
    	return false;
    }
    
}
