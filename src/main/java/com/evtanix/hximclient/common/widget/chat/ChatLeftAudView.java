/*
 * Shows an incoming audio message as a duration label, a tap area that plays the file, and an
 * avatar that reports the sender. The message's ext field is JSON: its length value feeds the
 * label and its fileUrl value feeds the player, and the ext is parsed again on each tap. Avatar
 * taps pass userType and the sender id stored on the most recent bind.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.utils.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频消息
 */
@BindLayout(R.layout.item_chat_left_aud_view)
public class ChatLeftAudView extends MessageItemView {
    @BindView(R.id.tv_text)
    private TextView tv_text;

    @BindView(R.id.img_avatar)
    private ImageView img_avatar;

    @BindView(R.id.username)
    private TextView username;

    @BindView(R.id.ll_audio)
    private LinearLayout ll_audio;
    private OnAvatarClickListener clickListener = null;

    private String userId = "";// 头像点击时回传的用户id
    private int userType = 0;// 头像点击时回传的角色类型

    public ChatLeftAudView(Message message, OnAvatarClickListener clickListener) {
        super(message);
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindView(View view, final Message content) {

        // Only "aud" messages get a label; if ext is not JSON or has no length, the label falls
        // back to plain 语音. A length of "5" shows 语音：5秒.
        if (content.getMtype().equals("aud")) {
            try {
                JSONObject ext = new JSONObject(content.getBody().getExt());
                String length = ext.getString("length");

                tv_text.setText("语音：" + length + "秒");

            } catch (JSONException e) {

                tv_text.setText("语音");
            }
        }
        ll_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getMtype().equals("aud")) {
                    try {
                        JSONObject ext = new JSONObject(content.getBody().getExt());
                        String url = ext.getString("fileUrl");
                        // A new player is created on each tap; a parse failure only prints the
                        // stack trace and nothing plays.
                        AudioPlayer mAudioPlayer = new AudioPlayer();
                        mAudioPlayer.startPlay(v.getContext(), url, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // userId is a field, so the avatar handler reads the sender of the latest bound message.
        userId = content.getSid();
        if (null != clickListener) {
            img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(userType, userId);
                }
            });
        } else {
            img_avatar.setOnClickListener(null);
        }
    }

}
