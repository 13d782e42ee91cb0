/*
 * Shows a ranking strip: an embedded SimpleTitleView header, then a horizontal scroller holding an
 * optional head image, ten fixed rank rows and a "more" entry. initView inflates the layout and
 * inserts the header. Through init and findview, it caches each row's child views in a ViewHolder
 * stored as that row's tag. initUI copies the element's list and toggles the head image and the
 * "more" entry. setView then binds scroller children 1 to 10 to list positions 0 to 9, with
 * placeholder rows where the data runs out. Clicks on the head image or "more" open the element's
 * link; a click on a row opens the star detail screen for that row's entry.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.TopListModelData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: TopListView
 * <p/>
 * Description:　排行榜位置的View
 */

public class TopListView extends BaseView implements TemplateInterface {
    /**
     * List owned by this view; initUI clears and refills it from the element.
     */
    private List<TopListModelData> mTopListDatas;
    private LinearLayout mLlScrollView;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mIvHeadView;
    private View mViewMore;
    /**
     * Last element bound; onClick reads its link URL and setChildView reads its top-three rank
     * icon.
     */
    private ElementModel mElement;

    private SimpleTitleView mSimpleTitleView;

    public TopListView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Created before init, so initUI can always clear it.
        mTopListDatas = new ArrayList<>();
        LinearLayout mView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_item_toplist, null);
        mHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.hsc_template_item_toplist);
        mLlScrollView = (LinearLayout) mView.findViewById(R.id.ll_template_item_toplist_scrollveiw);

        mSimpleTitleView = new SimpleTitleView(getContext());
        // Index 0 places the header above the scroller.
        mView.addView(mSimpleTitleView.getView(), 0);

        init();
        return mView;
    }

    /**
     * 初始化多个组件
     */
    private void init() {
        mViewMore = mLlScrollView.findViewById(R.id.ll_template_rank_item_more);
        mViewMore.setOnClickListener(this);

        mIvHeadView = (ImageView) mLlScrollView.findViewById(R.id.iv_template_rank_item_headview);
        mIvHeadView.setOnClickListener(this);

        View view;
        // Children 1 to 10 of the scroll row are the ten rank rows, and index 0 is skipped, so the
        // layout must hold at least eleven children.
        for (int i = 0; i < 10; i++) {
            view = mLlScrollView.getChildAt(i + 1);
            findview(view);
        }
    }

    private void findview(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mRankBg = (ImageView) view.findViewById(R.id.iv_template_rank_bg);
        viewHolder.mRankNum = (TextView) view.findViewById(R.id.tv_template_rank_num);

        viewHolder.mPhoto = (ImageView) view.findViewById(R.id.iv_template_rank_photo);
        viewHolder.mName = (TextView) view.findViewById(R.id.tv_template_rank_name);
        viewHolder.mHots = (TextView) view.findViewById(R.id.tv_template_rank_hots);
        // The plain tag holds the ViewHolder, while the model goes under the keyed tag
        // R.id.tag_toplist, so the two never overwrite each other.
        view.setOnClickListener(this);
        view.setTag(viewHolder);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public boolean isData(ElementModel element) {
        return element != null && element.getData() != null;
    }

    @Override
    public void initUI(ElementModel element) {
        // The header is updated first, even when the element is null, in which case it hides
        // itself.
        mSimpleTitleView.initUI(element);
        if (element != null) {
            mElement = element;
            // Without data the rows keep what they showed before; only mElement is replaced.
            if (element.getData() != null) {
                mTopListDatas.clear();
                List<TopListModelData> list = (List<TopListModelData>) element.getData();
                mTopListDatas.addAll(list);
                if (!StringUtil.isNullorEmpty(element.getFirstIcon())) {
                    Glide.with(getContext()).
                            load(element.getFirstIcon()).centerCrop()
                            .into(mIvHeadView);
                    mIvHeadView.setVisibility(View.VISIBLE);

                } else {
                    mIvHeadView.setVisibility(View.GONE);
                }
                // "More" appears only for a full list: nine entries hide it, ten or more show it,
                // and entries past the tenth are never displayed.
                if (mTopListDatas.size() >= 10) {
                    mViewMore.setVisibility(View.VISIBLE);
                } else {
                    mViewMore.setVisibility(View.GONE);
                }
                setView();
            }
        }
    }

    private void setView() {
        View view;
        for (int i = 0; i < 10; i++) {
            view = mLlScrollView.getChildAt(i + 1);
            // For an empty list, three placeholder rows stay visible and rows 4 to 10 are hidden.
            if (mTopListDatas.isEmpty()) {
                if (i < 3) {
                    setChildView(view, i, null);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                // For a non-empty list, all ten rows are shown; for example, with four entries,
                // rows 5 to 10 get a null model and render as placeholders.
                TopListModelData model = null;
                if (mTopListDatas.size() > i) {
                    model = mTopListDatas.get(i);
                }
                setChildView(view, i, model);
            }
        }
    }

    private void setChildView(View view, int position, TopListModelData topListModelData) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Made visible here because an earlier empty-list bind may have hidden this row.
        view.setVisibility(View.VISIBLE);
        if (viewHolder != null) {
            if (topListModelData != null) {

                // The badge and number appear only when the entry has a ranking string; the number
                // shown is the row position plus one, not the ranking value.
                if (!StringUtil.isNullorEmpty(topListModelData.getRanking())) {
                    viewHolder.mRankBg.setVisibility(View.VISIBLE);
                    // The top three rows use the element's rank icon, with the built-in top-three
                    // background shown while loading or on error.
                    if (position < 3) {
                        Glide.with(getContext()).
                                load(mElement.getRankIcon()).
                                error(R.drawable.star_rank_bg_123).
                                placeholder(R.drawable.star_rank_bg_123).
                                into(viewHolder.mRankBg);
                    } else {
                        Glide.with(getContext()).
                                load(R.drawable.star_rank_bg_other).
                                into(viewHolder.mRankBg);
                    }
                    viewHolder.mRankNum.setText("" + (position + 1));
                    viewHolder.mRankNum.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mRankNum.setVisibility(View.GONE);
                    viewHolder.mRankBg.setVisibility(View.GONE);
                }
                Glide.with(getContext()).
                        load(topListModelData.getPhoto()).
                        placeholder(R.drawable.default_icon_preload).error(R.drawable.default_icon).
                        transform(new GlideRoundTransform(getContext(), R.dimen.height_65dp)).
                        into(viewHolder.mPhoto);
                viewHolder.mName.setText(topListModelData.getNickName());
                viewHolder.mName.setTextColor(Color.parseColor("#333333"));
                viewHolder.mHots.setText(topListModelData.getOrigin());
            } else {
                // Placeholder row: no badge, no hotness text, a disabled avatar and a grey
                // placeholder name.
                viewHolder.mRankBg.setVisibility(View.GONE);
                viewHolder.mRankNum.setVisibility(View.GONE);
                viewHolder.mHots.setText("");
                Glide.with(getContext()).load(R.drawable.default_icon_disable)
                        .placeholder(R.drawable.default_icon_preload)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_65dp)).
                        into(viewHolder.mPhoto);
                viewHolder.mName.setText(R.string.empty_name);
                viewHolder.mName.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Stored even when null, so a row that has lost its data ignores clicks.
        view.setTag(R.id.tag_toplist, topListModelData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_template_rank_item_more:
            case R.id.iv_template_rank_item_headview:
                // The head image and "more" both open the element's link URL.
                SchemaManager.getInstance().jumpToActivity(getContext(), mElement.getLinkUrl(), false);
                break;
            case R.id.v_template_rank_item_1:
            case R.id.v_template_rank_item_2:
            case R.id.v_template_rank_item_3:
            case R.id.v_template_rank_item_4:
            case R.id.v_template_rank_item_5:
            case R.id.v_template_rank_item_6:
            case R.id.v_template_rank_item_7:
            case R.id.v_template_rank_item_8:
            case R.id.v_template_rank_item_9:
            case R.id.v_template_rank_item_10:
                // Only rows that hold a model react to a click.
                TopListModelData model = (TopListModelData) v.getTag(R.id.tag_toplist);
                if (model != null)
                    startActivity(model);
                break;
        }
    }

    private void startActivity(TopListModelData mode) {
        Intent intent = new Intent(getContext(), StarDetailActivity.class);
        // The star id is passed under the "KEY_STAR_ID" extra.
        intent.putExtra("KEY_STAR_ID", mode.getUid());
        getContext().startActivity(intent);
    }

    /**
     * Per-row view cache, created once in findview and read back from the row's tag in
     * setChildView.
     */
    class ViewHolder {
        ImageView mRankBg;
        TextView mRankNum;

        ImageView mPhoto;
        TextView mName;
        TextView mHots;
    }
}
