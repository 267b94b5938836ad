/*
 * Builds a four-column grid of two function entries, shown by their photo and camera icons, and
 * exposes the grid so its owner can reach the adapter and handle taps.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.common.data.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat keyboard's function panel: send a picture from the gallery or the camera.
 */
public class SimpleUserDefAppsGridView extends RelativeLayout {

    private final GridView gridView;

    public SimpleUserDefAppsGridView(Context context) {
        super(context);
        List<AppBean> apps = new ArrayList<>();
        // List order is grid order: the photo entry is at position 0, the camera entry at position
        // 1.
        apps.add(new AppBean(R.mipmap.chating_photo, "图片"));
        apps.add(new AppBean(R.mipmap.chating_camera, "拍照"));
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        // No click listener is set here; taps do nothing until one is given to the adapter.
        gridView.setAdapter(new ChattingAppsAdapter<>(apps));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GridView getGridView() {
        return gridView;
    }
}
