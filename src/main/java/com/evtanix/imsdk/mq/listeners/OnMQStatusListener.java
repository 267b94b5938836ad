/*
 * Receives each MQConnection status change with the connection, new status and a throwable.
 */
package com.evtanix.imsdk.mq.listeners;

import com.evtanix.imsdk.mq.MQConnection;
import com.evtanix.imsdk.mq.expands.MQStatus;

public interface OnMQStatusListener {

    void onStatusChange(MQConnection connection, MQStatus status, Throwable throwable);
}
