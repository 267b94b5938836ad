/*
 * Renders an incoming "cmd" chat message whose ext parses into a ZiXunMsgModel as a card with a
 * picture, title, body and sender avatar. onBindView parses the ext, forwards row clicks to the
 * supplied listener, and loads the picture through Glide. When the bitmap arrives, getHXAdBitmap
 * rescales it to the image view's width before it is shown. The base class then updates the
 * retry-send icon.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.hximclient.presenter.model.ZiXunMsgModel;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

import unnamed.Logger;

@BindLayout(R.layout.item_chat_left_zixun_view)
public class ChatLeftZiXunView extends MessageItemView {
    /**
     * Optional; when it is null, row clicks do nothing.
     */
    private OnCmdViewClickListener mOnCmdViewClickListener;
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(R.id.img_content)
    private ImageView mImgContent;
    @BindView(R.id.zixun_title)
    private TextView mTitle;
    @BindView(R.id.content)
    private TextView mContent;

    public ChatLeftZiXunView(Message message, OnCmdViewClickListener onCmdViewClickListener) {
        super(message);
        this.mOnCmdViewClickListener = onCmdViewClickListener;
    }

    @Override
    protected void onBindView(final View view, final Message message) {
        // Other message types, or a null message, leave this card's views untouched.
        if (message != null && "cmd".equals(message.getMtype())) {
            ZiXunMsgModel msgModel = MessageUtil.parseCmdZiXunMsg(message.getBody().getExt());
            // When parsing yields null, the title, content, picture and avatar are not updated.
            if (msgModel != null) {
                final Context context = view.getContext();
                // The whole row, not just the picture, reports clicks together with the message it
                // was bound to.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCmdViewClickListener != null) {
                            mOnCmdViewClickListener.onClick(v, message);
                        }
                    }
                });
                // asBitmap makes Glide pass a decoded Bitmap to onResourceReady, so it can be
                // rescaled before display; the placeholder shows until then.
                Glide.with(context)
                        .load(msgModel.getImgUrl())
                        .asBitmap()
                        .placeholder(R.drawable.tougu_image_default)
                        .into(new BitmapImageViewTarget(mImgContent) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The measured width is 0 if the view has not been laid out yet,
                                // and getHXAdBitmap then works out a fallback width from the
                                // window.
                                int displayW = mImgContent.getMeasuredWidth();
                                mImgContent.setImageBitmap(getHXAdBitmap(displayW, resource));
                            }
                        });
                HXIMManager manager = HXIMManager.get();
                AlocationInfo alocationInfo = manager.getAlocationInfo();
                // If the sender id matches the allocation info's user id, that record's avatar is
                // used; otherwise Account supplies the avatar by sender id. Both paths use the
                // same default head image.
                if (alocationInfo != null && (TextUtils.equals(message.getSid(), alocationInfo.getUserId()))) {
                    String url = alocationInfo.getAvatar();
                    ImageLoadUtils.showNewWorkImage(
                            context,
                            url,
                            new WeakReference<ImageView>(img_avatar),
                            R.drawable.firstpage_live_headimage_default
                    );
                } else {
                    String avatar = Account.getSaleInfoAvatar(message.getSid());
                    ImageLoadUtils.showNewWorkImage(
                            context,
                            avatar,
                            new WeakReference<ImageView>(img_avatar),
                            R.drawable.firstpage_live_headimage_default
                    );
                }
                mTitle.setText(msgModel.getTitle());
                mContent.setText(msgModel.getContent());
            }
        }
        // Runs whether or not the card was filled, so the retry-send icon is updated for every
        // message.
        super.onBindView(view, message);
    }

    /**
     * Scales the bitmap uniformly so its width equals outWidth, keeping the aspect ratio. Example:
     * outWidth 600 and a 300x200 bitmap give a ratio of 2.0 and a 600x400 copy. A null or recycled
     * bitmap returns null. The same bitmap is returned when its width already matches or when a
     * width or height is not positive.
     */
    private Bitmap getHXAdBitmap(int outWidth, Bitmap bitmap) {
        int retWidth = outWidth;
        // A width of 0 or less means the view was not measured, so six fixed margins are
        // subtracted from the window width to get the space the picture takes.
        if (retWidth <= 0) {
            Resources resources = HexinApplication.getInstance().getResources();
            retWidth = HexinUtils.getWindowWidth()
                    - resources.getDimensionPixelSize(R.dimen.dimen_10dp)
                    - resources.getDimensionPixelSize(R.dimen.dimen_36dp)
                    - resources.getDimensionPixelSize(R.dimen.dimen_15dp)
                    - resources.getDimensionPixelSize(R.dimen.dimen_13dp)
                    - resources.getDimensionPixelSize(R.dimen.dimen_5dp)
                    - resources.getDimensionPixelSize(R.dimen.dimen_30dp);
            Logger.d("HXIMManager", "getHXAdBitmap calutetowidth:" + retWidth);
        }

        Bitmap outBitmap = bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            outBitmap = null;
        } else if (retWidth > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && retWidth != bitmap.getWidth()) {
            float ratio = ((float) retWidth) / ((float) bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            // The filter flag smooths the scaled pixels; a new bitmap is returned and the source
            // stays as it is.
            outBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return outBitmap;
    }
}
