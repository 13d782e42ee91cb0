package com.rallerel.mglive.common;

/**
 * 服务器地址
 */

public class BuildConfig {
    public static boolean isDebug = false;//false线上服务器， 设为true为线下测试服务器

    //测试环境
    public static final String http_debug_1 = "http://203.0.113.1";
    public static final String http_debug_2 = "http://203.0.113.2";
    public static final String http_debug_3 = "http://203.0.113.3";
    public static final String http_debug_4 = "http://203.0.113.4";

    //线上环境
    public static String http_login = "https://login.api.app.example";
    public static String http_user = "https://user.api.app.example";
    public static String http_act = "https://act.api.app.example";
    public static String http_cms = "https://cms.api.app.example";
    public static String http_search = "https://search.api.app.example";
    public static String http_live = "https://live.api.app.example";
    public static String http_vod = "https://vod.api.app.example";
    public static String http_dy = "https://dy.api.app.example";
    public static String http_fans = "https://fans.api.app.example";
    public static String http_res = "https://res.api.app.example";
    public static String http_msg = "https://msg.api.app.example";
    public static String http_pay = "https://pay.api.app.example";
    public static String http_share = "https://share.app.example";
    public static String http_promote = "https://promote.api.app.example";

    public static String http_report = "https://v2.log.video.example/info.php";
    public static String http_vv_vod_report = "https://vvphone.v0.app.example/vodplay.php";
    public static String http_vv_art_report = "https://vvphone.v0.app.example/auplay.php";
    public static String http_vv_act_report = "https://vvphone.v0.app.example/rmplay.php";

    public static final String SSO_ENDPOINT = "oss-cn-beijing.aliyuncs.com";

    //聊天服务的接口地址
    public static String BASE_URL_MQTT_RELEASE = "https://provider.chat.video.example";
    public static String BASE_URL_MQTT_DEBUG = "http://203.0.113.5";

    public static String BASE_URL_ADVERT_RELEASE = "https://x.da.video.example";
    public static String BASE_URL_ADVERT_DEBUG = "http://203.0.113.6";

    public static String URL_APP_START_ADVERT = "/json/app/boot";

    public static String URL_USER_MG_MONEY = "/account/balance"; //用户虚拟币余额

    public static String URL_ACT_UPLOADVIDEO = "/act/uploadVideo";//活动上传视频
    public static String URL_ACT_INFO = "/act/info"; //活动基本信息
    public static String URL_ACT_STAR_RANK = "/act/artRank"; //活动明星排行榜
    public static String URL_ACT_ALL_RANK = "/act/totalRank";//活动总排行榜
    public static String URL_ACT_USER_SCOUT_RANK = "/act/scoutInfo";//用户的星探信息
    public static String URL_ACT_ALL_SCOUT_RANK = "/act/scoutRank";//星探排行榜
    public static String URL_ACT_PK_INFO = "/act/pk/info"; //活动PK信息
    public static String URL_ACT_PK_VOTE = "/act/pk/vote"; //活动PK投票

    public static String URL_SHARE_ARTIST_LIVE = "/artist/live"; //主播直播间
    public static String URL_SHARE_ARTIST_SPACE = "/artist/space"; //主播个人空间页面
    public static String URL_SHARE_ARTIST_DISCOVERY = "/artist/discovery"; //主播列表页面
    public static String URL_REGISTER = "/auth/register";
    public static String URL_VALDETE_CODE = "/auth/getVerifCode";
    public static String URL_LOGIN = "/auth/login";
    public static String URL_THIRD_OAUTH = "/auth/getThirdOauthUrl";
    public static String URL_THIRD_LOGIN = "/auth/thirdlogin";
    public static String URL_THIRD_LOGIN_TOKEN = "/auth/thirdloginForToken";
    public static String URL_RESET_PWD = "/auth/resetPaswd";
    public static String URL_AUTH_CONTRACT_SESSION = "/auth/contractSession";
    public static String URL_IS_REISTER = "/auth/isRegisted";
    public static String URL_CARD_COUNNT = "/coupon/myCouponCount";
    public static String URL_CARD_ARRAY = "/coupon/myCoupon";

