/*
 * Receives each frame the connection reads from the push server.
 */
package com.evtanix.android.common.net;

public interface ReceivedDataHandler {
    void handleReceveData(StuffBaseStruct data);
}
