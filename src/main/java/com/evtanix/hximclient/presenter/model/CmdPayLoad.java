/*
 * Builds a payload of type "cmd" with the given content and puts the integer command type into its
 * ext under "cmdtype".
 */
package com.evtanix.hximclient.presenter.model;

import com.evtanix.imsdk.protocol.message.MessagePayload;

/**
 * A command message: ext {"cmdtype": n}.
 */
public class CmdPayLoad extends MessagePayload {

    public CmdPayLoad(int cmdType, String content) {
        super("cmd", content);
        putExt("cmdtype", cmdType);
    }
}
