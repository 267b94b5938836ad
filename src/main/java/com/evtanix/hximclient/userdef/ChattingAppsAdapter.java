/*
 * Draws each AppBean as a centred TextView with its icon above its label. Each cell is tagged with
 * its entry, and every cell gets the same click listener, so the handler reads the tag to tell
 * entries apart.
 */
package com.evtanix.hximclient.userdef;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.hximclient.common.data.AppBean;
import com.evtanix.hximclient.constant.HXIMConstants;

import java.util.List;

/**
 * The function grid's cells; a tapped cell carries its AppBean under GRIDVIEW_APPBEAN_TAG_KEY.
 */
public class ChattingAppsAdapter<T extends AppBean> extends BaseAdapter {

    private final List<T> apps;
    private View.OnClickListener onClickListener;

    public ChattingAppsAdapter(List<T> apps) {
        // The list is kept by reference, not copied; changes to it show after
        // notifyDataSetChanged.
        this.apps = apps;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public T getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView convertView is reused; its text, icon, tag and listener are all reset
        // below.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        T app = apps.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setText(app.getFuncName());
        cell.setCompoundDrawablesWithIntrinsicBounds(0, app.getIcon(), 0, 0);
        // GRIDVIEW_APPBEAN_TAG_KEY must be a resource id, as View.setTag(int, Object) requires.
        cell.setTag(HXIMConstants.GRIDVIEW_APPBEAN_TAG_KEY, app);
        // Set on every bind, so a listener given after the grid was drawn reaches each cell at its
        // next bind.
        cell.setOnClickListener(onClickListener);
        return cell;
    }
}
