/*
 * Shows one live-stream entry from a template element as a single full-width card, and routes taps
 * on it to another screen. initView inflates the layout and fills the holder through findview, and
 * it must run before initUI. initUI picks the entry at the element's start index, blanks the card
 * with toInitStadus and then fills it through refreshView. mData is the state that refreshView and
 * onClick share. It stays null when the element has no entry at that index, so the card stays
 * blank and taps do nothing. isData runs the same index test so a caller can tell whether the
 * element has anything to show.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.template.data.LiveModelData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;

public class LiveLargeView extends BaseView {
    /**
     * Entry chosen by initUI; null means the card shows nothing and ignores clicks.
     */
    private LiveModelData mData;
    /**
     * Holder for the inflated card's child views, filled once in initView and reused on every
     * refresh.
     */
    public LiveLineViewHolder mLiveLineViewHolder;

    public LiveLargeView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Inflated with no parent, so the caller that receives the returned view attaches it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_model_live_large, null);
        mLiveLineViewHolder = new LiveLineViewHolder();
        mLiveLineViewHolder.mLiveLargeView = view;
        findview(mLiveLineViewHolder);
        return view;
    }


    private void findview(LiveLineViewHolder liveLineViewHolder) {
        liveLineViewHolder.mNameTextView = (TextView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.tv_live_name);
        liveLineViewHolder.mNunTextView = (TextView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.tv_live_num);
        liveLineViewHolder.mBGImageView = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_bg);
        liveLineViewHolder.mHeadImageView = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_head);
        liveLineViewHolder.mBottomLay = liveLineViewHolder.mLiveLargeView.findViewById(R.id.live_bottom);
        // The whole card is the click target, handled by this view's onClick.
        liveLineViewHolder.mLiveLargeView.setOnClickListener(this);
        liveLineViewHolder.mIvLiveFlag = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_icon);

        // Sizes the background image as a square as wide as the screen, e.g. 1080 by 1080 pixels
        // on a 1080-pixel-wide display; the cast requires the image to sit in a RelativeLayout.
        DisplayMetrics mtr = getContext().getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) liveLineViewHolder.mBGImageView.getLayoutParams();
        ps.height = mtr.widthPixels;
        ps.width = mtr.widthPixels;
        liveLineViewHolder.mBGImageView.setLayoutParams(ps);
    }

    /**
     * Returns the card to its blank state (placeholder background, no avatar, hidden live icon and
     * bottom bar) before refreshView applies new data.
     */
    private void toInitStadus() {
        mLiveLineViewHolder.mNameTextView.setText("");
        mLiveLineViewHolder.mNunTextView.setText("");
        mLiveLineViewHolder.mBGImageView.setImageResource(R.drawable.default__img_11);
        mLiveLineViewHolder.mHeadImageView.setImageBitmap(null);
        mLiveLineViewHolder.mIvLiveFlag.setVisibility(View.GONE);
        mLiveLineViewHolder.mBottomLay.setVisibility(View.GONE);
    }

    @Override
    public void refreshView() {
        if (mData != null) {
            // Made visible again because resetItemView hides the background when an earlier
            // element had no entry.
            mLiveLineViewHolder.mBGImageView.setVisibility(View.VISIBLE);
            mLiveLineViewHolder.mBottomLay.setVisibility(View.VISIBLE);
            setItemView(mData, mLiveLineViewHolder);
        } else {
            resetItemView(mLiveLineViewHolder);
        }
    }


    /**
     * The name text prefers the nickname, which also brings a rounded avatar when a photo URL
     * exists; otherwise the title is shown with no avatar, or else nothing.
     */
    public void setItemView(LiveModelData model, LiveLineViewHolder liveLineViewHolder) {
        if (!StringUtil.isNullorEmpty(model.getNickName())) {
            liveLineViewHolder.mNameTextView.setText(model.getNickName());
            if (!StringUtil.isNullorEmpty(model.getPhoto())) {
                liveLineViewHolder.mHeadImageView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(model.getPhoto()).error(R.drawable.default_icon).placeholder(R.drawable.default_icon).
                        transform(new GlideRoundTransform(getContext(), R.dimen.height_25dp)).into(liveLineViewHolder.mHeadImageView);
            } else {
                liveLineViewHolder.mHeadImageView.setVisibility(View.GONE);
            }
        } else if (!StringUtil.isNullorEmpty(model.getTitle())) {
            liveLineViewHolder.mNameTextView.setText(model.getTitle());
            liveLineViewHolder.mHeadImageView.setVisibility(View.GONE);

        } else {
            liveLineViewHolder.mNameTextView.setText("");
            liveLineViewHolder.mHeadImageView.setVisibility(View.GONE);
        }

        if (!StringUtil.isNullorEmpty(model.getCount())) {
            liveLineViewHolder.mNunTextView.setText(model.getCount());
        } else {
            liveLineViewHolder.mNunTextView.setText("");
        }

        // Only entries whose type is "0" get the live icon.
        if ("0".equals(model.getType())) {
            liveLineViewHolder.mIvLiveFlag.setVisibility(View.VISIBLE);
        } else {
            liveLineViewHolder.mIvLiveFlag.setVisibility(View.GONE);
        }
        // The background falls back to the photo URL when no image URL is set; Glide shows the
        // placeholder while loading and on error.
        String imageUrl = model.getImage();
        if (StringUtil.isNullorEmpty(imageUrl)) {
            imageUrl = model.getPhoto();
        }
        Glide.with(getContext()).load(imageUrl).error(R.drawable.default__img_11).placeholder(R.drawable.default__img_11).centerCrop().into(liveLineViewHolder.mBGImageView);

    }

    /**
     * Clears text and images and hides the background; the bottom bar and live icon are left as
     * they are.
     */
    public void resetItemView(LiveLineViewHolder liveLineViewHolder) {
        liveLineViewHolder.mNameTextView.setText("");
        liveLineViewHolder.mNunTextView.setText("");
        liveLineViewHolder.mBGImageView.setImageBitmap(null);
        liveLineViewHolder.mHeadImageView.setImageBitmap(null);
        liveLineViewHolder.mBGImageView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Tap routing order: a non-empty target goes to SchemaManager; otherwise, with a non-empty
        // lId, type "0" or "1" opens LiveDetailActivity and type "3" opens StarDetailActivity with
        // the uid; any other case does nothing.
        if (mData != null) {
            String type = mData.getType();
            String lId = mData.getlId();
            String target = mData.getTarget();

            if (!StringUtil.isNullorEmpty(target)) {
                SchemaManager.getInstance().jumpToActivity(getContext(), target, false);
            }   else if (!StringUtil.isNullorEmpty(lId) && ("1".equals(type) || "0".equals(type))) {
                Intent intent = new Intent(getContext(), LiveDetailActivity.class);
                intent.putExtra("JUMP_INTENT_LID", lId);
                intent.putExtra("JUMP_INTENT_TYPE", type);
                getContext().startActivity(intent);
            } else if (!StringUtil.isNullorEmpty(lId) && "3".equals(type)) {
                Intent mIntent = new Intent(getContext(),
                        StarDetailActivity.class);
                mIntent.putExtra("KEY_STAR_ID", mData.getUid());
                mIntent.putExtra("KEY_DYNAMIC_VIDEO_ID", lId);
                getContext().startActivity(mIntent);
            }
        }

    }

    public class LiveLineViewHolder {
        View mLiveLargeView;
        TextView mNameTextView;
        TextView mNunTextView;
        ImageView mBGImageView;
        ImageView mHeadImageView;
        ImageView mIvLiveFlag;
        View mBottomLay;
    }

    @Override
    public void initUI(ElementModel element) {
        // Cleared first so an element with no usable list leaves no entry from an earlier bind.
        mData = null;
        if (element != null) {
            int startIndex = element.getDataStartIndex();
            if (element.getData() != null && element.getData() instanceof ArrayList) {
                ArrayList<LiveModelData> liveModelDatas = (ArrayList<LiveModelData>) element.getData();
                // The index must lie inside the list, e.g. start index 2 needs at least 3 entries.
                if (liveModelDatas != null && liveModelDatas.size() > startIndex) {
                    mData = liveModelDatas.get(startIndex);
                } else {
                    resetItemView(mLiveLineViewHolder);
                }
            }

        }
        // toInitStadus blanks the card before refreshView runs, so fields an entry lacks never
        // keep old values.
        toInitStadus();
        refreshView();
    }


    @Override
    public boolean isData(ElementModel element) {
        if (element != null) {
            int startIndex = element.getDataStartIndex();
            if (element.getData() != null && element.getData() instanceof ArrayList) {
                ArrayList<LiveModelData> liveModelDatas = (ArrayList<LiveModelData>) element.getData();
                if (liveModelDatas != null && liveModelDatas.size() > startIndex) {
                    return true;
                }
            }
        }
        return false;
    }
}
