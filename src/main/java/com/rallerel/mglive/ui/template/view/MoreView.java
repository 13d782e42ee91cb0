/*
 * Shows a footer line with an optional colour and divider, and opens a link when tapped. initUI
 * copies the element's footer text and link into a new MoreModelData and keeps the colour and
 * divider flag in fields. refreshView then applies them, hiding the whole view when there is no
 * element.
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
import com.rallerel.mglive.ui.template.data.MoreModelData;
import com.rallerel.mglive.utils.StringUtil;

public class MoreView extends BaseView implements TemplateInterface {

    private TextView mTitleView;
    private ImageView mLineIconView;
    private MoreModelData mData;
    /**
     * Hex colour string taken from the element. Null or empty means the purple text colour
     * resource is used.
     */
    private String mColor;
    private boolean isShowLine;

    public MoreView(Context mContext) {
        super(mContext);
    }

    @Override
    public void refreshView() {
        if (mData != null) {
            getView().setVisibility(View.VISIBLE);
            mTitleView.setText(mData.getContent());
            // Example: a colour of "#FF7919" is parsed by StringUtil.HextoColor, while an empty
            // colour falls back to the resource.
            if(!StringUtil.isNullorEmpty(mColor)){
                mTitleView.setTextColor(StringUtil.HextoColor(mColor));
            }else{
                mTitleView.setTextColor(getContext().getResources().getColor(R.color.text_color_purple));
            }
            if(isShowLine){
                mLineIconView.setVisibility(View.VISIBLE);
            }else {
                mLineIconView.setVisibility(View.GONE);
            }

        }else{
            // With no element, the view is hidden and reset to empty text and the default colour.
            getView().setVisibility(View.GONE);
            mLineIconView.setVisibility(View.GONE);
            mTitleView.setText("");
            mTitleView.setTextColor(getContext().getResources().getColor(R.color.text_color_purple));
        }

    }

    @Override
    public boolean isData(ElementModel data) {
        // isData requires a non-empty footer, while initUI builds a model even when the footer is
        // empty.
        return (data != null && !StringUtil.isNullorEmpty(data.getFooter()));
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored when there is no model or its link is empty.
        if (mData != null && !StringUtil.isNullorEmpty(mData.getUrl())) {
            SchemaManager.getInstance().jumpToActivity(getContext(),mData.getUrl(),false);
        }
    }


    @Override
    public View initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_model_more, null);
        mTitleView = (TextView)view.findViewById(R.id.model_text_title);
        mLineIconView = (ImageView)view.findViewById(R.id.more_line);
        // The root view is the click target, so a tap anywhere on the footer runs onClick.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void initUI(ElementModel data) {
        if (data != null) {
            mColor=data.getColour();
            // These fields change only for a non-null element; the null branch of refreshView does
            // not read them.
            isShowLine=data.isShowLine();
            MoreModelData mdata = new MoreModelData();
            mdata.setContent(data.getFooter());
            mdata.setUrl(data.getLinkUrl());
            mData = mdata;
        }else {
            mData = null;
        }
        refreshView();
    }

}
