/*
 * Lists the user's messages, labeled as system, order or other, in a pull-to-refresh list that
 * loads 20 per page and can be pulled both ways. A pull-down resets to page 0 and replaces the
 * list; a pull-up advances the page and appends. listMessage is the single store: the adapter
 * delegate reads it for the count and the rows, and onSucceed fills it and then calls
 * notifyDataSetChanged. Replies are parsed into MyMessageData in asyncExecute and shown through
 * LoadingViewHelper, which switches between the loading, empty, error and list views.
 */
package com.rallerel.mglive.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.user.MyMessageData;
import com.rallerel.mglive.ui.adapter.ListViewAdapter;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment {
    private static final String TAG = MessageFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PullToRefreshListView mListView;
    private View mContentView;
    /**
     * Pages here start at 0, and page 0 is the one that clears the list.
     */
    private int mCurrentPage = 0;
    private int mCount = 20;
    /**
     * Backing data read directly by the adapter delegate. Any change to it needs a
     * notifyDataSetChanged before the list uses it again.
     */
    private List<MyMessageData> listMessage = new ArrayList<>();
    private ListViewAdapter mAdapter;
    private LoadingViewHelper mLoadingViewHelper;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_message, container, false);
        initData();
        initView(mContentView);
        initLoad();
        return mContentView;
    }

    private void initData() {
        // Runs on every onCreateView, so a re-created view starts again at page 0. The old items
        // stay until a page-0 reply clears them.
        mCurrentPage = 0;
    }

    void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.messageListView);
        // Both gestures stay enabled. Paging is never switched off, so pulling past the end
        // requests pages that are empty.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 makes onSucceed clear listMessage before adding the reply.
                mCurrentPage = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 0 and 1 the next pull requests page 2. A failed request
                // leaves the number advanced, and the error view's retry reloads that same page.
                mCurrentPage += 1;
                loadData();
            }
        });

        mAdapter = new ListViewAdapter(new ListViewAdapter.ListViewAdapterDelegate() {

            @Override
            public int getItemCount() {
                return listMessage.size();
            }

            @Override
            public View getItemViews(View convertView, int position) {
                LinearLayout rowLayout;
                LayoutInflater layoutInflater
                        = LayoutInflater.from(getContext());
                if (convertView == null) {
                    // The row is inflated without a parent, so no layout params come with it.
                    // Params are therefore set explicitly below.
                    rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_user_center_item, null);

                    // AbsListView.LayoutParams is the type ListView expects for its rows.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    rowLayout.setLayoutParams(params);
                    ViewHolder holder = new ViewHolder();
                    holder.msgType = (TextView) rowLayout.findViewById(R.id.msgtype);
                    holder.msgDate = (TextView) rowLayout.findViewById(R.id.date);
                    holder.msgContent = (TextView) rowLayout.findViewById(R.id.message_content);
                    // The holder is stored on the row so recycled rows skip the findViewById
                    // lookups.
                    rowLayout.setTag(holder);
                } else {
                    rowLayout = (LinearLayout) convertView;
                }
                MyMessageData item = listMessage.get(position);
                ViewHolder holder = (ViewHolder) rowLayout.getTag();
                // Type 0 maps to system, 1 to order, and every other value to the default label.
                String strType = "其它消息";
                if (item.getType() == 0) {
                    strType = "系统消息";
                } else if (item.getType() == 1) {
                    strType = "订单消息";
                }
                holder.msgType.setText(strType);
                holder.msgDate.setText(item.getDate());
                holder.msgContent.setText(item.getContent());
                return rowLayout;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        }, getContext());
        mListView.setAdapter(mAdapter);
        mLoadingViewHelper = new LoadingViewHelper(mListView);
        // The loading view covers the list until the first reply or error arrives.
        mLoadingViewHelper.showLoading();
    }

    //load message list by request
    private void loadData() {
        Map<String, String> requestUserBody = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("page", String.valueOf(mCurrentPage))
                .add("pageSize", String.valueOf(mCount))
                .build();
        post(BuildConfig.URL_MESSAGE_MYMESSAGES, requestUserBody);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        // The base class runs first here, before the list is touched.
        super.onSucceed(url, resultModel);
        mListView.onRefreshComplete();
        // The old list is dropped before the data is checked, so a page-0 reply without data
        // leaves the list empty and shows the empty view.
        if (mCurrentPage == 0) {
            listMessage.clear();
        }
        // Every reply that has data adds its items.
        if (resultModel != null && resultModel.getDataModel() != null) {
            List<MyMessageData> list
                    = (List<MyMessageData>) resultModel.getDataModel();
            listMessage.addAll(list);
        }
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.restore();
            // The empty view is set up after restore, so it replaces the list only when nothing is
            // held, including after a page-0 reply with no data.
            if (listMessage == null || listMessage.size() == 0) {
                mLoadingViewHelper.showEmpty(R.string.empty_msg,
                        R.drawable.empty_msg);
            }
        }
        // The adapter is notified after every reply, even one that added nothing.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
        // Ends the refresh indicator, then shows the error view, whose retry calls loadData with
        // the current page.
        mListView.onRefreshComplete();
        showErrorView();
    }

    @Override
    public void onError(String url, Exception e) {
        mListView.onRefreshComplete();
        showErrorView();
        super.onError(url, e);
    }

    private void showErrorView() {
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if (url.contains(BuildConfig.URL_MESSAGE_MYMESSAGES)) {
            // Parses the data string into the typed list that onSucceed casts from getDataModel.
            return JSON.parseObject(resultModel.getData(),
                    new TypeReference<List<MyMessageData>>() {
                    });
        } else {
            return super.asyncExecute(url, resultModel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initLoad() {
        // Shows the refresh indicator and starts the first request through the listener set in
        // initView.
        mListView.setRefreshing();
    }

    /**
     * Caches the three TextViews of a row so each rebind only sets their text.
     */
    private class ViewHolder {
        TextView msgType;
        TextView msgDate;
        TextView msgContent;
    }
}
