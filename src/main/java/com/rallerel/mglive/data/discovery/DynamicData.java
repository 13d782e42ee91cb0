/*
 * Holds one post as a Serializable bean: author fields, text, a type code, a cover, an optional
 * DynamicVideo, a list of DynamicImag, and praise and comment counts. Which media field matters
 * follows type, as the field's note gives, but nothing here enforces that, so a type 2 post may
 * still hold a null video.
 */
package com.rallerel.mglive.data.discovery;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the square: its author, text, video or pictures, and counts.
 */
public class DynamicData implements Serializable {

	private String dynamicId;
	private String uid;
	private String photo;
	private String nickName;
	private String date;
	private String content;
	private int type;// 0 text, 1 pictures, 2 video
	/**
	 * Separate from the cover inside DynamicVideo; setting one leaves the other unchanged.
	 */
	private String cover;
	private DynamicVideo video;
	private List<DynamicImag> images;
	/**
	 * Both counts are long and stay 0 when absent.
	 */
	private long praiseCount;
	private long commentCount;
	/**
	 * By JavaBeans naming, isPraised() reads a property called praised while setIsPraised writes
	 * one called isPraised.
	 */
	private boolean isPraised;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public DynamicVideo getVideo() {
		return video;
	}

	public void setVideo(DynamicVideo video) {
		this.video = video;
	}

	public List<DynamicImag> getImages() {
		return images;
	}

	/**
	 * Keeps the caller's list itself, not a copy; it stays null until set.
	 */
	public void setImages(List<DynamicImag> images) {
		this.images = images;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isPraised() {
		return isPraised;
	}

	public void setIsPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}
}
