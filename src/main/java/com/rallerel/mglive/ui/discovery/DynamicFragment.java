/*
 * Wraps a DynamicLayout created in onCreateView and forwards every network result and the pause
 * and destroy callbacks to it. Before forwarding a success for the my-dynamic endpoint, it parses
 * the data as a DynamicData list. If that list is null or empty, it tells the SquareActivity
 * callback to hide the section. The callback comes only through setCallBack, so it must be set
 * before such a response arrives for the hide signal to be sent.
 */
package com.rallerel.mglive.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.DynamicData;

import java.util.List;

public class DynamicFragment extends BaseFragment {
	private DynamicLayout mDynamicView;
	private SquareActivity.CallBack  mCallBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new DynamicLayout is built on each onCreateView call, and it must exist before
		// getDynamicView returns it here.
		initView();
		return getDynamicView();
	}

	public SquareActivity.CallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(SquareActivity.CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}


	private void initView() {
		setDynamicView(new DynamicLayout(getActivity(), this,true));
	}
	
	public DynamicLayout getDynamicView() {
		return mDynamicView;
	}

	public void setDynamicView(DynamicLayout mDynamicView) {
		this.mDynamicView = mDynamicView;
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) {
    	super.onSucceed(url, resultModel);

    	// The URL is matched by substring. A parse exception is only printed, so the layout below
    	// still receives the response.
    	if(url.contains(BuildConfig.URL_MY_DYNAMIC)){
    		try{
    			List<DynamicData> arrray =JSON.parseArray(resultModel.getData(), DynamicData.class);

    			// Only a null or empty result with a registered callback triggers false. A
    			// non-empty list calls nothing, so this path only ever hides the section.
    			if((arrray == null || arrray.size() == 0)&& getCallBack() != null){
    				getCallBack().isDynamicShow(false);
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}

    	// Every URL reaches the layout. Unlike onPause and onDestroy there is no null check, so
    	// onCreateView must have run first.
    	getDynamicView().onSucceed(url, resultModel);
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
    	super.onFailure(url, resultModel);
    	getDynamicView().onFailure(url, resultModel);
	}

	@Override
	public void onError(String url, Exception e) {
    	super.onError(url, e);
    	getDynamicView().onError(url, e);
	}
	
	public void onPause(){
		// The layout is paused before super.onPause. In onDestroy the order is reversed, with
		// super running first.
		if(getDynamicView() != null){
			getDynamicView().onPause();
		}
		super.onPause();
	}
	
	public void onDestroy(){
		super.onDestroy();
		if(getDynamicView() != null){
			getDynamicView().onDestroy();
		}
	}
	
}
