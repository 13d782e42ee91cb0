/*
 * A full-screen picker with three publish options: text on the right, photo on the left and video
 * in the centre, all at the same top margin, plus a close icon in the top-right corner. Tapping an
 * option hides the panel with a slide-out animation. Text and photo then start PublisherActivity
 * with a sendtype extra, and video starts RecordMainActivity. Every launch uses
 * startActivityForResult with request code 0, so the view must be inflated with an Activity
 * context.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.ui.discovery.publisher.PublisherActivity;
import com.rallerel.mglive.ui.record.RecordMainActivity;

public class PublishPreView extends FrameLayout implements View.OnClickListener {


    /**
     * Values sent as the "sendtype" extra to PublisherActivity.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;

    public BtnView mWord;
    public BtnView mImg;
    public BtnView mVideo;
    /**
     * Close icon exposed as a public field; this class sets no click listener on it.
     */
    public ImageView mHideIcon;

    public PublishPreView(Context context) {
        super(context);
        init();
    }

    public PublishPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        setBackgroundColor(0xf3f3f5f9);
        FrameLayout.LayoutParams mWordLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mWordLP.gravity = Gravity.RIGHT | Gravity.TOP;
        mWordLP.topMargin = Constant.toPix(266);
        mWordLP.rightMargin = Constant.toPix(62);
        // Each button gets a fixed resource id so onClick can tell the options apart by v.getId().
        mWord = new BtnView(getContext(), R.drawable.max_10_pub_pre_word, "文字");
        mWord.setLayoutParams(mWordLP);
        mWord.setId(R.id.btn_text);
        mWord.setOnClickListener(this);

        FrameLayout.LayoutParams mImgLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mImgLP.gravity = Gravity.LEFT | Gravity.TOP;
        mImgLP.topMargin = Constant.toPix(266);
        mImgLP.leftMargin = Constant.toPix(62);
        mImg = new BtnView(getContext(), R.drawable.max_10_pub_pre_img, "照片");
        mImg.setLayoutParams(mImgLP);
        mImg.setId(R.id.btn_pic);
        mImg.setOnClickListener(this);

        FrameLayout.LayoutParams mVideoLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mVideoLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mVideoLP.topMargin = Constant.toPix(266);
        mVideo = new BtnView(getContext(), R.drawable.max_10_pub_pre_video, "视频");
        mVideo.setLayoutParams(mVideoLP);
        mVideo.setId(R.id.btn_video);
        mVideo.setOnClickListener(this);

        addView(mWord);
        addView(mImg);
        addView(mVideo);

        // The close icon is a fixed 47 by 47 scaled-pixel square, placed 60 down from the top and
        // 17 in from the right.
        FrameLayout.LayoutParams mHideIconLP = new FrameLayout.LayoutParams(Constant.toPix(47), Constant.toPix(47));
        mHideIconLP.gravity = Gravity.RIGHT | Gravity.TOP;
        mHideIconLP.topMargin = Constant.toPix(60);
        mHideIconLP.rightMargin = Constant.toPix(17);
        mHideIcon = new ImageView(getContext());
        mHideIcon.setImageResource(R.drawable.max_10_squ_del);
        mHideIcon.setLayoutParams(mHideIconLP);
        addView(mHideIcon);
    }

    /**
     * Attaches the slide-bottom-out animation before setting GONE, so the panel is dropped from
     * layout while the animation is assigned.
     */
    public void hideSelf(){
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_bottom_out);
        setAnimation(animation);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The panel hides itself before the target screen starts, whichever option was tapped.
        hideSelf();
        Intent mIntent;
        switch (v.getId()) {
            case R.id.btn_pic:
                mIntent = new Intent(getContext(), PublisherActivity.class);
                // The photo option sets directlypickimglist to true, while the text option passes
                // false with TYPE_TEXT.
                mIntent.putExtra("directlypickimglist", true);
                mIntent.putExtra("sendtype", TYPE_PIC);
                ((Activity) getContext()).startActivityForResult(mIntent, 0);
                break;
            case R.id.btn_text:
                mIntent = new Intent(getContext(), PublisherActivity.class);
                mIntent.putExtra("directlypickimglist", false);
                mIntent.putExtra("sendtype", TYPE_TEXT);
                ((Activity) getContext()).startActivityForResult(mIntent, 0);
                break;
            case R.id.btn_video:
                mIntent = new Intent(getContext(), RecordMainActivity.class);
                // The video option opens the recorder with a "from" extra of 0 and no sendtype.
                mIntent.putExtra("from", 0);
                ((Activity) getContext()).startActivityForResult(mIntent, 0);
                break;

            default:
                break;
        }

    }

    /**
     * A 160×160 scaled-px icon above a centred label. The constructor's third argument, stored as
     * mLabel, is shown as the label text.
     */
    class BtnView extends LinearLayout {

        ImageView mIcon;
        TextView mTitle;
        int mImgRsId;
        String mLabel;

        /**
         * resId is the icon drawable and label is the caption. Both are stored before init runs,
         * because init reads them.
         */
        public BtnView(Context context, int resId, String label) {
            super(context);
            mImgRsId = resId;
            mLabel = label;
            setOrientation(VERTICAL);
            init();
        }

        private void init() {
            LinearLayout.LayoutParams mIconLP = new LinearLayout.LayoutParams(Constant.toPix(160), Constant.toPix(160));
            mIconLP.gravity = Gravity.CENTER_HORIZONTAL;
            mIcon = new ImageView(getContext());
            mIcon.setImageResource(mImgRsId);
            mIcon.setLayoutParams(mIconLP);
            addView(mIcon);

            LinearLayout.LayoutParams mTitleLP = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTitleLP.gravity = Gravity.CENTER_HORIZONTAL;
            mTitleLP.topMargin = Constant.toPix(22);
            mTitle = new TextView(getContext());
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(26));
            mTitle.setTextColor(0xff666666);
            mTitle.setText(mLabel);
            mTitle.setLayoutParams(mTitleLP);
            addView(mTitle);
        }
    }
}
