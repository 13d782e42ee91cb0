package com.rallerel.mglive.ui.live.liveinterface;

/**
 * 直播状态回调
 */
public interface OnStarLiveCallBack {

	/**
	 * 鉴权失败
	 */
    void onAuthFailure();

	/**
	 * 开始发直播
	 */
	void onStarLiveStart();
	
	/**
	 * 发直播出错
	 */
	void onStarLiveError();

	/**
	 * 推流地址更新
	 */
    void onUpdatePushUrl();
}
