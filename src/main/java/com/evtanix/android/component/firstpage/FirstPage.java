/*
 * Runs the home page: it loads the page config and shows a pop-up ad, and it keeps the title bar
 * in line with the user's VIP state and the theme. onFinishInflate builds the custom navigation
 * bar and registers the page with the VIP, theme, user info, ad and node sources, and
 * onComponentContainerRemove undoes all but the VIP one. Callbacks from those sources only post
 * numbered messages to UiUpdateHandler, which does the view work on its own looper's thread. An ad
 * flows from onAdsListReceive through the shouldShow check and message 5 to
 * FirstpageBitmapManager; if the image is not cached yet, its download callback posts message 5
 * again.
 */
package com.evtanix.android.component.firstpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtanix.android.component.FirstPageNaviBar;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountAuthManager;
import unnamed.ActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.DateUtils;
import unnamed.DialogFactory;
import unnamed.DialogUtils;
import unnamed.FirstpageNodeManager;
import unnamed.HexinUrlJumper;
import unnamed.Logger;
import unnamed.NodeDataCallback;
import unnamed.PaySupport;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.StringResourceManager;
import unnamed.ThemeChangeListener;
import unnamed.TitleStruct;
import unnamed.ToastUtil;
import unnamed.UiManager;
import unnamed.UserInfo;

/**
 * 手机炒股首页
 * 
 */
