/*
 * Runs a bound background service that counts down a free-gift cycle once per second and, near the
 * end of each cycle, fetches a ticket and later redeems it over HTTP. A Timer posts message 0 to a
 * Handler each second, and the handler advances mStartNum and pushes the time left to all
 * registered callbacks. The ticket response builds and stores a signed request body, which is
 * posted only when the counter wraps to 0. A successful redemption updates the app's free-gift
 * count and notifies callbacks. Counting stops once that count reaches 5, and the service stops
 * the timer when it is destroyed.
 */
package com.rallerel.mglive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.rallerel.mglive.aidl.FreeGiftCallBack;
import com.rallerel.mglive.aidl.IGiftServiceAIDL;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.common.EncodeData;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.MgEncodUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxBGService extends Service implements HttpUtils.callBack {
	public static final String TAG = "MaxBGService";

	public static final int ACTION_TYPE_GIFT = 0;

	/**
	 * Binder calls arrive from clients through the AIDL interface; only type ACTION_TYPE_GIFT
	 * starts the countdown, and other types are ignored.
	 */
	private IGiftServiceAIDL.Stub mBinder = new IGiftServiceAIDL.Stub() {
		@Override
		public void startAction(int type) throws RemoteException {
			if (type == ACTION_TYPE_GIFT) {
				startAnim();
			}
		}

		@Override
		public void addCallback(FreeGiftCallBack call) throws RemoteException {
			addCallBack(call);
		}

		@Override
		public void setCallback(FreeGiftCallBack call) throws RemoteException {
			setCallBack(call);
		}

		@Override
		public void removeAllCallBack() {
			MaxBGService.this.removeAllCallBack();
		}
	};

	private FreeGiftCallBack mCallBack;

	/**
	 * Created lazily on the first addCallBack; copy-on-write so the handler can iterate while
	 * binder threads add or clear entries.
	 */
	private List<FreeGiftCallBack> mCallList;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		stopAnim();
		super.onDestroy();
	}

	public FreeGiftCallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(FreeGiftCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public void addCallBack(FreeGiftCallBack call) {
		if (mCallList == null) {
			mCallList = new CopyOnWriteArrayList<>();
		}
		// Duplicate registrations are skipped, so each listener receives one onTimeLeft per tick.
		if (!mCallList.contains(call)) {
			mCallList.add(call);
		}
	}

	public void removeAllCallBack() {
		if (mCallList != null) {
			mCallList.clear();
		}
	}

	private HttpUtils mHttp = new HttpUtils(this, this);

	/* （１）获取免费礼物票 */
	public void getFreeGiftTicket() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (MaxApplication.getInstance().isLogin()) {
					Map<String, String> params = new FormEncodingBuilderEx().add("uid", MaxApplication.getInstance().getUid())
							.add("token", MaxApplication.getInstance().getToken()).build();

					EncodeData ed = MgEncodUtil.getEncodeHeader(params, MaxApplication.getApp().getSignFill0());
					if (ed != null) {
						HashMap<String, String> header = new HashMap<>();
						header.put("mgtv-max-sig", ed.getEncode().toUpperCase());
						params.put("timestamp", ed.getTime());
						params.put("salt", ed.getSalt());
						mHttp.post(BuildConfig.URL_PREASSIGN_FREE_GIFT, params, header);
					}
				}
			}
		}).start();
	}

	private Map<String, String> requestFreeBody;
	private Map<String, String> requestFreeHeader;

	/* （２）领取免费礼物 */
	public void requestFree(final String ticket) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (MaxApplication.getInstance().isLogin()) {
					requestFreeBody = new FormEncodingBuilderEx().add("uid", MaxApplication.getInstance().getUid())
							.add("token", MaxApplication.getInstance().getToken()).add("ticket", ticket).build();

					EncodeData ed = MgEncodUtil.getEncodeHeader(requestFreeBody, MaxApplication.getApp().getSignFill0());
					if (ed != null) {
						requestFreeHeader = new HashMap<>();
						requestFreeHeader.put("mgtv-max-sig", ed.getEncode().toUpperCase());
						requestFreeBody.put("timestamp", ed.getTime());
						requestFreeBody.put("salt", ed.getSalt());
					}
				}
			}
		}).start();
	}

	/**
	 * Sends nothing unless a prepared body and header are both present, so a tick at 0 with no
	 * ticket yet is a no-op.
	 */
	public void requestFree() {
		if (MaxApplication.getInstance().isLogin()) {
			if (requestFreeBody != null && requestFreeBody.size() > 0 && requestFreeHeader != null && requestFreeHeader.size() > 0) {
				mHttp.post(BuildConfig.URL_ATTAIN_FREEGIFT, requestFreeBody, requestFreeHeader);
			}
		}
	}

	private Timer mTimer;
	private TimerTask mTask;
	private Handler mHandler = new AniHandler();
	private boolean isTimerStarted = false;

	public void startAnim() {
		// The guard keeps repeated startAction calls from scheduling the same task twice.
		if (!isTimerStarted) {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTask == null) {
				mTask = new AniTimerTask();
			}
			mTimer.schedule(mTask, 0, 1000);
			isTimerStarted = true;
		}
	}

	public void stopAnim() {
		if (mTimer != null) {
			// A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and
			// startAnim creates fresh ones.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		isTimerStarted = false;
	}

	/**
	 * Seconds elapsed in the current 180-second cycle, kept in 0..179.
	 */
	private int mStartNum = 0;

	private class AniHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (MaxApplication.getInstance().getFreeGiftCount() >= 5) {
					stopAnim();
					mStartNum = 0;
				} else {
					// Example: tick 179 reports 1 second left; tick 180 wraps to 0, reports 180
					// and triggers redemption.
					mStartNum++;
					mStartNum = mStartNum % 180;
					if (mCallBack != null) {
						try {
							mCallBack.onTimeLeft(180 - mStartNum);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					if (mCallList != null && !mCallList.isEmpty()) {
						for (FreeGiftCallBack call : mCallList) {
							if (call != null) {
								try {
									call.onTimeLeft(180 - mStartNum);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
					/* （１）获取免费礼物票 */
					if (mStartNum == 165) {
						getFreeGiftTicket();
					}
					/* （２）领取免费礼物 */
					if (mStartNum == 0) {
						requestFree();
					}
				}
			}
		}
	}

	private class AniTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/* HttpUtils InterFace */
	@Override
	public boolean get(String path, Map<String, String> param) {
		return mHttp.get(path, param);
	}

	@Override
	public boolean post(String path, Map<String, String> param) {
		return mHttp.post(path, param);
	}

	@Override
	public void onError(String url, Exception e) {
	}

	@Override
	public Object asyncExecute(String url, ResultModel resultModel) {
		if (url.equals(BuildConfig.URL_ATTAIN_FREEGIFT)) {
			// Any result for the redemption URL drops the stored request, so a used or failed
			// ticket is never posted again.
			requestFreeBody = null;
			requestFreeHeader = null;
		}
		return null;
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		if (url.equals(BuildConfig.URL_ATTAIN_FREEGIFT)) {
			requestFreeBody = null;
			requestFreeHeader = null;
		}
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException, RemoteException {

		if (url.contains(BuildConfig.URL_PREASSIGN_FREE_GIFT)) {
			// The ticket response goes straight into preparing the redemption request for the next
			// wrap to 0.
			String ticket = JSONObjectInstrumentation.init(resultModel.getData()).getString("ticket");
			requestFree(ticket);
		} else if (url.equals(BuildConfig.URL_ATTAIN_FREEGIFT)) {
			JSONObject data = JSONObjectInstrumentation.init(resultModel.getData());
			MaxApplication.getInstance().setFreeGiftCount(data.getInt("count"));
			requestFreeBody = null;
			requestFreeHeader = null;
			checkData();
		}
	}

	private void checkData() throws RemoteException {
		// A successful redemption restarts the cycle from the full 180 seconds, and each listener
		// gets onNumAdd(1).
		mStartNum = 0;
		if (MaxApplication.getInstance().getFreeGiftCount() >= 5) {
			stopAnim();
		}
		if (mCallBack != null) {
			mCallBack.onNumAdd(1);
		}
		if (mCallList != null && !mCallList.isEmpty()) {
			for (FreeGiftCallBack call : mCallList) {
				if (call != null) {
					call.onNumAdd(1);
				}
			}
		}
	}

}
