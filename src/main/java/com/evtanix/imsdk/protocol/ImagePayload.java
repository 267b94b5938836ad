/*
 * Image payload with mtype "img": content plus ext fileUrl, size, width and height.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

public class ImagePayload extends MessagePayload {

    public ImagePayload(String content, String fileUrl, long size, int width, int height) {
        super("img", content);
        putExt("fileUrl", fileUrl);
        putExt("size", size);
        putExt("width", width);
        putExt("height", height);
    }
}