public class FirstPage extends FirstpageNodeCreator implements ThemeChangeListener, AccountAuthManager.VipStateListener, UserInfo.UserInfoListener,
                                                               PullToRefreshBase.OnRefreshListener<FirstpageVerticalScroller>, HxAdManager.OnAdsListReceiverListener,
                                                               FirstpageBitmapManager.BitmapDownloadListener {

    /**
     * Set in onFinishInflate before any listener is registered, so callbacks never see it null
     * after inflation; onMenuItemSelected and the other methods below do not read it.
     */
    private boolean initialized = false;
    /**
     * VIP state waiting to be applied: 0 before any is known, 1 for VIP, 2 for non-VIP; the atomic
     * lets notifyVipState write it from any thread before message 9 reads it.
     */
    private AtomicInteger vipState = new AtomicInteger(0);
    /**
     * Title style now shown, with the same codes as vipState; starting at 0 makes the first
     * setTitleStyle call with 1 or 2 always apply.
     */
    private AtomicInteger titleStyle = new AtomicInteger(0);
    private FirstPageNaviBar naviBar;
    private UiUpdateHandler messageHandler;
    private PopupWindow popupWindow;
    private ImageView msgImageView = null;
    /**
     * The ad that is pending or shown, the first one from the last ad list; the dialog's click
     * handlers and message 5 read it when they run, not when they were created.
     */
    private HxAdManager.TanChuangAdModel adModel;

    public FirstPage(Context context) {
        super(context);
    }

    public FirstPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        // Inflated with no parent, because getTitleStruct hands it to the title bar as a custom
        // view.
        naviBar = (FirstPageNaviBar) LayoutInflater.from(getContext()).inflate(R.layout.component_firstpage_navibar, null);
        msgImageView = (ImageView) naviBar.findViewById(R.id.msgImaView);
        // Uses the default Handler constructor, so it binds to the looper of the thread running
        // onFinishInflate, and it must exist before the listeners below can post to it.
        messageHandler = new UiUpdateHandler();
        AccountAuthManager.getInstance().setVipStateListener(this);
        this.setOnRefreshListener(this);
        this.setScrollingWhileRefreshingEnabled(true);
        this.setShowViewWhileRefreshing(true);
        // 主题改变的事件
        ThemeManager.addThemeChangeListener(this);
        UserInfo user = MiddlewareProxy.getUserInfo();
        if (user != null) {
            user.addUserInfoListener(this);
        }
        HxAdManager.getInstance(getContext()).addOnAdsListReceiverListener(this);
        FirstpageNodeManager.getInstance().setListener(this);
    }

    /**
     * VIP用户显示的标题栏logo
     */
    public void showVipLogo() {
        if (naviBar != null) {
            naviBar.showLogoVip();
        }
    }

    /**
     * 非VIP用户显示的标题栏logo
     */
    public void showNegVipLogo() {
        if (naviBar != null) {
            naviBar.showLogoNotVip();
        }
    }

    public void setMsgImage() {
        msgImageView.setImageDrawable(getResources().getDrawable(R.drawable.msg_icon_selector));
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Every menu item fires the same action request and reports the event as handled.
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        return true;
    }

    @Override
    public void onComponentContainerForeground() {
        super.onComponentContainerForeground();
        // The codes sent to dispatchEvent are 2 here, 1 on background and 3 on remove.
        dispatchEvent(2);
        initViews();
        setMsgImage();
        if (isConnected(getContext())) {
            // The config is fetched only when a network is active or connecting, and ads are
            // requested here only in test mode, so outside test mode this page gets ad lists only
            // when something else requests them.
            FirstpageNodeManager.getInstance().fetchConfig(this);
            if (StringResourceManager.getInstance().isTestMode()) {
                HxAdManager.getInstance(HexinApplication.getInstance()).requestAds();
            }
        }
        // Message 4 refreshes the navigation bar title once the handler runs.
        messageHandler.sendEmptyMessage(4);
    }

    @Override
    public void onComponentContainerBackground() {
        super.onComponentContainerBackground();
        dispatchEvent(1);
        clearNodes();
    }

    private void initViews() {
        // Maps the VIP check to state 1 or 2 and applies it at once on this thread, unlike
        // notifyVipState, which goes through message 9.
        if (HexinUtils.isUserVIP()) {
            vipState.set(1);
            setTitleStyle(vipState.get());
        } else {
            vipState.set(2);
            setTitleStyle(vipState.get());
        }
    }

    private void clearNodes() {
        try {
            // Dropping the reference after dismissing means a later call does nothing until a new
            // window is set.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
        }// 防止dismiss过程中 produce crash

    }

    private void setTitleStyle(int state) {
        // Applies the style only when it changes. A state other than 1 or 2 changes no view but is
        // still stored, so a later call with that same state does nothing.
        if (titleStyle.get() != state) {
            if (state == 1) {
                setTitleBGRes(true);
                showVipLogo();
            } else if (state == 2) {
                setTitleBGRes(false);
                showNegVipLogo();
            }
            titleStyle.set(state);
        }
    }

    public void setTitleBGRes(boolean isVip) {
        // The VIP flag only affects the status bar colour; the title bar gets the same drawable
        // either way, and nothing happens while the UI manager or its title bar is missing.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.changeStatusBackgroud(MiddlewareProxy.getHexin(), isVip);
            MiddlewareProxy.getUiManager().getTitleBar().setBackgroundRes(R.drawable.titlebar_bg_normal_black);
        }
    }

    @Override
    public void notifyVipState(int state) {
        // Called by AccountAuthManager, perhaps off the UI thread, so the view change is deferred
        // to message 9.
        vipState.set(state);
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(9);
        }
    }

    public boolean isConnected(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                // Counts a network that is still connecting as connected; no manager or no active
                // network gives false.
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<FirstpageVerticalScroller> refreshView) {
        // Only the offline branch ends the refresh here; when online, fetchConfig is passed this
        // page as its callback.
        if (isConnected(getContext())) {
            FirstpageNodeManager.getInstance().fetchConfig(this);
        } else {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.network_not_avaliable),
                    2000, 1);
            onRefreshComplete();
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        // The page supplies its own navigation bar as the title and hides the default left and
        // right views.
        titleStruct.setTitleBarView(this.naviBar);
        titleStruct.setLeftViewVisible(false);
        titleStruct.setRightViewVisible(false);
        titleStruct.setUseCustomTitle(true);
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    public FirstPageNaviBar getCustomView() {
        return this.naviBar;
    }

    @Override
    public void notifyThemeChanged() {
        changeBackground();
    }

    /**
     * Unregisters from the ad, node, theme and user info sources so none calls back into a removed
     * page.
     */
    @Override
    public void onComponentContainerRemove() {
        super.onComponentContainerRemove();
        dispatchEvent(3);
        HxAdManager.getInstance(this.getContext()).removeOnAdsListReceiverListener(this);
        FirstpageNodeManager.getInstance().setListener((NodeDataCallback) null);
        ThemeManager.removeThemeChangeListener(this);
        UserInfo user = MiddlewareProxy.getUserInfo();
        if (user != null) {
            user.removeUserInfoListener(this);
        }
    }

    @Override
    public void changeBackground() {
        super.changeBackground();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
        naviBar.changeBackground();
        // Reapplies the title background from titleStyle, so state 0 (before any style) is treated
        // as non-VIP.
        setTitleBGRes(titleStyle.get() == 1 ? true : false);
    }

    @Override
    public void onLoadUserInfoFinish() {
        Logger.debug("Firstpage", "onLoadUserInfoFinish()");
        // The title is refreshed and the config fetched again because both may depend on the user
        // just loaded.
        messageHandler.sendEmptyMessage(4);
        if (isConnected(getContext())) {
            FirstpageNodeManager.getInstance().fetchConfig(this);
        }
    }

    @Override
    public void onAdsListReceive(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Only the first parsed ad is kept. It replaces adModel before the checks, so a
            // rejected ad still overwrites the previous one.
            ArrayList<HxAdManager.TanChuangAdModel> tanchuangList = HxAdManager.parseTanChuangAd(result);
            if (tanchuangList != null && tanchuangList.size() != 0) {
                adModel = tanchuangList.get(0);//目前只取第一个
                if (HxAdManager.isAdModelValid(adModel) && shouldShowTanChuangAd(adModel)) {
                    sendAdShowMessage();
                }
            }
        }
    }

    /**
     * 判断广告是否应该弹出
     */
    private boolean shouldShowTanChuangAd(HxAdManager.TanChuangAdModel adModel) {
        if (adModel != null) {
            // startTime and endTime are in seconds and are compared as milliseconds. For example,
            // startTime 1000 becomes 1,000,000 ms, and both ends of the range count as valid.
            if (System.currentTimeMillis() >= ((long) adModel.startTime)
                    * 1000L
                    && System.currentTimeMillis() <= ((long) adModel.endTime)
                            * 1000L) {//在有效期内才能展示
                if (adModel.frequency == HxAdManager.TanChuangAdModel.FREQUENCY_EVERY_LOGIN) {
                    return true;
                } else if (adModel.frequency == HxAdManager.TanChuangAdModel.FREQUENCY_EVERY_DAY) {//每天弹出一次
                    // When no user id is known the last show time is 0, so the daily and one-time
                    // checks then depend only on that 0.
                    long lastShowTime = getTanChuangAdLastShowTime();
                    boolean shouldShow = !DateUtils.isSameDay(lastShowTime, System.currentTimeMillis());
                    return shouldShow;
                } else if (adModel.frequency == HxAdManager.TanChuangAdModel.FREQUENCY_ONLY_ONCE) {//只弹出一次
                    long lastShowTime = getTanChuangAdLastShowTime();
                    // Any saved time other than 0 means this ad was already shown to this user, so
                    // it is never shown again.
                    return lastShowTime == 0;
                }
            }
        }
        // An ad outside its time window, or with a frequency code not listed above, is not shown.
        return false;
    }

    /**
     * 弹出广告
     * @param bitmap 广告图片
     */
    private boolean showAdDialog(Bitmap bitmap) {
        // Returns true only when the dialog was really shown, and the handler saves the show time
        // only then. A null or recycled bitmap, or a failed dialog, returns false.
        if (bitmap != null && !bitmap.isRecycled()) {
            final Dialog dialog = DialogFactory.createTipDialog(getContext());
            if (dialog == null) {
                return false;
            }
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeImageView); // 取消按钮
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onAdCloseClicked();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            ImageView adImg = (ImageView) dialog.findViewById(R.id.adImageView);
            adImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The click is recorded and the dialog closed before the jump, and the jump is
                    // skipped if adModel is no longer valid by then.
                    reportAdClick();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (HxAdManager.isAdModelValid(adModel)) {
                        if (adModel.isOpenInnerWebView) {
                            HexinUrlJumper.openClientUrl(adModel.jumpUrl, "", 2804);
                        } else {
                            HexinUtils.openWithExternalWebView(adModel.jumpUrl);
                        }
                    }
                }
            });
            adImg.setImageBitmap(bitmap);
            // Not cancelable, so only the close button or the image dismisses it.
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * 点击关闭
     */
    private void onAdCloseClicked() {
        if (adModel != null) {
            StatHelper.recordNamed("shouye_tanchuangad.guanbi", false);
        }
    }

    private void reportAdClick() {
        if (adModel != null) {
            // With adid "12", the page model is tagged "adver_12" and the stat name becomes
            // "shouye_tanchuangad.ad12"; 2804 is passed as the fallback web id.
            CbasJumpPageModel rm = new CbasJumpPageModel(
                    HexinUrlJumper.getWebIdOrDefault(adModel.jumpUrl, String.valueOf(2804)), null, "adver_"
                            + adModel.adid);
            StatHelper.recordPageFlagged(String.format("shouye_tanchuangad.ad%s", adModel.adid), rm, false);
        }
    }

    /**
     * 保存广告最后一次展示时间
     */
    private void saveAdLastShowTime() {
        if (adModel != null) {
            UserInfo userinfo = MiddlewareProxy.getUserInfo();
            if (userinfo != null && !TextUtils.isEmpty(userinfo.getUserId())) {
                // The key holds the user id and the ad id, so each user and ad pair has its own
                // time. For user "u1" and ad "7" the key is tanchuang_last_show_time_u1_7, and
                // nothing is saved without a user id.
                SharedPrefs.saveLong("sp_firstpage", "tanchuang_last_show_time_" + userinfo.getUserId() + "_" + adModel.adid, System.currentTimeMillis());
            }
        }
    }

    /**
     * 获取最后一次展示时间
     */
    private long getTanChuangAdLastShowTime() {
        if (adModel != null) {
            UserInfo userinfo = MiddlewareProxy.getUserInfo();
            if (userinfo != null && !TextUtils.isEmpty(userinfo.getUserId())) {
                // Must build exactly the same key as saveAdLastShowTime, or the daily and one-time
                // rules would never see the saved time.
                return SharedPrefs.getLong("sp_firstpage", "tanchuang_last_show_time_" + userinfo.getUserId() + "_" + adModel.adid);
            }
        }
        return 0;//默认返回
    }

    /**
     * 发送展示消息
     */
    private void sendAdShowMessage() {
        // Both the ad list callback and the download callback come here, so the bitmap lookup
        // always runs on the handler's thread.
        Message message = Message.obtain();
        message.what = 5;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onBitmapDownloadComplete() {
        // Called on the download pool thread; posting message 5 retries the lookup, which now
        // finds the bitmap in the memory cache.
        sendAdShowMessage();
    }

    /**
     * Handles every message this page posts: 3 and 23 show error dialogs, 9 applies vipState, 8 is
     * passed to PaySupport with the current activity, 4 refreshes the title and 5 shows the ad.
     */
    class UiUpdateHandler extends Handler {

        private UiUpdateHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:// 全局提示错误
                    DialogUtils.showAlertDialog(getContext(), getContext().getResources().getString(R.string.revise_notice),
                            getContext().getResources().getString(R.string.order_request_fail));
                    break;
                case 23:// 全局提示账号服务期异常
                    DialogUtils.showAlertDialog(getContext(), getContext().getResources().getString(R.string.error),
                            getContext().getResources().getString(R.string.order_auth_error));
                    break;
                case 9:
                    setTitleStyle(vipState.get());
                    break;
                case 8:
                    final UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        PaySupport.getInstance().handleMessage(msg, uiManager.getActivity());
                    }
                    break;
                case 4:
                    if (naviBar != null) {
                        naviBar.setActionBarTitle();
                    }
                    break;
                case 5:
                    if (HxAdManager.isAdModelValid(adModel)) {
                        // Passing this page as the listener means a cache miss starts a download
                        // and returns null, so no dialog is shown until onBitmapDownloadComplete
                        // posts message 5 again.
                        Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(), adModel.imgUrl, FirstPage.this,
                                true);
                        if (showAdDialog(bitmap)) {
                            saveAdLastShowTime();
                        }
                    }
                    break;
            }
        }
    }
}
