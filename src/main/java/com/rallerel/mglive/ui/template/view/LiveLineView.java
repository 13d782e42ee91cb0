/*
 * Shows two live-stream entries from a template element side by side, each in its own card, and
 * routes a tap on either card to another screen. initView inflates the row and fills two holders
 * through findview. initUI must follow: it stores the element's list with its start and end
 * indexes and sets which cards are visible. The first card shows the entry at startIndex and the
 * second the entry at endIndex, and refreshView, onClick and isData all read these indexes against
 * the stored list. toInitStadus blanks both cards before refreshView fills them, so a card without
 * an entry stays empty.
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
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.LiveModelData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.UIUtil;

import java.util.ArrayList;

public class LiveLineView extends BaseView implements TemplateInterface {

    /**
     * Holder for the first card, bound to the entry at startIndex.
     */
    private LiveLineViewHolder mLiveLineViewHolderFirst;
    /**
     * Holder for the second card, bound to the entry at endIndex.
     */
    private LiveLineViewHolder mLiveLineViewHolderSecond;
    /**
     * The element's list itself, kept so each card can look up its entry by index; null until
     * initUI finds an ArrayList.
     */
    private ArrayList<LiveModelData> mData;
    /**
     * List positions of the two entries, taken from the element in initUI.
     */
    private int startIndex;
    private int endIndex;

    public LiveLineView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_model_live_line, null);
        mLiveLineViewHolderFirst = new LiveLineViewHolder();
        mLiveLineViewHolderSecond = new LiveLineViewHolder();
        // Both cards use the same child ids, so each holder looks them up inside its own card
        // root.
        mLiveLineViewHolderFirst.mLiveLargeView = view.findViewById(R.id.live_model1);
        mLiveLineViewHolderSecond.mLiveLargeView = view.findViewById(R.id.live_model2);
        findview(mLiveLineViewHolderFirst);
        findview(mLiveLineViewHolderSecond);
        return view;
    }

    private void findview(LiveLineViewHolder liveLineViewHolder) {
        liveLineViewHolder.mNameTextView = (TextView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.tv_live_name);
        liveLineViewHolder.mNunTextView = (TextView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.tv_live_num);
        liveLineViewHolder.mBGImageView = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_bg);
        liveLineViewHolder.mHeadImageView = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_head);
        liveLineViewHolder.mIvLiveFlag = (ImageView) liveLineViewHolder.mLiveLargeView.findViewById(R.id.iv_live_icon);
        liveLineViewHolder.mBottomLay = liveLineViewHolder.mLiveLargeView.findViewById(R.id.live_bottom);
        // Both cards share this listener; onClick tells them apart by comparing the tapped view
        // against each holder's root.
        liveLineViewHolder.mLiveLargeView.setOnClickListener(this);

        // Each background is a square of half the screen width less UIUtil.dip2px(1.0F) pixels,
        // e.g. 540 - 3 = 537 on a 1080-pixel-wide screen where that call gives 3.
        DisplayMetrics mtr = getContext().getResources().getDisplayMetrics();
        int width = mtr.widthPixels / 2 - UIUtil.dip2px(getContext(), 1.0F);
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) liveLineViewHolder.mBGImageView.getLayoutParams();
        ps.height = width;
        ps.width = width;
        liveLineViewHolder.mBGImageView.setLayoutParams(ps);
    }

    /**
     * Puts both cards in the blank state: placeholder background, no avatar, hidden live icon and
     * bottom bar.
     */
    private void toInitStadus() {
        mLiveLineViewHolderFirst.mNameTextView.setText("");
        mLiveLineViewHolderFirst.mNunTextView.setText("");
        mLiveLineViewHolderFirst.mBGImageView.setImageResource(R.drawable.default__img_11);
        mLiveLineViewHolderFirst.mHeadImageView.setImageBitmap(null);
        mLiveLineViewHolderFirst.mIvLiveFlag.setVisibility(View.GONE);
        mLiveLineViewHolderFirst.mBottomLay.setVisibility(View.GONE);

        mLiveLineViewHolderSecond.mNameTextView.setText("");
        mLiveLineViewHolderSecond.mNunTextView.setText("");
        mLiveLineViewHolderSecond.mBGImageView.setImageResource(R.drawable.default__img_11);
        mLiveLineViewHolderSecond.mHeadImageView.setImageBitmap(null);
        mLiveLineViewHolderSecond.mIvLiveFlag.setVisibility(View.GONE);
        mLiveLineViewHolderSecond.mBottomLay.setVisibility(View.GONE);

    }

    @Override
    public void refreshView() {
        // Each card is filled only when its index is inside the list; e.g. with size 3, startIndex
        // 2 and endIndex 3, the first card shows entry 2 and the second is reset.
        if (mData != null && mData.size() > startIndex) {
            LiveModelData model = mData.get(startIndex);
            setItemView(model, mLiveLineViewHolderFirst);
        } else {
            resetItemView(mLiveLineViewHolderFirst);
        }

        if (mData != null && mData.size() > endIndex) {
            LiveModelData model = mData.get(endIndex);
            setItemView(model, mLiveLineViewHolderSecond);
        } else {
            resetItemView(mLiveLineViewHolderSecond);
        }
    }

    public void setItemView(LiveModelData model, LiveLineViewHolder liveLineViewHolder) {
        // toInitStadus hides the bottom bar and resetItemView never shows it, so only cards with
        // an entry show it.
        liveLineViewHolder.mBottomLay.setVisibility(View.VISIBLE);
        // The name prefers the nickname, with a rounded avatar when a photo URL exists; then the
        // title with no avatar; otherwise it is empty.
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

        // Only type "0" entries show the live icon.
        if ("0".equals(model.getType())) {
            liveLineViewHolder.mIvLiveFlag.setVisibility(View.VISIBLE);
        } else {
            liveLineViewHolder.mIvLiveFlag.setVisibility(View.GONE);
        }
        // The background uses the image URL, or the photo URL when that is empty, with the
        // placeholder shown while loading and on error.
        String imageUrl = model.getImage();
        if (StringUtil.isNullorEmpty(imageUrl)) {
            imageUrl = model.getPhoto();
        }
        Glide.with(getContext()).load(imageUrl).error(R.drawable.default__img_11).placeholder(R.drawable.default__img_11).centerCrop().into(liveLineViewHolder.mBGImageView);
    }

    /**
     * Clears text and images but leaves visibility alone; initUI decides which cards are shown.
     */
    public void resetItemView(LiveLineViewHolder liveLineViewHolder) {
        liveLineViewHolder.mNameTextView.setText("");
        liveLineViewHolder.mNunTextView.setText("");
        liveLineViewHolder.mBGImageView.setImageBitmap(null);
        liveLineViewHolder.mHeadImageView.setImageBitmap(null);
    }

    @Override
    public void onClick(View v) {
        // The entry is picked by which card root was tapped.
        if (v == mLiveLineViewHolderFirst.mLiveLargeView) {
            LiveModelData data = mData.get(startIndex);
            doOnclick(data);
        } else if (v == mLiveLineViewHolderSecond.mLiveLargeView) {
            LiveModelData data = mData.get(endIndex);
            doOnclick(data);
        }

    }

    /**
     * Tap routing order: a non-empty target goes to SchemaManager; otherwise, with a non-empty
     * lId, type "0" or "1" opens LiveDetailActivity with lId and type, and type "3" opens
     * StarDetailActivity with uid and lId; any other entry does nothing.
     */
    public void doOnclick(LiveModelData data) {
        String type = data.getType();
        String lId = data.getlId();
        String target = data.getTarget();
        if (!StringUtil.isNullorEmpty(target)) {
            SchemaManager.getInstance().jumpToActivity(getContext(), target, false);
        } else if (!StringUtil.isNullorEmpty(lId) && ("0".equals(type) || "1".equals(type))) {
            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
            intent.putExtra("JUMP_INTENT_LID", lId);
            intent.putExtra("JUMP_INTENT_TYPE", type);
            getContext().startActivity(intent);
        } else if (!StringUtil.isNullorEmpty(lId) && "3".equals(type)) {
            Intent mIntent = new Intent(getContext(),
                    StarDetailActivity.class);
            mIntent.putExtra("KEY_STAR_ID", data.getUid());
            mIntent.putExtra("KEY_DYNAMIC_VIDEO_ID", data.getlId());
            getContext().startActivity(mIntent);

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
        // Cleared first so an element without an ArrayList leaves no list from an earlier bind.
        mData = null;
        if (element != null) {
            startIndex = element.getDataStartIndex();
            endIndex = element.getDataEndIndex();
            if (element.getData() != null && element.getData() instanceof ArrayList) {
                mData = (ArrayList<LiveModelData>) element.getData();
            }
        }

        if (mData != null) {
            // Visibility by list size: a size above endIndex shows both cards, a size above only
            // startIndex shows the first, and otherwise neither is shown; e.g. with indexes 0 and
            // 1, size 2 shows both and size 1 shows only the first.
            if (mData.size() > endIndex) {
                mLiveLineViewHolderFirst.mLiveLargeView.setVisibility(View.VISIBLE);
                mLiveLineViewHolderSecond.mLiveLargeView.setVisibility(View.VISIBLE);
            } else if (mData.size() <= endIndex && mData.size() > startIndex) {
                mLiveLineViewHolderFirst.mLiveLargeView.setVisibility(View.VISIBLE);
                mLiveLineViewHolderSecond.mLiveLargeView.setVisibility(View.GONE);
            } else {
                mLiveLineViewHolderFirst.mLiveLargeView.setVisibility(View.GONE);
                mLiveLineViewHolderSecond.mLiveLargeView.setVisibility(View.GONE);
            }
        }else {
            mLiveLineViewHolderFirst.mLiveLargeView.setVisibility(View.GONE);
            mLiveLineViewHolderSecond.mLiveLargeView.setVisibility(View.GONE);
            resetItemView(mLiveLineViewHolderSecond);
        }



        // Blanks both cards before refreshView fills those that have entries.
        toInitStadus();
        refreshView();
    }

    @Override
    public boolean isData(ElementModel element) {
        if (element != null) {
            int startIndex = element.getDataStartIndex();
            element.getDataEndIndex();
            if (element.getData() != null && element.getData() instanceof ArrayList) {
                ArrayList<LiveModelData> mData = (ArrayList<LiveModelData>) element.getData();
                if (mData != null && mData.size() > startIndex) {
                    return true;
                }
            }
        }
        return false;
    }

}
