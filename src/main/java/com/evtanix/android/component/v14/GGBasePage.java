/*
 * Root layout of the stock page that can scroll its inner FenshiOutScrollView to a given offset.
 * scrollTabbarTo searches the view tree on every call instead of keeping a reference.
 */
package com.evtanix.android.component.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evtanix.android.component.fenshitab.FenshiOutScrollView;

/**
 * The stock page root: holds the outer fenshi scroll view with the head line, the curve and the tabs.
 */
public class GGBasePage extends RelativeLayout {

    public GGBasePage(Context context) {
        super(context);
    }

    public GGBasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollTabbarTo(int y) {
        FenshiOutScrollView scrollView = findScrollView(this);
        // With no FenshiOutScrollView in the tree the call does nothing.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, y);
        }
    }

    /**
     * Depth-first search starting with the view itself; the first match in child order wins.
     */
    private static FenshiOutScrollView findScrollView(View view) {
        if (view instanceof FenshiOutScrollView) {
            return (FenshiOutScrollView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FenshiOutScrollView found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
