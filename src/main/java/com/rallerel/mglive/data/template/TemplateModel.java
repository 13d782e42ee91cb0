/*
 * Holds one template as the server sends it: an id, title, colour, icon and the element models it
 * lays out. It is Serializable, so a whole template can go through Java serialization, and that
 * needs every ElementModel in the list to be serializable too.
 */
package com.rallerel.mglive.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 模板：服务器下发的一页模块（首页菜单、专辑页）
 */
public class TemplateModel implements Serializable {

	private String templetID;
	private String title;
	private String colour;
	private String icon;
	/**
	 * The setter keeps the list it is given and the getter hands back that same list, so a change
	 * made by a caller shows up here; it is null until set.
	 */
	private ArrayList<ElementModel> elements;

	public String getTempletID() {
		return templetID;
	}

	public void setTempletID(String templetID) {
		this.templetID = templetID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<ElementModel> getElements() {
		return elements;
	}

	public void setElements(ArrayList<ElementModel> elements) {
		this.elements = elements;
	}
}
