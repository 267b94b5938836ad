/*
 * Display-only rating bar, so users cannot drag it; setStar goes through setRating, where the 0.5
 * step turns 3.7 into 3.5.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star rating of an advisor, in half stars.
 */
public class HXRatingBar extends RatingBar {

    public HXRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsIndicator(true);
        setStepSize(0.5f);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