    public static String CHAT_REG_PATH = "/provider/chat/v1/token";
    public static String CHAT_ONLINE_PATH = "/chat/getLiveOnlineCout";
    public static String CHAT_GET_LAST_MSG_PATH = "/chat/v2/getLastMsg";
    public static String CHAT_SEND_PATH = "/chat/sendUgcMsg";
    public static String CHAT_SEND_PATH_V2 = "/chat/v2/sendUgcMsg";


    public static String URL_GET_DETAIL = "/content/getLiveDetail";
    public static String URL_GET_LIVE = "/content/getLives";
    public static String URL_GET_LIVE_BANNER = "/content/getLiveHotBanner";
    public static String URL_GET_LIVE_HOT = "/content/getLiveHot";
    public static String URL_SUBSCRIBEL_LIVE = "/content/subscribeLive";
    public static String URL_REMOVE_SUBSCRIBEL_LIVE = "/content/removeSubscribeLive";

    public static String URL_GET_VIDEO_URL = "/vod/getVideoURL";

    public static String URL_DYNAMIC_POST = "/dynamic/createDynamic";
    public static String URL_STAR_DYNAMIC = "/dynamic/ownDynamic";
    public static String URL_STAR_VIDEO = "/dynamic/ownVideoDynamic";
    public static String URL_MY_DYNAMIC = "/dynamic/getPlazaDynamic";
    public static String URL_DEL_DYNAMIC = "/dynamic/removeDynamic";
    public static String URL_DYNAMIC_COMMEN_LIST = "/dynamic/getComments";
    public static String URL_DYNAMIC_PRAISE_LIST = "/dynamic/getPraises";
    public static String URL_DYNAMIC_ADD_COMMEN = "/dynamic/addComment";
    public static String URL_DYNAMIC_DEL_COMMEN = "/dynamic/removeComment";
    public static String URL_DYNAMIC_ADD_PRAISE = "/dynamic/addPraise";
    public static String URL_DYNAMIC_DEL_PRAISE = "/dynamic/removePraise";
    public static String URL_DYNAMIC_GET_COUNT = "/dynamic/getDynamicMessageCount";
    public static String URL_DYNAMIC_GET_MESSAGE_LIST = "/dynamic/getDynamicMessageList";
    public static String URL_DYNAMIC_GET_DETAIL = "/dynamic/getDynamicDetail";
    public static String URL_DYNAMIC_GET_UPDATE_COUNT = "/dynamic/getDynamicPlazaUpdateCount";

    public static String URL_GET_VAL_CODR = "/enbanceAuth/getCaptcha";
    public static String URL_GET_PHONE_CODR = "/enbanceAuth/sendMobieCode";
    public static String URL_REGISTER_VAL = "/enbanceAuth/register";
    public static String URL_BIND_MOBILE = "/enbanceAuth/bindMobile";
    public static String URL_QR_CODE_LOGIN_NOTIFY = "/enbanceAuth/qrCodeLoginNotify";

    public static String URL_SHARE_DYNAMIC_DETAILS = "/feeddetail";//动态分享的前缀

    public static String URL_ADD_FOLLOW = "/fans/addFollow";
    public static String URL_REMOVE_FOLLOW = "/fans/removeFollow";
    public static String URL_GUARD_RANK = "/fans/getGuardRank";
    public static String URL_POPULARITY_RANK = "/fans/getPopularityRank";

    public static String URL_FEEKBACK = "/feedback/v2/send";
    public static String URL_OPINION_LIST = "/feedback/getFeedbacks";
    public static String URL_OPINION_BASIC = "/feedback/getBasicInfo";

    public static String SEND_GUARD_MSG = "/gift/sendGuardMessage"; //发送守护信息
    public static String GET_CLASSIFY_GIFT_LIST = "/gift/getClassifyGifts"; //分类礼物接口
    public static String GET_GIFT_LIST = "/gift/getGifts"; //获取礼物列表
    public static String GET_FREE_GIFT = "/gift/getFreeGift"; //获取免费礼物
    public static String GET_SHORTCUT_GIFT = "/gift/getShortcutGift"; //获取快捷赠送礼物信息
    public static String GET_SHOUT_GIFT = "/gift/getShoutGift"; //获取喊话礼物信息
    public static String URL_CONTR_LIST = "/gift/getGuards";
    public static String GET_CONTRIBUTION_INFO = "/gift/getUserGuardByUId";
    public static String URL_GIT_LIMIT_CONFIRM = "/gift/confirmGiftLimit"; //礼物限制确认

