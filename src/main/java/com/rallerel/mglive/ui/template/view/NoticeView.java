/*
 * Rotates a list of notices through two stacked rows, each an icon and a title, which swap places
 * by sliding upward. initUI fills both rows and schedules message 0 on mHandler three seconds
 * later. The handler calls changeView, which slides the visible row up and out while the hidden
 * row slides up into place. When the incoming slide ends, onAnimationEnd loads the next notice
 * into the row that just left, flips mIsUp and schedules the next switch, so the cycle runs while
 * the list has more than one entry. Tapping a row opens the target of the notice stored in its
 * tag.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.NoticeModelData;
import com.rallerel.mglive.utils.StringUtil;

import java.util.List;

/**
 * Title: NoticeView
 *
 * Description: 通告切换
 */

public class NoticeView extends BaseView implements TemplateInterface, Animation.AnimationListener {
    /**
     * Current notice list; initUI compares it by reference, size and hash to skip rebinding when
     * the same data arrives again.
     */
    private List<NoticeModelData> mNoticeDatas;
    private ElementModel mElement;
    /**
     * Both animations keep their end state (fill after) until onAnimationEnd clears them.
     */
    private TranslateAnimation mTopAnim;
    private TranslateAnimation mBottomAnim;
    private ImageView mIvImg1;
    private TextView mTvNotice1;
    private LinearLayout mLlNotice1;
    private ImageView mIvImg2;
    private TextView mTvNotice2;
    private LinearLayout mLlNotice2;
    /**
     * True while row 1 is the visible row, so the next switch moves row 1 out and row 2 in;
     * flipped after every switch.
     */
    private boolean mIsUp;
    /**
     * Index of the notice most recently loaded into the hidden row; advanced and wrapped modulo
     * the list size after each switch.
     */
    private int mPosition;

    public NoticeView(Context mContext) {
        super(mContext);
    }

    @Override
    public View initView() {
        //向上移出的动画
        mTopAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        mTopAnim.setDuration(800);
        mTopAnim.setFillAfter(true);

        //从下到上移动的动画
        mBottomAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        mBottomAnim.setDuration(800);
        mBottomAnim.setFillAfter(true);

        View mView = LayoutInflater.from(getContext()).inflate(R.layout.template_item_notice, null);
        mIvImg1 = (ImageView) mView.findViewById(R.id.iv_template_item_notice_img1);
        mTvNotice1 = (TextView) mView.findViewById(R.id.tv_template_item_notice_text1);
        mLlNotice1 = (LinearLayout) mView.findViewById(R.id.ll_template_item_notice_view1);
        mIvImg2 = (ImageView) mView.findViewById(R.id.iv_template_item_notice_img2);
        mTvNotice2 = (TextView) mView.findViewById(R.id.tv_template_item_notice_text2);
        mLlNotice2 = (LinearLayout) mView.findViewById(R.id.ll_template_item_notice_view2);
        mLlNotice1.setOnClickListener(this);
        mLlNotice2.setOnClickListener(this);
        // Only the incoming animation has the listener, so each switch gives one start and one end
        // callback even though two 800 ms animations run together.
        mBottomAnim.setAnimationListener(this);
        return mView;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public boolean isData(ElementModel element) {
        return element != null && element.getData() != null;
    }

    @Override
    public void initUI(ElementModel element) {
        if (element == null || element.getData() == null) {
            return;
        }
        List<NoticeModelData> dataList = (List<NoticeModelData>) element.getData();

        //判断数据是否一样
        if (mNoticeDatas != dataList || mNoticeDatas.size() != dataList.size() || dataList.hashCode() != mNoticeDatas.hashCode()) {
            mNoticeDatas = dataList;
            // An empty list cancels any pending switch and stops here.
            if (mNoticeDatas.isEmpty()) {
                // Clearing the list stops the rotation but leaves the rows showing their last
                // content.
                mHandler.removeMessages(0);
                return;
            }
            if (mElement == null || !mElement.equals(element)) {
                mElement = element;
            }
            //移除待处理的切换消息
            mHandler.removeMessages(0);

            // Row 1 shows index 0 and row 2 is preloaded with index 1, so the first switch loads
            // index mPosition + 1 next.
            mPosition = 1;

            mIsUp = true;

            setView(mNoticeDatas.get(0), mIvImg1, mTvNotice1, mLlNotice1, true);

            // A single notice is shown statically: the second row is not filled and no switch is
            // scheduled.
            if (mNoticeDatas.size() > 1) {
                setView(mNoticeDatas.get(1), mIvImg2, mTvNotice2, mLlNotice2, false);
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }


    /**
     * 移动的方法
     */
    private synchronized void changeView() {
        // Drops any other pending switch, so only one animation round is in flight at a time.
        mHandler.removeMessages(0);
        if (mIsUp) {
            mLlNotice1.startAnimation(mTopAnim);
            mLlNotice2.startAnimation(mBottomAnim);
        } else {
            mLlNotice1.startAnimation(mBottomAnim);
            mLlNotice2.startAnimation(mTopAnim);
        }
    }

    /**
     * 设置当前View对应的数据
     *
     * @param model
     * @param iv
     * @param tv
     * @param ll
     * @param isShow 是否显示 true->是
     */
    private void setView(NoticeModelData model, ImageView iv, TextView tv, LinearLayout ll, boolean isShow) {
        // Visibility is set before the data, so a hidden row already holds its content when it
        // next slides in.
        setVisible(iv, tv, ll, isShow);
        if (model != null) {
            Glide.with(getContext()).
                    load(model.getIcon()).
                    into(iv);
            tv.setText(model.getTitle());

            // The tag carries the model to onClick.
            ll.setTag(model);
        }
    }

    private void setVisible(ImageView iv, TextView tv, LinearLayout ll, boolean isShow) {
        iv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ll.setVisibility(!isShow ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Rows with no bound model, or whose target is empty, ignore the tap.
        NoticeModelData modelData = (NoticeModelData) v.getTag();
        if (modelData != null && !StringUtil.isNullorEmpty(modelData.getTarget()))
            SchemaManager.getInstance().jumpToActivity(getContext(), modelData.getTarget(), false);
    }

    /**
     * Message 0 is the only message used; each delivery triggers exactly one switch.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeView();
            return false;
        }
    });

    @Override
    public void onAnimationStart(Animation animation) {
        //动画开始的时候 控件都显示出来
        setVisible(mIvImg1, mTvNotice1, mLlNotice1, true);
        setVisible(mIvImg2, mTvNotice2, mLlNotice2, true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mPosition++;
        mIsUp = !mIsUp;
        // Example with three notices: after the first switch mPosition goes from 1 to 2, after the
        // second to 3 % 3 = 0, so rows cycle through 0, 1, 2, 0.
        mPosition = mPosition % mNoticeDatas.size();
        NoticeModelData model2;
        model2 = mNoticeDatas.get(mPosition);
        // After the flip, !mIsUp means row 2 is now the visible row and row 1 has just left, so
        // the next notice goes into row 1; otherwise it goes into row 2.
        if (!mIsUp) {
            setView(model2, mIvImg1, mTvNotice1, mLlNotice1, false);
        } else {
            setView(model2, mIvImg2, mTvNotice2, mLlNotice2, false);
        }
        // Clearing the fill-after state returns both rows to their layout positions; the hidden
        // row is GONE, so only the visible one shows.
        mLlNotice1.clearAnimation();
        mLlNotice2.clearAnimation();
        // The next switch is timed three seconds from the end of this one, not from its start.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
