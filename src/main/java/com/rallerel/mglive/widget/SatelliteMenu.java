/*
 * A floating button that fans item icons out on an arc. While closed, the items sit stacked under
 * the main button; open moves each one by the radius along its angle and turns the button 45°, and
 * close brings them back and hides them once they arrive. onMeasure reserves room for the open
 * fan, and mRotated decides which way a tap goes. Call addItems before open, since open only moves
 * views that already exist.
 */
package com.rallerel.mglive.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星菜单：右下角一个主按钮，点开后各菜单项沿圆弧展开(角度由 DegreeProvider 给出，
 * 0° 向左、90° 向上)；点某一项时收起并回调它的 id。
 */
public class SatelliteMenu extends FrameLayout {
    private static final int DURATION = 300;

    public interface SateliteClickedListener {
        void eventOccured(int id);
    }

    /** 给出 count 个菜单项各自的角度 */
    public interface DegreeProvider {
        float[] getDegrees(int count);
    }

    private final TextView mMainButton;
    private final int mRadius;
    private final int mItemSize;
    private final int mButtonSize;
    private final List<SatelliteMenuItem> mItems = new ArrayList<>();
    private final List<ImageView> mItemViews = new ArrayList<>();
    private DegreeProvider mDegreeProvider;
    private SateliteClickedListener mListener;
    /**
     * True from open until close; read by the main button's toggle and by the hide step at the end
     * of close.
     */
    private boolean mRotated;

    public SatelliteMenu(Context context) {
        this(context, null);
    }

    public SatelliteMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = (int) (100 * density);
        mItemSize = (int) (44 * density);
        mButtonSize = (int) (56 * density);
        // Lets icons draw beyond the view's bounds, for example when an at-most parent caps the
        // size below the full fan.
        setClipChildren(false);
        mMainButton = new TextView(context);
        mMainButton.setText("+");
        mMainButton.setTextSize(28);
        mMainButton.setTextColor(Color.WHITE);
        mMainButton.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFFF5A8C);
        mMainButton.setBackground(circle);
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRotated) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(mMainButton, new LayoutParams(mButtonSize, mButtonSize, Gravity.BOTTOM | Gravity.RIGHT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按展开后的大小留出位置
        int size = mButtonSize + mRadius + mItemSize / 2;
        // At density 2 this is button 112 + radius 200 + half an item 44, so 356 px each way.
        super.onMeasure(grow(widthMeasureSpec, size), grow(heightMeasureSpec, size));
    }

    /**
     * An exact spec is kept, an at-most spec is capped by the parent's limit, and an unspecified
     * one takes the full size; all come back exact.
     */
    private static int grow(int spec, int size) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY) {
            return spec;
        }
        if (MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST) {
            size = Math.min(size, MeasureSpec.getSize(spec));
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    public void setGapDegreeProvider(DegreeProvider provider) {
        mDegreeProvider = provider;
    }

    public void setOnItemClickedListener(SateliteClickedListener listener) {
        mListener = listener;
    }

    public void addItems(List<SatelliteMenuItem> items) {
        // Centres each item on the main button: at density 2 it sits (112 - 88) / 2 = 12 px in
        // from the right and bottom.
        int offset = (mButtonSize - mItemSize) / 2;
        for (final SatelliteMenuItem item : items) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(item.getImgResourceId());
            view.setVisibility(View.GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    if (mListener != null) {
                        mListener.eventOccured(item.getId());
                    }
                }
            });
            LayoutParams lp = new LayoutParams(mItemSize, mItemSize, Gravity.BOTTOM | Gravity.RIGHT);
            lp.rightMargin = offset;
            lp.bottomMargin = offset;
            // Inserted just below the main button, which stays the last child and so is drawn over
            // the items.
            addView(view, getChildCount() - 1, lp);
            mItems.add(item);
            mItemViews.add(view);
        }
    }

    /** 菜单是否已展开(主按钮转成 ×) */
    public boolean isRotated() {
        return mRotated;
    }

    public void open() {
        mRotated = true;
        float[] degrees = mDegreeProvider != null ? mDegreeProvider.getDegrees(mItemViews.size()) : evenDegrees(mItemViews.size());
        for (int i = 0; i < mItemViews.size(); i++) {
            // When a provider returns fewer angles than there are items, the rest use 0°, straight
            // left.
            double a = Math.toRadians(i < degrees.length ? degrees[i] : 0);
            ImageView v = mItemViews.get(i);
            v.setVisibility(View.VISIBLE);
            // Both offsets are negated because the button sits at the bottom right: 0° gives x
            // -radius, 90° gives y -radius, and 45° gives about -0.71 radius on both.
            v.animate().translationX((float) (-mRadius * Math.cos(a))).translationY((float) (-mRadius * Math.sin(a)))
                    .setDuration(DURATION).start();
        }
        mMainButton.animate().rotation(45).setDuration(DURATION).start();
    }

    public void close() {
        mRotated = false;
        for (final ImageView v : mItemViews) {
            // The icon is hidden only if open was not called again while it slid back.
            v.animate().translationX(0).translationY(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!mRotated) {
                        v.setVisibility(View.GONE);
                    }
                }
            }).start();
        }
        mMainButton.animate().rotation(0).setDuration(DURATION).start();
    }

    private static float[] evenDegrees(int count) {
        float[] d = new float[count];
        for (int i = 0; i < count; i++) {
            // Spread evenly over 0..90°: three items get 0, 45 and 90, and a single item gets 45,
            // which also avoids dividing by zero.
            d[i] = count == 1 ? 45 : 90f * i / (count - 1);
        }
        return d;
    }
}
