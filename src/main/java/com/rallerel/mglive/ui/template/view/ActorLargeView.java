/*
 * Shows one actor from a template element as a card with a name, a full background photo and a
 * rounded head icon, both images loaded from the same photo URL with Glide. initUI picks the item
 * at the element's data start index from an ArrayList payload, stores it in mData and then calls
 * refreshView, which fills or clears the widgets from mData. Tapping the card opens
 * StarDetailActivity with that actor's uid, and isData reports whether initUI would find an item.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.template.data.ActorModelData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;

public class ActorLargeView extends BaseView {

	public TextView mNameTextView;
	
	public ImageView mBGImageView;
	
	public ImageView mHeadImageView;
	
	/**
	 * The item shown and opened on click; null when the element has no usable data, which makes
	 * refreshView show the cleared state and clicks do nothing.
	 */
	private ActorModelData mData;

	public ActorLargeView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// Inflated with a null parent, so the layout root's layout params are not applied until a
		// caller attaches the view.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_model_actor_large, null);
		initView(view);
		return view;
	}

	void initView(View root) {
		mNameTextView = (TextView) root.findViewById(R.id.tv_actor_name);
		mBGImageView = (ImageView) root.findViewById(R.id.iv_actor_bg);
		mHeadImageView = (ImageView) root.findViewById(R.id.iv_actor_icon);
		// The whole card is the click target, and onClick ignores which view was tapped.
		root.setOnClickListener(this);
	}

	@Override
	public void refreshView() {
		
		if(mData != null){
			
			mBGImageView.setVisibility(View.VISIBLE);
			
			// An empty text is set instead of skipping, so a later initUI call does not leave the
			// previous actor's name showing.
			if(!StringUtil.isNullorEmpty(mData.getNickName()))
				mNameTextView.setText(mData.getNickName());
			else
				mNameTextView.setText("");
			
			// Without a photo the background falls back to a bundled placeholder drawable.
			if(!StringUtil.isNullorEmpty(mData.getPhoto()))
				Glide.with(getContext()).load(mData.getPhoto()).into(mBGImageView);
			else
				mBGImageView.setImageResource(R.drawable.default__img_11);
			
			//主播头像
			if(!StringUtil.isNullorEmpty(mData.getPhoto())){
				// Visibility is only ever set to visible here; the else branch below only clears
				// the bitmap.
				mHeadImageView.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(mData.getPhoto())
						.transform(new GlideRoundTransform(getContext(),R.dimen.height_25dp))
	                    .into(mHeadImageView);		
			}else{
				mHeadImageView.setImageBitmap(null);
			}
		}
		else{
			
			// With no data the background is hidden and all three widgets are reset.
			mBGImageView.setVisibility(View.GONE);
			
			mNameTextView.setText("");
			mBGImageView.setImageResource(R.drawable.default__img_11);
			mHeadImageView.setImageBitmap(null);
		}
	}

	@Override
	public void onClick(View v) {
		if(mData != null){
			//跳到明星详情页面
			Intent intent = new Intent(getContext(), StarDetailActivity.class);
			intent.putExtra("KEY_STAR_ID", mData.getUid());
			getContext().startActivity(intent);
		}
	}

	@Override
	public void initUI(ElementModel element) {
		if(element != null){
			// Only one item is used: with start index 2 and a list of 3, item 2 is shown, while a
			// list of 2 or fewer gives null data.
			int startIndex = element.getDataStartIndex();
			// A payload that is not an ArrayList, such as another List type, counts as no data;
			// the cast is unchecked, so element types are not verified here.
			if(element.getData() != null && element.getData() instanceof ArrayList){
				ArrayList<ActorModelData> mModels = (ArrayList<ActorModelData>) element.getData();
				if(mModels == null || mModels.size() <= startIndex){
					mData = null;
				}else{
					mData = mModels.get(startIndex);
				}
			}else{
				mData = null;
			}
		}else{
			mData = null;
		}
		
		refreshView();
	}
	
	/**
	 * 判断是否有数据。
	 * @param element
	 * @return boolean
	 */	
	public boolean isData(ElementModel element){
		// Applies the same checks as initUI, so it is true exactly when initUI would find an item
		// at the start index.
		boolean result = false;
		if(element != null){
			int startIndex = element.getDataStartIndex();
			if(element.getData() != null && element.getData() instanceof ArrayList){
				ArrayList<ActorModelData> mModels = (ArrayList<ActorModelData>) element.getData();
				if(mModels != null && mModels.size() > startIndex){
					result = true;
				}
			}
		}
		return result;
	}
}
