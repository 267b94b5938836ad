/*
 * Lays out adapter-supplied item views as direct children of a LinearLayout, without scrolling or
 * recycling beyond its own children. After setAdapter and setOnItemClickListener, callers must
 * invoke notifyAllDataChanged or notifySelectionDataChanged to build the children: existing
 * children are offered to the adapter for reuse, extra children are removed, and at most
 * MAX_ITEM_NUM items are shown. With no adapter or an empty adapter all children are cleared and
 * an optional no-data TextView is shown instead.
 */
package com.evtanix.android.component.fenshitab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.Logger;
import unnamed.OnCustomItemClickListener;
import unnamed.CustomListAdapter;

public class HXCustomListView extends LinearLayout {

	/**
	 * Upper bound on children built, whatever the adapter count.
	 */
	public static final int MAX_ITEM_NUM = 1000;
	
	public final static String TAG = "HXCustomListView";
	
	private CustomListAdapter adapter;
	
	private OnCustomItemClickListener onItemClickListener;
	
	private TextView noDataTextView;

	private boolean isNeedShowNoDataTip = false;
	
	public HXCustomListView(Context context) {
		super(context);
	}
	
	public HXCustomListView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public void setNoDataTextView(TextView tv){
		noDataTextView = tv;
	}
	
	public void setIsNeedShowNoDataTip(boolean isNeedShow){
		isNeedShowNoDataTip = isNeedShow;
	}
	
	/**
	 * @return the Adapter
	 */
	public CustomListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * @param adapter
	 *            the adapter to set
	 */
	public void setAdapter(CustomListAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	
	/**
	 * @return the onItemClickListener
	 */
	public OnCustomItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * @param onItemClickListener
	 *            the onItemClickListener to set
	 */
	public void setOnItemClickListener(OnCustomItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void notifyAllDataChanged() {
		// Negative bounds are widened to the full range by notifySelectionDataChanged.
		notifySelectionDataChanged(-1, -1);
	}
	
	public void notifySelectionDataChanged(int start, int end) {
		if (adapter != null) {
			int count = adapter.getCount();
			// Clamps the range: e.g. count 5 with start -1 and end -1 or 8 becomes 0 to 5.
			count = count > MAX_ITEM_NUM ? MAX_ITEM_NUM: count;
			start = start < 0 ? 0 : start;
			end = end > count || end <= 0 ? count : end;
			if(count > 0){
				removeNoDataView();
				int showedItemCount = this.getChildCount();
				// Start cannot pass the current child count, so new views are appended without
				// gaps; e.g. 2 children and start 4 gives 2.
				start = start > showedItemCount ? showedItemCount : start;
				View v = null;
				for (int i = start; i < end; i++) {
					// reuse view
					v = null;
					// An existing child at this index is passed to the adapter to be reused.
					if (showedItemCount > i) {
						v = this.getChildAt(i);
					}
					// get new View for update
					final int position = i;
					View itemView = adapter.getView(i, v);
					if (itemView == null) {
						continue;
					}
					// regist OnItemClickListener
					if (onItemClickListener != null) {
						itemView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(v, position);
								}
							}
						});
					}
					// If the curr view is null , add a new view
					if (showedItemCount <= i) {
						this.addView(itemView);
						continue;
					}
					// if the view type changed, replace the item view
					if (v != null && itemView != null && !v.getClass().getName().equals(itemView.getClass().getName())) {
						this.removeViewAt(i);
						this.addView(itemView, i);
					} else {
						Logger.d(TAG, "view is already exist! only update ui");
					}
				}
				// remove the other view, when the count of current view >
				// data's count
				if (showedItemCount > 0 && showedItemCount > count) {
					removeViews(count, showedItemCount - count);
				}
			}else{
				this.removeAllViews();
				addNoDataView();
			}
		} else {
			this.removeAllViews();
			addNoDataView();
		}
	}
	
	private void removeNoDataView(){
		if(noDataTextView != null){
			removeView(noDataTextView);
		}
	}
	
	private void addNoDataView(){
		// Shown only when enabled and set; the index check prevents adding it twice.
		if(isNeedShowNoDataTip && noDataTextView != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) noDataTextView.getLayoutParams();
			if(lp == null){
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			int index = indexOfChild(noDataTextView);
			if(index == -1){
				addView(noDataTextView, lp);
			}
		}
	}
	
	/**
	 * 刷新某个位置的条目
	 * @param position	需要刷新的位置
	 * @return
	 */
	public boolean notifyDataChangedWidthPosition(int position){
		// Refreshes one item only when the index exists both as a child and in the adapter;
		// returns true once the adapter was asked, whether or not the view was replaced.
		boolean result = false;
		if(position >= 0 && adapter != null 
				&& position < getChildCount() 
				&& position < adapter.getCount()){
			View v = getChildAt(position);
			if(v != null){	
				View newView = adapter.getView(position, v);
				if(v != null && newView != null && !v.getClass().getName().equals(newView.getClass().getName())){
					this.removeViewAt(position);
					this.addView(newView, position);
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Does nothing until setNoDataTextView has been called.
	 */
	public void setNoDataTextViewTextAndColor(int color,String str){
		if(noDataTextView != null){
			noDataTextView.setTextColor(color);
			noDataTextView.setText(str);
		}
	}
}
