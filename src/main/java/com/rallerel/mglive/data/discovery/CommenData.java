/*
 * Holds one comment as six plain text fields with getters and setters and no logic. Being
 * Serializable, it can go through Java serialization on its own or inside a list of comments.
 */
package com.rallerel.mglive.data.discovery;

import java.io.Serializable;

/**
 * One comment on a post.
 */
public class CommenData implements Serializable {

	/**
	 * The comment's own id, kept as text like every other field here.
	 */
	private String commentId;
	private String uid;
	private String nickName;
	private String photo;
	private String content;
	/**
	 * Kept as text as received; nothing here parses or formats it.
	 */
	private String date;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
