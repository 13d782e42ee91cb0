/*
 * Holds one template module as a Serializable bean: text fields for type, url, parameter, title
 * and other display settings, plus client-side fields for a row's data and layout. Every setting
 * from the template is a string, including col, height and turnPage, so callers parse them, and
 * only showLine is a boolean. dataStartIndex and dataEndIndex default to 0 and are stored apart
 * from data, so nothing here checks that they fall inside it.
 */
package com.rallerel.mglive.data.template;

import java.io.Serializable;

/**
 * 模板中的一个模块；TemplateUtil 展开后也是列表中的一行。
 * data、dataStartIndex、dataEndIndex、cusHeight、requestData 只在客户端使用。
 */
public class ElementModel implements Serializable {

	private String type;
	private String url;
	private String parameter;
	private String title;
	private String tips;
	private String linkUrl;
	private String footer;
	private String turnPage;
	private String col;
	private String colour;
	private String icon;
	private boolean showLine;
	/**
	 * Text from the template, while cusHeight is an int the client sets; the two are separate
	 * fields and neither updates the other.
	 */
	private String height;
	private String firstIcon;
	private String rankIcon;

	/**
	 * An Object, so readers cast it to the type they expect; it is serialized with the bean, so
	 * whatever is stored must be Serializable or serialization throws NotSerializableException.
	 */
	private Object data;
	private int dataStartIndex;
	private int dataEndIndex;
	/** 行高（像素），小于0时按内容自适应 */
	private int cusHeight = -1;
	/**
	 * Not transient, so RequestData must also be Serializable for a whole ElementModel to
	 * serialize.
	 */
	private RequestData requestData;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getTurnPage() {
		return turnPage;
	}

	public void setTurnPage(String turnPage) {
		this.turnPage = turnPage;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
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

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getFirstIcon() {
		return firstIcon;
	}

	public void setFirstIcon(String firstIcon) {
		this.firstIcon = firstIcon;
	}

	public String getRankIcon() {
		return rankIcon;
	}

	public void setRankIcon(String rankIcon) {
		this.rankIcon = rankIcon;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getDataStartIndex() {
		return dataStartIndex;
	}

	public void setDataStartIndex(int dataStartIndex) {
		this.dataStartIndex = dataStartIndex;
	}

	public int getDataEndIndex() {
		return dataEndIndex;
	}

	public void setDataEndIndex(int dataEndIndex) {
		this.dataEndIndex = dataEndIndex;
	}

	public int getCusHeight() {
		return cusHeight;
	}

	/**
	 * Any negative value, not only the default -1, gives a content-sized row; for example -5 acts
	 * like -1.
	 */
	public void setCusHeight(int cusHeight) {
		this.cusHeight = cusHeight;
	}

	public RequestData getRequestData() {
		return requestData;
	}

	public void setRequestData(RequestData requestData) {
		this.requestData = requestData;
	}
}
