/*
 * Receives a system message as raw bytes with its source string.
 */
package com.evtanix.imsdk.msg.listener;

public interface OnSystemMessageListener {

    void onSystemMessage(String source, byte[] msg);
}
