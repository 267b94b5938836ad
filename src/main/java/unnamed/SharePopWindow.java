/*
 * Shows the share-channel dialog for a share model and sends the model to the channel the user
 * picks. fromType picks the flow: 1 uses the client layout, 2 picks a layout by content type, and
 * the same value later decides how the chosen channel is reported to statistics. The dialog view
 * is handed this window. onShareChannelSelected dismisses the dialog, reports the event and passes
 * the model to the WeChat, Sina Weibo or QQ helpers. Cancelling clears the model and context,
 * after which the WeChat and Weibo methods return without sharing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.share.SinaWeiBoShare;
import com.evtanix.android.component.share.WeixinDialog2;
import com.evtanix.android.component.share.WeixinDialog3;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

public class SharePopWindow{

    /**
     * 1微信好友，2微信朋友圈,3新浪微博, 4手机QQ,5QQ空间
     */
    public static int shareChannel = 1;

    private Context context;

    private String shareKey;

    private ShareHXDataModel shareData;

    /**
     * The dialog built by the last show call; onShareChannelSelected dismisses it.
     */
    private Dialog dialog;

    /**
     * 1 for client pages and 2 for web pages, as set by SharePopWindowFactory; any other value
     * makes show display nothing.
     */
    private int fromType;
    private String pageName;

    public SharePopWindow(ShareHXDataModel data, int fromType, Context context) {
        this.shareData = data;
        this.fromType = fromType;
        this.context = context;
        if (shareData != null) {
            shareKey = shareData.getShareId();
        }
    }

    /**
     * Always returns true, even when nothing is shown because the context or model is null or the
     * type is not matched.
     */
    public boolean show() {
        Logger.debug("AM_SHARE", "SharePopWindow show()" + " mFromType=" + fromType);
        if (fromType == 1) {
            showClientPopWindow();
        } else if (fromType == 2) {
            showPopWindowByType();
        }
        return true;
    }

    private void showClientPopWindow() {
        Logger.debug("AM_SHARE", "SharePopWindow showClientPopWindow()");
        if (context != null && shareData != null) {
            WeixinDialog2 shareDialogView = (WeixinDialog2) LayoutInflater.from(context).inflate(
                    R.layout.view_weixin_dialog_view2, null);
            shareDialogView.setWeiXinShowPopWindow(this);
            dialog = DialogFactory.createShareDialog(context, shareDialogView, "取消", null, null);
            if (dialog != null) {
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // With share id "abc" this records "fenshi_fenxiang.quxiao_abc".
                        MiddlewareProxy.saveBehaviorStr(String.format("fenshi_fenxiang."
                                + ShareConstants.CANCEL_LOG_FORMAT, shareData.getShareId()));
                        dialog.dismiss();
                        clearReferences();
                    }
                });
                // Widens the window to the full window width; the attributes are applied with
                // onWindowAttributesChanged before show.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.horizontalMargin = 1F;
                lp.verticalMargin = 1F;
                lp.width = HexinUtils.getWindowWidth();
                dialog.onWindowAttributesChanged(lp);
                dialog.show();
            }

        }
    }

    /**
     * Picture models get the layout-3 dialog and webpage models the layout-2 one; text models and
     * any other type show nothing.
     */
    private void showPopWindowByType() {
        if (shareData.getType() == ShareConstants.TYPE_PICTURE) {
            showWebDialogV3();
        } else if (shareData.getType() == ShareConstants.TYPE_WEBPAGE) {
            showWebDialog();
        }
    }

    private void showWebDialog() {
        Logger.debug("AM_SHARE", "SharePopWindow showWebPopWindow()");
        if (context != null && shareData != null) {
            WeixinDialog2 shareDialogView = (WeixinDialog2) LayoutInflater.from(context).inflate(
                    R.layout.view_weixin_dialog_view2, null);
            shareDialogView.setWeiXinShowPopWindow(this);
            dialog = DialogFactory.createShareDialog(context, shareDialogView, "取消", null, null);
            if (dialog != null) {
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A cancel here is counted as "webpage_share.quxiao", with no share id.
                        StatHelper.sendStockEventFlagged(1,
                                "webpage_share.quxiao", null, false);
                        dialog.dismiss();
                        clearReferences();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.horizontalMargin = 1F;
                lp.verticalMargin = 1F;
                lp.width = HexinUtils.getWindowWidth();
                dialog.onWindowAttributesChanged(lp);
                dialog.show();
            }

        }
    }

    private void showWebDialogV3() {
        Logger.debug("AM_SHARE", "SharePopWindow showWebPopWindow()");
        if (context != null && shareData != null) {
            WeixinDialog3 shareDialogView = (WeixinDialog3) LayoutInflater.from(context).inflate(
                    R.layout.view_weixin_dialog_view3, null);
            shareDialogView.setWeiXinShowPopWindow(this);
            dialog = DialogFactory.createShareDialog(context, shareDialogView, "取消", null, null);
            if (dialog != null) {
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Uses cancel rather than dismiss, so the cancel listener below records
                        // the event exactly once.
                        dialog.cancel();
                        clearReferences();
                    }
                });
                // Fires only when the dialog is cancelled, such as by the cancel button, not on the
                // dismiss in onShareChannelSelected.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        StatHelper.sendStockEventFlagged(1,
                                "webpage_share.quxiao", null, false);
                    }
                });
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.horizontalMargin = 1F;
                lp.verticalMargin = 1F;
                lp.width = HexinUtils.getWindowWidth();
                dialog.onWindowAttributesChanged(lp);
                dialog.show();
            }

        }
    }

    /**
     * Drops the model and context after a cancel; the WeChat and Weibo share methods then find no
     * model and return without sharing.
     */
    private void clearReferences() {
        if (shareData != null) {
            shareData = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Returns false without sharing when the model or its share id is missing. Text models are
     * sent as webpages after the description is added to the title, so title "A" and description
     * "B" become "A B". This changes the model, so a second call adds the description again. Types
     * other than text, webpage and picture return true without sending anything.
     */
    public boolean shareToWeixinFriend() {
        Logger.debug("AM_SHARE", "SharePopWindow onShareWeiXinFriend()");

        if (shareData != null && shareData.getShareId() != null) {
            // Static and shared by every window, so it holds the last channel chosen in any of
            // them.
            shareChannel = 1;
            WeiXinShareHelper helper = new WeiXinShareHelper(context);
            if (shareData.getType() == ShareConstants.TYPE_TEXT) {
                if (shareData.getDesc() != null && !"".equals(shareData.getDesc().trim())) {
                    shareData.setTitle(shareData.getTitle() + " " + shareData.getDesc());
                }
                helper.shareWebPage(shareData, 1);
            } else if (shareData.getType() == ShareConstants.TYPE_WEBPAGE) {
                helper.shareWebPage(shareData, 1);
            } else if(shareData.getType() == ShareConstants.TYPE_PICTURE){
                helper.sharePic(shareData, 1);
            }
            return true;
        }
        Logger.debug("AM_SHARE", "SharePopWindow onShareWeiXinFriend data illegal");
        return false;
    }

    /**
     * Same flow as shareToWeixinFriend, with 2 passed to the helper and stored as the channel.
     */
    public boolean shareToWeixinFriends() {
        Logger.debug("AM_SHARE", "SharePopWindow onShareWeiXinFriends()");

        if (shareData != null && shareData.getShareId() != null) {

            shareChannel = 2;
            WeiXinShareHelper helper = new WeiXinShareHelper(context);
            if (shareData.getType() == ShareConstants.TYPE_TEXT) {
                if (shareData.getDesc() != null && !"".equals(shareData.getDesc().trim())) {
                    shareData.setTitle(shareData.getTitle() + " " + shareData.getDesc());
                }
                helper.shareWebPage(shareData, 2);
            } else if (shareData.getType() == ShareConstants.TYPE_WEBPAGE) {
                helper.shareWebPage(shareData, 2);
            } else if(shareData.getType() == ShareConstants.TYPE_PICTURE){
                helper.sharePic(shareData, 2);
            }

            return true;
        }
        Logger.debug("AM_SHARE", "SharePopWindow onShareWeiXinFriends data illegal");
        return false;
    }

    /**
     * Starts the Weibo share activity with the model as the "sina" parcelable and operation 1;
     * returns false in every case, including after starting it.
     */
    public boolean shareToSinaWeibo() {
        Logger.debug("AM_SHARE", "SharePopWindow onShareSinaWeiBo()");
        if (shareData != null && shareData.getShareId() != null) {
            shareChannel = 3;
            Intent intent = new Intent(context, SinaWeiBoShare.class);
            intent.putExtra("INTENT_OPERATION", 1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("sina", shareData);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * 分享到QQ好友和空间
     * @param from 分享渠道
     */
    private void sendByChannel(int from) {
        // The QQ helper is built from the middleware's main object, not from this window's
        // context; from, 4 or 5, is passed straight to it.
        QqShareHelper helper = new QqShareHelper(MiddlewareProxy.getHexin());
        //字符串形式
        if (shareData.getType() == ShareConstants.TYPE_TEXT) {
            helper.shareDefault(shareData, from);
        } else if (shareData.getType() == ShareConstants.TYPE_WEBPAGE) {
            helper.share(shareData, from);
        } else if(shareData.getType() == ShareConstants.TYPE_PICTURE){
            helper.shareLocalImage(shareData, from);
        }
    }

    /**
     * Dismisses rather than cancels, so the cancel listener in showWebDialogV3 logs no cancel for
     * a chosen channel. The report runs before sharing, so the event is logged even when the share
     * step then finds no model. Values outside 1 to 5 are only reported.
     */
    public void onShareChannelSelected(int from) {
        if (dialog != null) {
            dialog.dismiss();
        }
        //上报行为统计
        reportShareBehavior(from);
        if (from == 1) {
            shareToWeixinFriend();
        } else if (from == 2) {
            shareToWeixinFriends();
        } else if (from == 3) {
            shareToSinaWeibo();
        } else if (from == 4) {
            sendByChannel(from);
        } else if (from == 5) {
            sendByChannel(from);
        }
    }

    /**
     * 激活分享上报的行为
     * @param from 分享渠道
     */
    private void reportShareBehavior(int from) {
        // Channels outside 1 to 5 leave the event name empty.
        String share_event = "";
        if (from == 1) {
            share_event = "wxhaoyou";
        } else if (from == 2) {
            share_event = "pengyouquan";
        } else if (from == 3) {
            share_event = "xlweibo";
        } else if (from == 4) {
            share_event = "qqhaoyou";
        } else if (from == 5) {
            share_event = "kongjian";
        }

        // Web shares add the share id when there is one: channel 2 with id "abc" sends
        // "webpage_share.pengyouquan.abc", and without an id "webpage_share.pengyouquan". Client
        // shares skip unknown channels and put the page name in front instead.
        if (fromType == 2) {
            StatHelper.sendStockEventFlagged(1,
                    (shareData != null && shareData.getShareId() != null ? ("webpage_share." + share_event + "." + shareData
                            .getShareId()) : "webpage_share." + share_event), null, false);
        } else if (fromType == 1 && !TextUtils.isEmpty(share_event)) {
            // For example, page name "Quote" and channel 1 send "Quote.wxhaoyou".
            StatHelper.sendStockEventFlagged(1, currentPageName() + "." + share_event,
                    null, false);
        }
    }

    /**
     * Sets the page name used in client-share events; null or empty falls back to the current
     * page's title.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Uses the set page name, else the current page's title, else an empty string, which gives
     * events such as ".wxhaoyou".
     */
    private String currentPageName() {
        String pName = pageName;
        if (pName == null || "".equals(pName)) {
            StockPageController sp = MiddlewareProxy.getCurrentPage();
            pName = (sp == null) ? "" : (sp.getTitle() == null ? "" : sp.getTitle());
        }
        return pName;
    }

}
