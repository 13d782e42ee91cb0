/*
 * Shows a template element's banner items in a swipeable ViewPager with a circle page indicator.
 * initUI copies the element's list into mImageList, computes the page height as screen width times
 * the element's height ratio, and either creates the adapter once or updates its height and
 * refreshes it. Taps on a page come back through onItemClick, which opens the item's target
 * through SchemaManager or, without one, opens LiveDetailActivity for an id whose type is "0" or
 * "1".
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.adapter.TemplateBannerAdapter;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.BannerModelData;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView implements TemplateInterface, TemplateBannerAdapter.onImageItemClickListener {
	
	/**
	 * Cleared and refilled in place, since this same instance is the one passed to the adapter.
	 */
	private List<BannerModelData> mImageList = new ArrayList<BannerModelData>(); // 图片地址集合
	
	private ViewPager mViewPager;
	
	private TemplateBannerAdapter mImageAdapter;
	
	private CirclePageIndicator mViewIndicator;

	public BannerView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.template_item_banner, null);
		mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager_template_item_viewpager);
		mViewIndicator = (CirclePageIndicator) mContentView.findViewById(R.id.indicator_template_item_indicator);
		return  mContentView ;
	}

	@Override
	public void initUI(ElementModel element) {
		if(element == null)
			return;
		if(element.getData() == null)
			return;
		// Unchecked cast: a payload that is not a List throws ClassCastException here.
		List<BannerModelData> list = (List<BannerModelData>) element.getData();
		mImageList.clear();
		mImageList.addAll(list);
		
		
		// The height is a ratio of screen width, so 0.5 on a 1080-pixel-wide screen gives 540; a
		// missing height leaves 0, and a non-numeric one throws NumberFormatException.
		double mheightRatio = 0;
		
		if(!StringUtil.isNullorEmpty(element.getHeight()))
			mheightRatio = Double.parseDouble(element.getHeight());
        int screenWidth = DeviceInfoUtil.getResolutionWidth(getContext());
        int mViewHeight =  (int)(screenWidth * mheightRatio);
		
		// The ViewPager, indicator and click listener are wired only on the first call; later
		// calls reuse the adapter.
		if (mImageAdapter == null) {
			mImageAdapter = new TemplateBannerAdapter(getContext(), mImageList, mViewHeight);
			mViewPager.setAdapter(mImageAdapter);
			mViewIndicator.setViewPager(mViewPager);
			mImageAdapter.setOnImageItemClickListener(this);
		} else {
			mImageAdapter.changeHeight(mViewHeight);
			mImageAdapter.notifyDataSetChanged();
		}
		// The indicator is hidden for zero or one banner.
		if(!(mImageList.size() > 1)){
			mViewIndicator.setVisibility(View.GONE);
		}else{
			mViewIndicator.setVisibility(View.VISIBLE);
		}
		
		mImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshView() {
		

	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void  onItemClick(BannerModelData model){
		if(model == null)
			return;
		String taget = model.getTarget();
		String type = model.getType();
		String id = model.getlId();
		// A non-empty target takes priority; type and id are only used when it is absent.
		if(!StringUtil.isNullorEmpty(taget)){
			SchemaManager.getInstance().jumpToActivity(getContext(), taget,false);
		}
		else{
			// Any other type, a null type, or a missing id makes the tap do nothing.
			if(!StringUtil.isNullorEmpty(id) && type != null && (("1".equals(type) || "0".equals(type)))){
				Intent intent = new Intent(getContext(), LiveDetailActivity.class);
				intent.putExtra("JUMP_INTENT_LID", id);
				intent.putExtra("JUMP_INTENT_TYPE", type);
				getContext().startActivity(intent);
			}
		}
	}

	@Override
	public boolean isData(ElementModel element) {
		// An empty list counts as no data here, although initUI would still accept it.
		if(element == null)
			return false;
		if(element.getData() == null)
			return false;
		List<BannerModelData> list = (List<BannerModelData>) element.getData();
		if(list == null || list.size() <= 0)
			return false;
		return true;
	}
}
