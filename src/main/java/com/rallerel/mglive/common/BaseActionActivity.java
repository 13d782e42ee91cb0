/*
 * Replaces the action bar's own title and home with a custom layout. It finds the layout's title,
 * back and two right buttons, and routes their clicks to overridable hooks. Title changes after
 * creation reach the custom title through onTitleChanged. Everything depends on the support action
 * bar existing; without one, the view fields stay null.
 */
package com.rallerel.mglive.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * A screen with the app's title bar (in the action bar): back, the title, and on the right a text
 * button (setRightBtnText) or an image button (setRightImageBtnText), shown once set.
 */
public class BaseActionActivity extends BaseActivity {

    private TextView mTitleView;
    private Button mRightBtn;
    private ImageButton mRightImgBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // A theme with no action bar skips all setup, and the setters below would then have no
        // views to use.
        if (actionBar != null) {
            // The default title and home icon are switched off so that only the custom layout
            // shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.base_action_bar);
            View bar = actionBar.getCustomView();
            mTitleView = (TextView) bar.findViewById(R.id.base_action_title);
            mRightBtn = (Button) bar.findViewById(R.id.base_action_right_btn);
            mRightImgBtn = (ImageButton) bar.findViewById(R.id.base_action_right_img);
            bar.findViewById(R.id.base_action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });
            mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightBtnClick(v);
                }
            });
            mRightImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightImgBtnClick(v);
                }
            });
            // Fills in the current title, because any title set before this point reached
            // onTitleChanged while mTitleView was still null.
            mTitleView.setText(getTitle());
        }
    }

    /** setTitle(String) and setTitle(int) end here. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null until onCreate has built the bar, and always null when there is no action bar.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Call only after onCreate, where the button is looked up.
     */
    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
        mRightBtn.setVisibility(View.VISIBLE);
    }

    /** Shows the right image button with the given drawable. */
    public void setRightImageBtnText(int drawableRes) {
        mRightImgBtn.setImageResource(drawableRes);
        mRightImgBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Empty by default; subclasses override it to act on the right button.
     */
    protected void onRightBtnClick(View v) {
    }

    protected void onRightImgBtnClick(View v) {
    }

    /**
     * Back closes this screen; subclasses can override it to do more first.
     */
    public void onBackClick(View v) {
        finish();
    }

    /** Ends the session. */
    public void logout() {
        MaxApplication.getInstance().logout();
    }
}
