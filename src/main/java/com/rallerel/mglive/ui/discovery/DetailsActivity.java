/*
 * Builds a DetailsView in code, wires its praise, delete and send buttons and its comment list to
 * this activity, then asks for the post, its praise list and its comments. Every request goes out
 * through post. Its answer comes back in onSucceed, which tells requests apart by URL: loads
 * refresh the view, while praise, comment and delete actions reload the list they change. A post
 * passed in is shown at once and replaced when the detail answer arrives.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.CommenData;
import com.rallerel.mglive.data.discovery.DynamicData;
import com.rallerel.mglive.data.discovery.PraiseData;
import com.rallerel.mglive.ui.discovery.dynamic.CommentList;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One post ("动态详情"): opened with the post itself ("dynamicdata") or its id ("dynamic_id"). It
 * reads the post, its praises and its comments; the praise button adds or takes back one's praise,
 * the comment bar adds a comment, a tap on one's own comment removes it, and the author may delete
 * the post (result RESULT_OK). The post's video plays in place.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener, CommentList.OnItemClickListener {

	private DetailsView mDetailsView;
	/**
	 * The post on screen; replaced whenever URL_DYNAMIC_GET_DETAIL returns a non-null post.
	 */
	private DynamicData mDynamicData;
	private String mDynamicId;
	/**
	 * The last praise list from the server; isPraisedByMe reads it to choose between adding and
	 * taking back a praise.
	 */
	private List<PraiseData> mPraiseList;
	/**
	 * Keeps the video from starting twice, since showDynamic runs both for the passed post and for
	 * the detail answer.
	 */
	private boolean mVideoStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailsView = new DetailsView(this);
		setContentView(mDetailsView);
		mDetailsView.mDetails.mRight.mBottom.mGood.setOnClickListener(this);
		mDetailsView.mDetails.mRight.mBottom.mDelBtn.setOnClickListener(this);
		mDetailsView.mEditBtn.mSendBtn.setOnClickListener(this);
		mDetailsView.mDetails.mCommen.mComList.setOnItemClickListener(this);

		mDynamicData = (DynamicData) getIntent().getSerializableExtra("dynamicdata");
		if (mDynamicData != null) {
			mDynamicId = mDynamicData.getDynamicId();
			showDynamic();
		} else {
			mDynamicId = getIntent().getStringExtra("dynamic_id");
		}
		// With neither extra there is no id and nothing is requested; the buttons then return
		// early in onClick.
		if (!StringUtil.isNullorEmpty(mDynamicId)) {
			loadDetail();
			loadPraises();
			loadComments();
		}
	}

	/**
	 * Holds the uid, token and dynamicId fields that every request shares; callers add their own
	 * fields to the returned map.
	 */
	private Map<String, String> form() {
		return new FormEncodingBuilderEx()
				.add("uid", getUid())
				.add("token", getToken())
				.add("dynamicId", mDynamicId)
				.build();
	}

	private void loadDetail() {
		post(BuildConfig.URL_DYNAMIC_GET_DETAIL, form());
	}

	private void loadPraises() {
		post(BuildConfig.URL_DYNAMIC_PRAISE_LIST, form());
	}

	private void loadComments() {
		Map<String, String> param = form();
		// Only the first page of up to 100 comments is requested.
		param.put("page", "1");
		param.put("pageSize", "100");
		post(BuildConfig.URL_DYNAMIC_COMMEN_LIST, param);
	}

	private void showDynamic() {
		mDetailsView.setDynamicData(mDynamicData);
		mDetailsView.loadData();
		// The delete button shows only to a logged-in user whose uid equals the post's uid.
		boolean own = isLogin() && getUid() != null && getUid().equals(mDynamicData.getUid());
		mDetailsView.mDetails.mRight.mBottom.mDelBtn.setVisibility(own ? View.VISIBLE : View.GONE);
		if (!mVideoStarted && mDynamicData.getVideo() != null && !StringUtil.isNullorEmpty(mDynamicData.getVideo().getUrl())) {
			mVideoStarted = true;
			mDetailsView.mDetails.startVideo(mDynamicData.getVideo().getUrl());
		}
	}

	private boolean isPraisedByMe() {
		if (mPraiseList != null && isLogin()) {
			for (PraiseData p : mPraiseList) {
				// Matched by uid; with no list yet, or when logged out, the answer is false and a
				// tap sends an add.
				if (getUid().equals(p.getUid())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every action needs a login, so a guest is sent to log in before any button is checked.
		if (!isLogin()) {
			jumpToLogin("登录以后才可以操作哦~");
			return;
		}
		if (StringUtil.isNullorEmpty(mDynamicId)) {
			return;
		}
		if (v == mDetailsView.mDetails.mRight.mBottom.mGood) {
			post(isPraisedByMe() ? BuildConfig.URL_DYNAMIC_DEL_PRAISE : BuildConfig.URL_DYNAMIC_ADD_PRAISE, form());
		} else if (v == mDetailsView.mDetails.mRight.mBottom.mDelBtn) {
			new AlertDialog.Builder(this).setMessage("确定删除这条动态吗？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							post(BuildConfig.URL_DEL_DYNAMIC, form());
						}
					}).setNegativeButton("取消", null).show();
		} else if (v == mDetailsView.mEditBtn.mSendBtn) {
			String content = mDetailsView.mEditBtn.getText();
			// The text comes back trimmed, so a comment of only spaces is refused too.
			if (content.length() == 0) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> param = form();
			param.put("content", content);
			post(BuildConfig.URL_DYNAMIC_ADD_COMMEN, param);
		}
	}

	@Override
	public void onItemClick(final CommenData comment) {
		// Only the user's own comments offer removal; taps on other comments do nothing.
		if (isLogin() && getUid().equals(comment.getUid())) {
			new AlertDialog.Builder(this).setMessage("删除这条评论吗？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> param = form();
							param.put("commentId", comment.getCommentId());
							post(BuildConfig.URL_DYNAMIC_DEL_COMMEN, param);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException {
		super.onSucceed(url, resultModel);
		if (url.equals(BuildConfig.URL_DYNAMIC_GET_DETAIL)) {
			DynamicData data = JSON.parseObject(resultModel.getData(), DynamicData.class);
			if (data != null) {
				mDynamicData = data;
				showDynamic();
			}
		} else if (url.equals(BuildConfig.URL_DYNAMIC_PRAISE_LIST)) {
			mPraiseList = JSON.parseArray(resultModel.getData(), PraiseData.class);
			// Details only ever turns the button on; it is set back to off before each refresh.
			mDetailsView.mDetails.mRight.mBottom.mGood.mImg.setImageResource(R.drawable.max_dynamic_praise_off);
			mDetailsView.mDetails.mRight.mBottom.mGood.mTxt.setTextColor(0xff999999);
			mDetailsView.setPraiseList(mPraiseList);
			mDetailsView.loadData();
		} else if (url.equals(BuildConfig.URL_DYNAMIC_COMMEN_LIST)) {
			mDetailsView.setCommenList(JSON.parseArray(resultModel.getData(), CommenData.class));
			mDetailsView.loadData();
		} else if (url.equals(BuildConfig.URL_DYNAMIC_ADD_PRAISE) || url.equals(BuildConfig.URL_DYNAMIC_DEL_PRAISE)) {
			// A praise change is not applied locally; the praise list is read again, which resets
			// the button and redraws the list.
			loadPraises();
		} else if (url.equals(BuildConfig.URL_DYNAMIC_ADD_COMMEN)) {
			// The bar is cleared and the comments reloaded, so the new comment appears from the
			// server's list.
			mDetailsView.mEditBtn.clear();
			hideKeyboard();
			loadComments();
		} else if (url.equals(BuildConfig.URL_DYNAMIC_DEL_COMMEN)) {
			loadComments();
		} else if (url.equals(BuildConfig.URL_DEL_DYNAMIC)) {
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK lets an opener that used startActivityForResult know the post is gone.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		super.onFailure(url, resultModel);
		// Every failed request shows the server's message, whatever the action was.
		Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		mDetailsView.onDestroy();
		super.onDestroy();
	}
}
