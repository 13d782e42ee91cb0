/*
 * Plain bean for one navigation entry: title, icon and target strings with getters and setters.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 导航（e_navigation）
 */
public class NavigationModelData extends BaseModelData {

	private String title;
	private String icon;
	private String target;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
