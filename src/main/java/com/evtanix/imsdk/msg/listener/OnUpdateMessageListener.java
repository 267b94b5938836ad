/*
 * Two callbacks per updated Message: a boolean intercept check, and delivery.
 */
package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Message;

public interface OnUpdateMessageListener {

    boolean onMessageIntercept(Message message);

    void onUpdateMessage(Message message);
}