    public static String URL_DISCOVERY_MENU = "/global/findMenus"; //发现页面的菜单接口
    public static String URL_DISCOVERY_MENU_TIPS = "/global/findMenuTips"; //发现页面菜单的Tips提示
    public static String URL_COMMON_CONFIG = "/global/config";
    public static String URL_COMMON_GETUPGRADEINFO = "/global/getUpgradeInfo";
    public static String URL_UPDATE_PATCH = "/patch/getPatchMsg";
    public static String URL_TEMPLATE_GET_MENU = "/global/templet/getMenus";
    public static String URL_GET_SHARE_INFO = "/global/shareConfig";

    public static String URL_LIVE_GET_URL = "/live/getPlayUrl";
    public static String URL_GET_LIVE_PLAY_URL = "/live/getLivePlayURL";     //获取直播播放地址
    public static String URL_GET_LIVE_INFO_BY_UID = "/live/getLiveInfoByuid";     //通过UId得到直播的相关信息
    public static String URL_APPLY_LIVE_SHOW = "/live/applyLiveshow";     //艺人申请开始直播
    public static String URL_LIVE_STATUS_NOTIFY = "/live/liveStatusNotify";     //直播间状态通知
    public static String URL_LIVE_REPORT = "/live/reported";     //举报
    public static String URL_LIVE_IS_OPEN = "/live/isLiveshowByUid";


    public static String URL_MESSAGE_MYMESSAGES = "/message/myMessages";     //查询消息列表
    public static String URL_MESSAGE_MYNOTICE = "/message/getMyNotice";

    public static String URL_MG_MONEY_RULE = "/pay/getCoinRule";
    public static String URL_PAY_MODE = "/pay/getPaymentMode";
    public static String URL_PAYA = "/pay/coinPay";
    public static String URL_VALIDATE_ORDER = "/pay/queryPaymentStatus";
    public static String PAY_GIFT = "/pay/v2/giftPayment"; //礼物支付接口
    public static String GET_FREE_GIFT_NUM = "/pay/getFreeGiftCount"; //获取免费礼物数量
    public static String ADD_FREE_GIFT = "/pay/givingFreeGift"; //赠送免费礼物
    public static String URL_PREASSIGN_FREE_GIFT = "/pay/preassign/freeGitft"; //预约免费礼物
    public static String URL_ATTAIN_FREEGIFT = "/pay/attain/freeGitft";

    public static String URL_IS_SIGN = "/promote/isSign"; //每日签到-是否已签到
    public static String URL_IS_SIGN_V2 = "/promote/v2/isSign"; //每日签到-是否已签到
    public static String URL_SIGN_INFO = "/promote/getSignInfo"; //每日签到-签到信息
    public static String URL_SIGN_INFO_V2 = "/promote/v2/getSignInfo"; //每日签到-签到信息
    public static String URL_SIGN = "/promote/sign"; //每日签到-签到
    public static String URL_SIGN_V2 = "/promote/v2/sign"; //每日签到-签到
    public static String URL_GET_GIFTING = "/promote/getGifting"; //每日签到-领取赠送
    public static String URL_GET_GIFTING_V2 = "/promote/v2/getGifting"; //每日签到-领取赠送
    public static String URL_GET_GIFTING_INFO = "/promote/getGiftingInfo"; //每日签到-赠送信息
    public static String URL_GET_GIFTING_INFO_V2 = "/promote/v2/getGiftingInfo"; //每日签到-赠送信息

    public static String URL_PIC_UPLOAD = "/resource/getPICUploadUrl";
    public static String URL_UPLOAD_ADDRESS = "/resource/getVODUploadUrl";
    public static String URL_SAVE_UPLOAD_INFO = "/resource/saveVODUploadInfo";

    public static String URL_HOT_TAG = "/search/getHotTag";
    public static String URL_GLOBAL_SEARCH = "/search/globalSearch";
    public static String URL_SEARCH_TAG_ARTIST = "/search/searchTagArtist";

    public static String URL_ADD_TAGS = "/tag/addTag";
    public static String URL_HOT_TAGS = "/tag/getHotTags";

