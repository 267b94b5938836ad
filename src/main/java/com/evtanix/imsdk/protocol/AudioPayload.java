/*
 * Audio payload with mtype "aud": content plus ext fileUrl, size and length.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

public class AudioPayload extends MessagePayload {

    public AudioPayload(String content, String fileUrl, long size, int length) {
        super("aud", content);
        putExt("fileUrl", fileUrl);
        putExt("size", size);
        putExt("length", length);
    }
}
