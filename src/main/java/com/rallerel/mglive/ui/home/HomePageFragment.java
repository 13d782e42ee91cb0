/*
 * Shows a scrollable home page built from a server-described template. parseTemplate expands each
 * template element into a flat list of display rows, with spacer rows between elements, and
 * records the row range that each element's data will later fill. As rows scroll into view,
 * onScroll and requestData post one request per element url, and asyncExecute spreads each
 * response's items over that element's rows, hiding rows that get nothing. When the last element
 * pages, pull-up appends further rows until a short page arrives. Pull-down refresh clears request
 * state and reloads the template itself, and an optional search header is snapped open or shut
 * when scrolling stops near the top.
 */
package com.rallerel.mglive.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.data.template.RequestData;
import com.rallerel.mglive.data.template.TemplateModel;
import com.rallerel.mglive.ui.adapter.HomePageItemAdapter;
import com.rallerel.mglive.ui.live.search.SearchActivity;
import com.rallerel.mglive.ui.template.TemplateFactory;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.TemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomePageFragment extends BaseFragment  implements PullToRefreshBase.OnRefreshListener2,AbsListView.OnScrollListener {
    public static final String KEY_PARAM = "KEY_PARAM";
    public static final String KEY_PARAM_SEARCH = "KEY_PARAM_SEARCH";

    /**
     * Result codes of a paging response: DISABLE_LOAD_MORE means the page was short and paging
     * ends, REFRESH_LIST means a full page was appended.
     */
    private static final int DISABLE_LOAD_MORE = 1;
    private static final int REFRESH_LIST = 2;
    private View mView;
    private PullToRefreshListView mContentList;
    private ListView mListView;
    /**
     * Expanded row list actually shown by the adapter, derived from mTemplate by parseTemplate and
     * mutated in place as element data arrives.
     */
    private TemplateModel mAdapterTemplate;
    private TemplateModel mTemplate;
    private HomePageItemAdapter mAdapter;
    /**
     * Paging state for the last template element; null when there is nothing more to load.
     */
    private RequestMore mMore;
    /**
     * Keyed by each element's request url; it holds that element's row range and also marks the
     * url as already requested, so each url is posted once until refresh clears the map.
     */
    private Map<String, RequestData> temlateRequest = new HashMap<>();
    private View mSearchView;
    private boolean mIsShowSearch = false;
    private boolean mIsRefresh=false;
    private boolean mIsLoadMore=false;
    /**
     * List position shown first: 1 normally, 2 when the search header is added, so that the rows
     * above it start scrolled out of view.
     */
    private int mSelectIndex=1;

    /**
     * Both the template and the search flag travel in the arguments Bundle, so TemplateModel must
     * be Serializable.
     */
    public static HomePageFragment newInstance(TemplateModel template, boolean isSearch) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAM, template);
        args.putBoolean(KEY_PARAM_SEARCH, isSearch);
        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTemplate = (TemplateModel) getArguments().getSerializable(KEY_PARAM);
            mIsShowSearch=getArguments().getBoolean(KEY_PARAM_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home_page, container, false);
        initUI(mView);
        return mView;
    }

    private void initUI(View view) {
        mContentList = (PullToRefreshListView) view.findViewById(R.id.lv_content);
        mListView = mContentList.getRefreshableView();
        if (mIsShowSearch){
            mSearchView= LayoutInflater.from(getActivity()).inflate(R.layout.main_live_search,null);
            // The inner search bar stays hidden until the delayed first selection below has
            // scrolled the header out of view.
            mSearchView.findViewById(R.id.search_lay).setVisibility(View.GONE);
            mListView.addHeaderView(mSearchView);
            mSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSearchActivity();
                }
            });
            mSelectIndex=2;
        }
        mAdapter = new HomePageItemAdapter(getActivity());
        mContentList.setAdapter(mAdapter);
        mContentList.setOnRefreshListener(this);
        // Pull-up stays off until setTemplate finds a paging element and switches to BOTH.
        mContentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setTemplate(mTemplate);
        // Runs after 500 ms so the adapter has rows; with fewer than mSelectIndex + 1 rows nothing
        // is selected and the search bar stays hidden.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mListView.getCount()>mSelectIndex){
                    mListView.setSelection(mSelectIndex);
                    if(mSearchView!=null){
                        mSearchView.findViewById(R.id.search_lay).setVisibility(View.VISIBLE);
                    }
                }
            }
        },500);
        mListView.setOnScrollListener(this);
    }

    private void toSearchActivity() {
        Intent intent=new Intent(getActivity(),SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Requests the template description; its response is handled by the URL_GET_TEMPLATE_INFO
     * branches of asyncExecute and onSucceed.
     */
    private void loadData(String id) {
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("templetID", id)
                .build();
        post(BuildConfig.URL_GET_TEMPLATE_INFO, params);
    }

    /**
     * Turns each response into row changes before onSucceed redraws. The values returned here
     * (true, DISABLE_LOAD_MORE, REFRESH_LIST) are what onSucceed parses back out of
     * getDataModel().
     */
    @Override
    public Object asyncExecute(String uri, ResultModel data) {

        if (BuildConfig.URL_GET_TEMPLATE_INFO.equals(uri)) {
            mTemplate = JSON.parseObject(data.getData(), TemplateModel.class);
            if (mTemplate != null) {
                mAdapterTemplate = parseTemplate(mTemplate);
            }
        } else if (temlateRequest.containsKey(uri)) {
            // Element response: the recorded RequestData gives the element's source type, used to
            // parse the payload, and its row range.
            RequestData request = temlateRequest.get(uri);
            Object template = TemplateFactory.getData(request.type, data.getData());
            ArrayList<ElementModel> elemnts = mAdapterTemplate.getElements();
            // List-type elements share one parsed list across all their rows; each row gets a
            // slice [dataStartIndex, dataEndIndex] of it.
            if("e_video".equals(request.type)||"e_userLive".equals(request.type)||"e_dynamic".equals(request.type)){
                if(template != null){
                    List<?> list=(List<?>) template;
                    ElementModel e;
                    int endIndex=0;
                    int emptyStart=-1;
                    for (int i=request.startIndex;i<=request.endIndex;i++){
                        e = elemnts.get(i);
                        if(i<elemnts.size()) {
                            e.setData(template);
                            // A row is filled only while items remain. Example: 5 items over rows
                            // c_video_2, c_video_2, c_video_2, c_more give slices 0-1, 2-3 and 4-5
                            // (the last half-filled), and the loop stops at c_more with endIndex
                            // 6.
                            if (endIndex < list.size() || emptyStart != -1) {
                                if ("c_video_2".equals(e.getType())) {
                                    e.setDataStartIndex(endIndex);
                                    e.setDataEndIndex(endIndex+1);
                                    endIndex += 2;
                                } else if ("c_video_1".equals(e.getType()) || "c_live".equals(e.getType()) || "c_dynamic".equals(e.getType())) {
                                    e.setDataStartIndex(endIndex);
                                    e.setDataEndIndex(endIndex);
                                    endIndex++;
                                }
                            }else{
                                //后续的元素隐藏
                                emptyStart=i;
                                break;
                            }
                        }
                    }
                    // Rows from the first unfilled one to the end of the range collapse to zero
                    // height, but title bars and more links survive unless the list came back
                    // empty, in which case the whole element disappears.
                    if(emptyStart>=0) {
                        for (int i = emptyStart; i <=request.endIndex; i++) {
                            if(i<elemnts.size()) {
                                e = elemnts.get(i);
                                if (!"c_titlebar".equals(e.getType())&&!"c_more".equals(e.getType())||list.size()==0) {
                                    e.setType("c_empty");
                                    e.setCusHeight(0);
                                }
                            }
                        }
                    }
                }else{
                    hiddenElement(uri);
                }
            }else {
                // Non-list elements only put their data on the last row of their range; a null or
                // empty-list payload collapses that row and the spacer after it.
                ElementModel e = elemnts.get(request.endIndex);
                if(template!=null&&(!(template instanceof List<?>)||((List<?>) template).size()!=0)){
                    e.setData(template);
                } else {
                    e.setType("c_empty");
                    e.setCusHeight(0);
                    if(request.endIndex+1<elemnts.size()){
                        ElementModel empty=elemnts.get(request.endIndex+1);
                        if("c_empty".equals(empty.getType())){
                            empty.setCusHeight(0);
                        }
                    }
                }
            }
            return true;
        } else if (mMore != null && !StringUtil.isNullorEmpty(mMore.url) && mMore.url.equals(uri)) {
            // Paging response: the new page is parsed with the last element's type and appended as
            // new rows.
            Object template = TemplateFactory.getData(mMore.type, data.getData());
            List<?> list = (List<?>) template;
            //尝试填充2列item
            ElementModel lastElement = mAdapterTemplate.getElements().get(mAdapterTemplate.getElements().size() - 1);
            // If the previous last c_video_2 row holds only one item of its pair, for example 5
            // items with slice 4-5, the first new item is moved into that old list so the pair is
            // completed and the new page starts one item later.
            if (lastElement != null && "c_video_2".equals(lastElement.getType()) && lastElement.getData() instanceof List<?>) {
                List<Object> last = (List<Object>) lastElement.getData();
                if (last.size() <= lastElement.getDataEndIndex() && last.size() > lastElement.getDataStartIndex()) {
                    if (list != null && list.size() > 0) {
                        last.add(list.get(0));
                        list.remove(0);
                    }
                }
            }
            int startIndex = 0;
            int arrayIndex = 0;
            int emptyStartIndex=-1;
            // Builds pagesize blank rows laid out for the column count; they are filled with the
            // same slicing rule as element responses.
            List<ElementModel> elements = TemplateUtil.getMoreElements(getContext(), mMore.type, mMore.pagesize, mMore.col);
            for (; startIndex < elements.size(); startIndex++) {
                ElementModel element = elements.get(startIndex);
                element.setData(template);
                if((list!=null&&arrayIndex < list.size())||emptyStartIndex!=-1) {
                    if("c_video_2".equals(element.getType())) {
                        element.setDataStartIndex(arrayIndex);
                        element.setDataEndIndex(arrayIndex+1);
                        arrayIndex+=2;
                    }else if ("c_video_1".equals(element.getType())||"c_live".equals(element.getType())||"c_dynamic".equals(element.getType())){
                        element.setDataStartIndex(arrayIndex);
                        element.setDataEndIndex(arrayIndex);
                        arrayIndex++;
                    }
                }else{
                    //后续的元素隐藏
                    emptyStartIndex=startIndex;
                    break;
                }
            }
            // Every row after the data ran out collapses to zero height; the loop bound of size
            // with the inner guard touches exactly the rows from emptyStartIndex onward.
            if(emptyStartIndex>=0) {
                for (int i = emptyStartIndex; i <= elements.size(); i++) {
                    if(i<elements.size()) {
                        ElementModel e = elements.get(i);
                        e.setType("c_empty");
                        e.setCusHeight(0);
                    }
                }
            }
            // A page with no items at all (first row already empty) adds no rows.
            if(emptyStartIndex!=0) {
                mAdapterTemplate.getElements().addAll(elements);
            }
            // Any collapsed row means the page was short, which ends paging.
            return emptyStartIndex>=0?DISABLE_LOAD_MORE:REFRESH_LIST;
        }
        return super.asyncExecute(uri, data);
    }

    /**
     * Applies prepared rows to the adapter; runs for responses after asyncExecute has reshaped
     * mAdapterTemplate.
     */
    @Override
    public void onSucceed(String uri, ResultModel data) {
        if (BuildConfig.URL_GET_TEMPLATE_INFO.equals(uri)) {
            mAdapter.setTemplate(mAdapterTemplate);
            // After a pull-down refresh the indicator is closed after 1000 ms, and then, once its
            // closing time has passed plus 500 ms, pull-up is re-enabled if paging exists and the
            // list jumps back past the header rows.
            if(mIsRefresh){
                mIsRefresh=false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long showTime=mContentList.onRefreshComplete();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mMore!=null){
                                    mContentList.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                if(mListView.getCount()>mSelectIndex){
                                    mListView.setSelection(mSelectIndex);
                                    // Resets the snapping state so the next idle scroll starts
                                    // from the default positions.
                                    isSearchScrollInit=false;
                                }
                            }
                        },500+showTime);
                    }
                },1000);
            }
        } else if (temlateRequest.containsKey(uri)) {
            // Redraws only when asyncExecute returned true for this element.
            if (data.getDataModel() != null && Boolean.parseBoolean(data.getDataModel().toString())) {
                mAdapter.setTemplate(mAdapterTemplate);
            }

        } else if (mMore != null && !StringUtil.isNullorEmpty(mMore.url) && mMore.url.equals(uri)&&mIsLoadMore) {
            // Paging responses arriving after a refresh has cleared mIsLoadMore are ignored here.
            mIsLoadMore=false;
            if(Integer.parseInt(data.getDataModel().toString())==REFRESH_LIST) {
                // A full page advances the page counter for the next pull-up.
                mMore.page+=1;
                mAdapter.setTemplate(mAdapterTemplate);
                mContentList.onRefreshComplete();
            }else{
                // Short page: paging ends, and pull-up is turned off only after the indicator's
                // closing time so the footer can finish hiding.
                mMore=null;
                mAdapter.setTemplate(mAdapterTemplate);
                long showTime=mContentList.onRefreshComplete();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                },showTime);
            }
        }
        super.onSucceed(uri, data);
    }

    @Override
    public void onFailure(String uri, ResultModel data) {
        // While a refresh or load-more is in flight, any failed request, even an element one,
        // closes the indicator and clears both flags.
        if(mIsLoadMore||mIsRefresh) {
            mContentList.onRefreshComplete();
            mIsLoadMore=false;
            mIsRefresh=false;
        }else if(temlateRequest.containsKey(uri)){
            // A failed element request hides its rows; its url stays in temlateRequest, so it is
            // not retried until refresh.
            hiddenElement(uri);
            mAdapter.setTemplate(mAdapterTemplate);
        }
        super.onFailure(uri, data);
    }

    @Override
    public void onError(String uri, Exception e) {
        if(mIsLoadMore||mIsRefresh) {
            mContentList.onRefreshComplete();
            mIsLoadMore=false;
            mIsRefresh=false;
        }else if(temlateRequest.containsKey(uri)){
            hiddenElement(uri);
            mAdapter.setTemplate(mAdapterTemplate);
        }
        super.onError(uri, e);
    }

    /**
     * Collapses every row of the element's range and the spacer row that follows it, so a missing
     * element leaves no gap.
     */
    private void hiddenElement(String uri){
        RequestData request = temlateRequest.get(uri);
        ArrayList<ElementModel> elemnts = mAdapterTemplate.getElements();
        ElementModel e;
        for(int i=request.startIndex;i<=request.endIndex;i++){
            e = elemnts.get(i);
            e.setType("c_empty");
            e.setCusHeight(0);
        }
        if(request.endIndex+1<elemnts.size()){
            e = elemnts.get(request.endIndex+1);
            if("c_empty".equals(e.getType())){
                e.setCusHeight(0);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Only one page request runs at a time; without paging the pull gesture is simply closed.
        if (mMore != null && !StringUtil.isNullorEmpty(mMore.url)&& !mIsLoadMore) {
            mIsLoadMore=true;
            // The element's stored parameter string is turned into a map and the current page
            // number is added.
            Map<String, String> params = TemplateUtil.paraseParam(mMore.param);
            params.put("page", "" + mMore.page);
            post(mMore.url, params);
        } else {
            mContentList.onRefreshComplete();
        }

    }

    /**
     * Builds the display row list from a server template. Example: element A expanding to 3 rows
     * and element B to 2 gives A range 0-2, spacer 3, B range 4-5, and no spacer after B because
     * it is last.
     */
    private TemplateModel parseTemplate(TemplateModel data) {
        TemplateModel template = new TemplateModel();
        if (data != null) {
            template.setColour(data.getColour());
            template.setIcon(data.getIcon());
            template.setTempletID(data.getTempletID());
            ArrayList<ElementModel> elements = data.getElements();
            ArrayList<ElementModel> list;
            if (elements != null && elements.size() > 0) {
                list = new ArrayList<>();
                ElementModel firstRow;
                Random random=new Random();
                for (int i = 0; i < elements.size(); i++) {
                    ElementModel element = elements.get(i);
                    L.d("Element=", "index = " + i + "  ELEMENT TYPE = " + element.getType()+"  ELEMENT URL="+element.getUrl()+"?"+element.getParameter());
                    L.d("Element="+element.getType(), JSON.toJSONString(element));
                    RequestData request = new RequestData();
                    request.type = element.getType();
                    boolean isLast = false;
                    if (i == elements.size() - 1) {
                        isLast = true;
                    }
                    // isLast lets TemplateUtil lay out the last element differently.
                    List<ElementModel> rows = TemplateUtil.getElements(getContext(), element, isLast);
                    if (rows != null && rows.size() > 0) {
                        request.startIndex = list.size();
                        list.addAll(rows);
                        request.endIndex = list.size() - 1;
                        firstRow = rows.get(0);
                        // H5 rows get their url as data and no request url, so requestData never
                        // posts for them.
                        if ("e_h5".equals(element.getType())) {
                            firstRow.setData(element.getUrl());
                        } else if (!StringUtil.isNullorEmpty(element.getUrl()) && element.getUrl().startsWith("http")) {
                            // A timestamp and random number are appended, so each parse produces
                            // request urls that are not yet in temlateRequest and responses map
                            // back to the right element.
                            String url = element.getUrl() + "?" +System.currentTimeMillis()+random.nextInt();
                            firstRow.setUrl(url);
                            firstRow.setParameter(element.getParameter());
                            firstRow.setRequestData(request);
                        }
                    }
                    // A spacer row separates every element from the next; the last element instead
                    // may set up paging.
                    if (!isLast) {
                        list.add(TemplateUtil.createEmpty(getContext()));
                    }else if (StringUtil.isNullorEmpty(element.getFooter())&&"1".equals(element.getTurnPage())){
                        mMore=new RequestMore();
                        mMore.type=element.getType();
                        // The "?more" suffix keeps paging responses distinct from the element's
                        // own first request url in asyncExecute.
                        mMore.url=element.getUrl()+"?more";
                        mMore.param=element.getParameter();
                        mMore.col=element.getCol();
                        // Page 1 comes from the element's own request, so paging starts at 2.
                        mMore.page=2;
                        mMore.pagesize = TemplateUtil.getPageSize(element.getParameter());
                    }
                }
                setTheme(list);
                template.setElements(list);
            }
        }
        return template;
    }

    /**
     * Copies mTemplate's colour and icon onto every row; mTemplate must be set before
     * parseTemplate runs.
     */
    private List<ElementModel> setTheme(List<ElementModel> list){
        if(list!=null) {
            ElementModel e;
            for (int i = 0; i < list.size(); i++) {
                e = list.get(i);
                e.setColour(mTemplate.getColour());
                e.setIcon(mTemplate.getIcon());
            }
        }
        return list;
    }

    /**
     * Uses mAdapter and mContentList, so it can only be called after initUI has run. mMore is not
     * reset here, so a paging element found earlier keeps pull-up enabled.
     */
    public void setTemplate(TemplateModel template) {
        this.mTemplate = template;
        if (mTemplate != null) {
            mAdapterTemplate = parseTemplate(mTemplate);
            mAdapter.setTemplate(mAdapterTemplate);
        }
        if(mMore!=null){
            mContentList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private class RequestMore {
        public String type;
        public String url;
        public String param;
        public String col;
        public int page=1;
        public int pagesize;
    }
    int startScrollItem, stoptScrollItem = 2;
    int startSearchY, stopSearchY;
    boolean isSearchScrollInit = false;
    int lastScrollState;
    /**
     * Snaps the search header when a drag ends: the drag start records the first visible item and
     * header Y, and idle compares them with the end values.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs the header and more than two visible children, otherwise positions 0-2 are not
        // meaningful.
        if (mSearchView != null && mListView.getChildCount() > 2) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    stoptScrollItem = mLastFirstVisibleItem;
                    stopSearchY = (int) mSearchView.getY();
                    // The first idle after a reset uses start 1 and stop 2, which matches neither
                    // snap case.
                    if (!isSearchScrollInit) {
                        startScrollItem = 1;
                        stoptScrollItem = 2;
                    }
                    // Dragged from position 2 or beyond back above it: scroll so position 2 is at
                    // the top, hiding the header rows again.
                    if (startScrollItem >= 2 && stoptScrollItem < 2) {
                        //向下过程，热搜和轮播完全隐藏时搜索框超过热搜框，尝试隐藏搜索框
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.smoothScrollToPositionFromTop(2, 0, 500);
                            }
                        },100);
                    } else if (startScrollItem <= 1 && stoptScrollItem <= 1) {
                        //都是处于在轮播区域
                        if (stopSearchY > startSearchY&&stopSearchY<0) {
                            // Moved down but the header still sits partly above the top (Y below
                            // 0): reveal it fully by scrolling to position 0.
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.smoothScrollToPositionFromTop(0, 0, 300);
                                }
                            },100);
                        } else if(stopSearchY < startSearchY){
                            // Moved up within the top area: scroll on to position 2.
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.smoothScrollToPositionFromTop(2, 0, 300);
                                }
                            },100);
                        }

                    }
                    isSearchScrollInit = true;
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    startScrollItem = mLastFirstVisibleItem;
                    startSearchY = (int) mSearchView.getY();
            }
        }
    }
    /**
     * Starts at 2 so the snapping logic treats the list as past the header before any scroll
     * event.
     */
    int mLastFirstVisibleItem=2;
    /**
     * Each scroll callback walks from position 0 to the last visible row and posts requests for
     * rows not yet requested, at most 4 new ones per callback.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int endItem=view.getLastVisiblePosition();
        int count=0;
        for(int i=0;i<=endItem;i++) {
            boolean result=requestData((ElementModel) view.getAdapter().getItem(i));
            if(result){
                count++;
            }
            if(count>=4){
                break;
            }
        }
        // Read by onScrollStateChanged as the drag's start and stop positions.
        mLastFirstVisibleItem=firstVisibleItem;
    }

    /**
     * Posts a row's data request unless it has no url, was already requested, is H5, or a refresh
     * or load-more is running; returns whether a request was sent.
     */
    private boolean requestData(ElementModel e){
        if(e!=null&&!StringUtil.isNullorEmpty(e.getUrl())&&!temlateRequest.containsKey(e.getUrl())&&!"e_h5".equals(e.getType())&&!mIsRefresh&&!mIsLoadMore){
            // Registering before posting keeps later scroll callbacks from sending the same url
            // again.
            temlateRequest.put(e.getUrl(),e.getRequestData());
            post(e.getUrl(), TemplateUtil.paraseParam(e.getParameter()));
            L.d("模板请求数据",e.getUrl()+"?"+e.getParameter());
            return true;
        }
        return false;
    }
    /**
     * If scrolled beyond mSelectIndex, jumps back to it; otherwise puts the list into its
     * refreshing state with pull-up turned off.
     */
    public void scollToTop(){
        if(mListView!=null){
            if (mListView.getFirstVisiblePosition() > mSelectIndex) {
                if (mListView.getCount() > mSelectIndex) {
                    mListView.setSelection(mSelectIndex);
                }
            } else if (mListView.getFirstVisiblePosition() <= mSelectIndex) {
                mContentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mContentList.setRefreshing(true);
            }
        }
    }

    /**
     * Marks a refresh, which also stops requestData, and drops paging and all recorded requests so
     * every element is fetched again for the reloaded template.
     */
    private void refresh(){
        mIsRefresh=true;
        mMore=null;
        temlateRequest.clear();
        if (mTemplate != null) {
            loadData(mTemplate.getTempletID());
        }
    }

    /**
     * Also asks Glide to trim its memory caches for this fragment.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.with(this).onLowMemory();
    }
}
