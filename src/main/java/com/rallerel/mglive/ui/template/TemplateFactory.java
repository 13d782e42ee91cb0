/*
 * Maps server template blocks to views and data. getTemplateTypes turns a template key string into
 * one of the integer type constants. getView builds a fresh TemplateInterface view for a type, and
 * getData parses a block's JSON into the model list for its key. The key map lives in a static
 * field, is filled once while the class initialises, and is returned directly, so every caller
 * shares it. getData parses only the e_ keys it lists and returns the raw string for all others.
 */
package com.rallerel.mglive.ui.template;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.ui.template.data.ActorModelData;
import com.rallerel.mglive.ui.template.data.BannerModelData;
import com.rallerel.mglive.ui.template.data.DynamicModelData;
import com.rallerel.mglive.ui.template.data.LiveModelData;
import com.rallerel.mglive.ui.template.data.NavigationModelData;
import com.rallerel.mglive.ui.template.data.NoticeModelData;
import com.rallerel.mglive.ui.template.data.TopListModelData;
import com.rallerel.mglive.ui.template.view.ActorLineView;
import com.rallerel.mglive.ui.template.view.BannerView;
import com.rallerel.mglive.ui.template.view.DefaultView;
import com.rallerel.mglive.ui.template.view.DynamicView;
import com.rallerel.mglive.ui.template.view.EmptyView;
import com.rallerel.mglive.ui.template.view.H5View;
import com.rallerel.mglive.ui.template.view.LiveLargeView;
import com.rallerel.mglive.ui.template.view.LiveLineView;
import com.rallerel.mglive.ui.template.view.LiveNewsView;
import com.rallerel.mglive.ui.template.view.LiveUserListView;
import com.rallerel.mglive.ui.template.view.MoreView;
import com.rallerel.mglive.ui.template.view.NavigationView;
import com.rallerel.mglive.ui.template.view.NoticeView;
import com.rallerel.mglive.ui.template.view.SimpleTitleView;
import com.rallerel.mglive.ui.template.view.TopListView;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TemplateFactory {


    /**
     * Type ids run from 0 to 13 with no gaps. getView's switch and the map in getTemplateTypes
     * both use them, so a new type needs a constant, a case and a map entry.
     */
    public static final int TYPE_BANNER = 0;    //顶部banner
    public static final int TYPE_NOTICE = 1;    //通告
    public static final int TYPE_NAVIGATION = 2;    //二重导航
    public static final int TYPE_H5 = 3;    //h5
    public static final int TYPE_TOPLIST = 4;   //榜单
    public static final int TYPE_USER = 5;  //主题列表
    public static final int TYPE_CUSTOM_TITLEBAR = 6;   //标题栏
    public static final int TYPE_CUSTOM_VIDEO_1 = 7;    //视频模块1
    public static final int TYPE_CUSTOM_VIDEO_2 = 8;    //视频模块2
    public static final int TYPE_CUSTOM_DYNAMIC = 9;    //动态模块
    public static final int TYPE_CUSTOM_MORE = 10;      //更多按钮
    public static final int TYPE_CUSTOM_EMPTY = 11;     //空条目
    public static final int TYPE_LIVE = 12;              // 预 告
    public static final int TYPE_USERLIVE_1 = 13;           // 预 告,主播列表，和直播列表结合

    /**
     * This field is set by calling getTemplateTypes while it is still null. The null check there
     * therefore fills the map once, when the class loads.
     */
    private static Map<String, Integer> mTypes = getTemplateTypes();
    /**
     * 获取模板
     * @param type
     * @param context
     * @return
     */
    public static TemplateInterface getView(int type, Context context) {
        // Never returns null: any unknown type falls back to DefaultView.
        TemplateInterface view = null;
        // Each call creates a new view instance. For example, key c_more maps to 10, which builds
        // a MoreView.
        switch (type) {
            case TYPE_BANNER:
                view = new BannerView(context);
                break;

            case TYPE_NOTICE:
                view = new NoticeView(context);
                break;

            case TYPE_NAVIGATION:
                view = new NavigationView(context);
                break;

            case TYPE_H5:
                view = new H5View(context);
                break;

            case TYPE_TOPLIST:
                view = new TopListView(context);
                break;

            case TYPE_USER:	//主播列表
                view = new ActorLineView(context);
                break;

            case TYPE_CUSTOM_TITLEBAR:
                view = new SimpleTitleView(context);
                break;

            case TYPE_CUSTOM_VIDEO_1:
                view = new LiveLargeView(context);
                break;

            case TYPE_CUSTOM_VIDEO_2:
                view = new LiveLineView(context);
                break;

            case TYPE_CUSTOM_DYNAMIC:
                view = new DynamicView(context);
                break;

            case TYPE_CUSTOM_MORE:
                view = new MoreView(context);
                break;

            case TYPE_CUSTOM_EMPTY:
                view = new EmptyView(context);
                break;

            case TYPE_LIVE:
                view = new LiveNewsView(context);
                break;
            case TYPE_USERLIVE_1:	//主播列表, 和直播列表结合
                view = new LiveUserListView(context);
                break;

            default:
                view = new DefaultView(context);
                break;
        }
        return view;
    }

    /**
     * 获取model
     * @param templateId
     * @param json
     * @return
     */
    public static Object getData(String templateId, String json) {
        // The result is typed Object because it depends on the key: either a List of one model
        // class or the raw String.
        Object data = null;
        // If the template id or the JSON is missing, the json argument comes back unchanged, so
        // the result is null or an empty string.
        if(StringUtil.isNullorEmpty(templateId) || StringUtil.isNullorEmpty(json)) {
            data = json;
            return data;
        }
        // Each list key parses the JSON as an array of its model class. A null parse result is
        // replaced by an empty list, so callers get a List rather than null. Malformed JSON makes
        // fastjson throw instead.
        if("e_banner".equals(templateId)) {
            data = JSON.parseArray(json,BannerModelData.class);
            if(data == null) {
                data = new ArrayList<BannerModelData>();
            }
            return data;

        } else if("e_notice".equals(templateId)) {
            data = JSON.parseArray(json,NoticeModelData.class);
            if(data == null) {
                data = new ArrayList<NoticeModelData>();
            }
            return data;

        } else if("e_navigation".equals(templateId)) {
            data = JSON.parseArray(json,NavigationModelData.class);
            if(data == null) {
                data = new ArrayList<NavigationModelData>();
            }
            return data;

        }else if("e_h5".equals(templateId)) {
            return json;

        } else if("e_topList".equals(templateId)) {
            data = JSON.parseArray(json,TopListModelData.class);
            if(data == null) {
                data = new ArrayList<TopListModelData>();
            }
            return data;

        }else if("e_video".equals(templateId)) {
            data = JSON.parseArray(json,LiveModelData.class);
            if(data == null) {
                data = new ArrayList<LiveModelData>();
            }
            return data;
        }else if("e_user".equals(templateId)) {
            data = JSON.parseArray(json,ActorModelData.class);
            if(data == null) {
                data = new ArrayList<ActorModelData>();
            }
            return data;
        }else if("e_dynamic".equals(templateId)) {
            data = JSON.parseArray(json,DynamicModelData.class);
            if(data == null) {
                data = new ArrayList<DynamicModelData>();
            }
            return data;
        }else if("e_userLive".equals(templateId)) {
            data = JSON.parseArray(json,LiveModelData.class);
            if(data == null) {
                data = new ArrayList<LiveModelData>();
            }
            return data;
        }else if("e_userLive_1".equals(templateId)) {
            data = JSON.parseArray(json, LiveModelData.class);
            if(data == null) {
                data = new ArrayList<LiveModelData>();
            }
            return data;
        }else {
            // Unknown keys, including every c_ key, fall through to the raw string.
            data = json;
        }
        return data;
    }

    /**
     * Returns the shared map itself, not a copy, so entries a caller adds or removes affect every
     * later lookup. For example, get("e_user") gives 5 and getView(5) builds an ActorLineView. A
     * key absent from the map gives null.
     */
    public static Map<String, Integer> getTemplateTypes() {
        // This check is true only on the first call, during static initialisation of mTypes; later
        // calls go straight to the return.
        if(null == mTypes) {
            mTypes = new HashMap<String, Integer>();
            mTypes.put("e_banner", TYPE_BANNER);
            mTypes.put("e_notice", TYPE_NOTICE);
            mTypes.put("e_navigation", TYPE_NAVIGATION);
            mTypes.put("e_h5", TYPE_H5);
            mTypes.put("e_topList", TYPE_TOPLIST);
            mTypes.put("e_user", TYPE_USER);
            mTypes.put("c_titlebar", TYPE_CUSTOM_TITLEBAR);
            mTypes.put("c_video_1", TYPE_CUSTOM_VIDEO_1);
            mTypes.put("c_video_2", TYPE_CUSTOM_VIDEO_2);
            mTypes.put("c_dynamic", TYPE_CUSTOM_DYNAMIC);
            mTypes.put("c_more", TYPE_CUSTOM_MORE);
            mTypes.put("c_empty", TYPE_CUSTOM_EMPTY);
            mTypes.put("c_live", TYPE_LIVE);
            mTypes.put("e_userLive_1", TYPE_USERLIVE_1);
        }
        return mTypes;
    }
}
