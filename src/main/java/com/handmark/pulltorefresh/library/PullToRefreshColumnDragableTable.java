/*
 * Hosts a column-draggable table in a pull-to-refresh container that only supports pulling from
 * the top. The table is inflated from a layout resource id given in styled attributes. A pull asks
 * the table to request fresh data. The refresh ends when the table reports via onDataReceive, when
 * the timeout task runs 3000 ms later, or at once when the network is unavailable.
 * isReadyForPullStart also installs a touch listener on the inner ListView that lets the parent
 * intercept touches only while the list is at its top.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.weituo.component.WeiTuoBaseColumnDragableTable;

import unnamed.AppResources;
import unnamed.ComponentContainer;
import unnamed.NetChecker;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

public class PullToRefreshColumnDragableTable extends PullToRefreshBase<WeiTuoBaseColumnDragableTable> implements ComponentContainer, OnRefreshListener,WeiTuoBaseColumnDragableTable.RequestCompleteListener {

	private String  logTag = "PullToRefreshColumnDragableTable";
	private final int refreshTimeoutMs = 3000 ;
	/**
	 * Runs 3000 ms after a refresh starts and ends the spinner whether or not data has arrived.
	 */
	private Runnable refreshTimeoutTask = new Runnable() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void run() {
			if (null != mRefreshableView) {
				onRefreshComplete();
			}
		}
	};
	
	@Override
	protected WeiTuoBaseColumnDragableTable createRefreshableView(Context context, AttributeSet attrs) {
		return createTable(context, attrs);
	}
	
	public PullToRefreshColumnDragableTable(Context context) {
		super(context);
		setupListeners(context, null);
	}

	public PullToRefreshColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners(context, attrs);
	}
	
	public PullToRefreshColumnDragableTable(Context context, Mode mode) {
		super(context, mode);
		setupListeners(context, null);
	}
	
	public PullToRefreshColumnDragableTable(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		setupListeners(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void setupListeners(Context context, AttributeSet attrs) {
		// Makes this view its own refresh listener, so pulls reach onRefresh below.
		setOnRefreshListener(this);
	}

	
	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	protected WeiTuoBaseColumnDragableTable createTable(Context context, AttributeSet attrs) {
		WeiTuoBaseColumnDragableTable table = null;
		// Index 5 of PullToRefresh2 holds the table's layout resource id. A value of -1 from
		// getResourceId marks it as not set.
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PullToRefresh2);
		if(a.hasValue(5)){
			int id = a.getResourceId(5, -1);
			if(id != -1){
				table = (WeiTuoBaseColumnDragableTable) inflate(getContext(),id, null);
			}
		}
		a.recycle();
		// Registering here routes the table's request completion to onDataReceive.
		table.setColumnDragableTableRequestCompleteListener(this);
		return  table;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Pulling from the end is never enabled for this table.
		return false;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected boolean isReadyForPullStart() {
		// lets the parent intercept a touch only while the list is scrolled to its top
		mRefreshableView.getListView().setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				ListView mPullRefreshListView = mRefreshableView.getListView();
				int firstVisiblePostion = mPullRefreshListView.getFirstVisiblePosition();
				View c = mPullRefreshListView.getChildAt(0);	
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRefreshableView.requestDisallowInterceptTouchEvent(true);
					// Estimates the scroll offset as first-child height times first visible
					// position, plus top padding, minus child top. For example, height 60 at
					// position 0 with top 0 gives 0, while position 2 with top -10 gives 130. An
					// empty list also gives 0.
					int t = c == null ? 0 : c.getHeight()*firstVisiblePostion + mPullRefreshListView.getPaddingTop() - c.getTop();
					if(t==0){
						mRefreshableView.requestDisallowInterceptTouchEvent(false);
					}else{
						mRefreshableView.requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false lets the ListView still handle the event itself.
				return false;
			}}
		);
		// Readiness is still judged by the table's own scroll position.
		return mRefreshableView.getScrollY() == 0;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (null != mRefreshableView) {
			if (NetChecker.isNetworkAvailable()) {
				if (mRefreshableView != null) {
					mRefreshableView.requestRefreshData();
					// Removing before reposting keeps a single pending timeout per refresh.
					removeCallbacks(refreshTimeoutTask);
					postDelayed(refreshTimeoutTask, 3000);
				}
			} else {
				// With no network the refresh ends immediately and a toast shows for 2000 ms.
				onRefreshComplete();
				ToastUtil.showToast(PullToRefreshColumnDragableTable.this.getContext(), 
						getResources().getString(R.string.network_not_avaliable), 
						2 * 1000, 
						1);
			}
			
		}
		
	}
	

	/////////////////// Component实现
	
	@Override
	public TitleStruct getTitleStruct(){
		return null;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
	}

	@Override
	public void onComponentContainerBackground() {
	}

	@Override
	public void onComponentContainerRemove() {
		if (mRefreshableView != null) {
			// Clearing the listener stops later responses from reaching onDataReceive on a removed
			// container.
			mRefreshableView.setColumnDragableTableRequestCompleteListener(null);
		}
	}
	
	@Override
	public void onDataReceive(){
		// Data arrival ends the refresh. The pending timeout task is not removed here and still
		// runs later.
		onRefreshComplete();
	}
	///////////end

	

}
