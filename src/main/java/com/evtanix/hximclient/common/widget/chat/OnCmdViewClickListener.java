/*
 * No-op callback class; ChatLeftZiXunView calls it with the tapped row and its message.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;

import com.evtanix.imsdk.msg.model.Message;

public class OnCmdViewClickListener {
    public void onClick(View view, Message message) {

    }
}
