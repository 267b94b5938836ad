/*
 * A singleton that starts the gallery picker or the camera for a result. It remembers each request
 * code and the camera's target file, so that a later onActivityResult, which the host activity
 * forwards, can tell which one answered. A successful answer becomes a PhotoResult handed to the
 * runtime data manager's receiver from MiddlewareProxy. A cancel, an unknown code or an absent
 * receiver sends nothing.
 */
package com.evtanix.hximclient.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evtanix.middleware.MiddlewareProxy;

import java.io.File;

import unnamed.RuntimeDataManager;

/**
 * Picks a picture from the gallery or takes one with the camera through Android's own activities;
 * the activity's result comes back through onActivityResult and goes to the runtime receiver.
 */
public class Photo {

    private static final Photo ourInstance = new Photo();

    public static Photo getInstance() {
        return ourInstance;
    }

    /**
     * Both codes are -1 until a start call, and each start overwrites the last, so only the latest
     * request of each kind matches.
     */
    private int selectRequestCode = -1;
    private int takeRequestCode = -1;
    private String takePath = null;

    private Photo() {
    }

    public void startSelect(Activity activity, int requestCode, boolean crop) {
        selectRequestCode = requestCode;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    public void startTake(Activity activity, int requestCode, boolean crop) {
        takeRequestCode = requestCode;
        // The camera is told to write to a file named by the current time in the app's external
        // cache, and that path is kept for the result.
        File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        takePath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        // A gallery answer gives the picked uri as text; a camera answer is matched by its code
        // alone and uses the path saved by startTake.
        if (resultCode == Activity.RESULT_OK && requestCode == selectRequestCode && data != null && data.getData() != null) {
            path = data.getData().toString();
        } else if (resultCode == Activity.RESULT_OK && requestCode == takeRequestCode) {
            path = takePath;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (path != null && runtimeDataManager != null && runtimeDataManager.getReceiver() != null) {
            runtimeDataManager.getReceiver().onResult(new PhotoResult(path));
        }
    }
}
