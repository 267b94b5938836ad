/*
 * Two callbacks per new Message: a boolean intercept check, and delivery.
 */
package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Message;

public interface OnNewMessageListener {

    boolean onMessageIntercept(Message message);

    void onNewMessage(Message message);
}
