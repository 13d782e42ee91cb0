/*
 * Shows recommended artists in an RcmdView and lets the user fetch another batch or follow the
 * selected ones. onCreateView builds the view, wires both "change" controls and the edit frame to
 * onClick, and loads the first page of 5 when logged in. Each change click requests the next page.
 * A non-null reply is handed to the view, which is redrawn, and the page index advances. A follow
 * click joins the view's selected ids into a comma list and posts it to the add-follow endpoint.
 * On success the user sees a toast and the SquareActivity callback is told to show the dynamic
 * section.
 */
package com.rallerel.mglive.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.RcmdStarsData;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

public class RcmdStarFragment extends BaseFragment implements View.OnClickListener {
	private RcmdView mRcmdView;
	private SquareActivity.CallBack  mCallBack;
	/**
	 * Advances on every non-null batch, so each change click fetches a different batch of 5.
	 */
	private int mPageIndex = 1;
	private int mPagerSize = 5;
	private List<RcmdStarsData> mListData;
	private DynamicFragment mDynamicFragmeng;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRcmdView =new RcmdView(getActivity());
		mRcmdView.mRcmdInfo.mBanner.mChange.setOnClickListener(this);
		mRcmdView.mRcmdInfo.mBanner.mChangeBtn.setOnClickListener(this);
		mRcmdView.mEdtFrame.setOnClickListener(this);
		loadData();
		return mRcmdView;
	}

	public DynamicFragment getDynamicFragmeng() {
		return mDynamicFragmeng;
	}

	public void setDynamicFragmeng(DynamicFragment mDynamicFragmeng) {
		this.mDynamicFragmeng = mDynamicFragmeng;
	}

	private void loadData() {
		if(mListData == null){
			mListData = new ArrayList<RcmdStarsData>();
		}
		// When logged out, no request is made and the view keeps whatever it already shows.
		if(isLogin()){
			requestDate(mPageIndex,mPagerSize,BuildConfig.URL_RCMD_STAR_LIST);
		}
	}
	
	private void addFlow(){
		String followIds ="";
		// Ids come from the view's selection. A null view, a null id list or an empty id list
		// shows a toast instead of posting.
		if(mRcmdView!= null && mRcmdView.getListIds()!= null && mRcmdView.getListIds().size()>0){
			for (String uid:mRcmdView.getListIds() ){
				// Each id keeps a trailing comma. For example, "a" and "b" become "a,b,".
				followIds += uid+",";
			}
			// followIds is non-empty whenever the list was. A logged-out user therefore falls
			// through silently, with no toast.
			if(isLogin() && followIds.length()>0){
		        RequestBody rb =  new FormEncodingBuilderEx()
		        .add("uid", getUserInfo().getUid())
		        .add("token", getUserInfo().getToken())
		        .add("followid",followIds)
		        .build();
		        post(BuildConfig.URL_ADD_FOLLOW,rb);
			}
		}else{
			Toast.makeText(getActivity(), "您没有选择任何要关注的艺人哦~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only uid, page and pageSize are sent, with no token.
	 */
	private void requestDate(int pageNum,int pageSize,String url){
        RequestBody rb =  new FormEncodingBuilderEx()
        .add("uid", getUserInfo().getUid())
        .add("page", pageNum+"")
        .add("pageSize", pageSize+"")
        .build();
        post(url,rb);
	}
	
	@Override
	public void onSucceed(String url, ResultModel resultModel) {
    	super.onSucceed(url, resultModel);
		L.d("JUNE", "URL="+url);
		L.d("JUNE", "JSON="+resultModel.getData());
		if(url.contains(BuildConfig.URL_RCMD_STAR_LIST)){
			try{
				List<RcmdStarsData> arrray =JSON.parseArray(resultModel.getData(), RcmdStarsData.class);
				if(arrray != null){
					// Both branches are empty, so the first page and later pages are handled the
					// same way.
					if(mPageIndex>1){
					}else{
					}
					mPageIndex++;
					mRcmdView.setListData(arrray);
					mRcmdView.updateView();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(url.contains(BuildConfig.URL_ADD_FOLLOW)){
			Toast.makeText(getActivity(), "关注成功!", Toast.LENGTH_SHORT).show();
			// Passes true twice. This requires setCallBack to have been called before the follow
			// reply arrives.
			getCallBack().isDynamicShow(true,true);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Either change control loads the next batch. The edit frame submits the follow.
		if(v == mRcmdView.mRcmdInfo.mBanner.mChangeBtn || v == mRcmdView.mRcmdInfo.mBanner.mChange){
			loadData();
		}else if(v == mRcmdView.mEdtFrame){
			addFlow();
		}
	}

	public SquareActivity.CallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(SquareActivity.CallBack  mCallBack) {
		this.mCallBack = mCallBack;
	}
	
	
	
	
}
