/*
 * Hosts the act detail and ranking fragments behind a loading overlay, using ids read from the
 * launching intent. The detail fragment starts loading at once and reports back through
 * LoadListener. On success the ranking fragment gets the ids resolved by the detail fragment and
 * the overlay is removed. On error a retry view reloads the detail. A result code of 100 whose
 * "return" extra reads "true" shows the upload-success dialog with the detail fragment's message.
 */
package com.rallerel.mglive.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.ui.entertainer.LoadListener;
import com.rallerel.mglive.widget.SureMessageDialog;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

/**
 * 活动首页
 *
 */
public class ActHomeActivity extends BaseActionActivity implements LoadListener {

    public static final String KEY_ACT_ID = "KEY_ACT_ID";
    public static final String KEY_STAGE_ID = "KEY_STAGE_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    private String mActId, mStageId, mTitle;

    private ScrollView mPtrScrollView;
    private ActDetailFragment mActDetailFragment;
    private ActRankFragment mActRankFragment;
    private LoadingViewHelper mLoadingViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        mActId = getIntent().getStringExtra(KEY_ACT_ID);
        mStageId = getIntent().getStringExtra(KEY_STAGE_ID);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        // The layout must be set before initUI, because both fragments are looked up by id in it.
        setContentView(R.layout.activity_act_home);
        initUI();
        // mLoadingViewHelper is only created at the end of initUI, so showLoading has to come
        // after that call.
        mLoadingViewHelper.showLoading();
    }

    private void initUI() {
        mPtrScrollView = (ScrollView) findViewById(R.id.ptr_scroll_view);
        mActDetailFragment = (ActDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_act_detail);
        mActDetailFragment.setLoadListener(this);
        // Starts loading the detail while the ranking fragment still has no ids; it gets them in
        // onLoadSuccess.
        mActDetailFragment.loadData(mActId, mStageId);

        mActRankFragment = (ActRankFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_act_rank);

        mLoadingViewHelper = new LoadingViewHelper(mPtrScrollView);
    }

    private void showErrorView() {
        if (mLoadingViewHelper != null) {
            // Retrying shows the loading state again and reloads the detail with the intent ids,
            // so the same listener path runs once more.
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingViewHelper.showLoading();
                    mActDetailFragment.loadData(mActId, mStageId);
                }
            });
        }
    }

    @Override
    public void onLoadSuccess(int id) {
        // Only a matching fragment id whose flag reports success passes on the ids and lifts the
        // overlay.
        if (mActDetailFragment.getId() == id
                && mActDetailFragment.isLoadSuccess()) {
            mActRankFragment.setActIds(mActDetailFragment.getActId(), mActDetailFragment.getStageId());
            mLoadingViewHelper.restore();
        }
    }

    @Override
    public void onLoadError(int id) {
        showErrorView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 is handled. For it, the dialog appears only when the "return" extra
        // equals the string "true".
        if (resultCode == 100) {
            String result = data.getStringExtra("return");
            if (Boolean.TRUE.toString().equals(result)) {
                new SureMessageDialog(getContext(), "上传成功", mActDetailFragment.getUploadSuccessMessage(), "知道了").show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
