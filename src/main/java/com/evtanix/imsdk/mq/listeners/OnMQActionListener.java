/*
 * Outcome of one asynchronous MQ operation: success with its token, or failure with token and
 * exception.
 */
package com.evtanix.imsdk.mq.listeners;

import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.exceptions.MQToken;

public interface OnMQActionListener {

    void onSuccess(MQToken asyncToken);

    void onFailure(MQToken asyncToken, MQException exception);
}
