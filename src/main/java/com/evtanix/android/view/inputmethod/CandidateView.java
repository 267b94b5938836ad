/*
 * Shows the given suggestion strings as a horizontal row of tappable texts, rebuilt from scratch
 * on each setSuggestions call. A tap passes the suggestion's index in that list to the keyboard
 * service set by setService; before a service is set, taps do nothing.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.MultiTypeSoftKeyboard;

/**
 * The suggestion strip above the keyboard: one text per suggestion, a tap picks it.
 */
public class CandidateView extends LinearLayout {

    private MultiTypeSoftKeyboard service;

    public CandidateView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setService(MultiTypeSoftKeyboard service) {
        this.service = service;
    }

    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        removeAllViews();
        // A null list leaves the strip empty.
        if (suggestions == null) {
            return;
        }
        for (int i = 0; i < suggestions.size(); i++) {
            // Each listener captures its own copy of the index, so every item reports its own
            // position.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(suggestions.get(i));
            item.setPadding(16, 8, 16, 8);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (service != null) {
                        service.pickCandidate(index);
                    }
                }
            });
            addView(item);
        }
    }

    public void clear() {
        removeAllViews();
    }
}
