/*
 * Lays out a home page template as a list where each ElementModel becomes one row, and
 * TemplateFactory builds the row's view by element type. setTemplate stores the template and goes
 * through the overridden notifyDataSetChanged, which snapshots the element count before the list
 * is told. Each row view is wrapped in a FrameLayout that carries its TemplateInterface as tag, so
 * a recycled row is rebound through the same template object.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.data.template.TemplateModel;
import com.rallerel.mglive.ui.template.TemplateFactory;
import com.rallerel.mglive.ui.template.TemplateInterface;

import java.util.Map;

/**
 * 模板列表：每行一个 ElementModel，由 TemplateFactory 按类型生成视图。
 * 没有数据的行隐藏；cusHeight 不小于0时按它设置行高。
 */
public class HomePageItemAdapter extends BaseAdapter {

    private Context mContext;
    private TemplateModel mTemplate;

    public HomePageItemAdapter(Context context) {
        mContext = context;
    }

    /** The rows as last notified: HomePageFragment adds a page's rows on a worker thread before it notifies. */
    private int mCount;

    public void setTemplate(TemplateModel template) {
        mTemplate = template;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Counting here rather than in getCount means rows appended after the last notify stay
        // hidden from the list until the next notify.
        mCount = mTemplate == null || mTemplate.getElements() == null ? 0 : mTemplate.getElements().size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public ElementModel getItem(int position) {
        // Reached only for positions below mCount, which is 0 while mTemplate is null.
        return mTemplate.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 未知类型单独一种
        return TemplateFactory.getTemplateTypes().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Map<String, Integer> types = TemplateFactory.getTemplateTypes();
        Integer type = types.get(getItem(position).getType());
        // A type missing from the map gets size, the one extra slot getViewTypeCount adds; with
        // three known types such an element gets view type 3 out of a count of 4.
        return type == null ? types.size() : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateInterface template;
        FrameLayout item;
        if (convertView == null) {
            // The list passes back only views of the same view type, so the template in a recycled
            // row's tag fits this element.
            template = TemplateFactory.getView(getItemViewType(position), mContext);
            item = new FrameLayout(mContext);
            item.addView(template.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setTag(template);
        } else {
            item = (FrameLayout) convertView;
            template = (TemplateInterface) item.getTag();
        }
        ElementModel element = getItem(position);
        View view = template.getView();
        if (template.isData(element)) {
            view.setVisibility(View.VISIBLE);
            template.initUI(element);
            // initUI 可能隐藏整个视图（例如没有标题），行跟着收起
        } else {
            view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A cusHeight of 0 or more is applied as a fixed height in pixels, so 0 collapses the row;
        // a negative value such as -1 lets the height wrap the content. This runs even when the
        // view was hidden above.
        params.height = element.getCusHeight() >= 0 ? element.getCusHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        return item;
    }
}
