/*
 * Swaps a content view for a loading, error or empty placeholder and back. Each show method
 * inflates a fresh layout, fills in its text or image, and passes it to
 * ReplaceViewHelper.showLayout. showLayout detaches the previous placeholder before attaching the
 * new one, and restore passes the content view itself. ReplaceViewHelper remembers which view is
 * current, so at most one placeholder is attached at a time.
 */
package com.rallerel.mglive.widget.loadingView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * Puts a loading, error or empty layout in place of a content view, and restore() brings the
 * content back. The swap is done by a ViewCallBack: the layout takes the content view's place in
 * its parent, or, while the content view has no parent yet (a fragment's root), covers it from
 * inside.
 */
public class LoadingViewHelper {

    private final ViewCallBack mHelper;

    public LoadingViewHelper(View view) {
        mHelper = new ReplaceViewHelper(view);
    }

    public void showLoading() {
        mHelper.showLayout(mHelper.inflate(R.layout.loading_view_loading));
    }

    /** An error text (strRes) that retries through the listener when tapped. */
    public void showError(int strRes, View.OnClickListener listener) {
        View layout = mHelper.inflate(R.layout.loading_view_error);
        TextView text = (TextView) layout.findViewById(R.id.loading_view_error_text);
        text.setText(strRes);
        // The whole layout takes the tap, not only the text.
        layout.setOnClickListener(listener);
        mHelper.showLayout(layout);
    }

    public void showEmpty(int strRes, int drawableRes) {
        View layout = mHelper.inflate(R.layout.loading_view_empty);
        ((TextView) layout.findViewById(R.id.loading_view_empty_text)).setText(strRes);
        ((ImageView) layout.findViewById(R.id.loading_view_empty_image)).setImageResource(drawableRes);
        mHelper.showLayout(layout);
    }

    public void restore() {
        mHelper.resetView();
    }

    /** The ViewCallBack that swaps layouts in the content view's place. */
    static class ReplaceViewHelper implements ViewCallBack {

        private final View mView;
        /**
         * The view now on display; it is mView itself when no placeholder is shown.
         */
        private View mCurrent;

        ReplaceViewHelper(View view) {
            mView = view;
            mCurrent = view;
        }

        @Override
        public View inflate(int layoutId) {
            // Inflated with no parent, so the layout's root layout params are not applied;
            // showLayout supplies params when it attaches the layout.
            return LayoutInflater.from(getContext()).inflate(layoutId, null);
        }

        @Override
        public void resetView() {
            showLayout(mView);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public View getCurrentLayout() {
            return mCurrent;
        }

        @Override
        public void showLayout(int layoutId) {
            showLayout(inflate(layoutId));
        }

        @Override
        public void showLayout(View layout) {
            // Showing the view that is already current does nothing, so restore with no
            // placeholder shown is a no-op.
            if (layout == mCurrent) {
                return;
            }
            ViewGroup parent = (ViewGroup) mView.getParent();
            // The old placeholder is detached from whichever parent holds it, whether it sits
            // beside mView or inside it.
            if (mCurrent != mView && mCurrent.getParent() != null) {
                ((ViewGroup) mCurrent.getParent()).removeView(mCurrent);
            }
            if (layout == mView) {
                // Restoring only makes mView visible again; the placeholder was already removed
                // above.
                mView.setVisibility(View.VISIBLE);
            } else if (parent != null) {
                // Inserted at mView's index with mView's layout params, so the placeholder takes
                // exactly its slot and size; mView then goes GONE so it takes no space. When mView
                // has no parent yet but is a ViewGroup, the placeholder is instead added inside
                // it, filling it. When neither holds, nothing is attached, but mCurrent still
                // changes.
                parent.addView(layout, parent.indexOfChild(mView), mView.getLayoutParams());
                mView.setVisibility(View.GONE);
            } else if (mView instanceof ViewGroup) {
                ((ViewGroup) mView).addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mCurrent = layout;
        }

        @Override
        public Context getContext() {
            return mView.getContext();
        }
    }
}
