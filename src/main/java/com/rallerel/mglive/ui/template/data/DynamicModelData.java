/*
 * Extends DynamicData with praise and advert flags, an advert link and a tips string.
 */
package com.rallerel.mglive.ui.template.data;

import com.rallerel.mglive.data.discovery.DynamicData;

public class DynamicModelData extends DynamicData {

	/**
	 * The overridden isPraised and setIsPraised read and write only this field, not any praise
	 * state held by DynamicData.
	 */
	private boolean isPraised;//是否点过赞
	private boolean isadvert;//是否广告
	private String linkurl;//是广告链接
	private String tips;

	@Override
	public boolean isPraised() {
		return isPraised;
	}

	@Override
	public void setIsPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	public boolean isadvert () {
		return isadvert ;
	}

	public void setIsadvert (boolean isadvert ) {
		this.isadvert  = isadvert ;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
