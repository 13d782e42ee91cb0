/*
 * Renders one feed post from a template element as a card with an author header, a cover or first
 * image, text, and praise, comment and share actions. initUI picks the DynamicModelData at the
 * element's start index and calls refreshView, which fills the widgets or resets them to a blank
 * state when there is no item. Praise state is kept in two places that doPraise updates together:
 * the item's count and flag, and a preferences-backed set of praised post ids that refreshView
 * reads back on every bind. Praise changes go out through a lazily created HttpUtils, and
 * onSucceed writes the same set again from the dynamicId in the result's parameters. Clicks route
 * to praise, share, image preview, the ad link or the detail screen.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.DynamicImag;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.discovery.publisher.pic.PicPreviewActivity;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.DynamicModelData;
import com.rallerel.mglive.ui.user.login.LoginDialogActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.SharePreferenceUtils;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own HttpUtils callback, so results of the praise requests sent by post come back to
 * onSucceed in this class.
 */
public class DynamicView extends BaseView implements TemplateInterface, HttpUtils.callBack{

	private RelativeLayout mDynamicTitleRe;
	private ImageView mIvDynamicHead;
	private TextView mTvDynamicName;
	private TextView mTvDynamicOnlineNum;
	private TextView mTvDynamicTime;
	private ImageView mIvDynamicBg;
	private ImageView mIvDynamicIcon;
	private TextView mIvDynamicImageNum;
	private TextView mTvDynamicDesc;
	private RelativeLayout mDynamicActionChat;
	private ImageView mIvDynamicChat;
	private TextView mTvDynamicChat;
	private RelativeLayout mDynamicActionZan;
	private ImageView mIvDynamicZan;
	private TextView mTvDynamicZan;
	private RelativeLayout mDynamicActionShare;
	private ImageView mIvDynamicShare;
	private TextView mTvDynamicShare;
	private RelativeLayout mReDynamicAction;
	private ImageView mIvDynamicZanAnim;

	private HttpUtils mHttpUtils;
	private SharePreferenceUtils sharePreferenceUtils;
	private DynamicModelData mData;
	private RelativeLayout mAdvertDetail;
	private TextView mAdvertTips;

	public DynamicView(Context context) {
		super(context);

		// This preferences file holds the ids of praised posts; onSucceed opens the same file name
		// again, so the two names must stay identical or the stored praise state splits in two.
		sharePreferenceUtils = new SharePreferenceUtils(getContext(), "com.rallerel.mglive.FILE_KEY_ZAN_DATA");
	}
	
	@Override
	public View initView() {
		// Inflated with no parent, so layout attributes on the XML root are not applied here;
		// setView then caches every child and wires the click targets.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_model_dynamic, null);
		setView(view);
		return view;
	}
	
	private void setView(View view){
		mDynamicTitleRe = (RelativeLayout) view.findViewById(R.id.dynamic_title_re);
		mIvDynamicHead = (ImageView) view.findViewById(R.id.iv_dynamic_head);
		mTvDynamicName = (TextView) view.findViewById(R.id.tv_dynamic_name);
		mTvDynamicTime = (TextView) view.findViewById(R.id.tv_dynamic_time);
		mTvDynamicOnlineNum = (TextView) view.findViewById(R.id.tv_dynamic_online_num);

		mIvDynamicBg = (ImageView) view.findViewById(R.id.iv_dynamic_bg);
		mIvDynamicIcon = (ImageView) view.findViewById(R.id.iv_dynamic_icon);
		mIvDynamicImageNum = (TextView) view.findViewById(R.id.iv_dynamic_image_num);
		mTvDynamicDesc = (TextView) view.findViewById(R.id.tv_dynamic_desc);

		mReDynamicAction = (RelativeLayout) view.findViewById(R.id.re_dynamic_action);
		mDynamicActionChat = (RelativeLayout) view.findViewById(R.id.dynamic_action_chat);
		mIvDynamicChat = (ImageView) view.findViewById(R.id.iv_dynamic_chat);
		mTvDynamicChat = (TextView) view.findViewById(R.id.tv_dynamic_chat);

		mDynamicActionZan = (RelativeLayout) view.findViewById(R.id.dynamic_action_zan);
		mIvDynamicZan = (ImageView) view.findViewById(R.id.iv_dynamic_zan);
		mTvDynamicZan = (TextView) view.findViewById(R.id.tv_dynamic_zan);

		mDynamicActionShare = (RelativeLayout) view.findViewById(R.id.dynamic_action_share);
		mIvDynamicShare = (ImageView) view.findViewById(R.id.iv_dynamic_share);
		mTvDynamicShare = (TextView) view.findViewById(R.id.tv_dynamic_share);
		mIvDynamicZanAnim = (ImageView) view.findViewById(R.id.iv_dynamic_zan_anim);

		mAdvertDetail = (RelativeLayout) view.findViewById(R.id.rl_advert_detail);
		mAdvertTips = (TextView) view.findViewById(R.id.tv_advert_tips);

		// The whole card is a click target; a click that matches no specific child falls to the
		// last branch of onClick and opens the detail screen. The background image gets its
		// listener later, in refreshView, and only for image posts.
		view.setOnClickListener(this);
		mDynamicActionZan.setOnClickListener(this);
		mDynamicActionShare.setOnClickListener(this);

		mAdvertDetail.setOnClickListener(this);
	}
	
