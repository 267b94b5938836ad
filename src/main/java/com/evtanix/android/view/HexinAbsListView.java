/*
 * A ListView subclass that adds no behaviour; its three constructors pass straight to ListView's,
 * so it can be created in code or inflated from XML with or without a default style.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list view the app's list pages build on. */
public class HexinAbsListView extends ListView {

    public HexinAbsListView(Context context) {
        super(context);
    }

    public HexinAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
