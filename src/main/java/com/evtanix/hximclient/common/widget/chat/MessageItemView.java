/*
 * Base for chat row views. It binds the message through BindingSuperItemView and shows the
 * retry-send icon only for messages whose status is -1. Only subclasses that call super.onBindView
 * get this update.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.imsdk.msg.model.Message;

public abstract class MessageItemView extends BindingSuperItemView<Message> {

    @BindView(R.id.img_retry_send)
    protected ImageView img_retry_send;

    public MessageItemView(Message item) {
        super(item);
    }

    @Override
    protected void onBindView(View view, Message content) {
        // Null when the subclass layout has no img_retry_send view.
        if (img_retry_send != null) {
            if (content.getStatus() == -1) {
                img_retry_send.setVisibility(View.VISIBLE);
            } else {
                img_retry_send.setVisibility(View.GONE);
            }
        }
    }
}
