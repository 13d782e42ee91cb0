/*
 * Shows two actor cards side by side, each with a name, a background photo and a rounded head icon
 * loaded with Glide from the actor's photo URL. initUI keeps the whole ArrayList payload plus the
 * element's start and end indexes; the first card shows the item at the start index and the second
 * the item at the end index. It hides both cards when the start item is missing and only the
 * second when the end item is missing, then calls refreshView, which fills each card from its
 * index or clears it. Tapping a card opens StarDetailActivity with that card's uid.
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

public class ActorLineView extends BaseView {
	
	/**
	 * Widgets of the first card, found inside actor_model1; the second card's fields below use the
	 * same ids inside actor_model2.
	 */
	public TextView mNameTextView1;
	
	public ImageView mBGImageView1;
	
	public ImageView mHeadImageView1;
	
	public TextView mNameTextView2;
	
	public ImageView mBGImageView2;
	
	public ImageView mHeadImageView2;
	
	/**
	 * The element's whole list; the cards read it only at startIndex and endIndex.
	 */
	private ArrayList<ActorModelData> mData;
	
	private View mActorLargeViewOne;
	
	private View mActorLargeViewTwo;
	
	/**
	 * Index of the first card's item, taken from the element's data start index.
	 */
	private int startIndex;
	
	/**
	 * Index of the second card's item, taken from the element's data end index and used as given,
	 * without comparing it to startIndex.
	 */
	private int endIndex;

	public ActorLineView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.view_model_actor_line, null);
		mActorLargeViewOne = root.findViewById(R.id.actor_model1);
		// Both cards carry the same child ids, so each lookup below is scoped to its own card
		// rather than to root.
		mActorLargeViewTwo = root.findViewById(R.id.actor_model2);
		
		mNameTextView1 = (TextView) mActorLargeViewOne.findViewById(R.id.tv_actor_name);
		mBGImageView1 = (ImageView) mActorLargeViewOne.findViewById(R.id.iv_actor_bg);
		mHeadImageView1 = (ImageView) mActorLargeViewOne.findViewById(R.id.iv_actor_icon);
		
		mNameTextView2 = (TextView) mActorLargeViewTwo.findViewById(R.id.tv_actor_name);
		mBGImageView2 = (ImageView) mActorLargeViewTwo.findViewById(R.id.iv_actor_bg);
		mHeadImageView2 = (ImageView) mActorLargeViewTwo.findViewById(R.id.iv_actor_icon);
		
		// Both cards share one listener, and onClick tells them apart by view identity.
		mActorLargeViewOne.setOnClickListener(this);
		mActorLargeViewTwo.setOnClickListener(this);
		return root;
	}


	@Override
	public void refreshView() {
		// The size check guards every get below: with 3 items, startIndex 2 fills the first card
		// while endIndex 3 clears the second.
		if(mData != null && mData.size() > startIndex){
			
			if(!StringUtil.isNullorEmpty(mData.get(startIndex).getNickName()))
				mNameTextView1.setText(mData.get(startIndex).getNickName());
			else
				mNameTextView1.setText("");
			
			
			// Unlike ActorLargeView, a missing photo leaves the background empty instead of
			// showing a placeholder.
			if(!StringUtil.isNullorEmpty(mData.get(startIndex).getPhoto()))
				Glide.with(getContext()).load(mData.get(startIndex).getPhoto()).into(mBGImageView1);
			else
				mBGImageView1.setImageBitmap(null);
			
			if(!StringUtil.isNullorEmpty(mData.get(startIndex).getPhoto())){
				// Visibility is only ever set to visible here and never reset in this class.
				mHeadImageView1.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(mData.get(startIndex).getPhoto())
						.transform(new GlideRoundTransform(getContext(),R.dimen.height_25dp))
	                    .into(mHeadImageView1);		
			}else{
				mHeadImageView1.setImageBitmap(null);
			}
		}else{
			mNameTextView1.setText("");
			mBGImageView1.setImageBitmap(null);
			mHeadImageView1.setImageBitmap(null);
		}
		
		// The second card repeats the same steps using endIndex.
		if(mData != null && mData.size() > endIndex){
			
			if(!StringUtil.isNullorEmpty(mData.get(endIndex).getNickName()))
				mNameTextView2.setText(mData.get(endIndex).getNickName());
			else
				mNameTextView2.setText("");
			
			
			if(!StringUtil.isNullorEmpty(mData.get(endIndex).getPhoto()))
				Glide.with(getContext()).load(mData.get(endIndex).getPhoto()).into(mBGImageView2);
			else
				mBGImageView2.setImageBitmap(null);
			
			if(!StringUtil.isNullorEmpty(mData.get(endIndex).getPhoto())){
				mHeadImageView2.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(mData.get(endIndex).getPhoto())
						.transform(new GlideRoundTransform(getContext(),R.dimen.height_25dp))
	                    .into(mHeadImageView2);		
			}else{
				mHeadImageView2.setImageBitmap(null);
			}
		}else{
			mNameTextView2.setText("");
			mBGImageView2.setImageBitmap(null);
			mHeadImageView2.setImageBitmap(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Picks the uid by which card was tapped; after initUI a card stays visible, and so
		// tappable, only when its index is inside the list.
		if(v == mActorLargeViewOne){
			//跳到明星详情页面
			Intent intent = new Intent(getContext(), StarDetailActivity.class);
			intent.putExtra("KEY_STAR_ID", mData.get(startIndex).getUid());
			getContext().startActivity(intent);
		}else if(v == mActorLargeViewTwo){
			//跳到明星详情页面
			Intent intent = new Intent(getContext(), StarDetailActivity.class);
			intent.putExtra("KEY_STAR_ID", mData.get(endIndex).getUid());
			getContext().startActivity(intent);
		}
	}

	@Override
	public void initUI(ElementModel element) {
		if(element != null){
			// Indexes change only for a non-null element; a null element keeps the old indexes but
			// clears the list.
			startIndex = element.getDataStartIndex();
			endIndex = element.getDataEndIndex();
			// Any payload that is not an ArrayList is treated as no data.
			if(element.getData() != null && element.getData() instanceof ArrayList)
				mData = (ArrayList<ActorModelData>) element.getData();
			else
				mData = null;
		}else{
			mData = null;
		}
		
		// Example: with 2 items, start 0 and end 1 shows both cards, start 0 and end 2 hides the
		// second, and start 2 hides both; the second card is never shown without the first.
		if(mData == null || mData.size() <= startIndex){
			mActorLargeViewOne.setVisibility(View.GONE);
			mActorLargeViewTwo.setVisibility(View.GONE);
		}else{
			mActorLargeViewOne.setVisibility(View.VISIBLE);
			if(mData.size() <= endIndex){
				mActorLargeViewTwo.setVisibility(View.GONE);
			}else{
				mActorLargeViewTwo.setVisibility(View.VISIBLE);
			}
		}
		// Runs even when both cards are hidden, which clears their widgets.
		refreshView();
	}
	
	/**
	 * 判断是否有数据。
	 * @param element
	 * @return boolean
	 */	
	public boolean isData(ElementModel element){
		// True when the list has an item at the start index; the end index is not checked, so true
		// can still mean only the first card shows.
		if(element != null){
			int startIndex = element.getDataStartIndex();
			if(element.getData() != null && element.getData() instanceof ArrayList){
				ArrayList<ActorModelData> mData = (ArrayList<ActorModelData>) element.getData();
				if(mData != null && mData.size() > startIndex){
					return true;
				}
			}
		}
		return false;
	}
}
