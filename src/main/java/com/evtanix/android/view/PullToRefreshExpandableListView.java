/*
 * A vertical LinearLayout that stacks an optional header LoadingLayout, a FrameLayout holding the
 * ListView that subclasses build in createRefreshableView, and an optional footer; negative
 * padding keeps both loading layouts off screen. onInterceptTouchEvent decides when a mostly
 * vertical drag starts at the top or bottom edge of the list, and onTouchEvent then scrolls the
 * whole layout by half the finger distance through pullEvent. Once the scroll passes headerHeight
 * the state moves from PULL_TO_REFRESH to RELEASE_TO_REFRESH; lifting the finger then enters
 * REFRESHING and calls OnRefreshListener, and otherwise animates back with SmoothScrollRunnable.
 * The caller ends a refresh with onRefreshComplete, which resets both layouts and scrolls back to
 * 0.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.AppResources;
import unnamed.ThemeChangeListener;

/**
 * 一个封装了下拉刷新、上拉刷新功能并包含ListView的自定义控件
 *
 */
public abstract class PullToRefreshExpandableListView extends LinearLayout implements ThemeChangeListener, AbsListView.OnScrollListener
{
	// ==========================================================
	// Constants
	// ==========================================================
	
	static final float FRICTION = 2.0f;

	/** 下拉刷新 */
	public static final int PULL_TO_REFRESH = 0x0;
	/** 释放立即刷新 */
	public static final int RELEASE_TO_REFRESH = 0x1;
	/** 正在刷新 */
	public static final int REFRESHING = 0x2;

	/** Mode，上拉、下拉均可刷新 */
	public static final int MODE_BOTH = 0x3;
	/** Mode，下拉刷新 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	/** Mode，上拉刷新 */
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	/** 手动触发的刷新状态 */
	public static final int MANUAL_REFRESHING = 0x3;

	// ==========================================================
	// Fields
	// ==========================================================

	public ListView listView;
	/**
	 * Wraps the list so that it takes all the leftover height between the header and the footer.
	 */
	public FrameLayout refreshableViewHolder;
	
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	
	/**
	 * Measured height of the loading layout: it sets the hiding padding, the scroll offset while
	 * refreshing and the pull threshold.
	 */
	private int headerHeight;

	/**
	 * True from the moment onInterceptTouchEvent sees a qualifying drag until the finger is lifted
	 * or the gesture is cancelled.
	 */
	private boolean isBeingDragged = false;

	/**
	 * Y where the gesture started; pullEvent compares it with lastMotionY to get the pull
	 * distance.
	 */
	private float initialMotionY;
	private float lastMotionY;
	private float lastMotionX;
	private int touchSlop;

	private boolean disableScrollingWhileRefreshing = false;
	private boolean isPullToRefreshEnabled = true;

	/**
	 * One of PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING or MANUAL_REFRESHING.
	 */
	private int state = PULL_TO_REFRESH;
	/**
	 * The configured mode, which may be MODE_BOTH; currentMode holds the single direction of the
	 * pull now in progress.
	 */
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	public int currentMode;
	/**
	 * Read from styled attribute index 4 in init, otherwise 0; this class never reads it.
	 */
	public int mCurrenttype;

	private OnLastItemVisibleListener onLastItemVisibleListener;
	private OnRefreshListener onRefreshListener;

	private SmoothScrollRunnable currentSmoothScrollRunnable;

	/**
	 * Created on the thread that builds the view; it runs the scroll animation frames.
	 */
	private final Handler handler = new Handler();

	/**
	 * Starts at -1 so that the first time the list end is reached always notifies the listener.
	 */
	private int lastSavedFirstVisibleItem = -1;

	private AbsListView.OnScrollListener onScrollListener;

	// 是否允许上拉刷新
	public boolean isCanPullToFooterRefresh = true;

	// ==========================================================
	// Constructors
	// ==========================================================

	public PullToRefreshExpandableListView(Context context)
	{
		super(context);
		init(context, null);
	}

