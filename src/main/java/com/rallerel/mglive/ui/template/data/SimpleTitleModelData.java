/*
 * Plain bean for a title bar item: a title, a URL and a description, all strings.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 标题栏
 */
public class SimpleTitleModelData extends BaseModelData {

	private String title;
	private String url;
	private String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
