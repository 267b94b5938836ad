/*
 * Shows an incoming image message: it loads the picture from ext.fileUrl into a sized thumbnail,
 * loads the sender's avatar, and passes taps on the picture to an optional listener. The tag on
 * img_content holds the URL it was last bound to, and showDefaultImage compares against it to
 * reset a view that shows a different picture. Messages of other types leave the view as it is; a
 * JSON error resets it to the placeholder and removes the click handler.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.msg.model.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息
 */
@BindLayout(R.layout.item_chat_left_img_view)
public class ChatLeftImgView extends MessageItemView {
    @BindView(R.id.iv_image)
    private ImageView img_content;
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;

    private OnImageViewClickListener onImageViewClickListener = null;

    public ChatLeftImgView(Message message, OnImageViewClickListener onImageViewClickListener) {
        super(message);
        this.onImageViewClickListener = onImageViewClickListener;
    }

    @Override
    protected void onBindView(View view, Message content) {
        String url = null;
        boolean isImgMsg = content.getMtype().equals("img");
        try {
            if (isImgMsg) {
                JSONObject ext = new JSONObject(content.getBody().getExt());
                url = ext.getString("fileUrl");
                // When the root view is tagged with this item's view type, showDefaultImage swaps
                // in the placeholder if the picture currently shown came from another URL.
                if (isImgMsg && view.getTag() != null
                        && TextUtils.equals(getViewType(), view.getTag().toString())) {
                    showDefaultImage(url);
                }
                // The tag is set before loading so that later binds can compare URLs against it.
                img_content.setTag(url);
                ImageLoadUtils.showNewWorkImage(view.getContext(), url, new WeakReference<>(
                        img_content), R.drawable.tougu_image_default);
                AlocationInfo alocationInfo = HXIMManager.get().getAlocationInfo();
                // The avatar of the current allocation user comes from AlocationInfo; any other
                // sender's avatar comes from Account, looked up by sender id.
                if (null != alocationInfo
                        && TextUtils.equals(content.getSid(), alocationInfo.getUserId())) {
                    ImageLoadUtils.showNewWorkImage(view.getContext(),
                            alocationInfo.getAvatar(), new WeakReference<>(img_avatar),
                            R.drawable.firstpage_live_headimage_default);
                } else {
                    String headUrl = Account.getSaleInfoAvatar(content.getSid());
                    ImageLoadUtils.showNewWorkImage(view.getContext(), headUrl, new WeakReference<>(
                            img_avatar), R.drawable.firstpage_live_headimage_default);
                }
                // Width is capped at 120dp and height is scaled by the same factor: 400x300 with
                // 120dp = 360px gives 360x270. If either value is missing or zero, the layout size
                // is left as it was.
                float minWidth = view.getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
                int width = ext.optInt("width", 0);// 图片宽度
                int height = ext.optInt("height", 0);
                float reWidth = width;
                float reHeight = height;
                if (reHeight > 0.0f && reWidth > 0.0f) {

                    reWidth = Math.min(reWidth, minWidth);
                    // 按原图宽高比缩放
                    reHeight = reHeight / width * reWidth;
                    ViewGroup.LayoutParams lp = img_content.getLayoutParams();
                    if (lp != null) {
                        lp.width = (int) reWidth;
                        lp.height = (int) reHeight;
                        img_content.setLayoutParams(lp);
                    }
                }
                // The listener is checked for null only when the tap happens.
                final String finalUrl = url;
                img_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != onImageViewClickListener) {
                            onImageViewClickListener.onClick(finalUrl);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Passing null resets the view to the placeholder only if it still carries a tag from
            // an earlier image.
            showDefaultImage(null);
            img_content.setTag(null);
            img_content.setOnClickListener(null);
        }
    }

    /**
     * Applies an 80x60dp placeholder only when the view carries a tag for a URL different from
     * url; a view with no tag is left alone.
     */
    private void showDefaultImage(String url) {
        if (img_content.getTag() != null
                && !TextUtils.equals(url, img_content.getTag().toString())) {
            img_content.setImageResource(R.drawable.tougu_image_default);
            ViewGroup.LayoutParams lp = img_content.getLayoutParams();
            if (lp != null) {
                lp.width = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
                lp.height = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
                img_content.setLayoutParams(lp);
            }
        }
    }

}
