/*
 * Shows the signed-in user's card list, loaded from the server a page at a time, with pull-down to
 * reload and pull-up to fetch the next page. loadData posts uid, token, page and page size under
 * the card-list URL key. onSucceed, onError and onFailure answer with that key: they fill or
 * extend the adapter, stop the refresh spinner and show an empty or error overlay. The page field
 * is shared state: 1 means a fresh list, larger values append, and -1 means no more pages, which
 * blocks both loadData and pull-up until a pull-down resets it. Tapping an unused card opens its
 * coupon page in a web view.
 */
package com.rallerel.mglive.ui.user.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.user.UserCardData;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.user.adapate.UserCardListAdapate;
import com.rallerel.mglive.widget.CommonLoadingView;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserCardActivity extends BaseActionActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{
    private PullToRefreshListViewEx userCardList;
    private UserCardListAdapate userCardListAdapate;
    private CommonLoadingView mLoadingView;
    /**
     * Current page number; becomes -1 once a short page arrives, meaning the last page has been
     * loaded.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card);
        setTitle("我的卡券");
        initView();
    }
    void initView(){
        userCardList = (PullToRefreshListViewEx) findViewById(R.id.user_card_list);
        // BOTH enables pull-up paging; onSucceed narrows it to PULL_FROM_START after the last
        // page.
        userCardList.setMode(PullToRefreshBase.Mode.BOTH);
        userCardList.setOnRefreshListener(this);
        userCardListAdapate = new UserCardListAdapate(getBaseContext());
        userCardList.setAdapter(userCardListAdapate);
        userCardList.setOnItemClickListener(this);

        // One overlay serves both the empty and the error state; onDestroy dismisses it.
        mLoadingView = new CommonLoadingView(this);
        loadData();
    }
    private void loadData(){
        // Skips the request when page is -1, i.e. after the last page.
        if (page>=1){
            Map<String,String> postKeyMap = new FormEncodingBuilderEx()
                    .add("uid",getUid())
                    .add("token",getToken())
                    .add("page",""+page)
                    .add("pageSize",Constant.PAGE_SIZE.toString()).build();
            this.post(BuildConfig.URL_CARD_ARRAY,postKeyMap);
        }
    }

    @Override
    public void onSucceed(String loadKey, ResultModel result) throws JSONException {
        // Replies for other load keys go only to the base class handler.
        if(BuildConfig.URL_CARD_ARRAY.equals(loadKey)){
            List<UserCardData> userCardDatas = JSON.parseArray(result.getData(),UserCardData.class);
            // A reply without data is an empty page.
            if (userCardDatas == null) {
                userCardDatas = new ArrayList<>();
            }
            // Page 1 replaces the list, for a first load or a pull-down; later pages append to it.
            if (page == 1){
                userCardListAdapate.setUserCardDatas(userCardDatas);
                userCardListAdapate.notifyDataSetChanged();
            }else if (page>1){
                userCardListAdapate.addUserCardDatas(userCardDatas);
            }
            userCardListAdapate.notifyDataSetChanged();
            this.userCardList.onRefreshComplete();
            // With a page size of 10, a reply of 7 cards marks the end: page becomes -1 and
            // pull-up is switched off. A full page of 10 leaves paging on, even if the next page
            // turns out empty.
            if (userCardDatas.size()<Constant.PAGE_SIZE.intValue()) {
                page = -1;
                userCardList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // The empty overlay follows the latest page only, so an empty later page shows it even
            // over cards already listed.
            if (userCardDatas.size() == 0){
                mLoadingView.showAtLocation(CommonLoadingView.TYPE_EMPTY, userCardList, Gravity.CENTER, 0, 0);
            }else {
                mLoadingView.dismiss();
            }
        }

        super.onSucceed(loadKey, result);
    }

    @Override
    protected void onDestroy() {
        mLoadingView.dismiss();
        super.onDestroy();
    }

    @Override
    public void onError(String loadKey, Exception exception) {
        // Ends the spinner so the list can be pulled again after an error.
        this.userCardList.onRefreshComplete();

        super.onError(loadKey, exception);
        mLoadingView.showAtLocation(CommonLoadingView.TYPE_ERROR, userCardList, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onFailure(String loadKey, ResultModel result) {
        this.userCardList.onRefreshComplete();
        super.onFailure(loadKey, result);
        mLoadingView.showAtLocation(CommonLoadingView.TYPE_ERROR, userCardList, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        List<UserCardData>  userCardDatas = userCardListAdapate.getUserCardDatas();
        // Positions are shifted by one for the pull-to-refresh header row, so position 1 maps to
        // index 0.
        if (position<=userCardDatas.size()){
            UserCardData userCardData = userCardDatas.get(position - 1);
            // Only cards whose status and use status are both 0 open the coupon page; other taps
            // do nothing.
            if (userCardData.getStatus() == 0 && userCardData.getUseStatus() == 0){
                Intent intent = new Intent(this,WebViewActivity.class);
                // The page is chosen by the card's pid and carries the user's token and uid as
                // query parameters.
                String strUrl = "https://coupon-pages.example/coupon?pid="+userCardData.getPid()+"&token="+getToken()+"&uid="+getUid();
                intent.putExtra("KEY_URL",strUrl);
                startActivity(intent);
            }else {
                return;
            }
        }

    }

    /**
     * 下拉刷新
     *
     * @param refreshView PullToRefreshBase.
     *
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging and restores pull-up, undoing the end-of-list state set in onSucceed.
        this.page = 1;
        this.userCardList.setMode(PullToRefreshBase.Mode.BOTH);
        this.loadData();
    }

    /**
     * 上拉刷新
     *
     * @param refreshView PullToRefreshBase.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // After the last page, page is -1 and nothing is requested; otherwise the next page is
        // loaded.
        if (page > 0) {
            page++;
            loadData();
        }
    }
}
