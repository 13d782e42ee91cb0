/*
 * Two-tab message center. A ViewPager holds MessageFragment at index 0 and CommentFragment at
 * index 1, and two radio buttons are kept in step with it in both directions. A radio click moves
 * the pager, and a page change, whether from a swipe or a click, re-checks the buttons in
 * onPageSelected. Intent extras supply the unread counts shown as badges and can select the
 * comment tab at start. The page count comes from mGroup, so initData has to run before initUI
 * builds the adapter.
 */
package com.rallerel.mglive.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActionActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String KEY_NEW_MESSAGE_NUM = "KEY_NEW_MESSAGE_NUM";
    public static final String KEY_NEW_COMMENT_NUM = "KEY_NEW_COMMENT_NUM";
    public static final String KEY_SHOW_PAGE_COMMENT = "KEY_SHOW_PAGE_COMMENT";
    private LinearLayout goBackBtn;
    private TextView mNewMessageNumView;
    private TextView mNewCommentNumView;
    private ViewPager mViewPager;
    private RadioButton mMessageBtn;
    private RadioButton mCommentBtn;
    /**
     * The button at list index i stands for pager page i. Both listeners rely on this order.
     */
    private List<RadioButton> mRadioGroup = new ArrayList<>();
    /**
     * Tab titles. The size of this list is the adapter's page count.
     */
    private List<String> mGroup = new ArrayList<>();
    private int mNewMessageNum;
    private int mNewCommentNum;
    private PagerAdapter mPagerAdapter;
    private boolean mShowCommentPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        getSupportActionBar().hide();
        // Missing extras read as 0 and false, which hides the badges and opens the message tab.
        mNewMessageNum = getIntent().getIntExtra(KEY_NEW_MESSAGE_NUM, 0);
        mNewCommentNum = getIntent().getIntExtra(KEY_NEW_COMMENT_NUM, 0);
        mShowCommentPage = getIntent().getBooleanExtra(KEY_SHOW_PAGE_COMMENT, false);
        // Must run before initUI, because the adapter's getCount reads mGroup.
        initData();
        initUI();
    }

    private void initData() {
        mGroup.add("消息");
        mGroup.add("评论");
    }

    private void initUI() {
        goBackBtn = (LinearLayout) findViewById(R.id.goBackBtn);
        goBackBtn.setOnClickListener(this);
        mNewMessageNumView = (TextView) findViewById(R.id.tv_new_message_num);
        if (mNewMessageNum > 0) {
            // Counts above 99 are capped for display. For example, 150 shows "99+" and 42 shows
            // "42".
            mNewMessageNumView.setText(mNewMessageNum > 99 ? "99+" : "" + mNewMessageNum);
            mNewMessageNumView.setVisibility(View.VISIBLE);
        } else {
            // A zero or negative count hides the badge entirely.
            mNewMessageNumView.setText("");
            mNewMessageNumView.setVisibility(View.GONE);
        }
        mNewCommentNumView = (TextView) findViewById(R.id.tv_new_comment_num);
        if (mNewCommentNum > 0) {
            mNewCommentNumView.setText(mNewCommentNum > 99 ? "99+" : "" + mNewCommentNum);
            mNewCommentNumView.setVisibility(View.VISIBLE);
        } else {
            mNewCommentNumView.setText("");
            mNewCommentNumView.setVisibility(View.GONE);
        }
        //初始化固定栏点击事件
        mMessageBtn = (RadioButton) findViewById(R.id.rb_message);
        mCommentBtn = (RadioButton) findViewById(R.id.rb_comment);
        // The order of adding defines the index mapping: message is 0 and comment is 1.
        mRadioGroup.add(mMessageBtn);
        mRadioGroup.add(mCommentBtn);

        RadioCheckClickListener clickListener = new RadioCheckClickListener(mRadioGroup);
        mMessageBtn.setOnClickListener(clickListener);
        mCommentBtn.setOnClickListener(clickListener);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_message_center);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        // Opens on comments when asked to, or when only comments are unread. For example, 0
        // messages and 3 comments opens page 1, while 2 messages and 3 comments stays on page 0
        // unless the flag is set.
        if (mShowCommentPage || (mNewMessageNum == 0 && mNewCommentNum > 0)) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBackBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Checks only the button at the selected position and unchecks every other one. The
        // isChecked guard skips re-checking a button that is already set.
        for (int i = 0; i < mRadioGroup.size(); i++) {
            RadioButton btn = mRadioGroup.get(i);
            if (position == i) {
                if (!btn.isChecked()) {
                    btn.setChecked(true);
                }
            } else {
                btn.setChecked(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class RadioCheckClickListener implements View.OnClickListener {

        private List<RadioButton> radioButtons;

        public RadioCheckClickListener(List<RadioButton> radioButtons) {
            this.radioButtons = radioButtons;
        }

        @Override
        public void onClick(View v) {
            // Stays -1 when the clicked view matches no button, and the pager is then left alone.
            int selectIndex = -1;
            for (int i = 0; i < radioButtons.size(); i++) {
                RadioButton btn = radioButtons.get(i);
                if (btn.getId() == v.getId()) {
                    btn.setChecked(true);
                    selectIndex = i;
                } else {
                    btn.setChecked(false);
                }
            }
            if (selectIndex >= 0) {
                // Skips setCurrentItem when the pager is already on that page, which avoids a
                // redundant page change.
                if (mViewPager.getCurrentItem() != selectIndex) {
                    mViewPager.setCurrentItem(selectIndex);
                }
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a
     * position yet, so each call builds a fresh instance.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mGroup != null ? mGroup.size() : 0;
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return MessageFragment.newInstance("", "");
            } else if (index == 1) {
                return CommentFragment.newInstance("", "");
            }
            // Positions past 1 return null. getCount is 2, so the pager does not ask for them.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGroup.get(position);
        }
    }
}
