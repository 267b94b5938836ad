/*
 * Holds the page's callback from openFileChooser until onActivityResult. The hosting activity must
 * pass on the result it gets for Browser.FILECHOOSER_RESULTCODE. Each stored callback is answered
 * once, with the picked Uri or with null.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.evtanix.middleware.MiddlewareProxy;

/**
 * A page's file input: opens the system file picker and hands the chosen file back to the page.
 */
public class WebViewUploadFileCompact {

    private ValueCallback<Uri> uploadMessage;

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            // With no current activity the callback is answered with null at once, so the page is
            // not left waiting for a picker that never opens.
            onActivityResult(Activity.RESULT_CANCELED, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), Browser.FILECHOOSER_RESULTCODE);
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (uploadMessage == null) {
            return;
        }
        // A cancelled or failed pick, or missing data, all give null.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        uploadMessage.onReceiveValue(result);
        // Cleared so that a later result cannot answer the same callback a second time.
        uploadMessage = null;
    }
}
