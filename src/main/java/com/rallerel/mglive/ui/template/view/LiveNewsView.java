/*
 * Shows one item of a live list as a card with avatar, name, tip line, title, count and a cover
 * image. initUI picks the item at the element's data start index into mData, blanks every field
 * with toInitStadus, and then refreshView fills the fields from mData, so widgets never keep text
 * or images from an earlier item. isData applies the same index check that initUI uses to decide
 * whether an item exists. A click on the avatar opens a star detail screen by uid. A click
 * anywhere else on the card follows the item's target link or, without one, hands the uid to
 * StartActivityDelayUtil.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.LiveModelData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.StartActivityDelayUtil;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;

public class LiveNewsView extends BaseView implements TemplateInterface {

    /**
     * Action row; it is hidden once in initView and never shown again anywhere in this class.
     */
    private RelativeLayout mReDynamicAction;
    private ImageView mIvDynamicHead;
    private ImageView mIvDynamicIcon;
    private RelativeLayout mDynamicTitleRe;
    private ImageView mIvDynamicBg;
    private TextView mIvDynamicImageNum;

    private TextView mTvDynamicTime;
    private TextView mTvDynamicDesc;
    private TextView mTvDynamicName;
    private TextView mTvDynamicOnlineNum;

    /**
     * Item being shown. It is null when the element had no item at the start index, and
     * refreshView then leaves the cleared widgets as they are.
     */
    private LiveModelData mData;

    public LiveNewsView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // With a null parent, the layout root's own layout parameters are not applied during
        // inflation.
        View mRootContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_model_dynamic, null);
        initView(mRootContentView);
        return mRootContentView;
    }

    void initView(View view) {
        mDynamicTitleRe = (RelativeLayout) view.findViewById(R.id.dynamic_title_re);
        mIvDynamicHead=(ImageView)view.findViewById(R.id.iv_dynamic_head);
        // The avatar and the root view both send clicks to this class's onClick, which tells them
        // apart by view id.
        mIvDynamicHead.setOnClickListener(this);
        mTvDynamicName=(TextView)view.findViewById(R.id.tv_dynamic_name);
        mTvDynamicTime=(TextView)view.findViewById(R.id.tv_dynamic_time);
        mTvDynamicTime.setTextColor(StringUtil.HextoColor("#FF7919"));
        mTvDynamicOnlineNum=(TextView)view.findViewById(R.id.tv_dynamic_online_num);
        mIvDynamicBg = (ImageView)view.findViewById(R.id.iv_dynamic_bg);
        mIvDynamicIcon = (ImageView)view.findViewById(R.id.iv_dynamic_icon);
        mIvDynamicImageNum = (TextView)view.findViewById(R.id.iv_dynamic_image_num);
        mTvDynamicDesc=(TextView)view.findViewById(R.id.tv_dynamic_desc);
        mReDynamicAction=(RelativeLayout)view.findViewById(R.id.re_dynamic_action);
        view.setOnClickListener(this);
        mReDynamicAction.setVisibility(View.GONE);

    }

    /**
     * Blanks every text, drops the avatar bitmap and restores the default cover, so a reused card
     * shows nothing stale before refreshView runs. Visibility is left as it was, except for the
     * image count, which is hidden.
     */
    private void toInitStadus(){
        mTvDynamicName.setText("");
        mTvDynamicTime.setText("");
        mTvDynamicOnlineNum.setText("");
        mTvDynamicDesc.setText("");
        mIvDynamicBg.setImageResource(R.drawable.default__img_11);
        mIvDynamicHead.setImageBitmap(null);
        mIvDynamicImageNum.setVisibility(View.GONE);
    }

    @Override
    public void refreshView() {
        // With no item, nothing is filled in, and the card keeps whatever toInitStadus or
        // hiddenView set.
        if(mData!=null){
            String name = mData.getNickName();
            String photo = mData.getPhoto();
            String imageUrl = mData.getCover();
            // The cover falls back to the avatar photo. An item with photo "a.jpg" and an empty
            // cover shows "a.jpg" both in the avatar and as the background.
            if(StringUtil.isNullorEmpty(imageUrl)){
                imageUrl = mData.getPhoto();
            }
            String title = mData.getTitle();
            String tip = mData.getTip();

            // These are switched back on because hiddenView may have turned them off for an
            // earlier element with no item.
            mIvDynamicBg.setVisibility(View.VISIBLE);
            mDynamicTitleRe.setVisibility(View.VISIBLE);
            mIvDynamicIcon.setVisibility(View.VISIBLE);
            mIvDynamicImageNum.setVisibility(View.GONE);

            if(!StringUtil.isNullorEmpty(name)){
                mTvDynamicName.setText(name);
            }else {
                mTvDynamicName.setText("");
            }
            // Each optional text is hidden when missing, not only emptied, so it takes no space in
            // the layout.
            if(!StringUtil.isNullorEmpty(title)){
                mTvDynamicDesc.setVisibility(View.VISIBLE);
                mTvDynamicDesc.setText(title);
            }else {
                mTvDynamicDesc.setVisibility(View.GONE);
                mTvDynamicDesc.setText("");
            }

            if(!StringUtil.isNullorEmpty(tip)){
                mTvDynamicTime.setVisibility(View.VISIBLE);
                mTvDynamicTime.setText(tip);
            }else {
                mTvDynamicTime.setVisibility(View.GONE);
                mTvDynamicTime.setText("");
            }

            if(!StringUtil.isNullorEmpty(photo)){
                //设置圆形
                mIvDynamicHead.setVisibility(View.VISIBLE);
                // The transform rounds the avatar using a radius taken from a dimension resource
                // id; the default icon shows while loading and on failure.
                Glide.with(getContext()).load(photo)
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), R.dimen.height_32dp)}).placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon).into(mIvDynamicHead);
            }else{
                mIvDynamicHead.setImageBitmap(null);
            }

            if(!StringUtil.isNullorEmpty(imageUrl)){
                mIvDynamicBg.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.default__img_11)
                        .error(R.drawable.default__img_11).centerCrop().into(mIvDynamicBg);
            }else{
                // Reached only when both the cover and the photo are empty.
                mIvDynamicBg.setImageResource(R.drawable.default__img_11);
            }
            // The count string is shown as given, with no number formatting here.
            if(!StringUtil.isNullorEmpty(mData.getCount())){
                mTvDynamicOnlineNum.setText(mData.getCount());
                mTvDynamicOnlineNum.setVisibility(View.VISIBLE);
            }else {
                mTvDynamicOnlineNum.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides the card's content for an element whose list is too short for the start index. The
     * background keeps the default cover even while hidden.
     */
    private void hiddenView(){
        mIvDynamicIcon.setVisibility(View.GONE);
        mIvDynamicImageNum.setVisibility(View.GONE);

        mTvDynamicName.setText("");
        mTvDynamicDesc.setText("");
        mTvDynamicDesc.setVisibility(View.GONE);

        mIvDynamicHead.setImageBitmap(null);
        mIvDynamicBg.setImageResource(R.drawable.default__img_11);
        mIvDynamicBg.setVisibility(View.GONE);

        mDynamicTitleRe.setVisibility(View.GONE);
        mTvDynamicDesc.setVisibility(View.GONE);
    }

    @Override
    public boolean isData(ElementModel data) {
        // Example: with start index 2, a list of 2 items returns false and a list of 3 items
        // returns true. Data that is not an ArrayList also gives false.
        if (data != null) {
            int startIndex = data.getDataStartIndex();
            if (data.getData() != null && (data.getData() instanceof ArrayList)) {
                ArrayList<LiveModelData> list = (ArrayList<LiveModelData>) data.getData();
                if (list != null && list.size() > startIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar has its own id case; every other click, including one on the card root,
        // falls to default.
        switch (v.getId()){
            case R.id.iv_dynamic_head:
                toStarRoom();

                break;
            default:

                // A non-empty target link wins over the uid. Without mData, nothing happens.
                if (mData != null && !StringUtil.isNullorEmpty(mData.getTarget())){
                    SchemaManager.getInstance().jumpToActivity(getContext(),mData.getTarget(),false);
                }else if(mData!=null){
                    String uId =mData.getUid();
                    StartActivityDelayUtil startActivityDelayUtil=StartActivityDelayUtil.instance(getContext());
                    startActivityDelayUtil.startAcitiy(uId);
                }
                break;
        }

    }

    private void toStarRoom() {
        // No screen opens when the uid is empty; the uid is passed under the extra key
        // KEY_STAR_ID.
        if(mData!=null && !StringUtil.isNullorEmpty(mData.getUid()) ){
            Intent intent = new Intent(getContext(),StarDetailActivity.class);
            intent.putExtra("KEY_STAR_ID",mData.getUid());
            getContext().startActivity(intent);
        }
    }

    @Override
    public void initUI(ElementModel data) {
        // Example: with start index 1, a list of 3 items shows the second item, while a list of 1
        // item sets mData to null and hides the card content.
        if (data != null) {
            int startIndex = data.getDataStartIndex();
            if (data.getData() != null && (data.getData() instanceof ArrayList)) {
                ArrayList<LiveModelData> list = (ArrayList<LiveModelData>) data.getData();
                if (list != null && list.size()>startIndex) {
                    mData = list.get(startIndex);
                }else {
                    mData = null;
                    hiddenView();
                }
            }else{
                // Non-list data and a null element clear mData without calling hiddenView, so only
                // toInitStadus's blanking applies.
                mData = null;
            }
        }else{
            mData = null;
        }
        // Clearing runs first so that fields refreshView does not touch, such as the count text
        // when the count is empty, don't keep old values.
        toInitStadus();
        refreshView();
    }
}
