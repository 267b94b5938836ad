/*
 * Binds an outgoing voice message. The label shows the duration from the ext JSON, a tap on the
 * audio area plays the ext's fileUrl, and the time view shows the send time.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.DateFormatUtils;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.utils.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

@BindLayout(R.layout.item_chat_right_aud_view)
public class ChatRightAudView extends MessageItemView {
    @BindView(R.id.tv_text)
    private TextView tv_text;
    @BindView(R.id.tv_time)
    private TextView tv_time;
    @BindView(R.id.ll_audio)
    private LinearLayout ll_audio;

    public ChatRightAudView(Message item) {
        super(item);
    }

    @Override
    protected void onBindView(View view, final Message content) {
        if (content.getMtype().equals("aud")) {
            try {
                JSONObject extObject = new JSONObject(content.getBody().getExt());
                // getString throws when "length" is missing, so the catch shows the label without
                // a duration.
                tv_text.setText("语音：" + extObject.getString("length") + "秒");
            } catch (JSONException e) {
                tv_text.setText("语音");
            }
        }

        // 播放语音
        ll_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ext is parsed again when the user taps, using the message captured when the
                // row was bound.
                if (content.getMtype().equals("aud")) {
                    try {
                        JSONObject extObject = new JSONObject(content.getBody().getExt());
                        new AudioPlayer();
                        // optString gives an empty URL when fileUrl is absent, so a missing URL
                        // does not throw.
                        AudioPlayer.startPlay(v.getContext(), extObject.optString("fileUrl", ""), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Set for every message, not only for "aud" messages.
        tv_time.setText(DateFormatUtils.formatYearMonthDayTime(content.getStime()));
    }


}
