/*
 * Reports vertical swipe direction to a listener while leaving scrolling to the base list view.
 * The touch-down Y is recorded, and each move more than 100 px away from it calls onScrollDown if
 * the finger moved down or onScrollUp if it moved up.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evtanix.android.view.HexinAbsListView;

public class LgtListView extends HexinAbsListView {

    private int scrollThreshold = 100;
    private float touchStartY = 0;
    private ScrollDirectionListener scrollDirectionListener;
    
    public LgtListView(Context context) {
        super(context);
    }
    
    public LgtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The listener is called without a null check, so it must be set before touches arrive. It
     * fires on every move past the threshold, not once per gesture, and the event always goes on
     * to the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            touchStartY = event.getY();
            break;
        }
        
        case MotionEvent.ACTION_MOVE: {
            float moveY = Math.abs(event.getY() - touchStartY);
            if (moveY > scrollThreshold) {
                float deltaY = event.getY() - touchStartY;
                if (deltaY > 0) {
                    scrollDirectionListener.onScrollDown();
                } else {
                    scrollDirectionListener.onScrollUp();
                }
            }
            break;
        }

        default:
            break;
        }
        return super.onTouchEvent(event);
    }
    
    public void setOnScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }
    
    public interface ScrollDirectionListener {
        void onScrollDown();
        void onScrollUp();
    }
}
