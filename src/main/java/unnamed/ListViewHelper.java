package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for a list or scroll view inside a tab page with no pinned tab bar: the view
 * scrolls on its own, and a pull down at its top is left to the outer view.
 */
public class ListViewHelper extends TouchProcessor {

    private float lastY;

    public ListViewHelper(View view) {
        super(view);
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        boolean pullingDown = event.getY() > lastY;
        lastY = event.getY();
        return pullingDown && !view.canScrollVertically(-1);
    }
}
