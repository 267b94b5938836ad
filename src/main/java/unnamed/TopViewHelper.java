package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a tab page scroll only while its tab bar is pinned at the top of the page (or the outer scroll
 * view has reached its end); a pull down at the page's own top goes back to the outer view.
 */
public class TopViewHelper extends TouchProcessor {

    private boolean topViewMode;
    private boolean parentOverScroll;
    private float lastY;

    public TopViewHelper(View view) {
        super(view);
    }

    public void setTopViewMode(boolean topViewMode) {
        this.topViewMode = topViewMode;
    }

    public void setParentOverScroll(boolean parentOverScroll) {
        this.parentOverScroll = parentOverScroll;
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        boolean pullingDown = event.getY() > lastY;
        lastY = event.getY();
        if (!topViewMode && !parentOverScroll) {
            return true;
        }
        return pullingDown && !view.canScrollVertically(-1);
    }
}
