/*
 * Plain bean for one notice line: icon, title and target strings, read and written through getters
 * and setters.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 通告（e_notice）
 */
public class NoticeModelData extends BaseModelData {

	private String icon;
	private String title;
	private String target;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
