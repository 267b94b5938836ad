/*
 * Provides a ScrollView base that reports which section has scrolled past the top and lets a
 * CurveSurfaceView keep touch moves while it is long-pressed. onScrollChanged asks getSectionIndex
 * for the section under the scroll offset, then calls showTopView when a section is entered or
 * changes and dismissTopView when scrolling back above the first one. onInterceptTouchEvent notes
 * on ACTION_DOWN whether the touch falls inside the curve view's screen bounds, and during moves
 * skips ScrollView's interception while that view reports a long press.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.evtanix.android.component.curve.view.CurveSurfaceView;

public abstract class AbstractScrollView extends ScrollView {
	/**
	 * True whenever the scroll offset is at or past the first section top.
	 */
	public boolean hasPinnedSection;

	/**
	 * -1 means the offset is above the first section top, which is also the starting state.
	 */
	private int currentSection = -1;

	public int[] viewTops;

	/**
	 * Set once a section is shown; dismissTopView is only called while it is true.
	 */
	private boolean topViewShown;

	private boolean touchInsideView;

	private View.OnTouchListener touchListener;

	public CurveSurfaceView curveView;

	public AbstractScrollView(Context context) {
		super(context);
	}

	public AbstractScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are used because isTouchInsideCurve compares them with
			// getLocationOnScreen.
			touchInsideView = isTouchInsideCurve((int) ev.getRawX(), (int) ev.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning false without calling super stops ScrollView from starting a drag, so the
			// curve view keeps receiving the move.
			if (touchInsideView && isCurveLongPressed()) {
				return intercept;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchInsideView = false;
			break;
		default:
			break;
		}
		intercept = super.onInterceptTouchEvent(ev);

		return intercept;
	}

	/**
	 * 判断图形控件是否处于长按状态
	 * 
	 * @return
	 */
	private boolean isCurveLongPressed() {
		return curveView != null && curveView.isInLongPressState();
	}

	/**
	 * 判断是否点击到图形控件上
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isTouchInsideCurve(int x, int y) {
		if (curveView != null) {
			int[] curveViewLocation = new int[2];
			curveView.getLocationOnScreen(curveViewLocation);

			int curveViewCoorX = curveViewLocation[0];
			int curveViewCoorY = curveViewLocation[1];

			int curveViewRawWidth = curveView.getWidth();
			int curveViewRawHeight = curveView.getHeight();

			// Bounds are inclusive; a curve view at (0,300) sized 720x400 accepts y from 300 to
			// 700.
			if ((x >= curveViewCoorX && x <= curveViewCoorX + curveViewRawWidth) && (y >= curveViewCoorY && y <= curveViewCoorY + curveViewRawHeight)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		int section = getSectionIndex(t);
		hasPinnedSection = section >= 0;
		notifyCurrentViewMode(hasPinnedSection);
		if (section != currentSection) {
			// Only reached on a change back to -1, so dismissTopView fires once per return above
			// the first section.
			if (section == -1 && topViewShown) {
				dismissTopView(section);
			} else if (section >= 0) {
				topViewShown = true;
				showTopView(section);
			}
			currentSection = section;
		}
	}

	/**
	 * 获取当前滑上去的界面
	 * 
	 * @param t
	 * @return
	 */
	private int getSectionIndex(int t) {
		int sectionIndex = -1;
		// The return value of initViewTops is not used; the loop reads the viewTops field, so an
		// implementation has to fill that field.
		initViewTops();
		if (viewTops == null || viewTops.length == 0)
			return  sectionIndex;
		// Returns the last index whose top is at most t, or -1 when t is above the first top; with
		// tops {0,500,1200}, t=600 gives 1, t=500 gives 1 and t=1300 gives 2.
		for (int i = 0; i < viewTops.length; i++) {
			if (t < viewTops[i] && i == 0) {
				break;
			}
			if (t > viewTops[i]) {
				sectionIndex = i;
				continue;
			}
			if (t == viewTops[i]) {
				sectionIndex = i;
				return sectionIndex;
			}
			if (t < viewTops[i]) {
				return sectionIndex;
			}
		}
		return sectionIndex;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		// The listener is kept in a field as well as passed to the view.
		touchListener = l;
		super.setOnTouchListener(l);
	}

	public void removeOnTouchListener() {
		touchListener = null;
		super.setOnTouchListener(null);
	}

	/**
	 * 通知当前界面的模式
	 * 
	 * @param state
	 */
	public void notifyCurrentViewMode(boolean state) {
	}

	/**
	 * 初始化每个页面的顶部位置
	 * 
	 * @return
	 */
	public abstract int[] initViewTops();

	/**
	 * Receives the index of the section that has just scrolled past the top.
	 */
	public abstract void showTopView(int currentViewIndex);

	/**
	 * The only call passes the current section, which is always -1 there.
	 */
	public abstract void dismissTopView(int viewIndex);
}