	public PullToRefreshExpandableListView(Context context, int mode)
	{
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	// ==========================================================
	// Getter / Setter
	// ==========================================================

	public final ListView getRefreshableView()
	{
		return listView;
	}

	public final boolean isPullToRefreshEnabled()
	{
		return isPullToRefreshEnabled;
	}

	public final boolean isDisableScrollingWhileRefreshing()
	{
		return disableScrollingWhileRefreshing;
	}

	public final boolean isRefreshing()
	{
		// Manual refreshes count as refreshing too, so setRefreshing cannot start a second one on
		// top.
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing)
	{
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public final void onRefreshComplete()
	{
		// Has no effect when already idle, so calling it twice does no harm.
		if (state != PULL_TO_REFRESH)
		{
			resetHeader();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}

	public final void setPullToRefreshEnabled(boolean enable)
	{
		this.isPullToRefreshEnabled = enable;
	}

	public void setReleaseLabel(String releaseLabel)
	{
		if (null != headerLayout)
		{
			headerLayout.setReleaseLabel(releaseLabel);
		}
		if (null != footerLayout)
		{
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

	public void setPullLabel(String pullLabel)
	{
		if (null != headerLayout)
		{
			headerLayout.setPullLabel(pullLabel);
		}
		if (null != footerLayout)
		{
			footerLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel)
	{
		if (null != headerLayout)
		{
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != footerLayout)
		{
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public final void setRefreshing()
	{
		setRefreshing(true);
	}

	/**
	 * 
	 * @param doScroll Whether the UI should scroll for this event.
	 */
	public final void setRefreshing(boolean doScroll)
	{
		if (!isRefreshing())
		{
			// currentMode is not changed here, so the scroll goes toward the header unless the
			// last pull was upward.
			setRefreshingInternal(doScroll);
			state = MANUAL_REFRESHING;
		}
	}

	public final boolean hasPullFromTop()
	{
		// Also true while currentMode is still 0, which happens in MODE_BOTH before the first
		// drag.
		return currentMode != MODE_PULL_UP_TO_REFRESH;
	}

	// ==========================================================
	// Methods for/from SuperClass/Interfaces
	// ==========================================================

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Returns true only when this layout takes the event: a drag in progress, a release that
		// ends a drag, a ready ACTION_DOWN, or any event while refreshing with scrolling disabled.
		boolean flag = false;

		if (isPullToRefreshEnabled)
		{
			if (isRefreshing() && disableScrollingWhileRefreshing)
			{
				flag = true;
			}
			else if ((event.getAction() != MotionEvent.ACTION_DOWN) || (event.getEdgeFlags() == 0))
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!isBeingDragged)
					{
						break;
					}

					isBeingDragged = false;

					// Refreshes only if the pull passed the threshold and a listener exists; any
					// other release slides the layout back to 0.
					if (state == RELEASE_TO_REFRESH && onRefreshListener != null)
					{
						setRefreshingInternal(true);
						onRefreshListener.onRefresh(currentMode);
					}
					else
					{
						smoothScrollTo(0);
					}
					flag = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isBeingDragged)
					{
						lastMotionY = event.getY();
						pullEvent();
						flag = true;
						break;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// Starts tracking from the touch point only when the list is at an edge that
					// can be pulled.
					if (!isReadyForPull())
					{
						break;
					}

					lastMotionY = event.getY();
					initialMotionY = lastMotionY;
					flag = true;
					break;
				default:
					break;
				}
			}
		}

		return flag;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true takes the gesture away from the list, so the list keeps scrolling
		// normally until a pull qualifies.
		boolean intercepted = false;

		if (isPullToRefreshEnabled)
		{
			if (isRefreshing() && disableScrollingWhileRefreshing)
			{
				intercepted = true;
			}
			else
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				{
					isBeingDragged = false;
				}
				else if (action == MotionEvent.ACTION_DOWN || !isBeingDragged)
				{
					switch (action)
					{
					case MotionEvent.ACTION_DOWN:
						if (isReadyForPull())
						{
							lastMotionY = event.getY();
							lastMotionX = event.getX();
							initialMotionY = lastMotionY;
							isBeingDragged = false;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (isReadyForPull())
						{
							float y = event.getY();
							float x = event.getX();
							float deltaY = y - lastMotionY;
							float absDiff = Math.abs(deltaY);
							float absDiffX = Math.abs(x - lastMotionX);
							// A drag starts only beyond the touch slop and when the move is more
							// vertical than horizontal; for example, with slop 8, dy 12 and dx 5 a
							// drag starts, but dy 12 and dx 15 does not.
							if (absDiff > touchSlop && absDiff > absDiffX)
							{
								// lastMotionY is not updated until a drag starts, so deltaY is
								// measured from the down point; a downward move pulls the header,
								// and any other move falls to the pull-up check.
								if ((mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) && deltaY >= 0.0001F && isReadyForPullDown())
								{
									lastMotionY = y;
									isBeingDragged = true;
									if (mode == MODE_BOTH)
									{
										currentMode = MODE_PULL_DOWN_TO_REFRESH;
									}
								}
								else if ((mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) && deltaY <= 0.0001F && isReadyForPullUp())
								{
									lastMotionY = y;
									isBeingDragged = true;
									if (mode == MODE_BOTH)
									{
										currentMode = MODE_PULL_UP_TO_REFRESH;
									}
								}
							}
						}
						break;
					default:
						break;
					}

					// Intercepting on the move that starts the drag lets onTouchEvent handle every
					// move after it.
					intercepted = isBeingDragged;
				}
				else
				{
					intercepted = true;
				}
			}
		}

		return intercepted;
	}

	// ==========================================================
	// Methods
	// ==========================================================

	protected final int getCurrentMode()
	{
		return currentMode;
	}

	protected final LoadingLayout getFooterLayout()
	{
		return footerLayout;
	}

	protected final LoadingLayout getHeaderLayout()
	{
		return headerLayout;
	}

	protected final int getHeaderHeight()
	{
		return headerHeight;
	}

	protected final int getMode()
	{
		return mode;
	}

	public void resetHeader()
	{
		// Back to idle, with any drag flag cleared, so the next gesture starts fresh.
		state = PULL_TO_REFRESH;
		isBeingDragged = false;

		// Both layouts are reset, since setRefreshingInternal puts both into the refreshing state.
		if (null != headerLayout)
		{
			headerLayout.reset();
		}
		if (null != footerLayout)
		{
			footerLayout.reset();
		}

		smoothScrollTo(0);
	}

	/**
	 * Helper method which just calls scrollTo() in the correct scrolling
	 * direction.
	 * 
	 * @param value - New Y scroll value, in pixels
	 */
	protected final void setHeaderScroll(int value)
	{
		// Scrolls the whole layout: a negative value moves the content down so the header hidden
		// by the top padding shows, and a positive value shows the footer.
		scrollTo(0, value);
	}

	protected void setRefreshingInternal(boolean doScroll)
	{
		state = REFRESHING;

		if (null != headerLayout)
		{
			headerLayout.refreshing();
		}
		if (null != footerLayout)
		{
			footerLayout.refreshing();
		}

		if (doScroll)
		{
			// Keeps the loading layout fully in view while refreshing, above for a downward pull
			// and below for an upward one.
			smoothScrollTo(currentMode == MODE_PULL_DOWN_TO_REFRESH ? -headerHeight : headerHeight);
		}
	}

	protected final void smoothScrollTo(int scrollValue)
	{
		// Stops any running animation first, so two runnables never fight over the scroll
		// position.
		if (null != currentSmoothScrollRunnable)
		{
			currentSmoothScrollRunnable.stop();
		}

		// No animation is started when the layout is already at the target.
		if (this.getScrollY() != scrollValue)
		{
			currentSmoothScrollRunnable = new SmoothScrollRunnable(handler, this.getScrollY(), scrollValue);
			handler.post(currentSmoothScrollRunnable);
		}
	}

	/**
	 * 回调此方法
	 */
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		initTheme();
	}

	/**
	 * 初始化主题
	 */
	protected void initTheme()
	{
		final Context context = getContext();

		// Colors come from ThemeManager, so notifyThemeChanged can call this again to follow a
		// theme change.
		setBackgroundColor(ThemeManager.getColor(context, R.color.guijinshu_global_bg));

		if (null != listView)
		{
			listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		}

		if (null != headerLayout)
		{
			headerLayout.setTextColor(ThemeManager.getColor(context, R.color.guijinshu_text_dark_color));
		}
		if (null != footerLayout)
		{
			footerLayout.setTextColor(ThemeManager.getColor(context, R.color.guijinshu_text_dark_color));
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);

		touchSlop = ViewConfiguration.getTouchSlop();

		// Attribute index 3 may override the mode passed to a constructor; with no AttributeSet
		// the defaults are kept.
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PullToRefresh2);
		
		if (a.hasValue(3))
		{
			mode = a.getInteger(3, MODE_PULL_DOWN_TO_REFRESH);
		}
		
		if (a.hasValue(4))
		{
			mCurrenttype = a.getInteger(4, 0);
		}

		// 初始化重新定义的可下拉刷新或可上拉刷新的列表
		listView = createRefreshableView(context, attrs);

		refreshableViewHolder = new FrameLayout(getContext());
		refreshableViewHolder.addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Add Refreshable View
		// 加入比重
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		// Weight 1 lets the list holder take all the height the header and footer leave.
		addView(refreshableViewHolder, layoutParams);

		refreshableViewHolder.setPadding(0, 0, 0, 0);

		String releaseLabelSDropDown = context.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabelSDropDown = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabelSDropUp = context.getString(R.string.pull_to_refresh_release_label);
		String pullLabelSPullUp = context.getString(R.string.pull_up_to_refresh_pull_label);
		String refreshingLabelSPullUp = context.getString(R.string.pull_up_to_refresh_refreshing_label);
		String releaseLabelSPullUp = context.getString(R.string.pull_up_to_refresh_release_label);

		// Add Header and Footer
		if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)
		{
			headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabelSDropUp, releaseLabelSDropDown,
					refreshingLabelSDropDown);
			headerLayout.setTimeLabelVisible(true); // 顶部刷新时间显示
			// Inserted at index 0 so the header sits above the list holder.
			addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// The layout has not been laid out yet, so it is measured by hand to get its height
			// before setting the padding.
			measureView(headerLayout);

			headerHeight = headerLayout.getMeasuredHeight();
		}

		if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH)
		{
			footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabelSPullUp, pullLabelSPullUp, refreshingLabelSPullUp);
			footerLayout.setTimeLabelVisible(false); //底部刷新时间不显示
			addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			measureView(footerLayout);