    public static String URL_USERINFO_MODIFY = "/user/userInfo/save";
    public static String URL_USERINFO_GET = "/user/userInfo/get";
    public static String URL_WATCH_MM = "/user/watchMM";
    public static String URL_RCMD_STAR_LIST = "/user/getRecommendCollectArtist";
    public static String URL_GET_NEW_FANS_COUNT = "/user/getNewFansCount";
    public static String URL_GET_FANS = "/user/getOwnFans";
    public static String URL_GET_IS_FOLLOWED = "/user/isFollowed";
    public static String URL_RANK_AND_TITLE = "/user/artistRankingAndTitle";
    public static String URL_RECOM_TAG_ARTIST = "/user/getRecommendTagArtist";
    public static String GET_ENTERSTATUS = "/user/getEnterStatus";
    public static String URL_USER_ENTER = "/user/enter";
    public static String URL_ALL_STARS = "/user/getAllArtist";
    public static String URL_LIVE_STARS = "/user/getLivingArtist";
    public static String URL_RECOMMEND_TAG_STARS = "/user/getAllTagArtist";//获取所有标签的艺人
    public static String URL_USER_STARS = "/user/getCollectArtist";
    public static String URL_TAGS_STARS_GRID = "/user/getRecommendArtist";
    public static String URL_TAGS_STARS_CHANGE = "/user/getArtistByTag";
    public static String URL_STAR_INFO = "/user/getArtistInfo";
    public static String URL_GET_STAR_RANK = "/user/getUserRankAndHots";
    public static String URL_GET_ZONE_RANK = "/user/getRankingSimpleDate";
    public static String URL_SUPER_WOMAN_RANK = "/user/artistRankin"; //超女排行榜
    public static String URL_SUPER_WOMAN_RANK_GROUPS = "/user/getArtistRankingGroups";//超女排行榜分组
    public static String URL_SUPER_WOMAN_RANK_BY_GROUPS = "/user/getArtistRankingByGroup";//按组返回某组的超女排行榜
    public static String URL_SUPER_WOMAN_RANK_BY_RANK = "/user/getUserInfoByRank";//按排行返回某名次的超女信息
    public static String URL_GET_TEMPLATE_INFO = "/global/templet/getTempletInfo";//获取模板信息


