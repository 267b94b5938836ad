/*
 * A CompactScrollView that, once inflated, sets the inherited touchProcess field to a
 * ListViewHelper built on this view. Its constructors only pass through.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ListViewHelper;

public class SimpleCompactScrollView extends CompactScrollView {

    public SimpleCompactScrollView(Context context) {
        super(context);
    }

    public SimpleCompactScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCompactScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigned after super.onFinishInflate, so this helper is the value in place once
        // inflation completes.
        touchProcess = new ListViewHelper(this);
    }

}
