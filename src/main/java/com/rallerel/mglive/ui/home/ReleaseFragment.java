package com.rallerel.mglive.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.ui.discovery.PublishPreView;
import com.rallerel.mglive.ui.discovery.publisher.PublisherActivity;
import com.rallerel.mglive.ui.live.StarLiveSetActivity;
import com.rallerel.mglive.ui.record.RecordMainActivity;
import com.rallerel.mglive.widget.ArrayDegreeProvider;
import com.rallerel.mglive.widget.SatelliteMenu;
import com.rallerel.mglive.widget.SatelliteMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating release menu for star accounts, with image, video and live entries. The root view
 * starts hidden, and MainActivity fades it in and out as tabs change.
 */
public class ReleaseFragment extends BaseFragment implements View.OnTouchListener {
	private int mDuration = 400; // animation time 

    private SatelliteMenu mMenu;

	private View mView;

	/** Runs the delayed menu jumps; what is pending is dropped when the fragment is destroyed. */
	private Handler mHandler = new Handler();

	public static ReleaseFragment newInstance(){
		Bundle args = new Bundle();

		ReleaseFragment videoFragment = new ReleaseFragment();
		videoFragment.setArguments(args);
		return videoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_release, null);
		initUI(mView);
		return mView;

	}


	private void initUI(View view) {
		mMenu = (SatelliteMenu) view.findViewById(R.id.menu);

		// One gap angle per menu item, in degrees.
		float[] degress = {0, 45, 90};

		mMenu.setGapDegreeProvider(new ArrayDegreeProvider(degress));

		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		//图片id
		items.add(new SatelliteMenuItem(ID_IMG, R.drawable.release_img));
		//视频
		items.add(new SatelliteMenuItem(ID_VIDEO, R.drawable.release_video));
		//直播
		items.add(new SatelliteMenuItem(ID_LIVE, R.drawable.release_live));

		mMenu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {

				switch (id) {
					case ID_IMG:
						toImg();
						break;
					case ID_VIDEO:
						toVideo();
						break;
					case ID_LIVE:
						toLive();
						break;

					default:
						break;
				}

			}
		});

		mMenu.addItems(items);
		view.setOnTouchListener(this);
		view.setVisibility(View.GONE);
	}

	private void startShowAlphaAnim(final View view) {
		AlphaAnimation aa = new AlphaAnimation (0.0f, 1.0f);

		//设置动作持续时长
		aa.setDuration(mDuration);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the fade ends, so for the whole 400 ms the view
				// still reports its old state.
				view.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation (aa);
	}

	private void startHiddenAlphaAnim(final View view) {
		AlphaAnimation aa = new AlphaAnimation (1.0f, 0.0f);
		aa.setDuration(mDuration);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Collapses an open menu after hiding, so the menu reappears closed.
				view.setVisibility(View.GONE);
				if (mMenu.isRotated()) {
					mMenu.close();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(aa);
	}

	public void showRelease(){
		if (isStar() && mView.getVisibility() != View.VISIBLE) {
			startShowAlphaAnim(mView);
		}
		// Runs for every user, so any show request also collapses an open menu.
		if (mMenu.isRotated()) {
			mMenu.close();
		}

	}


	public void hiddenRelease(){
		if (isStar() && mView.getVisibility() == View.VISIBLE) {
			startHiddenAlphaAnim(mView);
		}
	}

	private void toImg() {
		// Opens the target screen 460 ms (400 + 60) after the tap. The context is cast to
		// Activity, so the host must be one, and its onActivityResult receives request code 0.
		//跳转到发布图片界面
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(getContext(), PublisherActivity.class);
				mIntent.putExtra("directlypickimglist", true);
				mIntent.putExtra("sendtype", PublishPreView.TYPE_PIC);
				((Activity) getContext()).startActivityForResult(mIntent, 0);
			}
		}, mDuration + 60);
	}

	private void toLive() {
		//设置手机直播
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				navigate(StarLiveSetActivity.class);
			}
		}, mDuration + 60);
	}

	private void toVideo() {
		//设置手机视频
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(getContext(), RecordMainActivity.class);
				mIntent.putExtra("from", 0);
				((Activity) getContext()).startActivityForResult(mIntent, 0);
			}
		}, mDuration + 60);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (mMenu.isRotated()) {
				mMenu.close();
			}
		}
		// Returning false lets the touch continue. Any press on the root collapses an open menu.
		return false;
	}

	/**
	 * Item ids must stay distinct, because eventOccured dispatches on them.
	 */
	private static final int ID_IMG = 0x01;
	private static final int ID_LIVE = 0x02;
	private static final int ID_VIDEO = 0x03;

	public boolean isStar(){
		// Star means logged in with a non-zero role.
		return isLogin() && getUserInfo().getRole() != 0;
	}
}
