/*
 * A frame holding one centred TextView: show() sets the text and reveals the frame, then hides it
 * after the given milliseconds through a posted Runnable. click() wires taps on the text.
 */
package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The chat page's banner: shows a text for a while, or until replaced when the duration is
 * negative.
 */
public class ReFreshCompleteInfoLayout extends FrameLayout {

    private final TextView messageView;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ReFreshCompleteInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Stays hidden until the first show.
        setVisibility(GONE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void click(OnClickListener listener) {
        messageView.setOnClickListener(listener);
    }

    public void show(String desc, int duration) {
        // Cancels an earlier show's pending hide, so it cannot hide this newer text early.
        removeCallbacks(hide);
        messageView.setText(desc);
        setVisibility(VISIBLE);
        if (duration >= 0) {
            // Duration is in milliseconds; zero hides on the next pass of the message loop.
            postDelayed(hide, duration);
        }
    }
}
