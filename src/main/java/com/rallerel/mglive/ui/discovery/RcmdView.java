/*
 * Builds the discovery page's recommendation screen in code. A scrolling column (RcmdInfo) holds
 * an empty-state image and text, a "推荐关注" banner and a list of rows, and an orange bottom bar
 * shows how many rows are selected. The caller passes RcmdStarsData entries to setListData and
 * then calls updateView, which clears the selection, rebuilds one ItemInfo row per entry and
 * resets the counter. Each ItemInfo toggles its check mark on tap, adds or removes its uid in the
 * outer mListIds that every row shares, and rewrites the counter text from that list's size.
 * getListIds exposes the current selection.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.data.discovery.RcmdStarsData;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页推荐
 */
public class RcmdView extends RelativeLayout {

    ScrollView mScroll;
    RcmdInfo mRcmdInfo;
    FrameLayout mEdtFrame;
    TextView mBtnTxt;

    /**
     * Set by setListData and read by RcmdInfo.loadData through getListData; while it is null,
     * loadData keeps whatever rows are already shown.
     */
    List<RcmdStarsData> mListData;
    /**
     * Uids of the checked rows. The list is created once in init and never replaced, so the list
     * returned by getListIds is the same one the rows modify.
     */
    List<String> mListIds;
    public RcmdView(Context context) {
        super(context);
        this.setBackgroundColor(0xebf3f5f9);
        init();
    }

    private void init(){
        // mListIds has no initializer, so on construction this check always creates the list.
        if(mListIds==null){
            mListIds = new ArrayList<>();
        }
        // The bottom bar is pinned to the parent's bottom edge and centred horizontally.
        LayoutParams mEdtFrameLP = new LayoutParams(Constant.toPix(750),Constant.toPix(86));
        mEdtFrameLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mEdtFrameLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mEdtFrame = new FrameLayout(getContext());
        mEdtFrame.setLayoutParams(mEdtFrameLP);
        mEdtFrame.setBackgroundColor(0xffff7919);
        // The id lets the scroll view's ABOVE rule refer to this bar; without it the scroll view
        // would fill the whole parent and its rows could sit behind the bar.
        mEdtFrame.setId(R.id.bottomLayout);

        FrameLayout.LayoutParams mBtnTxtLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mBtnTxtLP.gravity = Gravity.CENTER;
        mBtnTxt = new TextView(getContext());
        // Starts at 0 to match the empty mListIds; ItemInfo.onClick rewrites this text after every
        // toggle.
        mBtnTxt.setText("一键粉他们(0)");
        mBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(32));
        mBtnTxt.setTextColor(0xffffffff);
        mBtnTxt.setLayoutParams(mBtnTxtLP);
        mEdtFrame.addView(mBtnTxt);

        mScroll = new ScrollView(getContext());
        LayoutParams mScrollLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The scroll view ends at the bar's top edge, so the bar stays fixed while the content
        // above it scrolls.
        mScrollLP.addRule(RelativeLayout.ABOVE,R.id.bottomLayout);
        mScroll.setLayoutParams(mScrollLP);

        FrameLayout.LayoutParams mRcmdInfoLP =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        mRcmdInfoLP.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        mRcmdInfo = new RcmdInfo(getContext());
        mRcmdInfo.setLayoutParams(mRcmdInfoLP);
        mScroll.addView(mRcmdInfo);
        mScroll.setVerticalScrollBarEnabled(false);

