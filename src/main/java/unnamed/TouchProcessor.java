package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling shared between a tab page's scrolling view and the page's outer scroll view.
 */
public abstract class TouchProcessor {

    protected final View view;

    public TouchProcessor(View view) {
        this.view = view;
    }

    public void interceptTouch(MotionEvent event) {
    }

    /**
     * Returns true when the event is used up here and the view must not scroll for it.
     */
    public abstract boolean dispatchTouch(MotionEvent event);

    public void onOverScroll(boolean clampedY) {
    }
}
