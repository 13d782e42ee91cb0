/*
 * Shows WatchMMData profiles as a swipeable card stack. In onCreate it reads the aid and cid
 * extras, requests the free gift, and builds a root FrameLayout containing a parent frame that
 * holds the card stack, the title bar and the loading helper. It then loads the first page. Pages
 * of 30 are posted to the watch endpoint, and discarding a card near the end of the list asks for
 * the next page. onSucceed routes replies by URL substring: the gift goes to the adapter, and
 * watch data is filtered through checkData and appended. Watch-list failures show a retry view.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.GiftDataModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.ui.adapter.NormalDataAdapter;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.cardstack.CardStack;
import com.rallerel.mglive.widget.cardstack.CardEventListener;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NormalActivity extends BaseActivity implements CardEventListener{
	
    private CardStack mCardStack;
    private List<WatchMMData> mListData =new ArrayList<WatchMMData>();
    private NormalDataAdapter mAdapter;
    private FrameLayout mRootView;
    private FrameLayout mParentView;
    private ShareUtil mShareUtil;
    /**
     * Default bar title, replaced when the intent carries a non-empty "TITLE_KEY" extra.
     */
    private String mTitle = "看视频 找妹子";
    private String mAid;
    private String mCid;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * Next page to request, starting at 1. It advances only after a page is parsed with an adapter
     * present, so a failed request is retried with the same page.
     */
    private int mPageIndex = 1;
    /**
     * Stays null until the gift reply arrives. The retry button re-requests the gift only while
     * this is null.
     */
    private GiftDataModel mFreeGift;
    private String TAG = "JUNE";
    private int mPagerSize = 30;
    public static final String KEY_AID = "KEY_aid";
    public static final String KEY_CID = "KEY_cid";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mAid = intent.getStringExtra(KEY_AID);
        mCid = intent.getStringExtra(KEY_CID);
        // With the translucent status flag on KitKat and later, content starts under the status
        // bar. The bar's topMargin in initView offsets it by the status bar height.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestGiftDate();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
        mRootView = new FrameLayout(getContext());
        setContentView(mRootView);
        mRootView.setBackgroundResource(R.drawable.max_10_normal_bg);
        
        mParentView = new FrameLayout(getContext());
        LayoutParams mParentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mRootView.addView(mParentView, mParentViewLP);
      	
        mCardStack = new CardStack(getContext());
        // Turning off clipping on the stack lets cards draw outside the stack's own bounds.
        mCardStack.setClipChildren(false);
        mCardStack.setClipToPadding(false);
        mCardStack.setGravity(Gravity.CENTER);
        LayoutParams mCardStackLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mParentView.addView(mCardStack, mCardStackLP);
        mCardStack.setListener(this);


        //title
        String title = "";
        try{
        	title= intent.getStringExtra("TITLE_KEY");
        }catch (Exception e) {
        	L.e(TAG,e.getMessage());
		}
        if(!StringUtil.isNullorEmpty(title)){
        	mTitle = title;
        }
        
        // Must run after the title is resolved, because the bar is built with mTitle. It must also
        // run before loadData, which uses the mLoadingViewHelper created here.
        initView();
        
        mAdapter = new NormalDataAdapter(this,0,mListData);
        mCardStack.setContentResource(R.layout.card_content);
        mCardStack.setAdapter(mAdapter);
        mShareUtil = new ShareUtil(this);
        loadData();
    }

	/**
	 * A swipe ends only when its distance is strictly greater than 300. For example, 301 gives
	 * true and 300 gives false.
	 */
	private float mThreshold = 300;
	@Override
    public boolean swipeEnd(int section, float distance) {
    	return distance > mThreshold;
	}

	@Override
    public boolean swipeStart(int section, float distance) {
		return false;
	}

	@Override
    public boolean swipeContinue(int section, float distanceX, float distanceY) {
		return false;
	}

	@Override
    public void discarded(int index, int direction) {
		// Prefetches once a discarded index passes size minus 6. With 30 items, discarding index
		// 25 (greater than 24) calls loadData. Each qualifying discard posts a request with the
		// current mPageIndex.
		if(index > mListData.size()-6){
			loadData();
		}
	}

	@Override
    public void topCardTapped() {
	}

	private void initView() {
        BaseBar mBar = new BaseBar(this.getContext(), mTitle);
        LayoutParams mBarLP = new LayoutParams(
                Constant.sRealWidth,getResources().getDimensionPixelSize(R.dimen.height_44dp));
        mBarLP.topMargin = Constant.getStatusBarHeight(getContext());

        mBar.mShareIcon.setOnClickListener(new OnClickListener() {
			
			@Override
    		public void onClick(View v) {
				// Shares the card at the stack's current index, and only when that index is inside
				// mListData.
				int index = mCardStack.getCurrIndex();
				if(mCardStack != null && mListData.size()>index){
					WatchMMData mm =mListData.get(index);
					String title =mm.getNickName()+"  " + mm.getIntr();
					// The same nickname-plus-intro string is passed as both the first and the
					// second argument.
					mShareUtil.share(title, title,mm.getPhoto(), getShareUrl(mm));
				}
			}
		});
        mParentView.addView(mBar,mBarLP);
        mLoadingViewHelper =new LoadingViewHelper(mParentView);
    }
	
	private String getShareUrl(WatchMMData mm){
		// auid is the shown card's uid, uid is the signed-in user, and aid and cid are the intent
		// extras.
		return BuildConfig.URL_SHARE_ARTIST_DISCOVERY+"?auid="+mm.getUid()+"&uid="+getUid()+"&aid="+mAid+"&cid="+mCid;
	}
    private void loadData(){
    	requestDate(mPageIndex,mPagerSize);
    	// The loading view appears only while no cards exist, so later pages load without covering
    	// the stack.
    	if(mListData.size() == 0){
    		mLoadingViewHelper.showLoading();
    	}
    }
    
    private void requestDate(int pageNum,int pageSize){
        RequestBody rb =  new FormEncodingBuilderEx()
        .add("token", getToken())
        .add("aid",mAid)
        .add("cid",mCid)
        .add("uid",getUid())
        .add("page", pageNum+"")
        .add("pageSize", pageSize+"")
        .build();
        post(BuildConfig.URL_WATCH_MM,rb);
    }
    
    private void requestGiftDate(){
        RequestBody rb =  new FormEncodingBuilderEx()
        .build();
        post(BuildConfig.GET_FREE_GIFT,rb);
    }
    

    
    /**
     * Keeps only non-null items whose uid and photo are both non-empty, and never returns null.
     * For example, [A with uid and photo, null, B without photo] gives [A]. A null input gives an
     * empty list.
     */
    private List<WatchMMData> checkData(List<WatchMMData> mWathMMData){
    	List<WatchMMData> data =new ArrayList<WatchMMData>();
    	if(mWathMMData != null){
    		for(int i =0;i<mWathMMData.size();i++){
    			WatchMMData item = mWathMMData.get(i);
    			if(item != null && !StringUtil.isNullorEmpty(item.getUid()) && !StringUtil.isNullorEmpty(item.getPhoto())){
    				data.add(item);
    			}
    		}
    	}
    	return data;
    }
    
    @Override
    public void onError(String url, Exception e) {
    	super.onError(url, e);
    	// Only watch-list errors show the retry view. A failed gift request is ignored here.
    	if(url.contains(BuildConfig.URL_WATCH_MM)){
    		showErrorView();
    	}
    }
    
    @Override
    public void onFailure(String url,ResultModel resultModel){
    	super.onFailure(url, resultModel);
        // The server message is toasted for every failed URL, the gift request included.
        Toast.makeText(getContext(),
                resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    	if(url.contains(BuildConfig.URL_WATCH_MM)){
    		showErrorView();
    	}
    }

	private void showErrorView(){
		if(mLoadingViewHelper != null){
			mLoadingViewHelper.showError(R.string.refresh, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mFreeGift == null){
						requestGiftDate();
					}
					// Retry reloads the current mPageIndex, because the page was not advanced on
					// failure.
					loadData();
				}
			});
		}
	}
    @Override
    public void onSucceed(String url, ResultModel resultModel)throws JSONException {
    	super.onSucceed(url, resultModel);
    	if(url.contains(BuildConfig.GET_FREE_GIFT)){
    		mFreeGift = JSON.parseObject(resultModel.getData(), GiftDataModel.class);
    		mAdapter.setGiftData(mFreeGift);
    	}else if(url.contains(BuildConfig.URL_WATCH_MM)){
    		try{
    			List<WatchMMData> tempData = JSON.parseArray(resultModel.getData(), WatchMMData.class);
    			List<WatchMMData> arrray = checkData(tempData);
    			if(mAdapter != null){
    				mAdapter.addAll(arrray);
    				// An empty page still advances the index, because only a parse exception or a
    				// null adapter skips this step.
    				mPageIndex++;
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    		// restore runs even when parsing failed, so the loading view is always cleared after a
    		// watch reply.
    		if(mLoadingViewHelper != null){
    			mLoadingViewHelper.restore();
    		}
    	}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		  // Memory callbacks are forwarded so Glide can trim its caches.
		  Glide.with(this).onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		  Glide.with(this).onTrimMemory(level);
	}

    
}
