/*
 * Hosts one fragment at a time in square_content: DynamicFragment for the feed, or
 * RcmdStarFragment for recommendations. Both fragments receive the shared CallBack, which swaps
 * between them. mDynamicShown records which one is in place; showDynamic skips a second creation
 * unless a reload is asked for, and showRcmd hands the feed fragment to the recommendations. The
 * publish button is added to the title bar in code and, for signed-in users, reveals the
 * PublishPreView overlay, which the back key closes first. Results from publishing or from a
 * post's detail either refresh the feed in place or rebuild it.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.ui.user.MessageCenterActivity;
import com.rallerel.mglive.utils.StringUtil;

/**
 * The square ("我的动态" from the me tab): the feed of the followed stars' posts, or, when it is
 * empty, stars recommended to follow. "发布" opens the publish overlay (photo, text, video); a new
 * post or a deleted one reloads the feed. New comment messages show as a banner that opens the
 * message centre.
 */
public class SquareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The feed and the recommendations switch through this: isDynamicShow(false) when the feed is
	 * empty, isDynamicShow(true, true) when stars were followed and the feed should reload.
	 */
	public interface CallBack {
		void isDynamicShow(boolean show);

		void isDynamicShow(boolean show, boolean reload);
	}

	/** Result of PublisherActivity and of the video upload when a post went out. */
	private static final int RESULT_POSTED = 10;

	private BaseBar mBar;
	private TextView mPublishBtn;
	private TextView mMessageTip;
	private PublishPreView mPublishPreView;
	private DynamicFragment mDynamicFragment;
	private RcmdStarFragment mRcmdStarFragment;
	private boolean mDynamicShown;

	private final CallBack mCallBack = new CallBack() {
		@Override
		public void isDynamicShow(boolean show) {
			// The one-argument form never reloads.
			isDynamicShow(show, false);
		}

		@Override
		public void isDynamicShow(boolean show, boolean reload) {
			// With show true the feed replaces what is shown only when reload is true or the feed
			// is not already in place.
			if (show) {
				showDynamic(reload);
			} else if (mDynamicFragment == null || mDynamicFragment.getDynamicView() == null
					|| mDynamicFragment.getDynamicView().isLoadingFirstPage()) {
				// Only an empty first page means no posts; an empty later page is just the end.
				showRcmd();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		mBar = (BaseBar) findViewById(R.id.squ_bar);
		String title = getIntent().getStringExtra("TITLE_KEY");
		// Falls back to the fixed default title when the extra is null or empty.
		mBar.mTitle.setText(StringUtil.isNullorEmpty(title) ? "广场" : title);
		mBar.mShareIcon.setVisibility(View.GONE);
		mPublishBtn = new TextView(this);
		mPublishBtn.setText("发布");
		mPublishBtn.setTextColor(Color.WHITE);
		mPublishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp.rightMargin = Constant.toPix(30);
		// Right-aligned and vertically centred in the bar, 30 scaled units from its right edge.
		mBar.addView(mPublishBtn, lp);
		mPublishBtn.setOnClickListener(this);

		mPublishPreView = (PublishPreView) findViewById(R.id.publish_pre_view);
		mPublishPreView.mHideIcon.setOnClickListener(this);

		mMessageTip = (TextView) findViewById(R.id.tv_square_message);
		// The banner is set up only for a positive count; otherwise it is left as laid out and
		// gets no click listener, so its taps never reach onClick.
		int newMessages = getIntent().getIntExtra("KEY_SQUARE_MESSAGE_NEW_NUM", 0);
		if (newMessages > 0) {
			mMessageTip.setText(newMessages + "条新消息");
			mMessageTip.setVisibility(View.VISIBLE);
			mMessageTip.setOnClickListener(this);
		}
		// The feed is tried first; an empty first page switches to the recommendations through the
		// callback.
		showDynamic(false);
	}

	private void showDynamic(boolean reload) {
		if (mDynamicShown && !reload) {
			return;
		}
		// A new fragment is made each time, so a reload starts from a fresh feed rather than
		// reusing the old one.
		mDynamicFragment = new DynamicFragment();
		mDynamicFragment.setCallBack(mCallBack);
		// commitAllowingStateLoss lets the swap happen even after the activity state was saved,
		// such as when a callback arrives in the background; such a swap can be lost if the
		// activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.square_content, mDynamicFragment).commitAllowingStateLoss();
		mDynamicShown = true;
	}

	private void showRcmd() {
		mRcmdStarFragment = new RcmdStarFragment();
		mRcmdStarFragment.setCallBack(mCallBack);
		// Receives the feed fragment last created; onCreate always creates one before any swap can
		// happen.
		mRcmdStarFragment.setDynamicFragmeng(mDynamicFragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.square_content, mRcmdStarFragment).commitAllowingStateLoss();
		mDynamicShown = false;
	}

	@Override
	public void onClick(View v) {
		if (v == mPublishBtn) {
			// Guests are sent to login with a prompt instead of seeing the overlay.
			if (isLogin()) {
				mPublishPreView.setVisibility(View.VISIBLE);
			} else {
				jumpToLogin("登录以后才可以发布哦~");
			}
		} else if (v == mPublishPreView.mHideIcon) {
			mPublishPreView.hideSelf();
		} else if (v == mMessageTip) {
			mMessageTip.setVisibility(View.GONE);
			Intent intent = new Intent(this, MessageCenterActivity.class);
			// Passes the count from the starting intent rather than a fresh one, and asks for the
			// comment page.
			intent.putExtra(MessageCenterActivity.KEY_NEW_COMMENT_NUM, getIntent().getIntExtra("KEY_SQUARE_MESSAGE_NEW_NUM", 0));
			intent.putExtra(MessageCenterActivity.KEY_SHOW_PAGE_COMMENT, true);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new post, or a post deleted in its detail: the feed is read again.
		if (resultCode == RESULT_POSTED || (requestCode == DynamicLayout.REQUEST_DETAIL && resultCode == RESULT_OK)) {
			// Refreshes in place when the feed is showing and its view exists; otherwise a fresh
			// feed fragment replaces whatever is shown, recommendations included.
			if (mDynamicShown && mDynamicFragment.getDynamicView() != null) {
				mDynamicFragment.getDynamicView().refresh();
			} else {
				showDynamic(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the publish overlay; only a second press leaves the activity.
		if (mPublishPreView.getVisibility() == View.VISIBLE) {
			mPublishPreView.hideSelf();
			return;
		}
		super.onBackPressed();
	}
}
