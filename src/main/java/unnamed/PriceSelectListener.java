/*
 * Callbacks for reporting price changes and selections, running a guide animation from a touch
 * event, and querying whether the guide should show and items accept clicks.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface PriceSelectListener {
    void notifyPriceChange(String[] prices);
    void notifySelectPrice(String str);
    void notifyRunGuideAnimatin(MotionEvent ev, Context context,
            String prefName, float guideViewHeight, float canvasHeight,
            View guideAnimatView);
    boolean needShowGuideAnimation();
    boolean isCanClickItemView();
}
