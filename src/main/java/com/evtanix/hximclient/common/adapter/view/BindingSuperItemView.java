package com.evtanix.hximclient.common.adapter.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.SuperItemView;

import java.lang.reflect.Field;

/**
 * A row whose layout comes from @BindLayout on its class and whose @BindView fields, declared on
 * the class or its parents, are filled from that layout before onBindView. A bound view carries the
 * view type as its tag, so a convertView with the same tag is reused.
 */
public abstract class BindingSuperItemView<T> extends SuperItemView<T> {

    public BindingSuperItemView(T data) {
        super(data);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || view.getTag() == null || !TextUtils.equals(getViewType(), view.getTag().toString())) {
            view = LayoutInflater.from(parent.getContext()).inflate(getClass().getAnnotation(BindLayout.class).value(), parent, false);
        }
        for (Class<?> type = getClass(); type != BindingSuperItemView.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, view.findViewById(bindView.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(field.getName(), e);
                    }
                }
            }
        }
        onBindView(view, getData());
        view.setTag(getViewType());
        return view;
    }

    protected abstract void onBindView(View view, T content);
}
