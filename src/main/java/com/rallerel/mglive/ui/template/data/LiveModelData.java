/*
 * Plain bean for a live, replay or short-video card. Every field is a string, including type and
 * count. So type must be compared as text, e.g. "0", and count parsed before any arithmetic.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 直播、视频（e_video、e_userLive、e_userLive_1）；type 0 直播，1 回放，3 短视频
 */
public class LiveModelData extends BaseModelData {

	private String uid;
	/**
	 * Read and written through getlId and setlId, matching the field name.
	 */
	private String lId;
	private String type;
	private String target;
	private String nickName;
	private String title;
	private String photo;
	private String image;
	private String cover;
	/**
	 * Kept as received, as text rather than a number.
	 */
	private String count;
	private String tip;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getlId() {
		return lId;
	}

	public void setlId(String lId) {
		this.lId = lId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
