/*
 * Binds an outgoing text message. The body content goes through the emoticon filter into the text
 * view, the sender avatar is loaded by sender id, and a tip layout appears only for messages that
 * MessageUtil reports as sensitive.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.SimpleCommonUtils;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.item_chat_right_txt_view)
public class ChatRightTextView extends MessageItemView {
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(R.id.tv_content)
    private TextView tv_content;

    @BindView(R.id.tip_layout)
    private LinearLayout layout_tip;

    public ChatRightTextView(Message messageObj) {
        super(messageObj);
    }

    @Override
    protected void onBindView(View view, Message messageObj) {
        SimpleCommonUtils.spannableEmoticonFilter(tv_content, messageObj.getBody().getContent());
        // 头像
        ImageLoadUtils.showNewWorkImage(
                view.getContext(),
                HexinUtils.getDownLoadAvatarUrl(messageObj.getSid()),
                new WeakReference<ImageView>(img_avatar),
                R.drawable.firstpage_live_headimage_default
        );
        // Uses GONE rather than INVISIBLE, so a message that is not sensitive takes no space for
        // the tip. Visibility is set both ways on every bind, so no earlier state stays.
        layout_tip.setVisibility(MessageUtil.isSensitiveMessage(messageObj) ? View.VISIBLE : View.GONE);
    }
}
