package com.rallerel.mglive.ui.record.utils;

/**
 * 配置
 *
 */
public class AppConfig {

	/**
	 * 记录保存到媒体库用户列表里面是否有视频存在.
	 *
	 */
	public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
