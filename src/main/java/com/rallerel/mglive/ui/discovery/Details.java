/*
 * Builds, in code, a vertical detail card for one dynamic post: an author header that opens the
 * author's detail screen, a divider, a content block with text, an optional video player and
 * pictures, a praise bar, and a comment section. Callers fill it through setDynamicData,
 * setPraiseList and setCommenList and then call loadData, which copies the data into the child
 * views built by init. The constructor's own loadData call does nothing, because no data is set
 * yet. startVideo plays a path in the content block's IjkVideoView, showing a NotifyDialog off
 * Wi-Fi until the user has answered it; stopVideo and onDestroy stop playback. The inner classes
 * only build layouts and expose their child views as fields that loadData writes.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.CommenData;
import com.rallerel.mglive.data.discovery.DynamicData;
import com.rallerel.mglive.data.discovery.PraiseData;
import com.rallerel.mglive.ui.discovery.dynamic.CommentList;
import com.rallerel.mglive.ui.discovery.dynamic.PictureView;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.NetworkUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.NotifyDialog;
import com.rallerel.mglive.widget.media.IjkVideoView;
import com.rallerel.mglive.widget.media.VideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * Details View 
 */
public class Details extends LinearLayout implements NotifyDialog.onButtonClickListener {
	
	/**
	 * Source of every header, text, image and video value in loadData; while it is null, loadData
	 * leaves the views exactly as init built them.
	 */
	private DynamicData mDynamicData;//动态数据对象
	private PersonInfo mHeader;//个人信息部
	/**
	 * Public so holders can reach the video view and the bottom bar directly.
	 */
	public RightCon mRight;//内容区
	public ItemCommen mCommen;//评论区
	private ImageView mLine;//分割线
	private List<CommenData> mCommenList;
	private List<PraiseData> mPraiseList;
	/**
	 * Last path given to startVideo; on the non-Wi-Fi path it is handed to NotifyDialog.show along
	 * with the video view.
	 */
	public String mVideoPath = "";
	/**
	 * Resume position in the video; startVideo seeks to it only when it is greater than zero.
	 */
	private long mProgerss;
	/**
	 * Once either dialog button sets this, startVideo plays straight away even off Wi-Fi, for the
	 * rest of this instance's life.
	 */
	private boolean mHasNotify = false;//是否提示过用户在非wifi提醒
	
	
	public DynamicData getDynamicData() {
		return mDynamicData;
	}

	public void setDynamicData(DynamicData mDynamicData) {
		this.mDynamicData = mDynamicData;
	}
	
