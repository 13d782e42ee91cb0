/*
 * Wraps a result Intent and reads the saved video's absolute path and its thumbnail strings from
 * the Bundle stored under RESULT_KEY.
 */
package com.rallerel.mglive.ui.record.result;

import android.content.Intent;
import android.os.Bundle;

/**
 * 结果对象。封装了Intent中需要解析的字段。
 */
public class RecordResult {

	public static final String
		RESULT_KEY = "qupai.edit.result",
		XTRA_PATH = "path",
		XTRA_THUMBNAIL = "thumbnail";

	private final Bundle _Bundle;

	public RecordResult(Intent it) {
		// The Intent must carry this Bundle, because both getters read it without a null check.
		_Bundle = it.getBundleExtra(RESULT_KEY);
	}

	/**
	 * 返回视频保存的绝对路径。
	 *
	 * @return
	 *
	 * @see #XTRA_PATH
	 */
	public String getPath() {
		return _Bundle.getString(XTRA_PATH);
	}

	/**
	 * 返回视频足够清晰的一些缩略图。
	 *
	 * @return
	 *
	 * @see #XTRA_THUMBNAIL
	 */
	public String[] getThumbnail() {
		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}
}
