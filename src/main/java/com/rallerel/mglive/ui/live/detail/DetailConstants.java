/*
 * Integer constants for list paging: a load-more threshold and default page size.
 */
package com.rallerel.mglive.ui.live.detail;

public class DetailConstants {

	public static final int REMAIN_LOAD_MORE = 3;//剩余条目数小于N时，触发加载更多
	public static final int DEFAULT_PAGE_SIZE = 10;

}
