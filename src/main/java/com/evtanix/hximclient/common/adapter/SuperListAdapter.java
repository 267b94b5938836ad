/*
 * Keeps an ordered list of SuperItemView rows and lets each row build its own view. add, insert
 * and removeAll do not notify, so callers run notifyDataSetChanged afterwards.
 */
package com.evtanix.hximclient.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows of any kind; each row makes its own view.
 */
public class SuperListAdapter extends BaseAdapter {

    private final List<SuperItemView> items = new ArrayList<>();

    public List<SuperItemView> getItems() {
        // The live list, not a copy; edits through it change what the adapter shows.
        return items;
    }

    public void add(SuperItemView item) {
        items.add(item);
    }

    public void add(int index, SuperItemView item) {
        items.add(index, item);
    }

    public void addAll(int index, List<? extends SuperItemView> list) {
        items.addAll(index, list);
    }

    public void removeAll() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SuperItemView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one view type is reported, so convertView may come from a different kind of row,
        // and the row must check it.
        return items.get(position).getView(convertView, parent);
    }
}