	/**
	 * Copies the comments element by element into a List<Object> for CommentList.notifyChanged. It
	 * reads getCommenList, so it throws on a null list; loadData checks for null before calling
	 * it.
	 */
	public List<Object> getObjectCommenList(){
		List<Object> list = new ArrayList<>();
		int MySize =  getCommenList().size();
		for (int i = 0; i < MySize; i++) {
			list.add(getCommenList().get(i));
		}
		return list;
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
	 * init must run before loadData, since loadData writes into the views init creates. No data is
	 * set at this point, so this loadData call changes nothing and callers must call loadData
	 * again after the setters.
	 */
	public Details(Context context) {
		super(context);
		init();
		loadData();
	}
	
	/**
	 * Each stop call has its own try, so a failure in stopBackgroundPlay still lets stopPlayback
	 * run; any exception is dropped.
	 */
	public void stopVideo(){
		try{mRight.mVideoView.stopBackgroundPlay();}catch(Exception e){}
		try{mRight.mVideoView.stopPlayback();}catch(Exception e){}
	}

	@Override
	public void onSure() {
		mHasNotify = true;
	}

	@Override
	public void onCancel() {
		mHasNotify = true;
	}

	/**
	 * Off Wi-Fi, before the user has answered the dialog, only the dialog is shown and playback is
	 * not started here. Otherwise the path is set, focus requested, the stored position restored
	 * if positive, and playback started.
	 */
	public void startVideo(String path){
		mVideoPath = path;
		if(!NetworkUtils.isWifi() && !mHasNotify){
			NotifyDialog mDia = new NotifyDialog(getContext());
			mDia.setOnButtonClickListener(this);
			mDia.show(mRight.mVideoView,mVideoPath);
			
		}else{
			mRight.mVideoView.setVideoPath(mVideoPath);
			mRight.mVideoView.requestFocus();
			if(mProgerss > 0)
				mRight.mVideoView.seekTo(mProgerss);
			mRight.mVideoView.start();
		}
	}
	
	/**
	 * Does nothing without dynamic data. With it, fills the header and text, toggles the video
	 * frame, passes images to the picture view, rebuilds the praise avatars and count, highlights
	 * the praise button if the current user is among the praisers, then updates the comment title
	 * and list.
	 */
	public void loadData(){
		if(mDynamicData!=null){
			Glide.with(getContext()).load(getDynamicData().getPhoto()).transform(new GlideRoundTransform(getContext(), Constant.toPix(70))).into(mHeader.mHeadIcon);
			mHeader.mName.setText(getDynamicData().getNickName());
			mHeader.mTime.setText(getDynamicData().getDate());
			mRight.mInfo.setText(getDynamicData().getContent());
			try{
				// The frame is shown only when a video object exists with a non-empty URL; any
				// exception from these getters leaves the visibility unchanged.
				if(getDynamicData().getVideo() != null && !StringUtil.isNullorEmpty(getDynamicData().getVideo().getUrl())){
					mRight.mVideoFrame.setVisibility(LinearLayout.VISIBLE);					
				}else{
					mRight.mVideoFrame.setVisibility(LinearLayout.GONE);
				}
			}catch(Exception e){}
			if(getDynamicData().getImages() != null)
				mRight.mPicture.notifyChanged(getDynamicData().getImages());
			
			// One params object, 54 by 54 with a 15 left margin, is shared by every avatar added
			// below.
			LinearLayout.LayoutParams mIconLP = new LinearLayout.LayoutParams(Constant.toPix(54),Constant.toPix(54));
			mIconLP.gravity = Gravity.CENTER_VERTICAL;
			mIconLP.leftMargin = Constant.toPix(15);
			// Cleared first so repeated loadData calls do not stack avatars from earlier calls.
			mRight.mBottom.mPraiseLayout.removeAllViews();
			if (getPraiseList() != null) {
				// The count shows the full list size with a leading space, matching the " 0" start
				// text, even when fewer avatars are drawn.
				mRight.mBottom.mGood.mTxt.setText(" "+getPraiseList().size());
				for (PraiseData good : mPraiseList) {
					// The context is cast to BaseActivity, so this view must live in one; the
					// first praise whose uid matches the current user's switches the icon and text
					// colour, and the loop stops there.
					if (good.getUid().equals(((BaseActivity)getContext()).getUid())) {
						mRight.mBottom.mGood.mImg.setImageResource(R.drawable.max_dynamic_praise_on);
						mRight.mBottom.mGood.mTxt.setTextColor(0xffff7919);
						break;
					} 
				}
				// The break comes after addView, so indices 0 to 5 are added: a list of 10 praises
				// draws 6 avatars, a list of 3 draws all 3, an empty list draws none.
				for (int i = 0; i < getPraiseList().size(); i++) {
					ImageView mIcon = new ImageView(getContext());
					mIcon.setLayoutParams(mIconLP);
					Glide.with(getContext()).load(getPraiseList().get(i).getPhoto()).transform(new GlideRoundTransform(getContext(), Constant.toPix(54))).into(mIcon);
					mRight.mBottom.mPraiseLayout.addView(mIcon);
					if (i > 4) {
						break;
					}
				}
			}
			if (getCommenList() != null) {
				// The title is built from the list size, so 12 comments give 评论(12); the list
				// itself is passed as a List<Object> copy.
				mCommen.mTopTxt.setText("评论("+getCommenList().size()+")");
				mCommen.mComList.notifyChanged(getObjectCommenList());
			}
		}
	}
	
	//初始化布局
	private void init(){
		// Stacks header, divider, content block and comment section top to bottom, in the order
		// they are added.
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xccffffff);
		mHeader = new PersonInfo(getContext());
		// The header is a fixed 720 wide and 111 high, centred horizontally.
		LinearLayout.LayoutParams mHeaderLP = new LinearLayout.LayoutParams(Constant.toPix(720), Constant.toPix(111));
		mHeaderLP.gravity = Gravity.CENTER_HORIZONTAL;
		mHeader.setLayoutParams(mHeaderLP);
		addView(mHeader);
		mHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens StarDetailActivity with the post author's uid under "KEY_STAR_ID"; the
				// context is cast to Activity, and mDynamicData must be set by the time of the
				// click.
				Intent mIntent = new Intent(getContext(), StarDetailActivity.class);
				mIntent.putExtra("KEY_STAR_ID", mDynamicData.getUid());
				((Activity)getContext()).startActivity(mIntent);
			}
		});
		//分割线
		mLine = new ImageView(getContext());
		// The divider is a 720-wide, 2-high strip coloured by its background.
		LinearLayout.LayoutParams mLineLP = new LinearLayout.LayoutParams(Constant.toPix(720), Constant.toPix(2));
		mLineLP.gravity = Gravity.CENTER_HORIZONTAL;
		mLine.setLayoutParams(mLineLP);
		mLine.setBackgroundColor(0xffebebeb);
		addView(mLine);
		
		//内容区
		LinearLayout.LayoutParams mRightLP = new LinearLayout.LayoutParams(Constant.toPix(720), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The content block is 720 wide, wraps its height and sits 21 below the divider.
		mRightLP.gravity = Gravity.CENTER_HORIZONTAL;
		mRightLP.topMargin = Constant.toPix(21);
		mRight = new RightCon(getContext());
		addView(mRight,mRightLP);
		
		//评论区
		LinearLayout.LayoutParams mCommenLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The comment section spans the full width, unlike the 720-wide blocks above, and has its
		// own tinted background.
		mCommenLP.gravity = Gravity.CENTER_HORIZONTAL;
		mCommen = new ItemCommen(getContext());
		mCommen.setLayoutParams(mCommenLP);
		mCommen.setBackgroundColor(0xeaf3f5f9);
		addView(mCommen);
	}

	//内容区
	class RightCon extends LinearLayout implements View.OnClickListener{
		
		TextView mInfo;//Live Show说明
		FrameLayout mVideoFrame;
		IjkVideoView mVideoView; 
		VideoController mController;
		MaxSeekBar mSeekBar;//进度条
		PictureView mPicture;//图片
		public BottomBar mBottom;//底部操作区
		/**
		 * Tracks controller visibility for tap toggling; it starts false although init calls
		 * mController.show(), so the first tap calls show again.
		 */
		boolean isControllerShowing = false;
		public RightCon(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			init();
		}
		/**
		 * Stacks the text, a 720 by 540 video frame, the picture view and the bottom bar, in that
		 * order.
		 */
		private void init(){
			LinearLayout.LayoutParams mInfoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mInfoLP.gravity = Gravity.LEFT | Gravity.TOP;
			mInfoLP.bottomMargin = Constant.toPix(17);
			mInfo = new TextView(getContext());
			mInfo.setLayoutParams(mInfoLP);
			mInfo.setLayoutParams(mInfoLP);
			mInfo.setTextColor(0xff585858);
			mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
			// Fixed text that loadData replaces with the post content once data is set.
			mInfo.setText("今晚的live show马上就要开始了，小伙伴们不要走开哦！感谢张杰为我帮唱好紧张～感谢感谢张杰\uD83D\uDC7F");
			LinearLayout.LayoutParams mPictureLP = new LinearLayout.LayoutParams(Constant.toPix(720),LinearLayout.LayoutParams.MATCH_PARENT);
			mPictureLP.gravity = Gravity.CENTER_HORIZONTAL;
			mPicture = new PictureView(getContext(),true);
			mPicture.setLayoutParams(mPictureLP);
			LinearLayout.LayoutParams mImageLP = new LinearLayout.LayoutParams(Constant.toPix(720),Constant.toPix(540));
			mImageLP.gravity = Gravity.CENTER_HORIZONTAL;
			mVideoFrame = new FrameLayout(getContext());
			mVideoFrame.setLayoutParams(mImageLP);
			// The video view fills the frame at the same 720 by 540 size.
			FrameLayout.LayoutParams mVideoViewLP = new FrameLayout.LayoutParams(Constant.toPix(720),Constant.toPix(540));
			mVideoView = new IjkVideoView(getContext());
			mVideoView.setBackgroundColor(0xff000000);
			mController = new VideoController(getContext());
			mVideoView.setController(mController);
			mVideoView.setLayoutParams(mVideoViewLP);
			mVideoView.setOnClickListener(this);
			// The seek bar is added to the same FrameLayout after the video view, so it overlays
			// the video's bottom edge.
			mSeekBar = new MaxSeekBar(getContext());
			FrameLayout.LayoutParams mSeekBarLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mSeekBarLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
			mSeekBar.setLayoutParams(mSeekBarLP);
			// Wires the controller to the seek bar's pause button, bar and two time labels, so
			// those widgets drive and show playback.
			mController.initControllerView(mSeekBar.mSeekHolder.mBtnPause,mSeekBar.mSeekHolder.mSeekbar,mSeekBar.mSeekHolder.mCurrTime,mSeekBar.mSeekHolder.mEndTime);
			mController.show();
			mVideoFrame.addView(mVideoView);
			mVideoFrame.addView(mSeekBar);
			LinearLayout.LayoutParams mButtonLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Constant.toPix(60));
			mButtonLP.gravity =  Gravity.LEFT |Gravity.TOP;
			mButtonLP.bottomMargin = Constant.toPix(30);
			mButtonLP.topMargin = Constant.toPix(30);
			mBottom = new BottomBar(getContext());
			mBottom.setLayoutParams(mButtonLP);
			addView(mInfo);
			addView(mVideoFrame);
			addView(mPicture);
			addView(mBottom);
		}
		/**
		 * Only taps on the video view toggle the controller; taps from any other view using this
		 * listener are ignored.
		 */
		@Override
		public void onClick(View v) {
			if (v == mVideoView) {
				if (isControllerShowing){
					mController.hide();
					isControllerShowing = false;
				}else{
					mController.show();
					isControllerShowing = true;
				}
			}
				
		}
		
		
	}
	
	//底部操作区
	class BottomBar extends RelativeLayout{

		LinearLayout mRight;
		LinearLayout mLeft;
		TextView mTag;
		public Item mGood;
		public Item mDelBtn;
		/**
		 * Row inside the horizontal scroll view that loadData clears and fills with praise
		 * avatars.
		 */
		LinearLayout mPraiseLayout;
		public BottomBar(Context context) {
			super(context);
			init();
		}
		/**
		 * Builds a right-aligned row holding the praise and delete buttons, and a left row holding
		 * the label and a scrolling avatar strip that fills the remaining width.
		 */
		private void init(){
			//点赞按钮
			LinearLayout.LayoutParams mGoodLP = new LinearLayout.LayoutParams(Constant.toPix(103),Constant.toPix(50));
			// Starts with the off icon and a " 0" count; loadData replaces both when praise data
			// is present.
			mGood = new Item(getContext(),R.drawable.max_dynamic_praise_off," 0");
			mGood.setLayoutParams(mGoodLP);
			mGood.setBackgroundResource(R.drawable.max_10_tag_bg);
			//删除按钮
			LinearLayout.LayoutParams mDelBtnLP = new LinearLayout.LayoutParams(Constant.toPix(103),Constant.toPix(50));
			mDelBtnLP.leftMargin = Constant.toPix(15);
			mDelBtn = new Item(getContext(),0,"删除");
			mDelBtn.mTxt.setTextColor(0xff56bafc);
			mDelBtn.setLayoutParams(mDelBtnLP);
			mDelBtn.setBackgroundResource(R.drawable.max_10_tag_bg);
			// The delete button starts hidden and takes no space while GONE.
			mDelBtn.setVisibility(GONE);
			
			//布局
			RelativeLayout.LayoutParams mRightLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Constant.toPix(54));
			mRightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mRightLP.addRule(RelativeLayout.CENTER_VERTICAL);
			mRight = new LinearLayout(getContext());
			mRight.setLayoutParams(mRightLP);
			mRight.setOrientation(LinearLayout.HORIZONTAL);
			// This id lets the left row's LEFT_OF rule refer to this row, so the avatar strip ends
			// where the buttons begin.
			mRight.setId(R.id.squ_bar);
			mRight.addView(mGood);
			mRight.addView(mDelBtn);
			
			RelativeLayout.LayoutParams mLeftLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.toPix(54));
			mLeftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mLeftLP.addRule(RelativeLayout.CENTER_VERTICAL);
			// With ALIGN_PARENT_LEFT and LEFT_OF together, the left row spans from the parent's
			// left edge to the button row.
			mLeftLP.addRule(RelativeLayout.LEFT_OF,R.id.squ_bar);
			mLeft = new LinearLayout(getContext());
			mLeft.setLayoutParams(mLeftLP);
			mLeft.setOrientation(LinearLayout.HORIZONTAL);
			//标签
			LinearLayout.LayoutParams mTagLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTagLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mTag = new TextView(getContext());
			mTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
			mTag.setTextColor(0xff999999);
			mTag.setLayoutParams(mTagLP);
			mTag.setText("赞：");
			mLeft.addView(mTag);
			
			LinearLayout.LayoutParams mScrollViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			HorizontalScrollView mScrollView = new HorizontalScrollView(getContext());
			mScrollView.setLayoutParams(mScrollViewLP);
			mScrollView.setHorizontalScrollBarEnabled(false);
			// Adds 10 units of right padding after the last avatar inside the scroll view.
			mScrollView.setPadding(0, 0, Constant.toPix(10), 0);
			
			RelativeLayout.LayoutParams mPraiseListLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mPraiseLayout = new LinearLayout(getContext());
			mPraiseLayout.setLayoutParams(mPraiseListLP);
			mScrollView.addView(mPraiseLayout);
			mLeft.addView(mScrollView);
			
			addView(mRight);
			addView(mLeft);
		}
		/**
		 * Tag-style button: an optional icon and a label in a horizontal row, centred in a
		 * FrameLayout.
		 */
		class Item extends FrameLayout{
			
			ImageView mImg;
			TextView mTxt;
			LinearLayout mContent;
			public Item(Context context,int rsId,String txt) {
				super(context);
				init(rsId,txt);
			}
			private void init(int rsId,String txt){
				FrameLayout.LayoutParams mContentLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				mContentLP.gravity = Gravity.CENTER;
				mContent = new LinearLayout(getContext());
				mContent.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout.LayoutParams mImgLP = new LinearLayout.LayoutParams(Constant.toPix(26),Constant.toPix(29));
				mImg = new ImageView(getContext());
				// An rsId of 0 means no icon: mImg is still created but never added, as with the
				// delete button.
				if(rsId != 0){
					mImg.setImageResource(rsId);
					mImg.setLayoutParams(mImgLP);
					mContent.addView(mImg);
				}
				
				LinearLayout.LayoutParams mTxtLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mTxt = new TextView(getContext());
				mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
				mTxt.setTextColor(0xff999999);
				mTxt.setLayoutParams(mTxtLP);
				mTxt.setText(txt);
				mContent.addView(mTxt);
				
				addView(mContent,mContentLP);
			}
		}
		
	}
	/**
	 * Comment section: a 43-high tinted title bar showing the comment count, above a CommentList.
	 */
	class ItemCommen extends LinearLayout{
		TextView mTopTxt;
		CommentList mComList;
		public ItemCommen(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			// FrameLayout params, because the title text sits inside the FrameLayout mTopTitle
			// rather than in this LinearLayout.
			FrameLayout.LayoutParams mTopTxtLP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTopTxtLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mTopTxtLP.leftMargin = Constant.toPix(12);
			mTopTxt = new TextView(getContext());
			mTopTxt.setTextColor(0xff999999);
			mTopTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
			mTopTxt.setText("评论(0)");
			mTopTxt.setLayoutParams(mTopTxtLP);
			
			LinearLayout.LayoutParams mTopTitleLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Constant.toPix(43));
			FrameLayout mTopTitle = new FrameLayout(getContext());
			mTopTitle.addView(mTopTxt);
			mTopTitle.setBackgroundColor(0x08000000);
			mTopTitle.setLayoutParams(mTopTitleLP);
			addView(mTopTitle);
			
			LinearLayout.LayoutParams mComListLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			mComListLP.gravity = Gravity.LEFT;
			mComListLP.topMargin = Constant.toPix(10);
			mComListLP.bottomMargin = Constant.toPix(8);
			mComList = new CommentList(getContext(), true);
			addView(mComList,mComListLP);
		}
		
		
	}
	
	//个人信息
	class PersonInfo extends FrameLayout{

		ImageView mHeadIcon;
		TextView mName;
		TextView mTime;
		public PersonInfo(Context context) {
			super(context);
			init();
		}
		
		/**
		 * Places the avatar at the left, the name and time column beside it and an arrow icon at
		 * the right edge, all vertically centred.
		 */
		private void init(){
			//个人头像
			mHeadIcon = new ImageView(getContext());
			FrameLayout.LayoutParams mHeadIconLP = new FrameLayout.LayoutParams(Constant.toPix(70),Constant.toPix(70));
			mHeadIconLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mHeadIcon.setLayoutParams(mHeadIconLP);
			// Default avatar until loadData loads the post's photo into this view.
			mHeadIcon.setImageResource(R.drawable.max_10_head);
			addView(mHeadIcon);
			
			//名字
			mName = new TextView(getContext());
			// The name and time texts set here stay until loadData replaces them with the post's
			// values.
			mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
			mName.setTextColor(0xff666666);
			mName.setText("李娜");
			//时间
			mTime = new TextView(getContext());
			mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(20));
			mTime.setTextColor(0xff999999);
			mTime.setText("2015-06-26 11:28");
			//布局
			LinearLayout mRightPart = new LinearLayout(getContext());
			mRightPart.setOrientation(LinearLayout.VERTICAL);
			mRightPart.addView(mName);
			mRightPart.addView(mTime);
			FrameLayout.LayoutParams mRightLP = new FrameLayout.LayoutParams(Constant.toPix(630),LayoutParams.WRAP_CONTENT);
			mRightLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			// The left margin is the avatar width plus a gap, toPix(70) plus toPix(20), so the
			// column starts just right of the avatar.
			mRightLP.leftMargin = mHeadIconLP.width+ Constant.toPix(20);
			addView(mRightPart,mRightLP);
			
			//“>”符号
			ImageView mIcon = new ImageView(getContext());
			mIcon.setImageResource(R.drawable.max_10_dynamic_details_to_left);
			FrameLayout.LayoutParams mIconLP = new FrameLayout.LayoutParams(Constant.toPix(15),Constant.toPix(26));
			mIconLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mIcon.setLayoutParams(mIconLP);
			addView(mIcon);
		}
	}
	

	/**
	 * Stops playback; the host has to call this when the view is done, as DetailsView.onDestroy
	 * does.
	 */
	public void onDestroy() {
		stopVideo();
	}

}
