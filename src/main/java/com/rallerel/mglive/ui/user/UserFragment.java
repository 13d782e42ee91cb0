/*
 * Builds the user tab: a header showing the user's name, avatar, popularity, sign-in state and
 * dynamic, fan and follow counts, above a list of entry rows supplied by MyListViewAdapter. The
 * view is built once in onCreateView, and each onResume either resets everything to the logged-out
 * look or posts five requests whose replies come back through onSucceed. onSucceed picks the
 * matching screen update by URL, and asyncExecute pulls the coin balance and sign-in flag out of
 * their replies. The last notice reply is kept in mNoticeMessage and reused by clicks and by later
 * replies, so the counts passed to other screens fall back to 0 until it arrives.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.data.user.NoticeMessage;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.discovery.SquareActivity;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.adapate.MyListViewAdapter;
import com.rallerel.mglive.ui.user.card.UserCardActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户
 * 内容包括： 1.用户信息
 * 2.消息列表，和详情入口
 *
 */

public class UserFragment extends BaseFragment implements View.OnClickListener{


    /**
     * Set only at the end of initView; notice replies update the list badges and the host's unread
     * count only once it is true.
     */
    private boolean isCreate = false;
    private UserViewHolder userViewHolder;
    private ListView listview;
    private MyListViewAdapter listAdapter;
    /**
     * Last parsed notice counts, or null before the first notice reply; every reader checks for
     * null and uses 0 instead.
     */
    private NoticeMessage mNoticeMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_main_me_fragment, container, false);
        initView(v);
        return v;
    }
    /**
     * Order matters: the header views must be bound before loadLoginInfo writes into them, and the
     * list height is measured only after the adapter is attached.
     */
    private void initView(View rootView) {
        listview = (ListView) rootView.findViewById(R.id.listview);
        listAdapter =new MyListViewAdapter(getActivity().getBaseContext());
        initUserInfoView(rootView);
        listview.setAdapter(listAdapter);
        // The listener gets the adapter's item list once, here, and looks rows up by position in
        // it.
        listview.setOnItemClickListener(new UserItemClick(listAdapter.getItems()));
        if(isLogin()){
            UserInfoData userInfoData = getUserInfo();
            loadLoginInfo(userInfoData.getNickName(),userInfoData.getPhoto());
        }

        // Sizes the list to its rows, since its row count changes with login state and role.
        UIUtil.setListViewHeight(listview);
        isCreate = true;
    }


    //初始化用户信息条目
    private void initUserInfoView(View rootView){
        userViewHolder = new UserViewHolder();
        userViewHolder.iconImage = (ImageView)rootView.findViewById(R.id.item_icon);
        userViewHolder.titleText = (TextView)rootView.findViewById(R.id.item_title);
        userViewHolder.titleDetailText = (TextView)rootView.findViewById(R.id.item_title_detail);
        userViewHolder.signView = (LinearLayout)rootView.findViewById(R.id.ll_sign);
        userViewHolder.signImg = (ImageView)rootView.findViewById(R.id.iv_sign);
        userViewHolder.signText = (TextView)rootView.findViewById(R.id.tv_sign);
        userViewHolder.signLine = rootView.findViewById(R.id.v_sign);
        userViewHolder.signView.setOnClickListener(this);

        userViewHolder.userInfoView  = (LinearLayout)rootView.findViewById(R.id.ll_user_info);
        userViewHolder.userDataView  = (RelativeLayout)rootView.findViewById(R.id.rl_view_num);
        userViewHolder.dynamicView  = (LinearLayout)rootView.findViewById(R.id.ll_dynamic);
        userViewHolder.fansView  = (LinearLayout)rootView.findViewById(R.id.ll_fans);
        userViewHolder.attenView  = (LinearLayout)rootView.findViewById(R.id.ll_atten);
        userViewHolder.userInfoView  .setOnClickListener(this);
        userViewHolder.dynamicView  .setOnClickListener(this);
        userViewHolder.fansView  .setOnClickListener(this);
        userViewHolder.attenView  .setOnClickListener(this);

        userViewHolder.dynamicNumText = (TextView)rootView.findViewById(R.id.tv_dynamic_num);
        userViewHolder.fansText = (TextView)rootView.findViewById(R.id.tv_fans_num);
        userViewHolder.newFansText = (TextView)rootView.findViewById(R.id.tv_new_fans_num);
        userViewHolder.attenNumText = (TextView)rootView.findViewById(R.id.tv_atten_num);
    }

    /**
     * The header row and the dynamic and sign-in entries need a login, while the fan and follow
     * entries open without one and pass their counts, or 0 before any notice reply.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_user_info:
                if (isLogin()) {
                    navigate(UserDetailInfoActivity.class);
                } else {
                    navigate(LoginActivity.class);
                }
                break;
            case R.id.ll_sign://签到跳转
                if (isLogin()) {
                    navigate(SignDialogActivity.class);
                } else {
                    jumpToLogin("登录以后才可以签到哦~");
                }
                break;
            case R.id.ll_dynamic://动态跳转
                if (!isLogin()) {
                    navigate(LoginActivity.class);
                } else {
                    navigate(SquareActivity.class, "我的动态");
                }
                break;
            case R.id.ll_fans://粉丝跳转
                Intent intent = new Intent(getActivity(), MyFansActivity.class);
                intent.putExtra("KEY_FANS_NUM", mNoticeMessage != null ? mNoticeMessage.getFansCount() : 0);
                intent.putExtra("KEY_NEW_FANS_NUM", mNoticeMessage != null ? mNoticeMessage.getNewFansCount() : 0);
                startActivity(intent);
                break;
            case R.id.ll_atten://关注跳转
                Intent attenIntent = new Intent(getActivity(), UserAttentionActivity.class);
                attenIntent.putExtra("KEY_ATTEN_NUM", mNoticeMessage != null ? mNoticeMessage.getFollowCount() : 0);
                startActivity(attenIntent);
        }
    }

    /**
     * Opens cls with a title and the "0" non-square marker. The dynamic count is added only when a
     * notice reply has arrived, and the unread square message count only when the target is
     * SquareActivity.
     */
    public void navigate(Class cls, String txt) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("TITLE_KEY", txt);
        intent.putExtra("isSquareModle", "0");//标记为非广场跳转
        if (mNoticeMessage != null) {
            intent.putExtra("dynamic_count", mNoticeMessage.getDyCount());//截图数量
            if (SquareActivity.class == cls) {
                intent.putExtra("KEY_SQUARE_MESSAGE_NEW_NUM", mNoticeMessage.getDyMsgCount());//广场动态消息数
            }
        }
        startActivity(intent);
    }

    /**
     * Resolves a tapped row by its position and opens the activity the row names; rows with no
     * target class do nothing.
     */
    private class UserItemClick implements AdapterView.OnItemClickListener {
        private List<MyListViewAdapter.UserItem> items;

        public UserItemClick(List<MyListViewAdapter.UserItem> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception here, such as a position outside the list, is printed and the tap is
            // ignored.
            try {
                if (items != null) {
                    MyListViewAdapter.UserItem item = items.get(position);
                    if (item.cls != null) {
                        // The web page row is started here, before the login check below, with a
                        // fixed address.
                        if (item.cls == WebViewActivity.class) {
                            Intent intent = new Intent(getActivity().getBaseContext(), WebViewActivity.class);
                            intent.putExtra("KEY_URL", "http://test.example/u/test/u.php");
                            startActivity(intent);
                        }

                        //判断目前是否已经登录
                        if (isLogin() || item.cls== UserSettingActivity.class || item.cls==QrCodeScanActivity.class) {
                            Intent intent = new Intent(getActivity().getBaseContext(), item.cls);
                            if (item.cls == StarDetailActivity.class) {
                                // The star detail screen is opened for the current user's own uid.
                                intent.putExtra("KEY_STAR_ID", getUid());
                            } else if (item.cls == MessageCenterActivity.class) {
                                intent.putExtra("KEY_NEW_MESSAGE_NUM", mNoticeMessage != null ? mNoticeMessage.getMsgCount() : 0);
                                intent.putExtra("KEY_NEW_COMMENT_NUM", mNoticeMessage != null ? mNoticeMessage.getDyMsgCount() : 0);
                            }else if (item.cls == UserAttentionActivity.class) {
                                intent.putExtra("KEY_ATTEN_NUM", mNoticeMessage != null ? mNoticeMessage.getFollowCount() : 0);
                            }

                            if(item.cls==QrCodeScanActivity.class){
                                // Only the QR scan is started for a result, with request code 60.
                                // All other targets start without one, and the web page row has
                                // been started above with its address.
                                startActivityForResult(intent,60);
                            }else if (item.cls != WebViewActivity.class){
                                startActivity(intent);
                            }
                        } else {
                            navigate(LoginActivity.class);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd("u1") in onPause so analytics time this page.
        MobclickAgent.onPageStart("u1");

        if (isLogin()) 
        {
            UserInfoData userInfoData = getUserInfo();
            loadLoginInfo(userInfoData.getNickName(),userInfoData.getPhoto());
            //更新用户数据
            Map<String, String> body = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken()).build();
            post(BuildConfig.URL_USERINFO_GET, body);

            //更新人气值
            body = new FormEncodingBuilderEx()
                    .add("uid", getUid()).build();
            post(BuildConfig.URL_STAR_INFO, body);

			//更新消息
            loadUserMessage();
			
			//获取猫粮
            body = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken()).build();
            post(BuildConfig.URL_USER_MG_MONEY,body);
            //判断是否签到
            Map<String, String> signBody = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .build();
            post(BuildConfig.URL_IS_SIGN, signBody);
        }else{
            // With no login, no requests are sent and the tab is reset to its logged-out look.
            loadLogoutInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("u1");
    }


	/**
	 * The notice reply fills mNoticeMessage, from which all unread badges and header counts are
	 * drawn.
	 */
	private  void loadUserMessage(){
		Map<String, String> body = new FormEncodingBuilderEx()
                .add("uid", getUid())
            .add("token", getToken()).build();
        post(BuildConfig.URL_MESSAGE_MYNOTICE, body);
	}
	

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_USERINFO_GET.equals(url)) {
            // The fresh profile is stored app-wide first, so the getUserInfo().getRole() call
            // below reads the new role.
            UserInfoData userInfoData = JSON.parseObject(resultModel.getData(),UserInfoData.class);
            MaxApplication.getInstance().refreshUserInfo(userInfoData);
            // The header may not be built yet when this reply arrives; the profile is still stored
            // above.
            if (userViewHolder!=null){
                loadLoginInfo(userInfoData.getNickName(),userInfoData.getPhoto());

        
                // A non-zero role adds the star room row and shows the counts row. Role 0 adds the
                // follow row instead and hides the counts row. The follow count is set here only
                // if the notice reply came first; otherwise parseUserMessage fills it in later.
                if (getUserInfo().getRole() != 0) {
                    listAdapter.addStarRooomItem() ;
                    userViewHolder.userDataView.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(mNoticeMessage!=null)
                    {
                        listAdapter.addUserAttenItem(mNoticeMessage.getFollowCount(),0) ;
                    }
                    else
                    {
                        listAdapter.addUserAttenItem() ;
                    }
                    UIUtil.setListViewHeight(listview);
                    userViewHolder.userDataView.setVisibility(View.GONE);
                }
            }
        } else if (BuildConfig.URL_STAR_INFO.equals(url)) {
            StarModel starModel = JSON.parseObject(resultModel.getData(),StarModel.class);
            if (userViewHolder!=null&&userViewHolder.titleDetailText!=null){
                if (getUserInfo().getRole() != 0){
                    // Example: hots "1520" shows "人气值:1520"; null or empty hots shows "人气值:0".
                    String popularStr = "人气值:"+(StringUtil.isNullorEmpty(starModel.getHots())?"0":starModel.getHots());
                    // Setting the text only on change skips a redraw when the value is the same.
                    if(!popularStr.equals(userViewHolder.titleDetailText.getText().toString())){
                        userViewHolder.titleDetailText.setText(popularStr);
                    }
                    userViewHolder.titleDetailText.setVisibility(View.VISIBLE);
                }else{
                    userViewHolder.titleDetailText.setVisibility(View.GONE);
                }
            }
        } else if (BuildConfig.URL_MESSAGE_MYNOTICE.equals(url)) {
            try {
                mNoticeMessage = JSON.parseObject(resultModel.getData(), NoticeMessage.class);
                // Total unread for the host's tab badge, e.g. 3 new fans + 2 messages + 1 square
                // message + 0 feedback gives 6.
                int newNum = mNoticeMessage.getNewFansCount()+ mNoticeMessage.getMsgCount() + mNoticeMessage.getDyMsgCount() + mNoticeMessage.getFeedbackCount();
                if (isCreate) {
                    getParent().setUserNewNum(newNum);
                    parseUserMessage();
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } else if (BuildConfig.URL_USER_MG_MONEY.equals(url)) {
            // The coin value goes into the coin row's text; the row is not null-checked, so it
            // must exist in the adapter.
            String money =resultModel.getDataModel().toString();
            MyListViewAdapter.UserItem mgMoneyItem = listAdapter.findItem(UserMgMoneyActivity.class);
            mgMoneyItem.text = ""+money;
            listAdapter.notifyDataSetChanged();
        }else if(BuildConfig.URL_IS_SIGN.equals(url)){//判断是否已经签到
            // Example: isSign 1 shows the signed icon in grey, 0 shows the unsigned icon in
            // orange, and any other number, such as 2, hides the sign-in entry and its divider
            // line.
            int sign=Integer.parseInt(resultModel.getDataModel().toString());
            if(sign ==1){
                Glide.with(this)
                        .load(R.drawable.sign_yes)
                        .into(userViewHolder.signImg);
                userViewHolder.signText.setText(R.string.sign_yes);
                userViewHolder.signText.setTextColor(Color.parseColor("#999999"));
                userViewHolder.signView.setOnClickListener(this);
            }else if(sign==0){
                Glide.with(this)
                        .load(R.drawable.sign_no)
                        .into(userViewHolder.signImg);
                userViewHolder.signText.setText(R.string.sign_no);
                userViewHolder.signText.setTextColor(Color.parseColor("#ff7919"));
            }else{//其他值：隐藏签到入口
                userViewHolder.signView.setVisibility(View.GONE);
                userViewHolder.signLine.setVisibility(View.GONE);
            }
        }
        // The base class still gets every reply after the screen has been updated.
        super.onSucceed(url, resultModel);
    }


    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        Object data = null;
        if (BuildConfig.URL_USER_MG_MONEY.equals(url)) {
            try {
                JSONObject signObj = new JSONObject(resultModel.getData());
                data = signObj.get("balance");
            } catch (JSONException e) {
                L.e(TAG,e);
                data = "0";
            }
        }else if(BuildConfig.URL_IS_SIGN.equals(url)){//获取签到接口的数据

            try {
                JSONObject signObj = new JSONObject(resultModel.getData());
                data = signObj.get("isSign");
            } catch (Exception e) {
                L.e(TAG,e);
                data = "0";
            }
        } else {
            data = super.asyncExecute(url, resultModel);
        }
        return data;
    }

    /**
     * Writes the notice counts into the list badges and the header. The attention row is
     * null-checked because it exists only after the profile reply adds it; the message, feedback
     * and card rows are used without a check.
     */
    private void parseUserMessage(){
        if (mNoticeMessage != null ) {//未登陆情况下不显示未读消息列表

            //消息中间
            MyListViewAdapter.UserItem mgMessageItem = listAdapter.findItem(MessageCenterActivity.class);
            // Example: 80 messages + 25 square messages = 105, shown as "99+"; a total of 0 clears
            // the badge.
            int messageNum = mNoticeMessage.getMsgCount() + mNoticeMessage.getDyMsgCount();
            if (messageNum > 0) {
                mgMessageItem.smallIconText = messageNum > 99 ? "99+" : (messageNum + "");
            } else {
                mgMessageItem.smallIconText = "";
            }

            //反馈
            MyListViewAdapter.UserItem opinionItem = listAdapter.findItem(UserOpinionActivity.class);
            int opinionNum = mNoticeMessage.getFeedbackCount();
            if (opinionNum > 0) {
                opinionItem.smallIconText = opinionNum > 99 ? "99+" : (opinionNum + "");
            } else {
                opinionItem.smallIconText = "";
            }

            //我的信息
            MyListViewAdapter.UserItem cardItem = listAdapter.findItem(UserCardActivity.class);
            // A card count of 0 still shows "0"; only a negative count blanks the text.
            if(mNoticeMessage.getCardCount()>=0){
                cardItem.text = mNoticeMessage.getCardCount()+"";
            }else{
                cardItem.text = "";
            }

            //我关注的
            MyListViewAdapter.UserItem attenItem = listAdapter.findItem(UserAttentionActivity.class);
            if(attenItem!=null){
                if(mNoticeMessage.getFollowCount()>0){
                    attenItem.text = mNoticeMessage.getFollowCount() + "";
                }else{
                    attenItem.text = "0";
                }
            }

            //粉丝
            userViewHolder.fansText.setText(StringUtil.getFormatNum(mNoticeMessage.getFansCount() + ""));
            // New-fan badge uses the same 99 cap and is hidden at 0 or below.
            Integer newFansNum = mNoticeMessage.getNewFansCount();
            if (newFansNum > 0) {
                userViewHolder.newFansText.setText(newFansNum > 99 ? "99+" : (newFansNum + ""));
                userViewHolder.newFansText.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.newFansText.setVisibility(View.GONE);
            }

            userViewHolder.attenNumText.setText(mNoticeMessage.getFollowCount() + "");

            userViewHolder.dynamicNumText.setText(mNoticeMessage.getDyCount() + "");

            // The list rows are refreshed and resized only after all row text has changed, so one
            // redraw covers every update.
            listAdapter.notifyDataSetChanged();

            UIUtil.setListViewHeight(listview);
        }
    }

    /**
     * Holds the header views bound in initUserInfoView; the fields are read directly by the
     * fragment.
     */
    public class UserViewHolder {
        ImageView signImg,iconImage;
        View signLine;
      TextView titleText,titleDetailText,signText,dynamicNumText, fansText,newFansText,attenNumText;
        LinearLayout userInfoView,dynamicView,fansView,attenView,signView;
        RelativeLayout userDataView;
    }


    /**
     * Avatar loads with a placeholder while pending, a default icon on error, and rounded corners
     * sized from height_55dp.
     */
    public void loadLoginInfo(String name,String photo){

        userViewHolder.titleText.setText(name);

        Glide.with(getContext())
                .load(photo)
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(getContext(),R.dimen.height_55dp))
                .into(userViewHolder.iconImage);

        // Popularity is hidden here and shown again only when a star info reply arrives for a
        // non-zero role.
        userViewHolder.titleDetailText .setVisibility(View.GONE);
    }

    /**
     * Undoes everything a login added: role-dependent rows are removed, badges and row values are
     * cleared, sign-in shows as not signed and the host's unread count is set to 0.
     */
    public void loadLogoutInfo(){
        userViewHolder.titleText .setText(R.string.user_item_login);
        userViewHolder.titleDetailText.setText(R.string.user_item_login_detail);
        //预加载显示
        Glide.with(getContext())
                .load(R.drawable.default_icon)
                .into(userViewHolder.iconImage);
        userViewHolder.userDataView.setVisibility(View.GONE);
        // Both removals are called whatever the last role was.
        listAdapter.removeStarRoomItem() ;
        listAdapter.removeUserAttenItem() ;
        //未登陆情况下不显示未读消息列表
        //消息中间
        MyListViewAdapter.UserItem msgItem = listAdapter.findItem(MessageCenterActivity.class);
        msgItem.smallIconText = "";
        //反馈
        MyListViewAdapter.UserItem opinionItem = listAdapter.findItem(UserOpinionActivity.class);
        opinionItem.smallIconText = "";

        //猫粮
        MyListViewAdapter.UserItem mgMoneyItem = listAdapter.findItem(UserMgMoneyActivity.class);
        mgMoneyItem.text = "";
        //我的信息
        MyListViewAdapter.UserItem userInfoItem = listAdapter.findItem(UserCardActivity.class);
        userInfoItem.text = "";

        listAdapter.notifyDataSetChanged();
        UIUtil.setListViewHeight(listview);


        Glide.with(this)
                .load(R.drawable.sign_no)
                .into(userViewHolder.signImg);
        userViewHolder.signText.setText(R.string.sign_no);
        userViewHolder.signText.setTextColor(Color.parseColor("#ff7919"));

        //提示数目
        getParent().setUserNewNum(0);
    }

    /**
     * Assumes the fragment is hosted by MainActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private MainActivity getParent(){
        return ((MainActivity)getActivity());
    }
}