        addView(mEdtFrame);
        addView(mScroll);
    }

    public List<RcmdStarsData> getListData() {
        return mListData;
    }

    /**
     * Only stores the reference; nothing on screen changes until updateView is called.
     */
    public void setListData(List<RcmdStarsData> mListData) {
        this.mListData = mListData;
    }

    /**
     * Returns the live list rather than a copy, so the caller sees later toggles as they happen.
     */
    public List<String> getListIds(){
        return mListIds;
    }

    /**
     * Clears the selection before rebuilding, because the new rows start unchecked and the ids of
     * discarded rows would otherwise stay counted. The counter is then reset to 0 to match. The
     * null checks always pass once the constructor has run.
     */
    public void updateView(){
        if(mListIds != null){
            mListIds.clear();
        }
        if(mRcmdInfo != null){
            mRcmdInfo.loadData();
        }
        if(mBtnTxt != null){
            mBtnTxt.setText("一键粉他们(0)");
        }
    }

    /**
     *  推荐信息页
     */
    class RcmdInfo extends LinearLayout{

        ImageView mImg;
        TextView mTopTxt;
        Banner mBanner;
        ListView mListView;
        LinearLayout mStarsListView;
        /**
         * One LayoutParams instance (full width, toPix(130) high) is shared by every row, both the
         * placeholders and those built in loadData.
         */
        LinearLayout.LayoutParams mItemInfoLP;
        public RcmdInfo(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            init();
        }

        /**
         * Stacks the empty-state image and text, the banner and a container of rows. The container
         * starts with five placeholder rows that have no uid, so onClick ignores taps on them.
         */
        private void init(){
            LinearLayout.LayoutParams mImgLP = new LinearLayout.LayoutParams(Constant.toPix(200),Constant.toPix(200));
            mImgLP.topMargin = Constant.toPix(46);
            mImgLP.bottomMargin = Constant.toPix(19);
            mImgLP.gravity = Gravity.CENTER_HORIZONTAL;
            mImg = new ImageView(getContext());
            mImg.setImageResource(R.drawable.max_10_squ_none_1);
            mImg.setLayoutParams(mImgLP);
            addView(mImg);

            LinearLayout.LayoutParams mTopTxtLP = new LinearLayout.LayoutParams(Constant.toPix(300),LayoutParams.WRAP_CONTENT);
            mTopTxtLP.bottomMargin = Constant.toPix(89);
            mTopTxtLP.gravity = Gravity.CENTER_HORIZONTAL;
            mTopTxt = new TextView(getContext());
            mTopTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(28));
            mTopTxt.setTextColor(0xff999999);
            mTopTxt.setText("还没有关注任何艺人哦");
            mTopTxt.setLayoutParams(mTopTxtLP);
            addView(mTopTxt);

            LinearLayout.LayoutParams mBannerLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Constant.toPix(80));
            mBannerLP.gravity = Gravity.CENTER_HORIZONTAL;
            mBanner = new Banner(getContext());
            addView(mBanner,mBannerLP);

            mStarsListView = new LinearLayout(getContext());
            mStarsListView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams mStarsListViewLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            addView(mStarsListView,mStarsListViewLP);
            mItemInfoLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Constant.toPix(130));
            mItemInfoLP.gravity = Gravity.CENTER_HORIZONTAL;
            for(int i = 0;i<5;i++){
                ItemInfo mItemInfo = new ItemInfo(getContext());
                mStarsListView.addView(mItemInfo,mItemInfoLP);
            }
        }

        /**
         * Does nothing when no data has been set. Otherwise it drops every existing row, together
         * with its check state, and adds one row per entry in list order; an empty list leaves the
         * container empty.
         */
        public void loadData(){
          if(getListData() != null){
              mStarsListView.removeAllViews();
              for (RcmdStarsData mData:getListData()) {
                  ItemInfo mInfo = new ItemInfo(getContext());
                  // The uid must be set, or this row's taps are ignored and it can never join the
                  // selection.
                  mInfo.setUid(mData.getUid());
                  // The photo loads asynchronously into the row's avatar view and replaces the
                  // default head drawable once it arrives.
                  Glide.with(getContext())
                          .load(mData.getPhoto())
                          .transform(new GlideRoundTransform(getContext(),Constant.toPix(100)))
                          .into(mInfo.mHeadIcon);
                  mInfo.mName.setText(mData.getNickName());
                  // For example, hots 4566 and fans 456 give "人气:4566  |  粉丝:456".
                  String content = "人气:" + mData.getHots() + "  |  粉丝:" + mData.getFans();
                  mInfo.mTag.setText(content);
                  mStarsListView.addView(mInfo,mItemInfoLP);
              }
          }
        }
    }

    /**
     * banner
     */
    class Banner extends FrameLayout {
        ImageView mLeft;
        TextView mSugest;
        TextView mChange;
        ImageView mChangeBtn;
        ImageView mLine;
        public Banner(Context context) {
            super(context);
            this.setBackgroundColor(0xffffffff);
            this.setPadding(Constant.toPix(15),0,Constant.toPix(15),0);
            init();
        }

        /**
         * Lays out a FrameLayout strip: a 3×30 orange accent at the left, the "推荐关注" label 12 to
         * its right, "换一批" at the right edge, the refresh icon 90 in from the right so it sits
         * before that text, and a 2-high divider along the bottom. No click handling is attached
         * in this class.
         */
        void init(){
            LayoutParams mLeftLP = new LayoutParams(Constant.toPix(3),Constant.toPix(30));
            mLeftLP.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            mLeft = new ImageView(getContext());
            mLeft.setBackgroundColor(0xffff7919);
            mLeft.setLayoutParams(mLeftLP);
            addView(mLeft);

            LayoutParams mChangeBtnLP = new LayoutParams(Constant.toPix(33),Constant.toPix(28));
            mChangeBtnLP.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            // The margin keeps the icon from overlapping the right-aligned "换一批" label, which
            // shares the same vertical centre.
            mChangeBtnLP.rightMargin = Constant.toPix(90);
            mChangeBtn = new ImageView(getContext());
            mChangeBtn.setImageResource(R.drawable.max_10_rccmd_refresh);
            mChangeBtn.setLayoutParams(mChangeBtnLP);
            addView(mChangeBtn);

            LayoutParams mSugestLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mSugestLP.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            mSugestLP.leftMargin = Constant.toPix(12);
            mSugest = new TextView(getContext());
            mSugest.setText("推荐关注");
            mSugest.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(30));
            mSugest.setTextColor(0xff333333);
            mSugest.setLayoutParams(mSugestLP);
            addView(mSugest);

            LayoutParams mChangeLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mChangeLP.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mChangeLP.leftMargin = Constant.toPix(12);
            mChange = new TextView(getContext());
            mChange.setText("换一批");
            mChange.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(26));
            mChange.setTextColor(0xff666666);
            mChange.setLayoutParams(mChangeLP);
            addView(mChange);

            LayoutParams mLineLP = new LayoutParams(LayoutParams.MATCH_PARENT,Constant.toPix(2));
            mLineLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mLine = new ImageView(getContext());
            mLine.setBackgroundColor(0xffececec);
            mLine.setLayoutParams(mLineLP);
            addView(mLine);
        }

    }

    /**
     * 推荐列表item
     */
    class ItemInfo extends FrameLayout implements View.OnClickListener{


        ImageView mHeadIcon;

        ImageView mStart;

        ImageView mCheckBtn;

        TextView mName;

        TextView mTag;

        ImageView mLine;
        /**
         * The row registers itself as its own click listener here, and init registers it on
         * mCheckBtn too, so both targets reach onClick.
         */
        public ItemInfo(Context context) {
            super(context);
            this.setBackgroundColor(0xffffffff);
            this.setPadding(Constant.toPix(15),0,Constant.toPix(15),0);
            init();
            this.setOnClickListener(this);
        }

        /**
         * Starts unchecked, so init picks the unchecked drawable. Rows rebuilt by loadData are new
         * instances, so they also start unchecked.
         */
        boolean isChecked = false;
        void init(){
            LayoutParams mHeadIconLP = new LayoutParams(Constant.toPix(100),Constant.toPix(100));
            mHeadIconLP.gravity = Gravity.CENTER;
            mHeadIcon = new ImageView(getContext());
            mHeadIcon.setImageResource(R.drawable.max_10_head);
            mHeadIcon.setLayoutParams(mHeadIconLP);

            LayoutParams mStartLP = new LayoutParams(Constant.toPix(22),Constant.toPix(22));
            mStartLP.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            mStartLP.rightMargin = Constant.toPix(10);
            mStart = new ImageView(getContext());
            mStart.setImageResource(R.drawable.max_10_rcmd_start);
            mStart.setLayoutParams(mStartLP);

            // The avatar and the small badge share a 100×100 frame; the badge sits at its
            // bottom-right corner, 10 in from the right.
            LayoutParams mHeadFrameLP = new LayoutParams(Constant.toPix(100),Constant.toPix(100));
            mHeadFrameLP.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            FrameLayout mHeadFrame = new FrameLayout(getContext());
            mHeadFrame.setLayoutParams(mHeadFrameLP);
            mHeadFrame.addView(mHeadIcon);
            mHeadFrame.addView(mStart);

            LayoutParams mCheckBtnLP = new LayoutParams(Constant.toPix(40),Constant.toPix(40));
            mCheckBtnLP.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mCheckBtnLP.rightMargin = Constant.toPix(15);
            mCheckBtn = new ImageView(getContext());
            mCheckBtn.setImageResource(isChecked?R.drawable.max_10_rccmd_checked: R.drawable.max_10_rccmd_uncheck);
            mCheckBtn.setLayoutParams(mCheckBtnLP);
            mCheckBtn.setOnClickListener(this);

            // The text column is 600 wide and right-aligned, which leaves the left part of the row
            // for the avatar frame.
            LayoutParams mLinearNameLP = new LayoutParams(Constant.toPix(600),LayoutParams.WRAP_CONTENT);
            mLinearNameLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            LinearLayout mLinearName = new LinearLayout(getContext());
            mLinearName.setOrientation(LinearLayout.VERTICAL);
            mLinearName.setLayoutParams(mLinearNameLP);



            LinearLayout.LayoutParams mNameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mName = new TextView(getContext());
            // Sample text that placeholder rows keep; loadData overwrites the name and tag of
            // every row it builds.
            mName.setText("李小雨");
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(28));
            mName.setTextColor(0xff333333);
            mName.setLayoutParams(mNameLP);


            LinearLayout.LayoutParams mTagLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mTag = new TextView(getContext());
            mTag.setText("人气:4566 \u4e28 粉丝:456");
            mTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,Constant.toPix(22));
            mTag.setTextColor(0xff999999);
            mTag.setLayoutParams(mTagLP);

            mLinearName.addView(mName);
            mLinearName.addView(mTag);

            // The divider has the same 600 width and right gravity as the text column, so it
            // starts under the text, not under the avatar.
            LayoutParams mLineLP = new LayoutParams(Constant.toPix(600),Constant.toPix(2));
            mLineLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mLine = new ImageView(getContext());
            mLine.setBackgroundColor(0xffececec);
            mLine.setLayoutParams(mLineLP);

            addView(mHeadFrame);
            addView(mLinearName);
            addView(mCheckBtn);
            addView(mLine);
        }

        /**
         * Null until loadData calls setUid, and a null uid makes onClick return without toggling.
         */
        String uid;
        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            // Both the row and mCheckBtn use this listener. A tap on the button is consumed by the
            // button, so each tap toggles once. Placeholder rows (no uid yet) do not toggle.
            if (null == getUid()) {
                return;
            }
            isChecked = !isChecked;
            // The drawable is swapped on every toggle so that the icon always shows the current
            // isChecked value.
            mCheckBtn.setImageResource(isChecked?R.drawable.max_10_rccmd_checked: R.drawable.max_10_rccmd_uncheck);

            if(isChecked){
                // Every row shares RcmdView's mListIds, so the selection spans all rows.
                mListIds.add(this.getUid());
            }else {
                // List.remove(Object) removes only the first equal element, so if two entries
                // share a uid, unchecking one row leaves the other's copy in the list.
                mListIds.remove(this.getUid());
            }
            if(mBtnTxt != null){
                // For example, after checking two rows and unchecking one, the list holds one uid
                // and the text reads "一键粉他们(1)".
                mBtnTxt.setText("一键粉他们(" + mListIds.size() + ")");
            }
        }
    }
}
