/*
 * Plain bean for one ranking entry: uid, nickname, photo, origin and ranking.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 榜单（e_topList）
 */
public class TopListModelData extends BaseModelData {

	private String uid;
	private String nickName;
	private String photo;
	private String origin;
	/**
	 * Held as a string, so ordering by it needs parsing; compared as text, "10" sorts before "9".
	 */
	private String ranking;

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

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
