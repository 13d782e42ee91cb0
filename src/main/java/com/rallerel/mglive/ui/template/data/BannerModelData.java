/*
 * Plain bean for one banner slide: an image plus target, type and lId strings. The accessors
 * getlId and setlId follow the field name as written.
 */
package com.rallerel.mglive.ui.template.data;

/**
 * 轮播图（e_banner）
 */
public class BannerModelData extends BaseModelData {

	private String target;
	private String type;
	private String lId;
	private String image;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getlId() {
		return lId;
	}

	public void setlId(String lId) {
		this.lId = lId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
