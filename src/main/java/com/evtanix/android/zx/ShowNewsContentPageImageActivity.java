/*
 * Builds a full-screen image view before reading any data, then parses the runtime image message
 * and hands the chosen URL to Glide, which loads it into the view. Any failure to read the message
 * closes the activity.
 */
package com.evtanix.android.zx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RuntimeDataManager;

/**
 * Full-screen image viewer. Its input is the runtime image message
 * {"currentIndex":i,"originImages":[...],"detailImages":[...]}; it shows detailImages[i] and closes
 * on a tap.
 */
public class ShowNewsContentPageImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        try {
            JSONObject message = new JSONObject(runtimeDataManager.getImageShowMessage());
            // A missing currentIndex means the first image; a missing detailImages array or an
            // index outside it throws JSONException.
            String url = message.getJSONArray("detailImages").getString(message.optInt("currentIndex", 0));
            // The URL also becomes the view's content description.
            imageView.setContentDescription(url);
            Glide.with(this).load(url).into(imageView);
        } catch (JSONException | NullPointerException e) {
            // Closes on a missing or malformed message, or when the runtime data manager is null.
            finish();
        }
    }
}
