// Stand-in for the emoticon keyboard library's function panel (not served): holds panels under
// keys and shows one at a time.
package sj.keyboard.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

public class FuncLayout extends LinearLayout {

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    private final SparseArray<View> funcViews = new SparseArray<>();
    private int currentKey = Integer.MIN_VALUE;

    public FuncLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        funcViews.put(key, view);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the panel of key, or hides the panels when it is already shown; returns whether one is
     * shown now.
     */
    public boolean toggleFuncView(int key) {
        boolean show = !(isShown() && currentKey == key);
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(show && funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentKey = show ? key : Integer.MIN_VALUE;
        setVisibility(show ? VISIBLE : GONE);
        return show;
    }

    public void hideAllFuncView() {
        currentKey = Integer.MIN_VALUE;
        setVisibility(GONE);
    }
}
