/*
 * Shows a sequence of full-screen images: construction loads a map from index to drawable id and
 * shows the current index, and each tap on the frame moves to the next one. After the last image,
 * if setTransforData has supplied both an activity and an intent, it stores the guide version in
 * shared preferences, starts the intent and finishes the activity.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtanix.plat.android.AndroidLogoActivity;

import java.util.Map;

import unnamed.FileCacheUtil;
import unnamed.SharedPrefs;

/**
 * The guide shown once per version: the hexin_kaiping_image pictures one after another; a tap
 * shows the next, and after the last the app opens.
 */
public class GuideView extends FrameLayout implements View.OnClickListener {
    private final ImageView imageView;
    private Map<Integer, Integer> images;
    private int index;
    private Activity activity;
    private Intent intent;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        // resetView reloads the map but does not reset index, so a later call keeps the current
        // position.
        resetView();
    }

    public void setTransforData(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void resetView() {
        images = FileCacheUtil.buildKaipingImageMap();
        showImage();
    }

    private void showImage() {
        Integer resId = images.get(index);
        // A missing or non-positive id leaves the previous picture on screen.
        if (resId != null && resId > 0) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * With all set the map is emptied, so the next tap goes straight to the finishing branch.
     */
    public void removeBitmaps(boolean all) {
        imageView.setImageDrawable(null);
        if (all) {
            images.clear();
        }
    }

    @Override
    public void onClick(View v) {
        index++;
        // Compares against the map size, so keys are taken as 0 to size-1; with 3 images the third
        // tap makes index 3 and finishes.
        if (index < images.size()) {
            showImage();
        } else if (activity != null && intent != null) {
            SharedPrefs.saveString(activity.getApplicationContext(), "_sp_kaiping_image_show_info",
                    "sp_key_kaiping_app_version", AndroidLogoActivity.HEXIN_KAIPING_VERSION);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
