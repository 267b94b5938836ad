package com.evtanix.hximclient.presenter;

import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.model.Conversation;

/**
 * The chat page's message logic for its advisor conversation.
 */
public class ClientMessageLogic extends MessageLogic {

    public ClientMessageLogic(Conversation conversation) {
        super(conversation);
    }
}
