/*
 * Drives the live-room gift panel. onCreate binds MaxBGService, and onCreateView requests the
 * class list, plus the balance and free-gift count when the user is logged in. Adding the first
 * class tab requests that class's gifts. Paid and free sends each post to the server, and when
 * onSucceed gets the answer it updates the balance or free count and calls flyIn. The free-gift
 * count is kept in MaxApplication and read by both the server answers and the service callbacks,
 * which are posted to the UI thread through runOnView; onDestroy drops the callbacks and unbinds.
 */
package com.rallerel.mglive.ui.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.aidl.FreeGiftCallBack;
import com.rallerel.mglive.aidl.IGiftServiceAIDL;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.GiftDataModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.service.MaxBGService;
import com.rallerel.mglive.utils.MqttChatUtils;
import com.rallerel.mglive.utils.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The gift panel: the gift classes as tabs and the gifts of the chosen class (each with its price
 * in coins), the free gifts the user holds with the countdown to the next one, and the balance.
 * A tap on a gift pays for it (PAY_GIFT, the coins are the server's) and sends it to the star set
 * with setStarInfo; the free-gift button gives one free gift (ADD_FREE_GIFT). Each sent gift flies
 * in through the GiftAnimCallback. The countdown comes from MaxBGService, bound while the panel
 * lives.
 */
public class GiftFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The host of the panel.
     */
    public interface iGiftListener {
        /**
         * The panel's close button was tapped; true when the host closed the panel.
         */
        boolean onCloseClick();

        /**
         * The panel wants the room's online count brought up to date.
         */
        void getOnlineNum();

        /**
         * A gift was sent into the room's chat.
         */
        void sendMsg();
    }

    /**
     * When set and holding a flag, its flag, key and client id are added to every send request by
     * chatForm.
     */
    private MqttChatUtils mChatUtils;
    private iGiftListener mGiftListener;
    private GiftAnimCallback mGiftAnimCallback;
    private StarModel mStar;

    private LinearLayout mLlClassify;
    private GridView mGvGifts;
    private TextView mTvBalance;
    private TextView mTvFreeNum;
    private TextView mTvFreeTime;

    private final List<GiftDataModel> mGifts = new ArrayList<GiftDataModel>();
    private GiftAdapter mAdapter;
    /**
     * The class whose list was requested last; GET_GIFT_LIST answers for any other class are
     * dropped by comparing against it.
     */
    private String mClassifyId;

    /** The gift being paid for, and where its fly-in starts. */
    private GiftDataModel mPayingGift;
    /**
     * Filled by getLocationOnScreen on a tap and read only when PAY_GIFT succeeds, so it has to
     * hold its value through the request.
     */
    private int[] mPayingFrom = new int[2];
    /**
     * The same start point, but for the free-gift button and the ADD_FREE_GIFT answer.
     */
    private int[] mFreeFrom = new int[2];

    /**
     * Null until the service connects and again after it disconnects; every use checks for null
     * first.
     */
    private IGiftServiceAIDL mGiftService;

    private final FreeGiftCallBack.Stub mFreeGiftCallBack = new FreeGiftCallBack.Stub() {
        @Override
        public void onTimeLeft(final int time) {
            // Service callbacks may arrive off the UI thread and after the view is gone, so
            // runOnView posts only while both the activity and the view exist.
            runOnView(new Runnable() {
                @Override
                public void run() {
                    // The seconds left are split into minutes and zero-padded seconds, e.g. 125
                    // becomes 2:05.
                    mTvFreeTime.setText(getString(R.string.gift_free_time_left,
                            String.format(Locale.US, "%d:%02d", time / 60, time % 60)));
                }
            });
        }

        @Override
        public void onNumAdd(int num) {
            runOnView(new Runnable() {
                @Override
                public void run() {
                    // The label is redrawn from the count held by MaxApplication.
                    showFreeNum();
                }
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGiftService = IGiftServiceAIDL.Stub.asInterface(service);
            try {
                // The callback is registered before startFreeGiftCountdown, so the ticks it causes
                // reach this panel.
                mGiftService.addCallback(mFreeGiftCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The connection can finish before or after GET_FREE_GIFT_NUM returns; both paths call
            // startFreeGiftCountdown, and the call made while the service is bound starts it.
            startFreeGiftCountdown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGiftService = null;
        }
    };

    public void setChatUtils(MqttChatUtils chatUtils) {
        mChatUtils = chatUtils;
    }

    public void setGiftListener(iGiftListener listener) {
        mGiftListener = listener;
    }

    public void setGiftAnimListener(GiftAnimCallback callback) {
        mGiftAnimCallback = callback;
    }

    /**
     * The star the gifts go to.
     */
    public void setStarInfo(StarModel star) {
        mStar = star;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound in onCreate and unbound in onDestroy, so the binding spans the
        // fragment's whole life, not just its view.
        getActivity().bindService(new Intent(getActivity(), MaxBGService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        mLlClassify = (LinearLayout) view.findViewById(R.id.ll_gift_classify);
        mGvGifts = (GridView) view.findViewById(R.id.gv_gift_list);
        mTvBalance = (TextView) view.findViewById(R.id.tv_gift_balance);
        mTvFreeNum = (TextView) view.findViewById(R.id.tv_gift_free_num);
        mTvFreeTime = (TextView) view.findViewById(R.id.tv_gift_free_time);
        view.findViewById(R.id.ibtn_gift_close).setOnClickListener(this);
        view.findViewById(R.id.ll_gift_free).setOnClickListener(this);
        mAdapter = new GiftAdapter();
        mGvGifts.setAdapter(mAdapter);
        mGvGifts.setOnItemClickListener(this);

        // The class list is fetched for everyone, while the balance and the free count need a
        // logged-in user.
        post(BuildConfig.GET_CLASSIFY_GIFT_LIST, new FormEncodingBuilderEx().build());
        if (isLogin()) {
            post(BuildConfig.URL_USER_MG_MONEY, new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .build());
            post(BuildConfig.GET_FREE_GIFT_NUM, new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .build());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before unbinding; this step is skipped when the service is not
        // connected.
        if (mGiftService != null) {
            try {
                mGiftService.removeAllCallBack();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Called unconditionally, matching the bind in onCreate.
        getActivity().unbindService(mConnection);
        super.onDestroy();
    }

    private void runOnView(Runnable r) {
        // Both checks drop a callback that lands after the fragment is detached or its view is
        // destroyed.
        if (getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(r);
        }
    }

    /**
     * The countdown runs only for a logged-in user; MaxBGService itself stops at five free gifts.
     */
    private void startFreeGiftCountdown() {
        if (mGiftService != null && isLogin()) {
            try {
                mGiftService.startAction(MaxBGService.ACTION_TYPE_GIFT);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void showFreeNum() {
        // MaxApplication holds the count, which both GET_FREE_GIFT_NUM and ADD_FREE_GIFT answers
        // write.
        mTvFreeNum.setText(getString(R.string.gift_free_num, MaxApplication.getInstance().getFreeGiftCount()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_gift_close:
                if (mGiftListener != null) {
                    mGiftListener.onCloseClick();
                }
                break;
            case R.id.ll_gift_free:
                // The checks run in order, login, then the star being set, then a free gift being
                // left, and the first one that fails stops the send.
                if (!isLogin()) {
                    jumpToLogin("登录以后才可以送礼哦~");
                    return;
                }
                if (mStar == null) {
                    return;
                }
                // A count of zero or below shows a toast instead of sending a request.
                if (MaxApplication.getInstance().getFreeGiftCount() <= 0) {
                    Toast.makeText(getActivity(), R.string.gift_free_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button's screen position is taken now, because the fly-in starts from it
                // when the server answers.
                v.getLocationOnScreen(mFreeFrom);
                post(BuildConfig.ADD_FREE_GIFT, chatForm()
                        .add("artistId", mStar.getUid())
                        .build());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isLogin()) {
            jumpToLogin("登录以后才可以送礼哦~");
            return;
        }
        // A pending paid gift blocks further taps until its PAY_GIFT success, failure or error
        // clears mPayingGift, so only one payment is in flight at a time.
        if (mStar == null || mPayingGift != null) {
            return;
        }
        // position indexes mGifts, the same list the grid's adapter shows, so the tap and the
        // model line up.
        mPayingGift = mGifts.get(position);
        // The start point is saved for the fly-in; the request below pays for one gift of the
        // tapped kind (num 1).
        view.getLocationOnScreen(mPayingFrom);
        // buid and cuid (buyer and star) are what a "1509" limit prompt confirms with
        post(BuildConfig.PAY_GIFT, chatForm()
                .add("artistId", mStar.getUid())
                .add("buid", getUid())
                .add("cuid", mStar.getUid())
                .add("gid", String.valueOf(mPayingGift.getGid()))
                .add("num", "1")
                .build());
    }

    /**
     * The user and the chat room a gift is sent into.
     */
    private FormEncodingBuilderEx chatForm() {
        FormEncodingBuilderEx form = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken());
        // Without chat utils or a flag, the form holds only uid and token.
        if (mChatUtils != null && mChatUtils.getFlag() != null) {
            form.add("flag", mChatUtils.getFlag())
                    .add("key", mChatUtils.getKey())
                    .add("clientId", String.valueOf(mChatUtils.getClientId()));
        }
        return form;
    }

    private void selectClassify(View tab, String classifyId) {
        // Only the tapped tab stays selected; the others are cleared by comparing views by
        // identity.
        for (int i = 0; i < mLlClassify.getChildCount(); i++) {
            mLlClassify.getChildAt(i).setSelected(mLlClassify.getChildAt(i) == tab);
        }
        // Recorded before posting, so a late answer for the previous class can be told apart in
        // onSucceed.
        mClassifyId = classifyId;
        post(BuildConfig.GET_GIFT_LIST, new FormEncodingBuilderEx()
                .add("classifyId", classifyId)
                .build());
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        // Answers that arrive after the view is gone are ignored, since every branch below writes
        // to views.
        if (getView() == null) {
            return;
        }
        if (BuildConfig.GET_CLASSIFY_GIFT_LIST.equals(url)) {
            // Tabs are rebuilt on every class-list answer; the first tab is selected as it is
            // added, which requests its gift list.
            mLlClassify.removeAllViews();
            JSONArray classes = JSON.parseArray(resultModel.getData());
            for (int i = 0; i < classes.size(); i++) {
                JSONObject c = classes.getJSONObject(i);
                final String classifyId = c.getString("classifyId");
                TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_gift_classify, mLlClassify, false);
                tab.setText(c.getString("name"));
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectClassify(v, classifyId);
                    }
                });
                mLlClassify.addView(tab);
                if (i == 0) {
                    selectClassify(tab, classifyId);
                }
            }
        } else if (BuildConfig.GET_GIFT_LIST.equals(url)) {
            // An answer is taken when it carries no parameters, when no class has been chosen yet,
            // or when its classifyId matches the current one; e.g. tapping class A and then B
            // drops A's reply if it arrives last.
            if (resultModel.getParam() == null || mClassifyId == null || mClassifyId.equals(resultModel.getParam().get("classifyId"))) {
                mGifts.clear();
                mGifts.addAll(JSON.parseArray(resultModel.getData(), GiftDataModel.class));
                mAdapter.notifyDataSetChanged();
            }
        } else if (BuildConfig.GET_FREE_GIFT_NUM.equals(url)) {
            // The server's count overwrites the shared one, and the countdown starts here if the
            // service is already bound.
            MaxApplication.getInstance().setFreeGiftCount(JSON.parseObject(resultModel.getData()).getIntValue("count"));
            showFreeNum();
            startFreeGiftCountdown();
        } else if (BuildConfig.URL_USER_MG_MONEY.equals(url)) {
            mTvBalance.setText(getString(R.string.gift_balance, JSON.parseObject(resultModel.getData()).getString("balance")));
        } else if (BuildConfig.PAY_GIFT.equals(url)) {
            GiftDataModel gift = mPayingGift;
            // mPayingGift is cleared before anything else, which lets the next paid tap through.
            mPayingGift = null;
            JSONObject data = JSON.parseObject(resultModel.getData());
            // The payment answer carries the balance after payment, and it is shown as given.
            mTvBalance.setText(getString(R.string.gift_balance, data.getString("balance")));
            if (gift != null) {
                // The text is the gift's hots value with a plus sign, e.g. hots 10 shows +10.
                flyIn(gift.getPhoto(), "+" + gift.getHots(), mPayingFrom);
            }
        } else if (BuildConfig.ADD_FREE_GIFT.equals(url)) {
            JSONObject data = JSON.parseObject(resultModel.getData());
            // The free-gift answer holds both the new count and the gift that was given.
            MaxApplication.getInstance().setFreeGiftCount(data.getIntValue("count"));
            showFreeNum();
            GiftDataModel gift = data.getObject("gift", GiftDataModel.class);
            if (gift != null) {
                flyIn(gift.getPhoto(), "+" + gift.getHots(), mFreeFrom);
            }
            // Below five free gifts the countdown to the next one runs again.
            startFreeGiftCountdown();
        }
    }

    private void flyIn(String image, String text, int[] from) {
        // Both hooks are optional; an unset one is skipped and the other still runs.
        if (mGiftAnimCallback != null) {
            mGiftAnimCallback.startAnim(image, text, from[0], from[1]);
        }
        if (mGiftListener != null) {
            mGiftListener.sendMsg();
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.PAY_GIFT.equals(url)) {
            // Clearing the pending gift on failure, and on error below, lets the user tap again.
            mPayingGift = null;
        }
        // a "1509" answer has its own prompt (HttpShowMessageMannager)
        if (getActivity() != null && !"1509".equals(resultModel.getCode())) {
            Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.PAY_GIFT.equals(url)) {
            // The same release as in onFailure, after which the base class handles the error.
            mPayingGift = null;
        }
        super.onError(url, e);
    }

    /**
     * The gifts of the chosen class: picture, name and price.
     */
    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mGifts.size();
        }

        @Override
        public GiftDataModel getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, since the list is replaced as a whole on each load.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Grid views are recycled: a view is inflated only when none is given, and every field
            // is rewritten for the current gift.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gift, parent, false);
            }
            GiftDataModel gift = getItem(position);
            Glide.with(GiftFragment.this).load(gift.getPhoto()).into((ImageView) convertView.findViewById(R.id.iv_gift_icon));
            ((TextView) convertView.findViewById(R.id.tv_gift_name)).setText(gift.getName());
            ((TextView) convertView.findViewById(R.id.tv_gift_price)).setText(getString(R.string.gift_price, gift.getPrice()));
            return convertView;
        }
    }
}
