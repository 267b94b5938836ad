/*
 * Shows a command message as the text of its body and, when a listener was given at construction,
 * passes each tap on that text to the listener together with the message.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.imsdk.msg.model.Message;

/**
 * 指令消息
 */
@BindLayout(R.layout.item_chat_cmd)
public class ChatCmdView extends BindingSuperItemView<Message> {

    private OnCmdViewClickListener listener;
    @BindView(R.id.cmd_content)
    private TextView cmd_content;

    public ChatCmdView(Message message, OnCmdViewClickListener listener) {
        super(message);
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view, final Message content) {

        cmd_content.setText(content.getBody().getContent());
        // The click listener is set on every bind, so no handler from an earlier bind of the same
        // view remains when no listener is given.
        if (null != listener) {
            cmd_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, content);
                }
            });
        } else {
            cmd_content.setOnClickListener(null);
        }
    }

}
