/*
 * Stacks two centred labels: a state label that reset, pullToRefresh, releaseToRefresh and
 * refreshing switch between the three strings, and a time label the owner fills and hides. The
 * strings can be replaced at any time, but a new one only appears at the next state call.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a pull-to-refresh list: a label that follows the pull (pull, release,
 * refreshing) and, for the header, the time of the last refresh.
 */
public class LoadingLayout extends LinearLayout {

    private final TextView label;
    private final TextView timeLabel;
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        label = new TextView(context);
        timeLabel = new TextView(context);
        addView(label);
        addView(timeLabel);
        // Shows the pull label at once, so the label is not blank before the first pull.
        reset();
    }

    /**
     * Only stores the string; the label changes at the next releaseToRefresh call.
     */
    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    /**
     * reset and pullToRefresh set the same text, the pull label.
     */
    public void reset() {
        label.setText(pullLabel);
    }

    public void pullToRefresh() {
        label.setText(pullLabel);
    }

    public void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    public void refreshing() {
        label.setText(refreshingLabel);
    }

    /**
     * Colours both labels alike.
     */
    public void setTextColor(int color) {
        label.setTextColor(color);
        timeLabel.setTextColor(color);
    }

    /**
     * GONE removes the time label's space as well.
     */
    public void setTimeLabelVisible(boolean show) {
        timeLabel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTimeLabel(String time) {
        timeLabel.setText(time);
    }
}
