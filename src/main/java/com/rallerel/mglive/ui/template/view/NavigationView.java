/*
 * Lays out up to five navigation entries, each made of an icon, a title and a clickable container,
 * from a list in the element. initView collects the five fixed slots from the layout into
 * mViewList in order. initUI walks the slots by index, fills each one from the list item at the
 * same index and hides slots past the end of the list. Each shown container carries its
 * NavigationModelData as a tag, which onClick reads to follow the entry's target link.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.SchemaManager;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.template.TemplateInterface;
import com.rallerel.mglive.ui.template.data.NavigationModelData;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends BaseView implements TemplateInterface{

    private ImageView mIv1,mIv2,mIv3,mIv4,mIv5;
    private TextView mTv1,mTv2,mTv3,mTv4,mTv5;
    private LinearLayout mLl1,mLl2,mLl3,mLl4,mLl5;
    /**
     * Five holders in slot order, filled by initView; initUI reads all five by index.
     */
    private List<NavigationViewHolder> mViewList;
    /**
     * The element's list as given; items after the fifth are not shown.
     */
    private List<NavigationModelData> mDataList;

    public NavigationView(Context mContext) {
        super(mContext);
    }

    @Override
    public View initView() {
        mViewList = new ArrayList<>();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.template_item_navigation, null);

        // Slots are added in order 1 to 5, matching list indexes 0 to 4 in initUI.
        NavigationViewHolder holder = new NavigationViewHolder();
        holder.tv = (TextView)view.findViewById(R.id.tv_template_item_navigation_item1_text);
        holder.iv = (ImageView)view.findViewById(R.id.iv_template_item_navigation_item1_img);
        holder.ll = (LinearLayout)view.findViewById(R.id.ll_template_item_navigation_item1);
        mViewList.add(holder);

        holder = new NavigationViewHolder();
        holder.tv = (TextView)view.findViewById(R.id.tv_template_item_navigation_item2_text);
        holder.iv = (ImageView)view.findViewById(R.id.iv_template_item_navigation_item2_img);
        holder.ll = (LinearLayout)view.findViewById(R.id.ll_template_item_navigation_item2);
        mViewList.add(holder);

        holder = new NavigationViewHolder();
        holder.tv = (TextView)view.findViewById(R.id.tv_template_item_navigation_item3_text);
        holder.iv = (ImageView)view.findViewById(R.id.iv_template_item_navigation_item3_img);
        holder.ll = (LinearLayout)view.findViewById(R.id.ll_template_item_navigation_item3);
        mViewList.add(holder);

        holder = new NavigationViewHolder();
        holder.tv = (TextView)view.findViewById(R.id.tv_template_item_navigation_item4_text);
        holder.iv = (ImageView)view.findViewById(R.id.iv_template_item_navigation_item4_img);
        holder.ll = (LinearLayout)view.findViewById(R.id.ll_template_item_navigation_item4);
        mViewList.add(holder);

        holder = new NavigationViewHolder();
        holder.tv = (TextView)view.findViewById(R.id.tv_template_item_navigation_item5_text);
        holder.iv = (ImageView)view.findViewById(R.id.iv_template_item_navigation_item5_img);
        holder.ll = (LinearLayout)view.findViewById(R.id.ll_template_item_navigation_item5);
        mViewList.add(holder);
        return view;
    }

    @Override
    public void initUI(ElementModel data) {
        // With a null element or null data, the slots keep whatever they showed before.
        if (data != null && data.getData() != null) {
            mDataList = (List<NavigationModelData>) data.getData();

            // Example: a list of 3 items fills slots 1 to 3 and hides slots 4 and 5, while a list
            // of 7 shows only the first 5.
            for(int i=0;i<5;i++){
                NavigationViewHolder viewHolder = mViewList.get(i);

                if(mDataList.size()>i){
                    viewHolder.ll.setVisibility(View.VISIBLE);
                    NavigationModelData modelData = mDataList.get(i);
                    viewHolder.tv.setText(modelData.getTitle());

                    Glide.with(getContext())
                            .load(modelData.getIcon())
                            .centerCrop()
                            .into(viewHolder.iv);
                    // The tag links the container to its item, so one listener can serve all five
                    // slots.
                    viewHolder.ll.setTag(modelData);
                    viewHolder.ll.setOnClickListener(this);

                }else{
                    viewHolder.ll.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * All drawing happens in initUI, so there is nothing to redo here.
     */
    @Override
    public void refreshView() {

    }

    @Override
    public boolean isData(ElementModel data) {
        // Any non-null data counts, including an empty list, for which initUI hides all five
        // slots.
        return data != null && data.getData() != null;
    }

    @Override
    public void onClick(View v) {
        // A view without a tag gives null here and is ignored.
        NavigationModelData modelData = (NavigationModelData)v.getTag();
        if(modelData!=null){
            SchemaManager.getInstance().jumpToActivity(getContext(),modelData.getTarget(),false);
        }

    }

    /**
     * Groups one slot's title, icon and container.
     */
    class NavigationViewHolder {
        TextView tv;
        ImageView iv;
        LinearLayout ll;
    }
}
