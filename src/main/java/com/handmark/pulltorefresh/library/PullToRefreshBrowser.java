/*
 * Hosts a web browser view inside a pull-to-refresh container that can be pulled from the top or
 * bottom of the page. Construction reads a news type from styled attributes and maps it to a URL
 * string resource. That page is first loaded on the first foreground call, and each pull reloads
 * it. A refresh ends when the browser reports a finished load, when a check 3000 ms later finds
 * progress at least 10, or at once when the network is unavailable. Auth events are subscribed on
 * inflate and dropped on container removal, and the first auth success after init reloads the
 * page.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MenuItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.evtanix.android.component.Browser;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppResources;
import unnamed.AuthListener;
import unnamed.ComponentContainer;
import unnamed.LoadFinishedListener;
import unnamed.Logger;
import unnamed.NetChecker;
import unnamed.StringResourceManager;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

public class PullToRefreshBrowser extends PullToRefreshBase<Browser> implements ComponentContainer, LoadFinishedListener , AuthListener, OnRefreshListener{
	private String  logTag = "PullToRefreshBrowser";
	/**
	 * Guards the initial load so that only the first onComponentContainerForeground call loads
	 * url.
	 */
	private boolean foregroundOnce = true;
	/**
	 * Set once in readAttributes, and stays null when newsType is outside 1..4.
	 */
	private String url = null;
	/**
	 * Stays 0 when the attribute is absent, which maps to no URL.
	 */
	private int newsType ;
	private final int progressThreshold = 10 ;
	/**
	 * Posted 3000 ms after a refresh starts. If progress is below 10 at that moment, the spinner
	 * stays until onLoadFinished ends it.
	 */
	private Runnable progressCheckTask = new Runnable() {
		@Override
		public void run() {
			if (null != mRefreshableView && mRefreshableView.getProgress() >= progressThreshold) {
				onRefreshComplete();
			}
		}
	};
	
	@Override
	protected Browser createRefreshableView(Context context, AttributeSet attrs) {
		return createBrowser(context, attrs);
	}
	
	public PullToRefreshBrowser(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public PullToRefreshBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public PullToRefreshBrowser(Context context, Mode mode) {
		super(context, mode);
		readAttributes(context, null);
	}
	
	public PullToRefreshBrowser(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		readAttributes(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only when the view is inflated from XML. The listener is removed again in
		// onComponentContainerRemove.
		MiddlewareProxy.addAuthProcessListener(this);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		// Makes this view its own refresh listener, so pulls reach onRefresh below.
		setOnRefreshListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PullToRefresh2);
		// Index 4 of the PullToRefresh2 styleable holds the news type. For example, a value of 3
		// selects the headline URL.
		if(a.hasValue(4)){
			newsType = a.getInt(4, 0);
		}
		a.recycle();
		url = getUrlForNewsType(newsType);
	}

	/**
	 * Values 1 to 4 map to string resources. Any other id, including the default 0, returns null.
	 */
	private String getUrlForNewsType(int newsId){
		String newsUrl = null;
		switch (newsId) {
		case 1:
			newsUrl = StringResourceManager.getString(R.string.url_news_real_time_news);
			break;
		case 2:
			newsUrl = StringResourceManager.getString(R.string.url_news_exclusive_comment);
			break;
		case 3:
			newsUrl = StringResourceManager.getString(R.string.url_news_headline);
			break;
		case 4:
			newsUrl = StringResourceManager.getString(R.string.url_news_trade_skill);
			break;
		default:

			break;
		}
		return newsUrl;
	}


	//////////////////////// Component实现
	
	@Override
	public TitleStruct getTitleStruct(){
		TitleStruct titleStruct = new TitleStruct() ;
		titleStruct.setVisible(false) ;
		return titleStruct;
	}

	@Override
	public boolean getBottomVisiable() {
		return true ;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
		if (foregroundOnce) {
			foregroundOnce = false ;
			// The load is deferred until the first foreground call rather than done at
			// construction.
			mRefreshableView.loadCustomerUrl(url);
		}		
	}


	@Override
	public void onComponentContainerBackground() {
	}


	@Override
	public void onComponentContainerRemove() {
		MiddlewareProxy.removeAuthProcessListener(this);
	}
	
	////////////////////////end
	
	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	protected Browser createBrowser(Context context, AttributeSet attrs) {
		Browser browser = null;
        // Inflates view_browser with no parent. Registering this as the load listener lets
        // onLoadFinished end a refresh.
        browser = (Browser) inflate(getContext(), R.layout.view_browser, null);
        browser.setLoadFinishedListener(this);
		return browser;
	}


	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only while the page is scrolled to its very top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Content height is scaled by the zoom factor. For example, content 1000 at scale 1.5
		// gives 1500, and with a view height of 800 the pull is ready once scrollY reaches 700.
		float exactContentHeight = mRefreshableView.getContentHeight();
        float currentContentHeight = FloatMath.floor(exactContentHeight * mRefreshableView.getScale());
        return mRefreshableView.getScrollY() >= (currentContentHeight - mRefreshableView.getHeight());
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (refreshView.getRefreshableView() instanceof Browser) {
			if (NetChecker.isNetworkAvailable()) {
				// Removing first leaves at most one pending check, so repeated pulls restart the
				// 3000 ms window.
				removeCallbacks(progressCheckTask);
				postDelayed(progressCheckTask, 3000);
				Browser refreshableView = (Browser)refreshView.getRefreshableView();
				// Debug builds recompute the URL from newsType on each refresh instead of using
				// the cached url.
				if(Logger.isDebug()){
					refreshableView.loadCustomerUrl(getUrlForNewsType(newsType));
				}else {
					refreshableView.loadCustomerUrl(url);
				}
				
			} else {
				// With no network the refresh ends immediately and a toast shows for 2000 ms.
				onRefreshComplete();
				ToastUtil.showToast(PullToRefreshBrowser.this.getContext(), 
						getResources().getString(R.string.network_not_avaliable), 
						2 * 1000, 
						1);
			}
			
		}
		
	}
	@Override
	public void onLoadFinished(String title, String url) {
		// Whichever comes first, this call or the progress check, ends the refresh.
		onRefreshComplete();
	}
	
	@Override
	public void onAuthSuccess(boolean isFirstAfterInit) {
		if (isFirstAfterInit) {
			// Only the first success after init reloads the page; later successes are ignored.
			reloadPage();
		}
	}
	
	private void reloadPage(){
		// Posted so that the reload runs from the view's message queue. The null check covers a
		// view whose browser is not set.
		post(new Runnable() {
			public void run() {
				Browser browser = mRefreshableView;
				if (browser != null) {
					browser.reload();
				}
			}
		});
	}
	
	
}
