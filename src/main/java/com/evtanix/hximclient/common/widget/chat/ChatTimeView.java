/*
 * Shows a chat timestamp row, formatting the message's send time with
 * DateFormatUtils.formatChatTime.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.DateFormatUtils;
import com.evtanix.imsdk.msg.model.Message;

@BindLayout(R.layout.item_chat_middle_time_view)
public class ChatTimeView extends MessageItemView {
    @BindView(R.id.tv_time)
    private TextView mTimeTxtView;

    public ChatTimeView(Message item) {
        super(item);
    }

    @Override
    protected void onBindView(View view, Message message) {
        // A null message leaves the text as it was.
        if (message == null) {
            return;
        }
        mTimeTxtView.setText(DateFormatUtils.formatChatTime(message.getStime()));
    }
}
