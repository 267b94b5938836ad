/*
 * Receives a Conversation that is announced as new.
 */
package com.evtanix.imsdk.msg.listener;

import com.evtanix.imsdk.msg.model.Conversation;

public interface OnNewConversationListener {

    void onNewConversation(Conversation conversation);
}
