/*
 * Holds one recommended star as five text fields with plain getters and setters; unlike StarModel
 * it is not Serializable, and it keeps hots and fans as text, so callers parse them before any
 * arithmetic.
 */
package com.rallerel.mglive.data.discovery;

/**
 * A recommended star to follow.
 */
public class RcmdStarsData {

	private String uid;
	private String photo;
	private String nickName;
	private String hots;
	private String fans;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHots() {
		return hots;
	}

	public void setHots(String hots) {
		this.hots = hots;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}
}
