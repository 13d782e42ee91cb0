/*
 * Builds the home screen's tabbed pager from a menu list fetched from the server. onCreateView
 * shows a loading view and posts the menu request. asyncExecute parses the answer into
 * TemplateModel objects, and onSucceed reads that list back through getDataModel. A non-empty list
 * rebuilds the pages, one HomePageFragment per menu with only the first flagged. An empty list, a
 * failure or an error shows a retry view, and the retry repeats the request.
 */
package com.rallerel.mglive.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.template.TemplateModel;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：加载首页菜单（URL_TEMPLATE_GET_MENU），每个菜单模板一页 HomePageFragment，第一页带搜索框。
 */
public class HomeNewFragment extends BaseFragment {

    private View mView;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * Kept parallel to mPages: index i of both lists describes the same tab, which getPageTitle
     * relies on.
     */
    private List<TemplateModel> mMenus = new ArrayList<>();
    private List<HomePageFragment> mPages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_new, container, false);
        mIndicator = (TabPageIndicator) mView.findViewById(R.id.tpi_home_menu);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_home_page);
        mLoadingViewHelper = new LoadingViewHelper(mView.findViewById(R.id.fl_home_content));
        mLoadingViewHelper.showLoading();
        loadMenus();
        return mView;
    }

    private void loadMenus() {
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .build();
        post(BuildConfig.URL_TEMPLATE_GET_MENU, params);
    }

    @Override
    public Object asyncExecute(String uri, ResultModel data) {
        if (BuildConfig.URL_TEMPLATE_GET_MENU.equals(uri)) {
            return JSON.parseArray(data.getData(), TemplateModel.class);
        }
        // Other URLs fall through to the base class's parsing.
        return super.asyncExecute(uri, data);
    }

    @Override
    public void onSucceed(String uri, ResultModel data) {
        if (BuildConfig.URL_TEMPLATE_GET_MENU.equals(uri)) {
            List<TemplateModel> menus = (List<TemplateModel>) data.getDataModel();
            // An empty menu list is handled like a failure, since the pager would have no pages to
            // show.
            if (menus == null || menus.isEmpty()) {
                showErrorView();
            } else {
                setMenus(menus);
                // restore runs after setMenus, so the content it reveals already has its pages and
                // tabs.
                mLoadingViewHelper.restore();
            }
        }
        super.onSucceed(uri, data);
    }

    @Override
    public void onFailure(String uri, ResultModel data) {
        if (BuildConfig.URL_TEMPLATE_GET_MENU.equals(uri)) {
            showErrorView();
        }
        super.onFailure(uri, data);
    }

    @Override
    public void onError(String uri, Exception e) {
        if (BuildConfig.URL_TEMPLATE_GET_MENU.equals(uri)) {
            showErrorView();
        }
        super.onError(uri, e);
    }

    private void showErrorView() {
        mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry shows the loading view again before reloading, so a second failure
                // puts the error view back over it.
                mLoadingViewHelper.showLoading();
                loadMenus();
            }
        });
    }

    private void setMenus(List<TemplateModel> menus) {
        mMenus.clear();
        mMenus.addAll(menus);
        // Pages are rebuilt from scratch on every successful load rather than reused.
        mPages.clear();
        for (int i = 0; i < mMenus.size(); i++) {
            mPages.add(HomePageFragment.newInstance(mMenus.get(i), i == 0));
        }
        // A new adapter is set on every load, so the pager and the indicator pick up a changed
        // page count.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mMenus.get(position).getTitle();
            }
        });
        // The indicator is bound only after the adapter is set, because it reads the titles and
        // the count from the pager's adapter.
        mIndicator.setViewPager(mViewPager);
        // 只有一个菜单时不显示菜单栏
        mIndicator.setVisibility(mMenus.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 再次点击首页标签：当前页回到顶部
     */
    public void scollToTop() {
        // The bounds check covers a tap before any menus have loaded, when mPages is empty and
        // getCurrentItem is 0.
        if (mViewPager != null && mViewPager.getCurrentItem() < mPages.size()) {
            mPages.get(mViewPager.getCurrentItem()).scollToTop();
        }
    }
}
