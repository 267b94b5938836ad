/*
 * Fills a list view with a LoginAccountAdapter for the given account strings and mode, handing the
 * delete and text-change listeners to that adapter. Row taps go to an OnSpinnerItemClickListener
 * together with the mode the list was filled with, passed as the viewType argument. clearData
 * undoes both the adapter and the click listener.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.LoginAccountAdapter;

/**
 * Drop-down list of saved account names, each with a delete icon in mode 2.
 */
public class HexinSpinnerExpandView extends ListView {

    public interface OnSpinnerItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, int viewType);
    }

    public interface OnSpinnerItemDeleteListener {
        void deleteSpinnerItem(int position);

        void closePopupWindow();
    }

    public interface OnEditTextChangeListener {
        void notifyEditTextChanged(String text);
    }

    public HexinSpinnerExpandView(Context context) {
        super(context);
    }

    public HexinSpinnerExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Context context, String[] items, final int mode,
            final OnSpinnerItemClickListener clickListener, OnSpinnerItemDeleteListener deleteListener,
            OnEditTextChangeListener editTextListener) {
        // The adapter, not this view, holds the delete and edit-text listeners, so they are
        // replaced whenever the list is filled again.
        LoginAccountAdapter adapter = new LoginAccountAdapter(context, items, mode);
        adapter.setSpinnerListener(deleteListener);
        adapter.setEditTextListener(editTextListener);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a click listener, taps are ignored.
                if (clickListener != null) {
                    clickListener.onItemClick(parent, view, position, id, mode);
                }
            }
        });
    }

    public void clearData() {
        // Both references are dropped, so the list keeps neither the old listener with its
        // captured mode nor the old items.
        setOnItemClickListener(null);
        setAdapter(null);
    }
}
