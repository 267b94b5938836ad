/*
 * A LinearLayout base for first-screen node components. Once inflated it registers for theme
 * changes and may draw a top and a bottom divider line. It holds the node's config entity and
 * posts incoming data to the main thread, where the subclass's handleNodeData receives it.
 * Subclasses supply loading, cancelling and data handling. Most lifecycle hooks only log or do
 * nothing, so subclasses override the ones they need.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.Logger;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.ThemeChangeListener;

/**
 * 第一屏Node的基类, 所有Node组件的抽象
 */
public abstract class AbsFirstpageNode extends LinearLayout implements ThemeChangeListener, PageComponent, NodeLoadState {
	public static final String TAG = "AbsFirstpageNode";
	protected FirstpageNodeConfig entity;
	/**
	 * Bound to the main looper, so notifyNodeDataArrive may be called from any thread while
	 * handleNodeData still runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Built once and then reused: later calls return the first name even if they pass a different
	 * suffix.
	 */
	private String cacheFileName = null;
	// 分割线的offsetTop、offsetBottom, 为INVALIDATE_OFFSET时不绘制分割线
	private int dividerOffset;
	/**
	 * Sentinel value that turns the divider lines off entirely.
	 */
	public static final int INVALIDATE_OFFSET = -1;
	public static final int NO_OFFSET = 0;

	public AbsFirstpageNode(Context context) {
		super(context);
	}

	public AbsFirstpageNode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Sets the default divider offset from a dimension. A subclass can replace it after
		// calling super, as AdsYunYing does with INVALIDATE_OFFSET. The theme registration here is
		// undone in onRemove.
		dividerOffset = getResources().getDimensionPixelSize(R.dimen.firstpage_node_else_margin_top);
		ThemeManager.addThemeChangeListener(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Example: height 200 and offset 10 give lines at y=10 and y=189. The extra minus one
		// keeps the bottom line inside the view.
		if (dividerOffset != INVALIDATE_OFFSET) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(ThemeManager.getColor(getContext(), R.color.dividerlinecolor));
			int offsetTop = dividerOffset;
			int offsetBottom = getMeasuredHeight() - dividerOffset - 1;
			// Draw top divider line
			canvas.drawLine(0, offsetTop, getWidth(), offsetTop, p);
			// Draw bottom divider line
			canvas.drawLine(0, offsetBottom, getWidth(), offsetBottom, p);
		}
	}
	
	@Override
	public void onRemove() {
		// Subclasses that override this must call super, or the theme listener stays registered.
		ThemeManager.removeThemeChangeListener(this);
		Logger.d(TAG, "onRemove:" + toString());
	}
	
	@Override
	public void onBackground() {
		Logger.d(TAG, "onBackground:" + toString());
	}
	
	@Override
	public void onActivity() {
		
	}

	@Override
	public void onForeground() {
		Logger.d(TAG, "onForeground:" + toString());
	}

	@Override
	public void lock() {
		
	}

	@Override
	public void unlock() {
		
	}

	@Override
	public void parseRuntimeParam(RuntimeParam data) {
		
	}

	@Override
	public void notifyThemeChanged() {
		
	}

	@Override
	public void onPageFinishInflate() {
		
	}

	public void setEntity(FirstpageNodeConfig entity) {
		this.entity = entity;
	}

	/**
	 * 返回第一屏Node的数据实体对象
	 * @return FirstpageNodeConfig
	 */
	public FirstpageNodeConfig getFirstpageNodeEnity() {
		return entity;
	}
	
	/**
	 * loadContent runs only when resume is true. cancelPendingLoad runs in both cases, after any
	 * loading.
	 */
	public void requestContent(boolean resume) {
		if (resume) {
			loadContent(entity, this);
		}
		cancelPendingLoad(entity, this);
	}
	
	public String getCacheFileName(String cacheNameSuffix) {
		// A null entity or suffix returns null and caches nothing.
		if (entity != null && cacheNameSuffix != null) {
			if (cacheFileName == null) {
				// Example: sid "s1" with suffix "ads" gives "s1_ads".
				cacheFileName = entity.sid + "_" + cacheNameSuffix;	
			}
			return cacheFileName;
		}
		return null;
	}
	
	public int OnNotifyProcess(String state) {
		return 0;
	}
	
	@Override
	public void notifyNodeDataArrive(final Object data) {
		// post always queues the work, so handleNodeData runs later even when the caller is
		// already on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleNodeData(data);
			}
		});
	}
	
	/**
	 * Takes effect on the next draw. INVALIDATE_OFFSET hides both lines.
	 */
	public void setOffsetTopAndBottom(int offset) {
		dividerOffset = offset;
	}
	
	/**
	 * 在主线程处理到达的数据
	 * @param data - input data
	 */
	protected abstract void handleNodeData(Object data);

	/**
	 * 加载数据
	 */
	protected abstract void loadContent(FirstpageNodeConfig entity, NodeLoadState loadListener);

	/**
	 * 取消正在进行的数据加载
	 */
	protected abstract void cancelPendingLoad(FirstpageNodeConfig entity, NodeLoadState loadListener);
	
}
