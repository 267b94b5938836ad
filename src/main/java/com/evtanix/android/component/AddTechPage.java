/*
 * Lists TechManager's hidden indicator structs and moves a tapped one onto the user's list.
 * onForeground reloads the list from TechManager and refreshes the adapter. onItemClick saves the
 * new pair of lists, marks the runtime indicator state as changed, commits, and reloads. The
 * adapter reads the techs field directly, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinAbsListView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.LinkedList;

import unnamed.ComponentContainer;
import unnamed.PageComponent;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.TechManager;
import unnamed.TechManager.TechStruct;
import unnamed.TitleStruct;

/**
 * 添加指标: the indicators the user has taken off his list (TechManager's hidden list, as the K-line
 * settings page keeps it); a tap on one puts it back at the end of his list.
 */
public class AddTechPage extends HexinAbsListView implements PageComponent, ComponentContainer, AdapterView.OnItemClickListener {

    /**
     * Snapshot of the hidden list that the adapter shows. Only onForeground fills it.
     */
    private final ArrayList<TechStruct> techs = new ArrayList<TechStruct>();
    private final TechAdapter adapter = new TechAdapter();

    public AddTechPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.list_divide_color)));
        setDividerHeight(1);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes techs, the snapshot last loaded by onForeground. A copy of the user's
        // list gets the tapped struct at its end, so three shown indicators become four, and both
        // lists are saved together.
        TechManager tm = TechManager.getInstance();
        LinkedList<TechStruct> shown = new LinkedList<TechStruct>(tm.getTechStructs());
        shown.add(techs.get(position));
        tm.saveTechStructs(shown, new LinkedList<TechStruct>(tm.getDefaultTechStructs()));
        RuntimeDataManager rtdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rtdm != null) {
            rtdm.setTechChanged(true);// 使指标算法重新设定
        }
        // The save and the flag come first, then the commit. The page then reloads so it shows
        // what TechManager now holds.
        tm.commitTechReset();
        onForeground();
    }

    @Override
    public void onForeground() {
        techs.clear();
        // Rebuilt from scratch on every foreground, so changes made elsewhere show up.
        techs.addAll(TechManager.getInstance().getDefaultTechStructs());
        adapter.notifyDataSetChanged();
    }

    private class TechAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return techs.size();
        }

        @Override
        public Object getItem(int position) {
            return techs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, otherwise inflates
            // view_add_tech_item.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.view_add_tech_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.add_tech_name);
            TextView add = (TextView) view.findViewById(R.id.add_tech_add);
            // The display name comes from TechManager's map keyed by the struct's name. It falls
            // back to that name when the map has no entry.
            TechManager.TechStructChild child = TechManager.getInstance().getTechMap().get(techs.get(position).getName());
            name.setText(child == null ? techs.get(position).getName() : child.getName());
            name.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
            add.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
            return view;
        }
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    /**
     * The container hooks return fixed values: getBottomVisiable is false, there is no
     * TitleStruct, and no menu item is handled.
     */
    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
