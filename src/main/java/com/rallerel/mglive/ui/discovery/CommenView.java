/*
 * Builds one feed card entirely in code, with no layout file: a translucent white frame holding a
 * narrow left column (LeftCon) and a wider right column (RightCon). The right column stacks a
 * name, a text post, an image, a bottom bar of time, likes and message count, and a comment panel
 * that starts hidden. Every text, count and image is fixed in the code, so each card built this
 * way shows the same sample content. Tapping the message count animates the comment panel open or
 * shut through RightCon's open, close and updateView. Tapping the button at the panel's foot
 * starts DetailsActivity.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;

/**
 * The outer LinearLayout keeps its default horizontal orientation and has the content frame as its
 * only child.
 */
public class CommenView extends LinearLayout{

    LeftCon mLeft;
    RightCon mRight;
    FrameLayout mContent;

    public CommenView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs once from the constructor. Both columns sit in the same FrameLayout and are placed only
     * by their widths and left or right gravity, not by a row layout. 0xCCFFFFFF is white with
     * alpha 0xCC, so what lies behind the card shows through faintly.
     */
    private void init() {
        LayoutParams mContentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentLP.topMargin = Constant.toPix(15);

        mContent = new FrameLayout(getContext());
        mContent.setBackgroundColor(0xCCFFFFFF);
        mContent.setLayoutParams(mContentLP);
        FrameLayout.LayoutParams mLeftLP = new FrameLayout.LayoutParams(Constant.toPix(104), LayoutParams.MATCH_PARENT);
        mLeftLP.gravity = Gravity.LEFT | Gravity.TOP;
        mLeft = new LeftCon(getContext());
        mContent.addView(mLeft, mLeftLP);

        // The right column takes what is left of the full width after the left column. For
        // example, if sRealWidth were 720 and toPix(104) returned 104, it would be 616 px wide,
        // anchored to the right edge.
        FrameLayout.LayoutParams mRightLP = new FrameLayout.LayoutParams(Constant.sRealWidth - mLeftLP.width, LayoutParams.MATCH_PARENT);
        mRightLP.gravity = Gravity.RIGHT | Gravity.TOP;
        mRight = new RightCon(getContext());
        mContent.addView(mRight, mRightLP);

        addView(mContent);
    }


    /**
     * One comment row: a nickname followed by the message on the same line, both grey at 24 units
     * and both fixed sample text.
     */
    class ComCommem extends LinearLayout {
        TextView mNickName;
        TextView mMsgDetails;

        public ComCommem(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);

            mNickName = new TextView(getContext());
            mNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            mNickName.setTextColor(0xFF999999);
            mNickName.setText("永恒的陪伴：");

            mMsgDetails = new TextView(getContext());
            mMsgDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            mMsgDetails.setTextColor(0xFF999999);
            mMsgDetails.setText("哈哈\u00a0果然人品好！咱杰哥哥都来帮唱了");

