/*
 * Plain bean for a "more" row: the text shown and the URL it leads to.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * “更多”一行
 */
public class MoreModelData extends BaseModelData {

	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
