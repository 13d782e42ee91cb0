/*
 * Supplies a ViewPager with one ImageView page per BannerModelData, loaded by Glide and cropped to
 * fill, and reports taps with that page's model. The page height is held in mHeight and applied to
 * the pager container as pages are created.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.template.data.BannerModelData;

import java.util.List;

/**
 * 模板轮播图：每页一张图片，高度由模块给出，点击回调 onImageItemClickListener。
 */
public class TemplateBannerAdapter extends PagerAdapter {

    public interface onImageItemClickListener {
        void onItemClick(BannerModelData model);
    }

    private Context mContext;
    private List<BannerModelData> mList;
    /**
     * Applied only in instantiateItem; zero or less leaves the container's height as it is.
     */
    private int mHeight;
    private onImageItemClickListener mListener;

    public TemplateBannerAdapter(Context context, List<BannerModelData> list, int height) {
        mContext = context;
        mList = list;
        mHeight = height;
    }

    /**
     * Only stores the height. It reaches the pager when the next page is created, which after
     * notifyDataSetChanged means every page, since getItemPosition returns POSITION_NONE.
     */
    public void changeHeight(int height) {
        mHeight = height;
    }

    public void setOnImageItemClickListener(onImageItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page's ImageView itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据或高度变化后重新生成每一页
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // ViewPager 不随内容自适应，高度设在容器上
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Set only when the height differs, so setLayoutParams and the relayout it requests are
        // not repeated for every page.
        if (params != null && mHeight > 0 && params.height != mHeight) {
            params.height = mHeight;
            container.setLayoutParams(params);
        }
        // Captured as final so each page's listener reports its own entry.
        final BannerModelData model = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide 用 View 的 tag，点击的数据放在监听里
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(model);
                }
            }
        });
        Glide.with(mContext).load(model.getImage()).placeholder(R.drawable.default__img_11)
                .error(R.drawable.default__img_11).centerCrop().into(imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added.
        container.removeView((View) object);
    }
}
