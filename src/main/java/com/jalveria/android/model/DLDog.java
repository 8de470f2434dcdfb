/*
 * Legacy serializable dog reference carrying only an integer id, nothing else.
 */
package com.jalveria.android.model;

import java.io.Serializable;

@Deprecated
public class DLDog implements Serializable {
	private int id;

	public DLDog(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
