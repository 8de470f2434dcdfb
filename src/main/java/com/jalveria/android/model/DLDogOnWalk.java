package com.jalveria.android.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Legacy record of one dog on a walk: when it was picked up and dropped off, and its checklist.
 */
@Deprecated
public class DLDogOnWalk implements Serializable {
	public DLDog dog;
	private Date startDateTime;
	private Date endDateTime;
	private String checklist;

	public DLDogOnWalk(DLDog dog, Date startDateTime, Date endDateTime, String checklist) {
		this.dog = dog;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.checklist = checklist;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public String getChecklist() {
		return checklist;
	}
}
