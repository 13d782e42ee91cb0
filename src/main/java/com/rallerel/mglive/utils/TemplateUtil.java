/*
 * Turns one server module (ElementModel) into the row models of a list. getElements picks the row
 * types, getMoreElements makes one page of blank data rows, copy carries the display fields onto
 * each row, and createEmpty makes the spacer row placed between modules. getPageSize and
 * paraseParam read the module's "k=v&…" parameter text. getMoreElements can also be called alone
 * to add a further page of the same rows. Data rows carry only a type, so whatever fills them must
 * set their data afterwards.
 */
package com.rallerel.mglive.utils;

import android.content.Context;

import com.rallerel.mglive.data.template.ElementModel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板工具：把服务器的模块展开成列表的行，解析模块参数。
 * 展开的行不带 url（e_h5 除外），由 HomePageFragment 给每个模块的第一行设置请求地址。
 */
public class TemplateUtil {

    /** 参数中没有 pageSize 时每页的条数 */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /** 模块之间的间隔高度（dp） */
    private static final float EMPTY_HEIGHT_DP = 10;

    /**
     * 把一个模块展开成若干行：
     * e_video → c_titlebar + c_video_1（col 为 1）或 c_video_2（col 为 2，每行两个）+ c_more；
     * e_dynamic → c_dynamic；e_userLive → c_live；其他类型一行，类型不变。
     * 最后一个模块需要翻页时（footer 为空且 turnPage 为 1）不加 c_more，后续页接在最后一行之后。
     */
    public static List<ElementModel> getElements(Context context, ElementModel element, boolean isLast) {
        List<ElementModel> list = new ArrayList<>();
        if (element == null || StringUtil.isNullorEmpty(element.getType())) {
            return list;
        }
        String type = element.getType();
        // pageSize sets how many data rows are made. For example, "pageSize=6" with col "2" gives
        // 3 c_video_2 rows.
        int pageSize = getPageSize(element.getParameter());
        if ("e_video".equals(type)) {
            list.add(copy(element, "c_titlebar"));
            list.addAll(getMoreElements(context, type, pageSize, element.getCol()));
            // All three conditions must hold. Every other e_video module ends in a c_more row.
            boolean turnPage = isLast && StringUtil.isNullorEmpty(element.getFooter()) && "1".equals(element.getTurnPage());
            if (!turnPage) {
                list.add(copy(element, "c_more"));
            }
        } else if ("e_dynamic".equals(type) || "e_userLive".equals(type)) {
            list.addAll(getMoreElements(context, type, pageSize, element.getCol()));
        } else {
            ElementModel row = copy(element, type);
            if ("e_h5".equals(type)) {
                // Only e_h5 rows keep url and parameter, because copy() leaves both out.
                row.setUrl(element.getUrl());
                row.setParameter(element.getParameter());
            } else if ("e_user".equals(type)) {
                // ActorLineView 一行显示两个主播
                row.setDataStartIndex(0);
                row.setDataEndIndex(1);
            }
            list.add(row);
        }
        return list;
    }

    /**
     * 一页数据的行：e_video 按列数生成 c_video_1 或 c_video_2，e_dynamic 生成 c_dynamic，e_userLive 生成 c_live。
     */
    public static List<ElementModel> getMoreElements(Context context, String type, int pagesize, String col) {
        List<ElementModel> list = new ArrayList<>();
        String rowType;
        int rows = pagesize;
        if ("e_video".equals(type)) {
            if ("2".equals(col)) {
                rowType = "c_video_2";
                // Two videos share a row, rounded up: pageSize 5 gives 3 rows and 10 gives 5.
                rows = (pagesize + 1) / 2;
            } else {
                rowType = "c_video_1";
            }
        } else if ("e_dynamic".equals(type)) {
            rowType = "c_dynamic";
        } else if ("e_userLive".equals(type)) {
            rowType = "c_live";
        } else {
            // Any other type yields an empty list rather than an error.
            return list;
        }
        for (int i = 0; i < rows; i++) {
            ElementModel row = new ElementModel();
            row.setType(rowType);
            list.add(row);
        }
        return list;
    }

    /**
     * 模块之间的间隔行
     */
    public static ElementModel createEmpty(Context context) {
        ElementModel empty = new ElementModel();
        empty.setType("c_empty");
        // The height is in pixels for 10 dp at the device density. For example, it is 15 px at
        // density 1.5.
        empty.setCusHeight(UIUtil.dip2px(context, EMPTY_HEIGHT_DP));
        return empty;
    }

    /**
     * 参数中的 pageSize，没有或无效时为 DEFAULT_PAGE_SIZE
     */
    public static int getPageSize(String param) {
        // A missing key gives null, and calling trim() on it throws a NullPointerException that is
        // caught below like a bad number. Zero or negative sizes also fall back, so "pageSize=0"
        // and "pageSize=x" both give 10.
        String size = paraseParam(param).get("pageSize");
        try {
            int n = Integer.parseInt(size.trim());
            return n > 0 ? n : DEFAULT_PAGE_SIZE;
        } catch (RuntimeException e) {
            return DEFAULT_PAGE_SIZE;
        }
    }

    /**
     * "k1=v1&k2=v2" 解析成可修改的 Map
     */
    public static Map<String, String> paraseParam(String param) {
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isNullorEmpty(param)) {
            return map;
        }
        // Example: "a=1&b&c=x%20y&&a=2" gives a="2" (the later duplicate wins), b="" and c="x y".
        // Empty pieces between "&&" are skipped.
        for (String pair : param.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            // Only the first '=' splits the pair, so "k=v=w" maps k to "v=w".
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                // URLDecoder also turns '+' into a space. On a bad escape such as "%zz" the error
                // is logged and the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                L.e("TemplateUtil", e);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * 复制模块的显示字段（不含 url、参数和数据）
     */
    private static ElementModel copy(ElementModel element, String type) {
        ElementModel row = new ElementModel();
        row.setType(type);
        row.setTitle(element.getTitle());
        row.setTips(element.getTips());
        row.setLinkUrl(element.getLinkUrl());
        row.setFooter(element.getFooter());
        row.setTurnPage(element.getTurnPage());
        row.setCol(element.getCol());
        row.setColour(element.getColour());
        row.setIcon(element.getIcon());
        row.setShowLine(element.isShowLine());
        row.setHeight(element.getHeight());
        row.setFirstIcon(element.getFirstIcon());
        row.setRankIcon(element.getRankIcon());
        return row;
    }
}
