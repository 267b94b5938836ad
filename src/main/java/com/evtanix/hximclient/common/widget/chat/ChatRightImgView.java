/*
 * Binds an outgoing image message. It reads fileUrl, width and height from the ext JSON, loads the
 * picture and the sender avatar, sizes the image view from the ext dimensions, and passes taps on
 * with the URL. The URL is kept as the image view's tag, so a reused row can tell whether it
 * already shows this picture.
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
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@BindLayout(R.layout.item_chat_right_img_view)
public class ChatRightImgView extends MessageItemView {
    @BindView(R.id.iv_image)
    private ImageView img_content;

    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;

    /**
     * When this is null, taps on the picture do nothing.
     */
    private OnImageViewClickListener onImageViewClickListener = null;

    public ChatRightImgView(Message item, OnImageViewClickListener onImageViewClickListener) {
        super(item);
        this.onImageViewClickListener = onImageViewClickListener;
    }

    @Override
    protected void onBindView(View view, Message content) {
        // Only "img" messages are bound. A bad ext resets the row to the placeholder.
        if (content.getMtype().equals("img")) {
            try {
                JSONObject extObject = new JSONObject(content.getBody().getExt());
                final String url = extObject.optString("fileUrl");
                // showDefaultImage can reset a picture left over from another URL only when the
                // row view's tag equals getViewType().
                if (view.getTag() != null && TextUtils.equals(getViewType(), view.getTag().toString())) {
                    showDefaultImage(url);
                }
                // Stored before loading so the next bind of this row can compare against it.
                img_content.setTag(url);

                ImageLoadUtils.showNewWorkImage(
                        view.getContext(),
                        url,
                        new WeakReference<ImageView>(img_content),
                        R.drawable.tougu_image_default
                );

                ImageLoadUtils.showNewWorkImage(
                        view.getContext(),
                        HexinUtils.getDownLoadAvatarUrl(content.getSid()),
                        new WeakReference<ImageView>(img_avatar),
                        R.drawable.firstpage_live_headimage_default
                );

                // The width is capped at dimen_120dp and the height follows the ext aspect ratio,
                // while smaller pictures keep their own width. Example: a cap of 360 px with ext
                // 1000x500 gives 360x180, and ext 200x100 stays 200x100. Missing or zero sizes
                // leave the layout params unchanged.
                float maxWidth = view.getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
                float w = extObject.optInt("width", 0);
                float h = extObject.optInt("height", 0);
                if (h > 0 && w > 0) {
                    float value = maxWidth > w ? w : maxWidth;
                    float value1 = value * (h / w);
                    ViewGroup.LayoutParams layoutParams = img_content.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = (int) value;
                        layoutParams.height = (int) value1;
                        img_content.setLayoutParams(layoutParams);
                    }
                }

                // url is captured on each bind, so a tap reports the URL this row was last bound
                // to.
                img_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageViewClickListener != null) {
                            onImageViewClickListener.onClick(url);
                        }
                    }
                });
            } catch (JSONException e) {
                // When the ext cannot be parsed, the row shows the placeholder with no tag and no
                // click handler.
                e.printStackTrace();
                showDefaultImage(null);
                img_content.setTag(null);
                img_content.setOnClickListener(null);
            }
        }
    }

    /**
     * Resets the picture to the placeholder in an 80x60 dp frame only when the view has a tag that
     * differs from url. With a null url, any existing tag counts as different. No tag, or the same
     * URL, leaves the view as it is.
     */
    private void showDefaultImage(String url) {
        if (img_content.getTag() != null && !TextUtils.equals(url, img_content.getTag().toString())) {
            img_content.setImageResource(R.drawable.tougu_image_default);
            ViewGroup.LayoutParams layoutParams = img_content.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
                layoutParams.height = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
                img_content.setLayoutParams(layoutParams);
            }
        }
    }

}
