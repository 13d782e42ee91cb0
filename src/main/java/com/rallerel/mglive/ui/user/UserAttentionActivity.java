/*
 * Lists the stars the signed-in user follows, in a pull-to-refresh list loaded one page at a time
 * from URL_USER_STARS. Tapping a row opens that star's detail screen. page holds the next page to
 * request and -1 marks that the last page has arrived. Pull-down resets page to 1, and pull-up
 * moves it forward only while it is positive. Every failure or error callback ends the refresh
 * indicator and shows a retry view over the list.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.adapter.AttentionListViewAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserAttentionActivity extends BaseActionActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    public static final String KEY_ATTEN_NUM = "KEY_ATTEN_NUM";

    private AttentionListViewAdapter mUserAttenAdapter;

    private PullToRefreshListView mUserAttenList;
    
    private int page = 1;

    private LoadingViewHelper mLoadingViewHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count goes in the title only when it is positive; for example 5 gives "<title> (5)".
        int attenNum = getIntent().getIntExtra(KEY_ATTEN_NUM, 0);
        if (attenNum > 0) {
            setTitle(getString(R.string.user_recommend_attention) + " (" + attenNum + ")");
        } else {
            setTitle(R.string.user_recommend_attention);
        }

        // finish() does not return early, so the layout setup and first request below still run.
        if(!isLogin()){
        	finish();
        }
        setContentView(R.layout.activity_user_attention);
        initView();
        loadUserFollows();
        mLoadingViewHelper.showLoading();
    }

    private void initView() {
    mUserAttenList = (PullToRefreshListView) findViewById(R.id.lv_user_atten);
               
    mUserAttenAdapter = new AttentionListViewAdapter(this,2);
    mUserAttenList.setAdapter(mUserAttenAdapter);
    mUserAttenList.setOnItemClickListener(this);
    mUserAttenList.setMode(PullToRefreshBase.Mode.BOTH);
    mUserAttenList.setOnRefreshListener(this);
                

    mLoadingViewHelper = new LoadingViewHelper(mUserAttenList);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
    	// The item is read through the parent's adapter, so the position is matched against the
    	// same adapter that reported it.
    	StarModel info = (StarModel)parent.getAdapter().getItem(position);
    	Intent intent = new Intent(this,StarDetailActivity.class);
    	intent.putExtra("KEY_STAR_ID", info.getUid());
    	startActivity(intent);
    }
    
    private void loadUserFollows() {
        // Once a short page sets page to -1, no request is sent, and this includes retries from
        // the error view.
        if(page >= 1){
        	L.d("我的关注page",""+page);        	
			// This request sends only uid, page and pageSize. It carries no token, unlike the fans
			// list.
			Map<String, String> params = new FormEncodingBuilderEx()
            .add("uid",getUid())
            .add("page", ""+page)
            .add("pageSize",Constant.PAGE_SIZE.toString())
            .build();
			post(BuildConfig.URL_USER_STARS, params);
        }
    }

    @Override
    public void onSucceed(String action, ResultModel result) throws JSONException {
        if (BuildConfig.URL_USER_STARS.equals(action)) {
            mLoadingViewHelper.restore();
            List<StarModel> userAttens = JSON.parseArray(result.getData(), StarModel.class);
            // A reply without data is an empty page.
            if (userAttens == null) {
                userAttens = new ArrayList<>();
            }
            // Page 1 replaces the list, or shows the empty view when nothing came back. Later
            // pages are appended.
            if(page == 1){
            	if(userAttens != null && userAttens.size() != 0){
            		mUserAttenAdapter.setAttentionList(userAttens);
            	}else{
            		mLoadingViewHelper.showEmpty(R.string.empty_atten,R.drawable.empty_live_dynamic);
            	}
            }else if(page > 1){
            	mUserAttenAdapter.addAttentionList(userAttens);
            }
            
            L.d("我的关注结果", ""+userAttens.size());
            mUserAttenAdapter.notifyDataSetChanged();
            // The time returned here sets how long to wait before pull-up is removed.
            long nTime = mUserAttenList.onRefreshComplete();
            
    		// A page shorter than PAGE_SIZE ends paging. For example, if PAGE_SIZE were 20, a
    		// reply of 3 stars sets page to -1 and pull-up is switched off nTime + 500 ms later.
    		if (userAttens.size() < Constant.PAGE_SIZE) {
    			//如果这一页返回的数量不足一页，把上拉操作去掉
    			page = -1;
    			new Handler().postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					mUserAttenList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    				}
    			}, nTime + 500);
    		}
        }
        super.onSucceed(action, result);
    }

    @Override
    public void onFailure(String action, ResultModel result) { 
    	// This runs for any action without checking it. Here only the star list request is posted.
    	mUserAttenList.onRefreshComplete();
    	showErrorView();
        super.onFailure(action, result);
    }

    @Override
    public void onError(String action, Exception error) {
        mUserAttenList.onRefreshComplete();
    	showErrorView();
        super.onError(action, error);
    }
    
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    	// Pull-down starts again from page 1 and restores BOTH, which undoes the PULL_FROM_START
    	// set after the last page.
    	page = 1;
    	mUserAttenList.setMode(PullToRefreshBase.Mode.BOTH);
    	loadUserFollows();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    	// page is -1 once the last page has arrived, so pull-up stops requesting.
    	if(page > 0){
    		page++;
    		loadUserFollows();
    	}
    }
    
    private void showErrorView(){
        if (mLoadingViewHelper != null) {
            // The retry button asks again for the current page.
            mLoadingViewHelper.showError(R.string.refresh,new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    loadUserFollows();
                }
            });
        }
    }
}
