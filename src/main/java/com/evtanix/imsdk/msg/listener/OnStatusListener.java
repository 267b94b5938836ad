/*
 * Receives each connection status change as a single Status value.
 */
package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Status;

public interface OnStatusListener {

    void onStatusChange(Status status);
}
