/*
 * Holds one praise as two text fields, uid and photo, in a Serializable bean with plain getters
 * and setters.
 */
package com.rallerel.mglive.data.discovery;

import java.io.Serializable;

/**
 * One praise of a post: who gave it.
 */
public class PraiseData implements Serializable {

	private String uid;
	private String photo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
