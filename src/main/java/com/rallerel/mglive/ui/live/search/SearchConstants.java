/*
 * Holds three integer constants: a load-more remainder of 3, a page size of 10 and a hot page size
 * of 6.
 */
package com.rallerel.mglive.ui.live.search;

/**
 * 搜索常量
 */
public class SearchConstants {

    public static final int REMAIN_LOAD_MORE = 3;
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int DEFAULT_HOT_PAGE_SIZE = 6;

}
