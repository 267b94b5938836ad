package com.evtanix.hximclient.common.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a SuperListAdapter: its data and how it makes its view.
 */
public abstract class SuperItemView<T> {

    private final T data;

    public SuperItemView(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Rows with the same type can reuse each other's views.
     */
    public String getViewType() {
        return getClass().getName();
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
