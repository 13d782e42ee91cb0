/*
 * Shows one template (album) page. It reads the template id from the launching Intent, requests
 * the template's info from the server, and hands the parsed TemplateModel to the embedded
 * HomePageFragment. A LoadingViewHelper over the fragment container shows loading until the
 * response arrives. It then either restores the content or shows an error with a refresh action
 * that repeats the request. The action bar stays hidden unless the response has a title.
 */
package com.rallerel.mglive.ui.template;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.template.TemplateModel;
import com.rallerel.mglive.ui.home.HomePageFragment;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.Map;

import org.json.JSONException;

/**
 * 专辑，模板
 *
 */
public class TemplateActivity extends BaseActionActivity {

    public static final String KEY_TEMPLATE_ID = "KEY_TEMPLATE_ID";
    private LinearLayout mFragmentView;
    private HomePageFragment mHomePageFragment;
    private LoadingViewHelper mLoadingViewHelper;
    private String mTemplateId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadData, which sends it as templetID; callers put the id under
        // KEY_TEMPLATE_ID.
        mTemplateId = getIntent().getStringExtra(KEY_TEMPLATE_ID);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_template);
        // initUI must run before loadData because it sets the helper and fragment that the
        // response callbacks use. The fragment lookup also needs the layout set above.
        initUI();
        loadData();
    }


    private void initUI() {
        mFragmentView = (LinearLayout) findViewById(R.id.ll_fragment);
        mHomePageFragment = (HomePageFragment) getSupportFragmentManager().findFragmentById(R.id.f_template);
        mLoadingViewHelper = new LoadingViewHelper(mFragmentView);
        mLoadingViewHelper.showLoading();
    }

    private void loadData() {
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("templetID", mTemplateId)
                .build();
        post(BuildConfig.URL_GET_TEMPLATE_INFO, param);
    }

    @Override
    public void onSucceed(String requestUrl, ResultModel resultModel) throws JSONException {
        // Only the template-info response is handled here; other request URLs go straight to the
        // base class.
        if (BuildConfig.URL_GET_TEMPLATE_INFO.equals(requestUrl)) {
            TemplateModel model = JSON.parseObject(resultModel.getData(), TemplateModel.class);
            // The action bar hidden in onCreate is shown again only when the template has a
            // non-empty title.
            if(!StringUtil.isNullorEmpty(model.getTitle())) {
                this.setTitle(model.getTitle());
                getSupportActionBar().show();
            }
            mHomePageFragment.setTemplate(model);
            mLoadingViewHelper.restore();
        }
        super.onSucceed(requestUrl, resultModel);
    }

    @Override
    public void onFailure(String requestUrl, ResultModel resultModel) {
        if (BuildConfig.URL_GET_TEMPLATE_INFO.equals(requestUrl)) {
            showErrorView();
        }
        super.onFailure(requestUrl, resultModel);
    }




    @Override
    public void onError(String requestUrl, Exception exception) {
        if (BuildConfig.URL_GET_TEMPLATE_INFO.equals(requestUrl)) {
            showErrorView();
        }
        super.onError(requestUrl, exception);
    }

    /**
     * The retry path: tapping refresh shows loading again and repeats the same request with the
     * stored template id. Nothing happens while the helper is unset.
     */
    private void showErrorView() {
        if(null != mLoadingViewHelper){
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingViewHelper.showLoading();
                    loadData();
                }
            });

        }

    }
}
