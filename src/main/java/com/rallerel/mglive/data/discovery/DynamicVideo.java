/*
 * Holds a post's video as two text fields in a Serializable bean; its cover is separate from the
 * cover field of DynamicData itself.
 */
package com.rallerel.mglive.data.discovery;

import java.io.Serializable;

/**
 * The video of a post: its media id or address, and its cover picture.
 */
public class DynamicVideo implements Serializable {

	private String url;
	private String cover;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
