package com.jalveria.android.model;

import java.util.ArrayList;

/**
 * Legacy item recorded at a place and time that dogs can be tagged on.
 */
@Deprecated
public interface DLTaggableItem {
	ArrayList<DLDog> getTaggedDogs();

	void setTaggedDogs(ArrayList<DLDog> dogs);

	double getLatitude();

	double getLongitude();

	String getDateTime();
}
