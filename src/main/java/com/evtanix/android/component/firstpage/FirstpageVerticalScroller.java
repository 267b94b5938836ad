/*
 * A vertical ScrollView that, during a drag, stops intercepting touches once horizontal movement
 * outweighs vertical movement over an EntryList, AdsYunYing or HangQingTable, so that child can
 * scroll sideways; otherwise ScrollView's normal interception applies.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
	 * 首页持仓可左右滑动的ScrollView,在touch的时候会判断是不是向左右滑动的，如果是让child接受事件，如果不是就自行处理
	 */

public class FirstpageVerticalScroller extends ScrollView {

	/**
	 * Total absolute movement on each axis since the last ACTION_DOWN.
	 */
	private float touchDeltaX;
	private float touchDeltaY;
	
	public FirstpageVerticalScroller(Context context) {
		super(context);
	}
	
	public FirstpageVerticalScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstpageVerticalScroller(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	// 设置一个相对点的位置，
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		int ac = ev.getAction() & MotionEvent.ACTION_MASK;
		if (ac == MotionEvent.ACTION_MOVE) {
			float curTouchX = ev.getX();
			float curTouchY = ev.getY();
			// Example: moves of (+10, +2) and then (-8, +3) give touchDeltaX 18 and touchDeltaY 5,
			// so the gesture counts as horizontal.
			touchDeltaX += Math.abs(curTouchX - lastTouchX);
			touchDeltaY += Math.abs(curTouchY - lastTouchY);
			lastTouchX = curTouchX;
			lastTouchY = curTouchY;
			if (touchDeltaX > touchDeltaY && isTouchOnInteractiveChild(getChildAt(0), ev)) {
				return false;
			}
		} else if (ac == MotionEvent.ACTION_DOWN) {
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			
			// Reset for each new gesture so that earlier drags do not bias the comparison.
			touchDeltaX = touchDeltaY = 0;
		}
		result = super.onInterceptTouchEvent(ev);
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 判断触摸点下是否是需要自行处理横向滑动的节点（EntryList、AdsYunYing、HangQingTable）
	private boolean isTouchOnInteractiveChild(View parent, MotionEvent event) {
		boolean result = false;
		float curTouchX = event.getX();
		float curTouchY = event.getY();

		// Adding the scroll offset turns the view-relative touch point into content coordinates,
		// matching the hit rects of children in the scrolled content.
		float evX = curTouchX + (float) getScrollX();
		float evY = curTouchY + (float) getScrollY();

		Rect parentBounds = new Rect();

		int x = (int) evX;

		int y = (int) evY;

		if (parent instanceof ViewGroup) {

			ViewGroup ViewGroup = (ViewGroup)parent;

			int childCount = ViewGroup.getChildCount();

			if (childCount != 0) {

				// Walks from the last child to the first, so views drawn on top are tested first;
				// only direct children of the content view are checked.
				for (int i = childCount - 1; i >= 0; i--) {

					View view = ViewGroup.getChildAt(i);

					// Invisible or gone children are skipped unless an animation is attached.
					if (view.getVisibility() != View.VISIBLE && view.getAnimation() == null) {
						continue;
					}

					view.getHitRect(parentBounds);

					if (parentBounds.contains(x, y)) {
						if (view instanceof EntryList
								|| view instanceof AdsYunYing
            					|| view instanceof HangQingTable) {
							return true;
						}
					}
				}

			}
		}

		return result;
	} 
}
