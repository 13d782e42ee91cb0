/*
 * Shows a section header with a title, a short description, a coloured marker, an optional divider
 * and an arrow icon that appears only when a link is set. initUI copies the title, link and tips
 * from the element into a new SimpleTitleModelData and saves the colour and line flag. It then
 * calls refreshView, which applies these values, or hides the whole view when there is no data.
 * Tapping the header opens the link if one is present. TopListView embeds one of these as its
 * header.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.SimpleTitleModelData;
import com.rallerel.mglive.utils.StringUtil;

/**
 * Title:SimpleTitleView
 */

public class SimpleTitleView extends BaseView implements TemplateInterface {
    private TextView mTitleView;
    private TextView mDescView;
    private ImageView mExIconView;
    private SimpleTitleModelData mData;
    private View mRootContentView;
    private TextView mTitleIconView;

    private ImageView mLineIconView;

    /**
     * Hex colour string for the title marker; a null or empty value falls back to the purple
     * colour resource.
     */
    private String mColor;

    private boolean isShowLine;

    public SimpleTitleView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        mRootContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_model_simple_title, null);
        mTitleIconView = (TextView) mRootContentView.findViewById(R.id.view_title_icon);
        mTitleView = (TextView) mRootContentView.findViewById(R.id.simple_title);
        mDescView = (TextView) mRootContentView.findViewById(R.id.simple_desc);
        mExIconView = (ImageView) mRootContentView.findViewById(R.id.simple_ex);
        mLineIconView = (ImageView) mRootContentView.findViewById(R.id.title_line);

        // The whole header is the click target.
        mRootContentView.setOnClickListener(this);

        return mRootContentView;
    }

    @Override
    public void refreshView() {
        if (mData != null) {
            // A non-null mData means initUI got an element; the view is shown even if that
            // element's title is empty.
            getView().setVisibility(View.VISIBLE);
            if (!StringUtil.isNullorEmpty(mData.getTitle())) {
                mTitleView.setText(mData.getTitle());
            } else {
                // Empty strings are set explicitly so the view never keeps text from an earlier
                // element.
                mTitleView.setText("");
            }
            if (!StringUtil.isNullorEmpty(mData.getDesc())) {
                mDescView.setText(mData.getDesc());
            } else {
                mDescView.setText("");
            }
            // The arrow is shown exactly when onClick would navigate, so it signals that the
            // header is clickable.
            if (!StringUtil.isNullorEmpty(mData.getUrl())) {
                mExIconView.setVisibility(View.VISIBLE);
            } else {
                mExIconView.setVisibility(View.GONE);
            }

            if (!StringUtil.isNullorEmpty(mColor)) {
                mTitleIconView.setBackgroundColor(StringUtil.HextoColor(mColor));
            } else {
                mTitleIconView.setBackgroundColor(getContext().getResources().getColor(R.color.text_color_purple));
            }

            if (isShowLine) {
                mLineIconView.setVisibility(View.VISIBLE);
            } else {
                mLineIconView.setVisibility(View.GONE);
            }

        } else {
            // With no data the view is hidden and every field is reset to its default.
            getView().setVisibility(View.GONE);
            mTitleView.setText("");
            mDescView.setText("");
            mExIconView.setVisibility(View.GONE);
            mLineIconView.setVisibility(View.GONE);
            mTitleIconView.setBackgroundColor(getContext().getResources().getColor(R.color.text_color_purple));
        }
    }

    @Override
    public boolean isData(ElementModel element) {
        // Unlike initUI, which accepts any non-null element, this check also requires a non-empty
        // title.
        return element != null && !StringUtil.isNullorEmpty(element.getTitle());
    }

    @Override
    public void onClick(View v) {
        if (mData != null && !StringUtil.isNullorEmpty(mData.getUrl())) {
            SchemaManager.getInstance().jumpToActivity(getContext(), mData.getUrl(), false);
        }
    }

    @Override
    public void initUI(ElementModel element) {
        if (element != null) {
            mColor = element.getColour();
            isShowLine = element.isShowLine();
            // A new model object is built on each call, so no field of a previous element carries
            // over.
            SimpleTitleModelData data = new SimpleTitleModelData();
            data.setTitle(element.getTitle());
            data.setUrl(element.getLinkUrl());
            data.setDesc(element.getTips());
            mData = data;
        } else {
            mData = null;
        }
        refreshView();
    }
}
