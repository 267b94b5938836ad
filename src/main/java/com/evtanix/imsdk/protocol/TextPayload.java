/*
 * Text payload with mtype "txt"; ext gets "atall": 1 only when atAll is true.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

public class TextPayload extends MessagePayload {

    public TextPayload(String text, boolean atAll) {
        super("txt", text);
        if (atAll) {
            putExt("atall", 1);
        }
    }
}