			// In MODE_BOTH this overwrites the header's height, so the footer's height is used for
			// both paddings and for the threshold.
			headerHeight = footerLayout.getMeasuredHeight();
		}
		
		a.recycle();

		// Hide Headers and adjust scroll
		switch (mode)
		{
		case MODE_PULL_UP_TO_REFRESH:
			setPadding(0, 0, 0, -headerHeight);
			break;
		case MODE_BOTH:
			setPadding(0, -headerHeight, 0, -headerHeight);
			break;
		default:
			setPadding(0, -headerHeight, 0, 0);
			break;
		}

		// In MODE_BOTH the direction is unknown until a drag starts, so currentMode is set later
		// by onInterceptTouchEvent.
		if (mode != MODE_BOTH)
		{
			currentMode = mode;
		}

		// This class takes the list's scroll events itself; other listeners must go through
		// setOnScrollListener to have them passed on.
		listView.setOnScrollListener(this);
		
		// Registers with ThemeManager, which calls notifyThemeChanged on theme changes.
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * 估算View大小
	 * @param child
	 */
	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is not constrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		
		int childHeightSpec;
		// A fixed positive height is measured exactly; WRAP_CONTENT or FILL_PARENT leaves the
		// height unbounded, so the child reports its content height.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 获取上次请求时间，默认返回空字符串
	 * @return
	 */
	public String getLastRequstTime()
	{
		// Subclasses may override this; pullEvent shows its value in the header on every drag
		// move.
		return "";
	}

	/**
	 * 下拉、上拉监测
	 * @return
	 */
	private boolean pullEvent()
	{
		boolean flag = true;
		// Returns whether the scroll offset changed; on a state switch it returns true at once.
		int oldScrollY = this.getScrollY();

		// 设置最新一次刷新时间
		if (null != headerLayout)
		{
			String lastRequstTime = getLastRequstTime();
			headerLayout.setTimeLabel(lastRequstTime);
		}

		int newScrollValue;
		switch (currentMode)
		{
		case MODE_PULL_UP_TO_REFRESH:
			// Half the finger distance, clamped to one direction: dragging up 90px gives round(90
			// / 2) = 45, and dragging down gives 0.
			newScrollValue = Math.round(Math.max(initialMotionY - lastMotionY, 0.0F) / FRICTION);
			break;
		default:
			// Dragging down 120px gives initial minus last = -120, then min(-120, 0) / 2 = -60,
			// which shows 60px of header.
			newScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0.0F) / FRICTION);
			break;
		}

		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0)
		{
			// With headerHeight 100, a scroll of -101 crosses the threshold and switches to
			// RELEASE_TO_REFRESH; moving back to -100 or less switches back.
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newScrollValue))
			{
				state = RELEASE_TO_REFRESH;
				switch (currentMode)
				{
				case MODE_PULL_DOWN_TO_REFRESH:
					headerLayout.releaseToRefresh();
					break;
				case MODE_PULL_UP_TO_REFRESH:
					footerLayout.releaseToRefresh();
					break;
				}
				return flag;
			}
			else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newScrollValue))
			{
				state = PULL_TO_REFRESH;
				switch (currentMode)
				{
				case MODE_PULL_DOWN_TO_REFRESH:
					headerLayout.pullToRefresh();
					break;
				case MODE_PULL_UP_TO_REFRESH:
					footerLayout.pullToRefresh();
					break;
				}
				return flag;
			}
		}

		flag = oldScrollY != newScrollValue;
		return flag;
	}

	/**
	 * 显示Loading的界面
	 */
	public void showLoadingMan()
	{
		// Shows the header in the refreshing state at once, without animation and without calling
		// the refresh listener.
		state = REFRESHING;

		currentMode = MODE_PULL_DOWN_TO_REFRESH;
		setHeaderScroll(-headerHeight);
		headerLayout.refreshing();
	}

	/**
	 * 判断当前是否可以进行下拉或上拉
	 * 
	 */
	private boolean isReadyForPull()
	{
		boolean isReady = false;
		// Checks the configured mode, so in MODE_BOTH either list edge allows a drag.
		switch (mode)
		{
		case MODE_PULL_DOWN_TO_REFRESH:
			isReady = isReadyForPullDown();
			break;
		case MODE_PULL_UP_TO_REFRESH:
			isReady = isReadyForPullUp();
			break;
		case MODE_BOTH:
			isReady = isReadyForPullUp() || isReadyForPullDown();
			break;
		default:
			break;
		}

		return isReady;
	}

	@Override
	public void setLongClickable(boolean longClickable)
	{
		// Forwards to the list, so long clicks are set on the list items and not on this layout.
		this.getRefreshableView().setLongClickable(longClickable);
	}

	// ==========================================================
	// 监听事件
	// ==========================================================

	/**
	 * 监听list滑动到最后一行
	 */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (null != onLastItemVisibleListener)
		{
			// Fires when the last item comes into view, once for each distinct first position:
			// with first 10, visible 5 and total 15 it fires, but not again while first stays 10.
			if (visibleItemCount > 0 && 
				(firstVisibleItem + visibleItemCount == totalItemCount) && 
				(firstVisibleItem != lastSavedFirstVisibleItem))
			{
				lastSavedFirstVisibleItem = firstVisibleItem;
				onLastItemVisibleListener.onLastItemVisible();
			}
		}

		if (null != onScrollListener)
		{
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 监听list滚动的状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (null != onScrollListener)
		{
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	// ==========================================================
	// Setter for ListView Listeners
	// ==========================================================

	/**
	 * 设置可触发上拉刷新的ListView最后一行监听器
	 * 
	 * @param listener
	 */
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener)
	{
		onLastItemVisibleListener = listener;
	}

	/**
	 * 设置可触发上/下拉刷新的ListView滚动监听器
	 * 
	 * @param listener
	 */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		onScrollListener = listener;
	}

	// ==========================================================
	// Abstract Methods
	// ==========================================================

	/**
	 * 创建可下拉刷新或可上拉刷新的任何View(ListView或继红ListVeiw的控件);
	 * 
	 * @param context
	 * @param attrs 供布局xml文件下拉列表引用使用
	 * @return
	 */
	public abstract ListView createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 判断ListView当前第一行的View是否完全显示出来
	 */
	protected boolean isReadyForPullDown()
	{
		// Subclasses can override this to change when a downward pull is allowed.
		return isFirstItemVisible();
	}

	/**
	 * 判断ListView当前最后一行的View是否完全显示出来
	 */
	protected boolean isReadyForPullUp()
	{
		return isLastItemVisible();
	}

	// ==========================================================
	// Private Methods
	// ==========================================================

	/**
	 * 判断ListView 当前第一行View是否完全显示出来
	 * 
	 * @return
	 */
	private boolean isFirstItemVisible()
	{
		// An empty list counts as at the top, so it can always be pulled down.
		boolean isVisible = true;
		int listCount = listView.getCount();

		if (listCount != 0)
		{
			int first = listView.getFirstVisiblePosition();

			if (first == 0)
			{
				View firstVisibleChildView = listView.getChildAt(0);
				if (null != firstVisibleChildView)
				{
					int appraisalTop = listView.getTop();
					// The list fills its holder, whose padding is zero, so its top is normally 0,
					// and the first child must not be scrolled above it.
					isVisible = firstVisibleChildView.getTop() >= appraisalTop;
				}
				else
				{
					isVisible = false;
				}
			}
			else
			{
				isVisible = false;
			}
		}

		return isVisible;
	}

	/**
	 * 判断ListView当前最后一行View是否完全显示出来
	 * @return
	 */
	private boolean isLastItemVisible()
	{
		// When isCanPullToFooterRefresh is false, a pull up is never allowed.
		if (isCanPullToFooterRefresh)
		{
			int listCount = listView.getCount();
			int last = listView.getLastVisiblePosition();

			if (listCount == 0)
			{
				// An empty list counts as at the bottom, so it can always be pulled up.
				return true;
			}
			else if (last == listCount - 1)
			{
				int listBottom = listView.getBottom();
				// getChildAt indexes only the visible children, so the last position is made
				// relative to the first visible one.
				int bottomPosition = last - listView.getFirstVisiblePosition();
				View bottomChildView = listView.getChildAt(bottomPosition);
				if (bottomChildView != null)
				{
					return bottomChildView.getBottom() <= listBottom;
				}
			}
		}
		return false;
	}

	@Override
	public void notifyThemeChanged()
	{
		initTheme();
	}

	// ==========================================================
	// Inner and Anonymous Classes
	// ==========================================================

	/**
	 * 可上拉刷新的ListView最后一行Item可见监听器
	 * 
	 *
	 */
	public static interface OnLastItemVisibleListener
	{
		/**
		 * ListView最后一行显示出来时的回调方法
		 */
		public void onLastItemVisible();
	}

	/**
	 * 下拉/上拉刷新监听器
	 * 
	 *
	 */
	public static interface OnRefreshListener
	{
		/**
		 * 触发刷新时的回调方法
		 * 
		 * @param RefreshMode 当前的刷新模式
		 */
		public void onRefresh(int RefreshMode);
	}

	/**
	 * 平滑滑动Runnable
	 * 
	 *
	 */
	final class SmoothScrollRunnable implements Runnable
	{
		// 视图滑动时记录的起始值
		private final int startValue;
		// 视图滑动完成后的结束值
		private final int endValue;
		// 加速变换的加速器
		private final Interpolator interpolator;
		// Handler异步处理
		private final Handler handler;

		/**
		 * Cleared by stop so that a run already in progress does not post itself again.
		 */
		private boolean running = true;

		// 视图开始移动的时间
		private long startTime = -1;
		/**
		 * -1 until the first frame is drawn; after that it holds the scroll set by the last frame.
		 */
		private int lastValue = -1;

		public SmoothScrollRunnable(Handler handler, int startValue, int endValue)
		{
			this.handler =handler;
			this.startValue = startValue;
			this.endValue = endValue;
			interpolator = new AccelerateDecelerateInterpolator();
		}

		public void run()
		{
			// The first run only records the start time; the first move comes on the next run.
			if (startTime == -1)
			{
				startTime = System.currentTimeMillis();
			}
			else
			{
				long duration = System.currentTimeMillis() - startTime;
				// Maps elapsed time onto 0 to 1000 over 190 ms: at 95 ms it gives 500, the
				// interpolator gives 0.5, so going from -100 to 0 sets -100 - (-50) = -50.
				duration = duration * 1000L / 190L;
				duration = Math.max(Math.min(duration, 1000L), 0L);

				float distance = startValue - endValue;
				int deltaY = Math.round(interpolator.getInterpolation(duration / 1000F) * distance);

				lastValue = startValue - deltaY;
				setHeaderScroll(lastValue);
			}

			// Progress is capped at 1000, which makes the interpolation 1 and lastValue equal to
			// endValue, so the posts every 16 ms always end.
			if (running && endValue != lastValue)
			{
				// 将此Runnable再调度在消息队列中
				handler.postDelayed(this, 16L);
			}
		}

		public void stop()
		{
			running = false;
			// Also removes a post still waiting in the queue, so no frame runs after stop.
			handler.removeCallbacks(this);
		}
	}
}