            addView(mNickName);
            addView(mMsgDetails);
        }
    }


    /**
     * The comment panel, stacked vertically: an input field inside a horizontal wrapper, four
     * sample comment rows, then a centred text button.
     */
    class ItemCommen extends LinearLayout{

        EditText mEditText;

        public ItemCommen(Context context) {
            super(context);
            setOrientation(VERTICAL);

            LayoutParams mEditTextLP = new LayoutParams(Constant.toPix(594), Constant.toPix(70));
            mEditTextLP.gravity = Gravity.CENTER_VERTICAL;
            mEditTextLP.topMargin = Constant.toPix(28);
            mEditTextLP.leftMargin = Constant.toPix(18);
            mEditText = new EditText(getContext());
            mEditText.setHint("请输入评论");
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(28));
            mEditText.setHintTextColor(0xFF999999);
            mEditText.setLayoutParams(mEditTextLP);
            mEditText.setBackgroundColor(0xFFFFFFFF);

            LinearLayout mEdtFrame = new LinearLayout(getContext());
            mEdtFrame.setOrientation(LinearLayout.HORIZONTAL);
            mEdtFrame.addView(mEditText);

            // This one LayoutParams object is passed to all four rows below, so changing its width
            // or margins changes every row at once.
            LayoutParams mComCommemLP = new LayoutParams(Constant.toPix(594), FrameLayout.LayoutParams.WRAP_CONTENT);
            mComCommemLP.gravity = Gravity.LEFT;
            mComCommemLP.topMargin = Constant.toPix(10);
            mComCommemLP.leftMargin = Constant.toPix(18);
            mComCommemLP.bottomMargin = Constant.toPix(10);

            addView(mEdtFrame);
            addView(new ComCommem(getContext()), mComCommemLP);
            addView(new ComCommem(getContext()), mComCommemLP);
            addView(new ComCommem(getContext()), mComCommemLP);
            addView(new ComCommem(getContext()), mComCommemLP);

            LayoutParams mFrameLP = new LayoutParams(Constant.toPix(223), Constant.toPix(60));
            mFrameLP.gravity = Gravity.CENTER_HORIZONTAL;
            mFrameLP.topMargin = Constant.toPix(10);
            mFrameLP.topMargin = Constant.toPix(33);

            FrameLayout mFrame = new FrameLayout(getContext());
            FrameLayout.LayoutParams mButtonLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mButtonLP.gravity = Gravity.CENTER;

            TextView mButton = new TextView(getContext());
            mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(26));
            mButton.setTextColor(0xFF666666);
            mButton.setText("查看更多");

            mFrame.addView(mButton, mButtonLP);
            addView(mFrame, mFrameLP);

            // Only the frame around the button is clickable, so the whole 223 by 60 area reacts,
            // not just the text.
            mFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context must be an Activity, because it is cast to Activity to
                    // start DetailsActivity. Building the card with any other kind of Context
                    // makes this tap throw a ClassCastException.
                    Intent mIntent = new Intent(getContext(), DetailsActivity.class);
                    ((Activity)getContext()).startActivity(mIntent);
                }
            });

        }
    }

    /**
     * A single line with the time at the left, and the like and message items aligned to the right
     * edge.
     */
    class BottomBar extends FrameLayout{

        TextView mTime;
        Item mGood;
        Item mMsg;

        public BottomBar(Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutParams mTimeLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTimeLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mTime = new TextView(getContext());
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(22));
            mTime.setTextColor(0xFF999999);
            mTime.setLayoutParams(mTimeLP);
            mTime.setText("6分钟前");

            FrameLayout.LayoutParams mGoodLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mGoodLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // Both items use right gravity, so their right margins decide the order: likes end 134
            // units from the edge, and messages end 21 units from it, to the right of the likes.
            mGoodLP.rightMargin = Constant.toPix(134);
            mGood = new Item(getContext(), R.drawable.max_10_squ_good, "+83");
            mGood.setLayoutParams(mGoodLP);

            LayoutParams mMsgLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mMsgLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mMsgLP.rightMargin = Constant.toPix(21);
            mMsg = new Item(getContext(), R.drawable.max_10_squ_msg, "44");
            mMsg.setLayoutParams(mMsgLP);

            addView(mTime);
            addView(mGood);
            addView(mMsg);
        }

        /**
         * One icon-and-number pair, laid out side by side by LinearLayout's default horizontal
         * orientation. The icon is sized 26 by 29 units.
         */
        class Item extends LinearLayout{

            ImageView mImg;
            TextView mTxt;

            public Item(Context context, int rsId, String txt) {
                super(context);
                init(rsId, txt);
            }

            private void init(int rsId, String txt) {
                LayoutParams mImgLP = new LayoutParams(Constant.toPix(26), Constant.toPix(29));
                mImg = new ImageView(getContext());
                mImg.setImageResource(rsId);
                mImg.setLayoutParams(mImgLP);

                addView(mImg);

                LayoutParams mTxtLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mTxt = new TextView(getContext());
                mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
                mTxt.setTextColor(0xFF999999);
                mTxt.setLayoutParams(mTxtLP);
                mTxt.setText(txt);
                addView(mTxt);

            }
        }
    }

    /**
     * The post column. Children are stacked in the order they are added at the end of init (name,
     * text, image, bottom bar, comment panel), not in the order they are created.
     */
    class RightCon extends LinearLayout{

        TextView mName;
        TextView mInfo;
        ImageView mImage;
        BottomBar mBottom;
        ItemCommen mCommen;

        public RightCon(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            init();
        }

        private void init() {
            LayoutParams mInfoLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mInfoLP.gravity = Gravity.TOP | Gravity.LEFT;
            mInfoLP.bottomMargin = Constant.toPix(17);

            mInfo = new TextView(getContext());
            mInfo.setLayoutParams(mInfoLP);
            mInfo.setLayoutParams(mInfoLP);
            mInfo.setTextColor(0xFF585858);
            mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
            mInfo.setText("今晚的live show马上就要开始了，小伙伴们不\n要走开哦！感谢🙏张杰为我帮唱 好紧张～");

            LayoutParams mNameLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mNameLP.gravity = Gravity.TOP | Gravity.LEFT;
            mNameLP.topMargin = Constant.toPix(18);
            mNameLP.bottomMargin = Constant.toPix(10);

            mName = new TextView(getContext());
            mName.setLayoutParams(mNameLP);
            mName.setTextColor(0xFF666666);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            mName.setText("张杰");

            LayoutParams mImageLP = new LayoutParams(Constant.toPix(498), Constant.toPix(280));
            mImage = new ImageView(getContext());
            mImage.setImageResource(R.drawable.max_10_squ_img);
            mImage.setLayoutParams(mImageLP);

            LayoutParams mButtonLP = new LayoutParams(LayoutParams.MATCH_PARENT, Constant.toPix(31));
            mButtonLP.gravity = Gravity.TOP | Gravity.LEFT;
            mButtonLP.bottomMargin = Constant.toPix(28);
            mButtonLP.topMargin = Constant.toPix(28);
            mBottom = new BottomBar(getContext());
            mBottom.setLayoutParams(mButtonLP);
            // The listener reads mCommen only when tapped, after init has assigned it further
            // down, so setting it here first is fine. The panel's current visibility decides
            // whether the tap opens or closes it.
            mBottom.mMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCommen.getVisibility() == GONE) {
                        open(mCommen);

                    } else {
                        close(mCommen);

                    }
                }
            });
            LayoutParams mCommenLP = new LayoutParams(Constant.toPix(630), LayoutParams.WRAP_CONTENT);
            mCommenLP.gravity = Gravity.LEFT;
            mCommenLP.bottomMargin = Constant.toPix(28);
            mCommen = new ItemCommen(getContext());
            mCommen.setLayoutParams(mCommenLP);
            mCommen.setBackgroundColor(0xEAF3F5F9);
            // Starting GONE keeps the panel out of the layout, so the column takes no space for it
            // until the first open.
            mCommen.setVisibility(GONE);

            addView(mName);
            addView(mInfo);
            addView(mImage);
            addView(mBottom);
            addView(mCommen);
        }

        /**
         * Expands the panel downward from its top edge. Visibility is switched on at once, because
         * a GONE view is neither laid out nor drawn and its animation would not be seen.
         */
        private void open(View view){
            // X scale stays at 1 while Y grows from 0 to 1. The pivot is at half the width and at
            // the top (relative Y 0.0), so the panel unrolls downward over 200 ms.
            Animation mOpenAnima = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            mOpenAnima.setDuration(200);
            mOpenAnima.setFillEnabled(true);
            mOpenAnima.setFillAfter(true);
            mOpenAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateView(true);
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mOpenAnima);
            updateView(true);
            invalidate();
        }

        /**
         * Shrinks the panel back to its top edge, and sets it GONE only when the animation ends,
         * so the collapse is visible before the column closes up.
         */
        private void close(final View view){
            Animation mOpenAnima = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            mOpenAnima.setDuration(200);
            mOpenAnima.setFillEnabled(true);
            // Fill-after holds the zero-height end state until the end callback hides the view.
            // The next open replaces this animation with its own through startAnimation.
            mOpenAnima.setFillAfter(true);
            mOpenAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateView(false);
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mOpenAnima);
        }

        /**
         * Switches between VISIBLE and GONE rather than INVISIBLE, so the space under the bottom
         * bar is freed when closed and claimed when open.
         */
        private void updateView(boolean isShow) {
            mCommen.setVisibility(isShow?VISIBLE:GONE);
            invalidate();
        }

    }

    /**
     * The narrow date column, which shows either a text label or a 70-unit icon in the same
     * top-centred slot.
     */
    class LeftCon extends FrameLayout{

        TextView mAlisaDate;
        TextView mDate;
        TextView mMon;
        ImageView mIcon;

        public LeftCon(Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutParams mAlisaDateLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mAlisaDateLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mAlisaDateLP.topMargin = Constant.toPix(14);

            mAlisaDate = new TextView(getContext());
            mAlisaDate.setLayoutParams(mAlisaDateLP);
            mAlisaDate.setTextColor(0xFF333333);
            mAlisaDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(34));
            mAlisaDate.setText("今天");

            LayoutParams mIconLP = new LayoutParams(Constant.toPix(70), Constant.toPix(70));
            mIconLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mIconLP.topMargin = Constant.toPix(22);
            mIcon = new ImageView(getContext());
            mIcon.setImageResource(R.drawable.max_10_square_left_icon);
            mIcon.setLayoutParams(mIconLP);
            addView(mAlisaDate);
            addView(mIcon);
            // Cards start in date mode: the label shows and the icon is hidden.
            isSquareModle(false);
        }

        /**
         * Shows exactly one of the two views: true shows the icon and hides the label, and false
         * does the reverse.
         */
        public void isSquareModle(boolean square) {
            mIcon.setVisibility(square?VISIBLE:GONE);
            mAlisaDate.setVisibility(square?GONE:VISIBLE);
        }
    }
}
