/*
 * Shows an incoming text message: the body text goes through emoticon filtering into tv_content,
 * and the avatar is loaded from AlocationInfo when the sender is the current allocation user and
 * from Account by sender id otherwise. A tip row appears only for messages that MessageUtil flags
 * as sensitive.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.text.TextUtils;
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
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.msg.model.Message;

import java.lang.ref.WeakReference;

/**
 * 文本消息
 */
@BindLayout(R.layout.item_chat_left_txt_view)
public class ChatLeftTextView extends MessageItemView {
    @BindView(R.id.tv_content)
    private TextView tv_content;
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(R.id.tip_layout)
    private LinearLayout layout_tip;


    public ChatLeftTextView(Message message) {
        super(message);
    }

    @Override
    protected void onBindView(View view, Message content) {
        SimpleCommonUtils.spannableEmoticonFilter(tv_content, content.getBody().getContent());
        // The manager's AlocationInfo may be null; in that case every sender takes the Account
        // path.
        AlocationInfo alocationInfo = HXIMManager.get().getAlocationInfo();
        if (null != alocationInfo
                && TextUtils.equals(content.getSid(), alocationInfo.getUserId())) {
            ImageLoadUtils.showNewWorkImage(view.getContext(), alocationInfo.getAvatar(),
                    new WeakReference<>(img_avatar), R.drawable.firstpage_live_headimage_default);
        } else {
            String headUrl = Account.getSaleInfoAvatar(content.getSid());
            ImageLoadUtils.showNewWorkImage(view.getContext(), headUrl, new WeakReference<>(
                    img_avatar), R.drawable.firstpage_live_headimage_default);
        }
        // Visibility is set on every bind, so a reused view never keeps the tip from an earlier
        // sensitive message.
        layout_tip.setVisibility(MessageUtil.isSensitiveMessage(content)? View.VISIBLE : View.GONE);

    }

}