    static {
        if (isDebug) {
            http_login = http_debug_1;
            http_user = http_debug_1;
            http_act = http_debug_1;
            http_cms = http_debug_2;
            http_search = http_debug_2;
            http_live = http_debug_2;
            http_vod = http_debug_2;
            http_dy = http_debug_3;
            http_fans = http_debug_3;
            http_res = http_debug_3;
            http_msg = http_debug_3;
            http_pay = http_debug_4;
            http_promote = http_debug_4;
            BASE_URL_MQTT_RELEASE = BASE_URL_MQTT_DEBUG;
            BASE_URL_ADVERT_RELEASE = BASE_URL_ADVERT_DEBUG;
        }
        // -Dmglive.host=http://127.0.0.1:PORT points every host at the backend stand-in (stubs/backend)
        String host = System.getProperty("mglive.host");
        if (host != null) {
            http_login = http_user = http_act = http_cms = http_search = http_live = http_vod = http_dy = host;
            http_fans = http_res = http_msg = http_pay = http_share = http_promote = host;
            BASE_URL_MQTT_RELEASE = BASE_URL_ADVERT_RELEASE = host;
            http_report = host + "/info.php";
            http_vv_vod_report = host + "/vodplay.php";
            http_vv_art_report = host + "/auplay.php";
            http_vv_act_report = host + "/rmplay.php";
        }

        URL_REGISTER = http_login + URL_REGISTER;
        URL_VALDETE_CODE = http_login + URL_VALDETE_CODE;
        URL_LOGIN = http_login + URL_LOGIN;
        URL_THIRD_OAUTH = http_login + URL_THIRD_OAUTH;
        URL_THIRD_LOGIN = http_login + URL_THIRD_LOGIN;
        URL_THIRD_LOGIN_TOKEN = http_login + URL_THIRD_LOGIN_TOKEN;
        URL_RESET_PWD = http_login + URL_RESET_PWD;
        URL_GET_VAL_CODR = http_login + URL_GET_VAL_CODR;
        URL_GET_PHONE_CODR = http_login + URL_GET_PHONE_CODR;
        URL_REGISTER_VAL = http_login + URL_REGISTER_VAL;
        URL_BIND_MOBILE = http_login + URL_BIND_MOBILE;
        URL_IS_REISTER = http_login + URL_IS_REISTER;
        URL_AUTH_CONTRACT_SESSION = http_login + URL_AUTH_CONTRACT_SESSION;
        URL_QR_CODE_LOGIN_NOTIFY = http_login + URL_QR_CODE_LOGIN_NOTIFY;

        URL_USERINFO_MODIFY = http_user + URL_USERINFO_MODIFY;
        URL_USERINFO_GET = http_user + URL_USERINFO_GET;
        URL_WATCH_MM = http_user + URL_WATCH_MM;
        URL_RCMD_STAR_LIST = http_user + URL_RCMD_STAR_LIST;
        URL_ALL_STARS = http_user + URL_ALL_STARS;
        URL_LIVE_STARS = http_user + URL_LIVE_STARS;
        URL_RECOMMEND_TAG_STARS = http_user + URL_RECOMMEND_TAG_STARS;
        URL_USER_STARS = http_user + URL_USER_STARS;
        URL_TAGS_STARS_GRID = http_user + URL_TAGS_STARS_GRID;
        URL_TAGS_STARS_CHANGE = http_user + URL_TAGS_STARS_CHANGE;
        URL_STAR_INFO = http_user + URL_STAR_INFO;
        URL_USER_ENTER = http_user + URL_USER_ENTER;
        GET_ENTERSTATUS = http_user + GET_ENTERSTATUS;
        URL_GET_NEW_FANS_COUNT = http_user + URL_GET_NEW_FANS_COUNT;
        URL_GET_FANS = http_user + URL_GET_FANS;
        URL_GET_IS_FOLLOWED = http_user + URL_GET_IS_FOLLOWED;
        URL_RANK_AND_TITLE = http_user + URL_RANK_AND_TITLE;
        URL_RECOM_TAG_ARTIST = http_user + URL_RECOM_TAG_ARTIST;
        URL_GET_STAR_RANK = http_user + URL_GET_STAR_RANK;
        URL_GET_ZONE_RANK = http_user + URL_GET_ZONE_RANK;

        URL_GET_DETAIL = http_cms + URL_GET_DETAIL;
        URL_GET_LIVE = http_cms + URL_GET_LIVE;
        URL_GET_LIVE_BANNER = http_cms + URL_GET_LIVE_BANNER;
        URL_GET_LIVE_HOT = http_cms + URL_GET_LIVE_HOT;
        URL_GET_VIDEO_URL = http_cms + URL_GET_VIDEO_URL;
        URL_SUBSCRIBEL_LIVE = http_cms + URL_SUBSCRIBEL_LIVE;
        URL_REMOVE_SUBSCRIBEL_LIVE = http_cms + URL_REMOVE_SUBSCRIBEL_LIVE;

        URL_HOT_TAG = http_search + URL_HOT_TAG;
        URL_GLOBAL_SEARCH = http_search + URL_GLOBAL_SEARCH;
        URL_SEARCH_TAG_ARTIST = http_search + URL_SEARCH_TAG_ARTIST;

        URL_DYNAMIC_POST = http_dy + URL_DYNAMIC_POST;
        URL_STAR_DYNAMIC = http_dy + URL_STAR_DYNAMIC;
        URL_STAR_VIDEO = http_dy + URL_STAR_VIDEO;
        URL_MY_DYNAMIC = http_dy + URL_MY_DYNAMIC;
        URL_DEL_DYNAMIC = http_dy + URL_DEL_DYNAMIC;
        URL_DYNAMIC_COMMEN_LIST = http_dy + URL_DYNAMIC_COMMEN_LIST;
        URL_DYNAMIC_PRAISE_LIST = http_dy + URL_DYNAMIC_PRAISE_LIST;
        URL_DYNAMIC_ADD_COMMEN = http_dy + URL_DYNAMIC_ADD_COMMEN;
        URL_DYNAMIC_DEL_COMMEN = http_dy + URL_DYNAMIC_DEL_COMMEN;
        URL_DYNAMIC_ADD_PRAISE = http_dy + URL_DYNAMIC_ADD_PRAISE;
        URL_DYNAMIC_DEL_PRAISE = http_dy + URL_DYNAMIC_DEL_PRAISE;
        URL_DYNAMIC_GET_COUNT = http_dy + URL_DYNAMIC_GET_COUNT;
        URL_DYNAMIC_GET_MESSAGE_LIST = http_dy + URL_DYNAMIC_GET_MESSAGE_LIST;
        URL_DYNAMIC_GET_DETAIL = http_dy + URL_DYNAMIC_GET_DETAIL;
        URL_DYNAMIC_GET_UPDATE_COUNT = http_dy + URL_DYNAMIC_GET_UPDATE_COUNT;

        URL_ADD_FOLLOW = http_fans + URL_ADD_FOLLOW;
        URL_REMOVE_FOLLOW = http_fans + URL_REMOVE_FOLLOW;
        URL_GUARD_RANK = http_fans + URL_GUARD_RANK;
        URL_POPULARITY_RANK = http_fans + URL_POPULARITY_RANK;
        URL_ADD_TAGS = http_fans + URL_ADD_TAGS;
        URL_HOT_TAGS = http_fans + URL_HOT_TAGS;

        URL_COMMON_CONFIG = http_res + URL_COMMON_CONFIG;
        URL_FEEKBACK = http_res + URL_FEEKBACK;
        URL_OPINION_LIST = http_res + URL_OPINION_LIST;
        URL_OPINION_BASIC = http_res + URL_OPINION_BASIC;
        URL_UPLOAD_ADDRESS = http_res + URL_UPLOAD_ADDRESS;
        URL_SAVE_UPLOAD_INFO = http_res + URL_SAVE_UPLOAD_INFO;
        URL_PIC_UPLOAD = http_res + URL_PIC_UPLOAD;
        URL_COMMON_GETUPGRADEINFO = http_res + URL_COMMON_GETUPGRADEINFO;
        URL_UPDATE_PATCH = http_res + URL_UPDATE_PATCH;
        URL_GET_SHARE_INFO = http_res + URL_GET_SHARE_INFO;
        URL_DISCOVERY_MENU = http_res + URL_DISCOVERY_MENU;
        URL_DISCOVERY_MENU_TIPS = http_res + URL_DISCOVERY_MENU_TIPS;
        URL_GET_TEMPLATE_INFO = http_res + URL_GET_TEMPLATE_INFO;

        URL_MESSAGE_MYMESSAGES = http_msg + URL_MESSAGE_MYMESSAGES;
        URL_MESSAGE_MYNOTICE = http_msg + URL_MESSAGE_MYNOTICE;

        URL_USER_MG_MONEY = http_pay + URL_USER_MG_MONEY;
        URL_CARD_COUNNT = http_pay + URL_CARD_COUNNT;
        URL_CARD_ARRAY = http_pay + URL_CARD_ARRAY;
        GET_FREE_GIFT = http_pay + GET_FREE_GIFT;
        GET_CLASSIFY_GIFT_LIST = http_pay + GET_CLASSIFY_GIFT_LIST;
        GET_GIFT_LIST = http_pay + GET_GIFT_LIST;
        SEND_GUARD_MSG = http_pay + SEND_GUARD_MSG;
        GET_SHORTCUT_GIFT = http_pay + GET_SHORTCUT_GIFT;
        GET_SHOUT_GIFT = http_pay + GET_SHOUT_GIFT;
        GET_CONTRIBUTION_INFO = http_pay + GET_CONTRIBUTION_INFO;
        URL_MG_MONEY_RULE = http_pay + URL_MG_MONEY_RULE;
        URL_PAY_MODE = http_pay + URL_PAY_MODE;
        URL_PAYA = http_pay + URL_PAYA;
        URL_VALIDATE_ORDER = http_pay + URL_VALIDATE_ORDER;
        PAY_GIFT = http_pay + PAY_GIFT;
        GET_FREE_GIFT_NUM = http_pay + GET_FREE_GIFT_NUM;
        ADD_FREE_GIFT = http_pay + ADD_FREE_GIFT;
        URL_PREASSIGN_FREE_GIFT = http_pay + URL_PREASSIGN_FREE_GIFT;
        URL_ATTAIN_FREEGIFT = http_pay + URL_ATTAIN_FREEGIFT;
        URL_CONTR_LIST = http_pay + URL_CONTR_LIST;
        URL_GIT_LIMIT_CONFIRM = http_pay + URL_GIT_LIMIT_CONFIRM;

        CHAT_REG_PATH = BASE_URL_MQTT_RELEASE + CHAT_REG_PATH;
        CHAT_ONLINE_PATH = http_msg + CHAT_ONLINE_PATH;
        CHAT_SEND_PATH = http_msg + CHAT_SEND_PATH;
        CHAT_SEND_PATH_V2 = http_msg + CHAT_SEND_PATH_V2;
        CHAT_GET_LAST_MSG_PATH = http_msg + CHAT_GET_LAST_MSG_PATH;

        URL_SHARE_ARTIST_DISCOVERY = http_share + URL_SHARE_ARTIST_DISCOVERY;
        URL_SHARE_DYNAMIC_DETAILS = http_share + URL_SHARE_DYNAMIC_DETAILS;
        URL_SHARE_ARTIST_LIVE = http_share + URL_SHARE_ARTIST_LIVE;
        URL_SHARE_ARTIST_SPACE = http_share + URL_SHARE_ARTIST_SPACE;

        URL_SUPER_WOMAN_RANK = http_user + URL_SUPER_WOMAN_RANK;
        URL_SUPER_WOMAN_RANK_GROUPS = http_user + URL_SUPER_WOMAN_RANK_GROUPS;
        URL_SUPER_WOMAN_RANK_BY_GROUPS = http_user + URL_SUPER_WOMAN_RANK_BY_GROUPS;
        URL_SUPER_WOMAN_RANK_BY_RANK = http_user + URL_SUPER_WOMAN_RANK_BY_RANK;

        URL_ACT_UPLOADVIDEO = http_act + URL_ACT_UPLOADVIDEO;
        URL_ACT_PK_INFO = http_act + URL_ACT_PK_INFO;
        URL_ACT_PK_VOTE = http_act + URL_ACT_PK_VOTE;
        URL_ACT_INFO = http_act + URL_ACT_INFO;
        URL_ACT_STAR_RANK = http_act + URL_ACT_STAR_RANK;
        URL_ACT_ALL_RANK = http_act + URL_ACT_ALL_RANK;
        URL_ACT_USER_SCOUT_RANK = http_act + URL_ACT_USER_SCOUT_RANK;
        URL_ACT_ALL_SCOUT_RANK = http_act + URL_ACT_ALL_SCOUT_RANK;

        URL_IS_SIGN = http_promote + URL_IS_SIGN;
        URL_IS_SIGN_V2 = http_promote + URL_IS_SIGN_V2;
        URL_SIGN_INFO = http_promote + URL_SIGN_INFO;
        URL_SIGN_INFO_V2 = http_promote + URL_SIGN_INFO_V2;
        URL_SIGN = http_promote + URL_SIGN;
        URL_SIGN_V2 = http_promote + URL_SIGN_V2;
        URL_GET_GIFTING_INFO = http_promote + URL_GET_GIFTING_INFO;
        URL_GET_GIFTING = http_promote + URL_GET_GIFTING;
        URL_GET_GIFTING_INFO_V2 = http_promote + URL_GET_GIFTING_INFO_V2;
        URL_GET_GIFTING_V2 = http_promote + URL_GET_GIFTING_V2;

        URL_APP_START_ADVERT = BASE_URL_ADVERT_RELEASE + URL_APP_START_ADVERT;
        URL_TEMPLATE_GET_MENU = http_res + URL_TEMPLATE_GET_MENU;

        URL_LIVE_GET_URL = http_live + URL_LIVE_GET_URL;
        URL_GET_LIVE_PLAY_URL = http_live + URL_GET_LIVE_PLAY_URL;
        URL_GET_LIVE_INFO_BY_UID = http_live + URL_GET_LIVE_INFO_BY_UID;
        URL_APPLY_LIVE_SHOW = http_live + URL_APPLY_LIVE_SHOW;
        URL_LIVE_STATUS_NOTIFY = http_live + URL_LIVE_STATUS_NOTIFY;
        URL_LIVE_REPORT = http_live + URL_LIVE_REPORT;
        URL_LIVE_IS_OPEN = http_live + URL_LIVE_IS_OPEN;
    }

}