	/**
	 * Blank state used when no item is bound: text cleared, default background, no avatar, no
	 * image count, unpraised icon, and the ad panel hidden with the description back at its normal
	 * height.
	 */
	private void toInitStadus(){
		mTvDynamicName.setText("");
		mTvDynamicTime.setText("");
		mTvDynamicOnlineNum.setText("");
		mTvDynamicDesc.setText("");
		mIvDynamicBg.setImageResource(R.drawable.default__img_11);
		mIvDynamicHead.setImageBitmap(null);
		mIvDynamicImageNum.setVisibility(View.GONE);
		mIvDynamicZan.setImageResource(R.drawable.dynamic_zan);
		
		revertAdvert();
	}
	
	@Override
	public void refreshView() {
		if(mData != null){

			String name = mData.getNickName();
			String time = mData.getDate();
			String photo = mData.getPhoto();
			String desc = mData.getContent();
			String imageUrl = photo;
			long count = mData.getPraiseCount();
			long commentCount = mData.getCommentCount();
			// Whether the post is praised comes from the local preferences set, not from the
			// server data, and it overwrites the item's flag so doPraise later reads the same
			// value the icon shows.
			boolean isPraised = sharePreferenceUtils.isZaned(mData.getDynamicId());
			mData.setIsPraised(isPraised);

			int type = mData.getType();
			// Type 3 shows the icon overlay and uses the cover image, falling back to the author
			// photo when the cover is empty; imageUrl starts as the photo, so that photo is also
			// the result whenever no better image is found.
			if(type == 3){
				mIvDynamicIcon.setVisibility(View.VISIBLE);
				mIvDynamicImageNum.setVisibility(View.GONE);
				
				imageUrl = mData.getCover();
				if(StringUtil.isNullorEmpty(imageUrl)){
					imageUrl = mData.getPhoto();
				}
				mIvDynamicBg.setClickable(false);
			} else if(type == 2) {
				mIvDynamicIcon.setVisibility(View.GONE);
				mIvDynamicImageNum.setVisibility(View.GONE);
				
				// Type 2 takes the video's cover when it is not empty; getVideo() is dereferenced
				// unchecked, so a type 2 item must carry a video object.
				String cover = mData.getVideo().getCover();
				if(!StringUtil.isNullorEmpty(cover)){
					imageUrl = cover;
				}
				mIvDynamicBg.setClickable(false);
			} else if(type == 1) {
				mIvDynamicIcon.setVisibility(View.GONE);
				mIvDynamicImageNum.setVisibility(View.GONE);
				
				// Type 1 shows the count badge only when there are images and the item is not an
				// ad, e.g. three images give "3" followed by the piece string; the first image's
				// big URL becomes the background when it is not empty.
				int num = 0;
				if(mData.getImages() != null){
					num = mData.getImages().size();
					if(num > 0 && !mData.isadvert()){
						mIvDynamicImageNum.setVisibility(View.VISIBLE);
						mIvDynamicImageNum.setText(num + getContext().getString(R.string.piece));
					}
					if(mData.getImages().size() > 0 ){
						String big = mData.getImages().get(0).getBig();
						if(!StringUtil.isNullorEmpty(big)){
							imageUrl = big;
						}
					}
				}
				// Only image posts get a clickable background with this view as its listener,
				// which leads to the full-screen preview in onClick.
				mIvDynamicBg.setClickable(true);
				mIvDynamicBg.setOnClickListener(this);
			}

			mDynamicTitleRe.setVisibility(View.VISIBLE);
			mIvDynamicBg.setVisibility(View.VISIBLE);
			mTvDynamicDesc.setVisibility(View.VISIBLE);
			mReDynamicAction.setVisibility(View.VISIBLE);

			if(!StringUtil.isNullorEmpty(name)){
				mTvDynamicName.setText(name);
			} else {
				mTvDynamicName.setText("");
			}

			if(!StringUtil.isNullorEmpty(desc)){
				mTvDynamicDesc.setText(desc);
			} else {
				mTvDynamicDesc.setText("");
			}

			if(!StringUtil.isNullorEmpty(time)){
				mTvDynamicTime.setText(time);
			} else {
				mTvDynamicTime.setText("");
			}
			
			if(!StringUtil.isNullorEmpty(photo)){
				mIvDynamicHead.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(photo).transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), R.dimen.height_32dp)}).into(mIvDynamicHead);
			} else {
				mIvDynamicHead.setImageBitmap(null);
			}

			// Zero or negative counts show the label text instead of a number, e.g. 0 praises
			// shows the praise string and 12 shows "12"; comments follow the same rule.
			if(count > 0){
				mTvDynamicZan.setText("" + count);
			} else {
				mTvDynamicZan.setText(getContext().getString(R.string.praise));
			}

			if(commentCount > 0){
				mTvDynamicChat.setText("" + commentCount);
			} else {
				mTvDynamicChat.setText(getContext().getString(R.string.comment));
			}

			if(isPraised){
				mIvDynamicZan.setImageResource(R.drawable.dynamic_zan_seleced);
				//点赞
			} else {
				mIvDynamicZan.setImageResource(R.drawable.dynamic_zan);
				//未点赞
			}

			// Ads get a 35dp description and a full-width banner whose height is width*300/750,
			// e.g. 1080px wide gives 324px, stretched with FIT_XY and no placeholder. Other posts
			// get a square image of screen width, cropped to fill, with the default image as
			// placeholder and error image.
			if(mData.isadvert()){
				mAdvertTips.setText(mData.getTips());
				mAdvertDetail.setVisibility(View.VISIBLE);
				mAdvertTips.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = mTvDynamicDesc.getLayoutParams();
				layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.height_35dp);
				mTvDynamicDesc.setLayoutParams(layoutParams);
				DisplayMetrics mtr = getContext().getResources().getDisplayMetrics();
				RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mIvDynamicBg.getLayoutParams();
				ps.height = ((mtr.widthPixels*300)/750);
				ps.width = mtr.widthPixels;
				mIvDynamicBg.setLayoutParams(ps);
				mIvDynamicBg.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(getContext()).load(imageUrl).placeholder(null).error(null).into(mIvDynamicBg);
			} else {
				// Needed because the ad branch changes layout params that otherwise stay on the
				// view when initUI later binds a non-ad item to it.
				revertAdvert();
				DisplayMetrics mtr = getContext().getResources().getDisplayMetrics();
				RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mIvDynamicBg.getLayoutParams();
				ps.height = mtr.widthPixels;
				ps.width = mtr.widthPixels;
				mIvDynamicBg.setLayoutParams(ps);
				mIvDynamicBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.default__img_11).error(R.drawable.default__img_11).into(mIvDynamicBg);

			}
		} else {
			toInitStadus();
		}
	}

	/**
	 * Hides the ad panel and tip and puts the description back to 40dp, undoing the ad layout from
	 * refreshView.
	 */
	private void revertAdvert(){
		mAdvertDetail.setVisibility(View.GONE);
		mAdvertTips.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParams = mTvDynamicDesc.getLayoutParams();
		layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.height_40dp);
		mTvDynamicDesc.setLayoutParams(layoutParams);
	}

	/**
	 * Animation and listener are built on first use in showPraiseAnim and reused for every later
	 * praise.
	 */
	private Animation mPraiseAnim;

	private Animation.AnimationListener mPraiseAnimListener;

	/**
	 * Applies praise optimistically: the request is sent and the label, icon, item count, item
	 * flag and preferences set all change at once, before any reply. A logged-out user only sees
	 * the login dialog. Example: count 1 and already praised gives n = 0, so the label falls back
	 * to the praise string.
	 */
	private void doPraise(){
		if(!MaxApplication.getInstance().isLogin()){ //点赞 登录
			jumpToLogin("登录以后才可以点赞哦~");
			return;
		} else {
			if(mData != null){
				long n = mData.getPraiseCount();
				String id = mData.getDynamicId();
				boolean praised = mData.isPraised();
				if(!praised){ //点赞
					n++;
					// Clamps the count so a negative stored value never shows, e.g. -3 becomes -2
					// after the increment and then 0.
					if(n < 0 ){
						n = 0;
					}
					// The same id is added to the preferences set here and again in onSucceed when
					// the server confirms.
					addPraise(BuildConfig.URL_DYNAMIC_ADD_PRAISE, id);
					if(n > 0){
						mTvDynamicZan.setText(""+ n);
					} else {
						mTvDynamicZan.setText(getContext().getString(R.string.praise));
					}
					mIvDynamicZan.setImageResource(R.drawable.dynamic_zan_seleced); //点赞
					mData.setPraiseCount(n);
					mData.setIsPraised(true);
					sharePreferenceUtils.addZanDynamic(mData.getDynamicId());

					// The floating animation plays only when adding praise, not when removing it.
					showPraiseAnim();

				} else { //取消赞
					n--;
					if(n < 0){
						n = 0;
					}
					removePraise(BuildConfig.URL_DYNAMIC_DEL_PRAISE, id);
					if(n > 0){
						mTvDynamicZan.setText(""+ n);
					} else {
						mTvDynamicZan.setText(getContext().getString(R.string.praise));
					}
					mIvDynamicZan.setImageResource(R.drawable.dynamic_zan); //取消点赞
					mData.setPraiseCount(n);
					mData.setIsPraised(false);
					sharePreferenceUtils.removeZanDynamic(mData.getDynamicId());
				}
			}
		}
	}

	/**
	 * The overlay is made visible for the run, and the listener hides it again when the animation
	 * ends.
	 */
	private void showPraiseAnim(){
		if(mPraiseAnim == null || mPraiseAnimListener == null){
			mPraiseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.praise_animation);
			mPraiseAnimListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					mIvDynamicZanAnim.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			};
			mPraiseAnim.setAnimationListener(mPraiseAnimListener);
		}

		mIvDynamicZanAnim.setVisibility(View.VISIBLE);
		mIvDynamicZanAnim.startAnimation(mPraiseAnim);
	}

	/**
	 * Opens the login dialog activity, passing the prompt shown to the user under the KEY_TITLE
	 * extra.
	 */
	public void jumpToLogin(String title){
		Intent intent = new Intent();
		intent.putExtra("KEY_TITLE", title);
		intent.setClass(getContext(), LoginDialogActivity.class);
		getContext().startActivity(intent);
	}

	/**
	 * Sends dynamicId, token and uid as form fields; removePraise builds the same fields and
	 * differs only in the URL it is given.
	 */
	private void addPraise(String url, String dynamicId){
		Map<String, String> param = new FormEncodingBuilderEx()
				.add("dynamicId", "" + dynamicId)
				.add("token", MaxApplication.getInstance().getToken())
				.add("uid", MaxApplication.getInstance().getUid()).build();
		post(url, param);
	}

	private void removePraise(String url, String dynamicId){
		Map<String, String> param = new FormEncodingBuilderEx()
				.add("dynamicId", "" + dynamicId)
				.add("token", MaxApplication.getInstance().getToken())
				.add("uid", MaxApplication.getInstance().getUid()).build();
		post(url, param);
	}

	/**
	 * No GET requests are made by this view; this always returns false without sending anything.
	 */
	@Override
	public boolean get(String url, Map<String, String> param) {
		return false;
	}

	/**
	 * Creates the HttpUtils on the first request with this view as callback and returns whatever
	 * its post returns.
	 */
	@Override
	public boolean post(String url, Map<String, String> param) {
		if(mHttpUtils == null){
			mHttpUtils = new HttpUtils(getContext(), this);
		}
		return mHttpUtils.post(url, param);
	}
	
	/**
	 * Errors and failures are ignored, so the optimistic change made in doPraise stays in place.
	 */
	@Override
	public void onError(String url, Exception e) {}

	@Override
	public Object asyncExecute(String url, ResultModel resultModel) {
		return null;
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		
	}

	/**
	 * Matches the reply by URL and reapplies the change to the same preferences file using the
	 * dynamicId from the request parameters; replies for any other URL are ignored.
	 */
	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException, RemoteException {
		if (BuildConfig.URL_DYNAMIC_DEL_PRAISE.equals(url)) {
			//删除赞
			String dynamicId = resultModel.getParam().get("dynamicId");
			SharePreferenceUtils sharePreferenceUtils = new SharePreferenceUtils(getContext(), "com.rallerel.mglive.FILE_KEY_ZAN_DATA");
			sharePreferenceUtils.removeZanDynamic(dynamicId);
		} else if (BuildConfig.URL_DYNAMIC_ADD_PRAISE.equals(url)) {
			//添加赞
			String dynamicId = resultModel.getParam().get("dynamicId");
			SharePreferenceUtils sharePreferenceUtils = new SharePreferenceUtils(getContext(), "com.rallerel.mglive.FILE_KEY_ZAN_DATA");
			sharePreferenceUtils.addZanDynamic(dynamicId);
		}
	}

	/**
	 * Created on the first share and reused afterwards.
	 */
	ShareUtil mShareUtil; //分享

	private void doShare(){
		//分享
		if(mData != null){
			if(mShareUtil == null){
				mShareUtil = new ShareUtil(getContext());
			}
			// Passes the current user's uid and token, the code 4, the post id and the author's
			// uid, with the last two arguments empty.
			mShareUtil.share(MaxApplication.getInstance().getUid(), MaxApplication.getInstance().getToken(), 4, mData.getDynamicId() , mData.getUid(), "", "");
		}
	}

	@Override
	public void onClick(View v) {
		// Action rows are matched by identity first, then the background and ad panel by view id;
		// anything else, including the card root, opens the details screen.
		if(v == mDynamicActionZan){ //点赞
			doPraise();

		} else if(v == mDynamicActionShare){
			doShare();

		} else if(v.getId() == R.id.iv_dynamic_bg){ //大图预览
			if(mData != null){
				// Image posts open the preview in view mode at the first image, with the full list
				// given as both the pictures and the selection; other types open the details
				// screen with the item as an extra, which therefore has to be Parcelable or
				// Serializable.
				if(mData.getType() == 1){
					ArrayList<String> imageList = getImageList();
					Intent intent = new Intent();
					intent.setClass(getContext(), PicPreviewActivity.class);
					intent.putStringArrayListExtra("piclists", imageList);
					intent.putStringArrayListExtra("picselectlists", imageList);
					intent.putExtra("type", 1);
					intent.putExtra("position", 0);
					intent.putExtra("currentMode", PicPreviewActivity.MODE_VIEW);
					intent.putExtra("maxSelectCount", 6);
					getContext().startActivity(intent);

				} else {
					Intent mIntent = new Intent(getContext(), DetailsActivity.class);
					mIntent.putExtra("dynamicdata", mData);
					getContext().startActivity(mIntent);
				}
			}


		} else if(v.getId() == R.id.rl_advert_detail) { //跳转广告详情
			toAdvert();

		}else{ //其他
			if(mData != null){
				Intent mIntent = new Intent(getContext(), DetailsActivity.class);
				mIntent.putExtra("dynamicdata", mData);
				getContext().startActivity(mIntent);
			}
		}
	}

	/**
	 * Jumps only when the ad link is not empty, and reads mData without a null check, so a bound
	 * item is expected whenever the ad panel can be clicked.
	 */
	private void toAdvert() {
		if(!StringUtil.isNullorEmpty(mData.getLinkurl())){
			SchemaManager.getInstance().jumpToActivity(getContext(), mData.getLinkurl(), false);
		}
	}

	/**
	 * Collects each image's big URL in list order; returns an empty list when there is no item or
	 * no image list, and a null big URL is added as null.
	 */
	private ArrayList<String> getImageList() {
		ArrayList<String> imageList = new ArrayList<String>();
		if (mData != null && mData.getImages() != null){
			DynamicImag model = null;
			List<DynamicImag> mList = mData.getImages();
			for (int i = 0; i < mList.size(); i++) {
				model = mList.get(i);
				imageList.add(model.getBig());
			}
		}
		return imageList;
	}
	
	@Override
	public void initUI(ElementModel element) {
		// Cleared first so a missing or too-short list shows the blank state rather than the
		// previous item, e.g. start index 2 with two items leaves mData null.
		mData = null;

		if(element != null && element.getData() != null && element.getData() instanceof ArrayList){
			// Unchecked cast: a list holding another type only fails with ClassCastException when
			// the item is assigned to mData.
			ArrayList<DynamicModelData> dynamicModelDatas = (ArrayList<DynamicModelData>) element.getData();
			int startIndex = element.getDataStartIndex();
			if(dynamicModelDatas != null && dynamicModelDatas.size() > startIndex) {
				mData = dynamicModelDatas.get(startIndex);
			}
		}

		refreshView();
	}

	@Override
	public boolean isData(ElementModel element) {
		// Uses the same test as initUI, so it returns true exactly when initUI would bind an item.
		if(element != null){
			int startIndex = element.getDataStartIndex();
			if(element.getData() != null && element.getData() instanceof ArrayList){
				ArrayList<DynamicModelData> dynamicModelDatas = (ArrayList<DynamicModelData>) element.getData();
				if(dynamicModelDatas != null && dynamicModelDatas.size() > startIndex){
					return true;
				}
			}
		}
		return false;
	}
}
