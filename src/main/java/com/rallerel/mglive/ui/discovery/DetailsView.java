/*
 * Lays out a full detail screen: a title bar pinned to the top, an edit button view pinned to the
 * bottom, and a scroll view between them holding one Details card. Callers set the post, praises
 * and comments through the setters and then call loadData, which forwards the non-null values to
 * Details and has it refill its views. The constructor's loadData call forwards nothing, as no
 * data is set yet. onDestroy passes through to Details so its video stops.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.CommenData;
import com.rallerel.mglive.data.discovery.DynamicData;
import com.rallerel.mglive.data.discovery.PraiseData;

import java.util.List;

/**
 * 详情页view
 */
public class DetailsView extends RelativeLayout {
	
	public static final int ID_BAR = 161059072;//bar id
	public static final int ID_CONTENT = 10230;//content id
	/**
	 * Public so callers can reach the card directly, for example to start its video.
	 */
	public Details mDetails;//详情内容
	private Bar mBar;//bar
	public EditBtnView mEditBtn;
	private DynamicData mDynamicData;//动态数据
	private List<CommenData> mCommenList;
	private List<PraiseData> mPraiseList;
	private ScrollView mScroll;
	
	public DynamicData getDynamicData() {
		return mDynamicData;
	}

	public void setDynamicData(DynamicData mDynamicData) {
		this.mDynamicData = mDynamicData;
	}

	public List<CommenData> getCommenList() {
		return mCommenList;
	}
	
	public void setCommenList(List<CommenData> mCommenList) {
		this.mCommenList = mCommenList;
	}
	
	public List<PraiseData> getPraiseList() {
		return mPraiseList;
	}

	public void setPraiseList(List<PraiseData> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	/**
	 * 构造函数，传入context
	 * 	初始化布局
	 * @param context
	 */
	public DetailsView(Context context) {
		super(context);
		setBackgroundColor(0xebf3f5f9);
		// Lets the view receive system window insets as padding.
		setFitsSystemWindows(true);
		init();
		loadData();
	}
	
	//加载数据
	public void loadData(){
		// Only non-null values are forwarded, so a null passed to a setter here does not clear
		// what Details already holds; Details.loadData runs every time regardless.
		if(getDynamicData() != null)
			mDetails.setDynamicData(getDynamicData());
		if(getCommenList() != null)
			mDetails.setCommenList(getCommenList());
		if(getPraiseList() != null)
			mDetails.setPraiseList(getPraiseList());
		mDetails.loadData();
	}
	
	//初始化布局
	private void init(){
		// The bar takes its height from the height_44dp dimension and is pinned to the top; its id
		// anchors the scroll view below.
		RelativeLayout.LayoutParams mBarLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_44dp));
		mBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBar = new Bar(getContext());
		mBar.setLayoutParams(mBarLP);
		mBar.setId(R.id.status_bar);
		
		// The edit button is Constant.sRealWidth wide and pinned to the bottom; its id anchors the
		// scroll view above.
		RelativeLayout.LayoutParams mEditBtnLP = new RelativeLayout.LayoutParams(Constant.sRealWidth, LayoutParams.WRAP_CONTENT);
		mEditBtnLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mEditBtn = new EditBtnView(getContext());
		mEditBtn.setLayoutParams(mEditBtnLP);
		mEditBtn.setId(R.id.bottomLayout);
		mScroll = new ScrollView(getContext());
		RelativeLayout.LayoutParams mScrollLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// BELOW and ABOVE make the scroll view fill exactly the space between the bar and the edit
		// button, using the ids set on those two views.
		mScrollLP.addRule(RelativeLayout.BELOW, R.id.status_bar);
		mScrollLP.addRule(RelativeLayout.ABOVE, R.id.bottomLayout);
		mScroll.setLayoutParams(mScrollLP);
		RelativeLayout.LayoutParams mDetailsLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDetails = new Details(getContext());
		mDetails.setLayoutParams(mDetailsLP);
		mScroll.addView(mDetails);
		mScroll.setVerticalScrollBarEnabled(false);
		addView(mBar);
		addView(mEditBtn);
		addView(mScroll);
		
	}
	/**
	 * Delegates to Details.onDestroy, which stops its video.
	 */
	public void onDestroy(){
		mDetails.onDestroy();
	}
	
	//bar
	class Bar extends FrameLayout{
		BaseBar mBar;
		public Bar(Context context) {
			super(context); 
			// Wraps a BaseBar titled 动态详情 on a dark background, with the BaseBar's share icon
			// hidden.
			setBackgroundColor(0xff242831);
			init();
		}
		private void init(){
			FrameLayout.LayoutParams mBarLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_44dp));
			mBarLP.gravity = Gravity.CENTER;
			mBar = new BaseBar(getContext(), "动态详情");
			mBar.mShareIcon.setVisibility(View.GONE);
			addView(mBar,mBarLP);
		}
	}

	

	
	
	
}
