/*
 * Plain bean for one anchor entry: uid, nickname and photo, all kept as strings with the usual
 * getters and setters.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 主播（e_user）
 */
public class ActorModelData extends BaseModelData {

	private String uid;
	private String nickName;
	private String photo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
