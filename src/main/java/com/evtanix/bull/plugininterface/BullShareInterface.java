/*
 * Declares a single callback that shares a title, text, image and link.
 */
package com.evtanix.bull.plugininterface;

import android.graphics.Bitmap;

public interface BullShareInterface {
    void shareImageAndText(int shareType, String title, String content, Bitmap image, String url);
}
