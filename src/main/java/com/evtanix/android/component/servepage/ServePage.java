/*
 * Adds the customer-service title button, VIP-dependent title styling and pull-to-refresh handling
 * on top of the node list built by ServePageNodeCreator. The parent's inflation builds the nodes
 * first, then onFinishInflate registers this view with the VIP, theme, user-info and node-manager
 * sources. The remove callback takes it off the node-manager, theme and user-info ones. vipState
 * holds the latest known VIP flag and titleStyle the style last drawn, and ServePageHandler
 * applies a style only when the two differ. Node configs are re-requested on foreground, after
 * login and on pull-down, but only while a network is available.
 */
package com.evtanix.android.component.servepage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtanix.android.component.FirstPageNaviBar;
import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.component.firstpage.FirstpageVerticalScroller;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountAuthManager;
import unnamed.ActionRequest;
import unnamed.DialogFactory;
import unnamed.DialogUtils;
import unnamed.NodeDataCallback;
import unnamed.PaySupport;
import unnamed.ServePageNodeManager;
import unnamed.StatHelper;
import unnamed.ThemeChangeListener;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserInfo;

public class ServePage extends ServePageNodeCreator implements ThemeChangeListener,
        AccountAuthManager.VipStateListener, UserInfo.UserInfoListener,
        PullToRefreshBase.OnRefreshListener<FirstpageVerticalScroller> {

    public ServePage(Context context) {
        super(context);
    }

    public ServePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PopupWindow popupWindow;
    private ServePageHandler handler;
    private FirstPageNaviBar navBar;

    private boolean pendingRefresh = false;
    /**
     * Latest VIP state: 1 for VIP, 2 for non-VIP, 0 until first set; written by initVipState and
     * notifyVipState, read when message 9 is handled.
     */
    private AtomicInteger vipState = new AtomicInteger(0);
    // 当前titlebar样式
    private AtomicInteger titleStyle = new AtomicInteger(0);

    @Override
    protected void onFinishInflate() {
        // super.onFinishInflate must run first because it builds the node container and nodes
        // before any listener here can fire; the nav bar is inflated without a parent and only
        // handed out through getCustomView.
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));

        navBar = (FirstPageNaviBar) LayoutInflater.from(getContext()).inflate(
                R.layout.component_firstpage_navibar, null);

        handler = new ServePageHandler();
        AccountAuthManager.getInstance().setVipStateListener(this);

        setOnRefreshListener(this);
        setScrollingWhileRefreshingEnabled(true);
        setShowViewWhileRefreshing(true);

        ThemeManager.addThemeChangeListener(this);
        UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
        if (curUserInfo != null) {
            curUserInfo.addUserInfoListener(this);
        }

        ServePageNodeManager.getInstance().setListener(this);
    }

    /**
     * 显示vip标志
     */
    public void showVipLogo() {
        // Both logo methods do nothing until onFinishInflate has created navBar.
        if (navBar != null) {
            navBar.showLogoVip();
        }
    }

    /**
     * 显示非vip标志
     */
    public void showNegVipLogo() {
        if (navBar != null) {
            navBar.showLogoNotVip();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Every menu item leads to the same fixed middleware action request, and the item is
        // always reported as handled.
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        return true;
    }

    @Override
    public void onComponentContainerForeground() {
        // super sets inForeground before the nodes get the foreground event, so nodes rebuilt
        // later by a config callback also receive it; then the VIP style is refreshed, configs
        // fetched only when online, and message 4 queued to set the nav bar title.
        super.onComponentContainerForeground();
        dispatchEvent(2);
        initVipState();
        if (isConnected(getContext())) {
            ServePageNodeManager.getInstance().requestNodes(this);
        }
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onComponentContainerBackground() {
        dispatchEvent(1);
        dismissPopupWindow();
    }

    /**
     * 根据登录信息初始化页面
     */
    private void initVipState() {
        // Reads the VIP flag directly each time the page comes to the foreground, overwriting any
        // state stored earlier by notifyVipState.
        if (HexinUtils.isUserVIP()) {
            vipState.set(1);
            setTitleStyle(vipState.get());
        } else {
            vipState.set(2);
            setTitleStyle(vipState.get());
        }
    }

    private void dismissPopupWindow() {
        // Exceptions from dismiss are swallowed, and the field is cleared only after a dismiss, so
        // a popup that is not showing stays referenced.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据是否是vip帐号设备当前title样式
     */
    private void setTitleStyle(int state) {
        // Skips the redraw when the requested state equals the drawn one; values other than 1 and
        // 2 draw nothing but are still stored in titleStyle.
        if (titleStyle.get() != state) {
            if (state == 1) {
                // 更改导航栏背景
                setTitleBGRes(true);
                showVipLogo();
            } else if (state == 2) {
                // 更改导航栏背景
                setTitleBGRes(false);
                showNegVipLogo();
            }
            titleStyle.set(state);
        }
    }
    /*
     * 设置标题栏背景
     */
    public void setTitleBGRes(boolean flag) {
        // Only the status bar call depends on flag; the title bar gets the same drawable in both
        // cases, and nothing happens without a UI manager or title bar.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getTitleBar() != null) {
            MiddlewareProxy.changeStatusBackgroud(MiddlewareProxy.getHexin(), flag);
            uiManager.getTitleBar().setBackgroundRes(R.drawable.titlebar_bg_normal_black);
        }
    }

    @Override
    public void notifyVipState(int state) {
        // Drawing is deferred to message 9 on the handler; before onFinishInflate the handler is
        // null, and the stored value is later replaced by initVipState on foreground.
        vipState.set(state);
        if (handler != null) {
            handler.sendEmptyMessage(9);
        }
    }

    public boolean isConnected(Context context) {
        // Counts a network that is still connecting as connected; returns false when the
        // connectivity service or an active network is missing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (null != ni) {
                return ni.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase<FirstpageVerticalScroller> refreshView) {
        // Offline, the spinner is ended right away after a toast; online, it is not ended here but
        // by requestAllNodeData, which runs from notifyNodeConfigDataArrive.
        if (isConnected(getContext())) {
            ServePageNodeManager.getInstance().requestNodes(this);
        } else {
            ToastUtils.showToast(
                    getContext(),
                    getContext().getResources().getString(R.string.network_not_avaliable),
                    2000, 1);
            onRefreshComplete();
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        // Hides the left button and puts a newly inflated customer-service text view on the right,
        // so each call builds a new view.
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setLeftVisible(false);
        titleStruct.setRightView(getRightView());
        return titleStruct;
    }

    private View getRightView() {
        TitleBarTextView titleBarTextView = (TitleBarTextView) LayoutInflater.from(getContext()).inflate(
                R.layout.view_title_left, null);
        titleBarTextView.setText(getResources().getString(R.string.customer_service_text));
        titleBarTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomerServiceClick();
                showCustomerServiceDialog(getContext(), getResources().getString(R.string.customer_service_phonenumber));
            }
        });
        return titleBarTextView;
    }

    private void onCustomerServiceClick() {
        StatHelper.recordNamed("kefu", true);
    }

    private void showCustomerServiceDialog(final Context cxt, final String content) {
        // Builds a confirm dialog whose content is the phone number formatted into a prompt, hides
        // its title and top line and centres the text. Cancel only dismisses; OK records a second
        // statistic, starts a phone call activity with the same number, then dismisses.
        Resources res = cxt.getResources();
        final Dialog dialog = DialogFactory.createConfirmDialog(
                cxt, "", content, res.getString(R.string.button_cancel), res.getString(R.string.wt_call_phone));
        Button mBtnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        Button mBtnOk = (Button) dialog.findViewById(R.id.ok_btn);
        TextView mContentTV = (TextView) dialog.findViewById(R.id.prompt_content);
        String text = String.format(cxt.getResources().getString(
                R.string.wt_forget_pwd_dialog_conetent), content);
        int padding = res.getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_5);
        mContentTV.setPadding(0, padding, 0, padding);
        mContentTV.setText(text);
        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        dialog.findViewById(R.id.top_line).setVisibility(View.GONE);
        mContentTV.setGravity(Gravity.CENTER);
        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mBtnOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logKefuBodaClick();
                HexinUtils.startPhoneCallActivity(cxt, content);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void logKefuBodaClick() {
        StatHelper.recordNamed("kefu.boda", true);
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    public FirstPageNaviBar getCustomView() {
        return navBar;
    }

    @Override
    public void notifyThemeChanged() {
        changeBackground();
    }

    @Override
    public void onComponentContainerRemove() {
        // After super, unregisters from the node manager, theme and user-info sources, then sends
        // each node the remove event (code 3).
        super.onComponentContainerRemove();

        ServePageNodeManager.getInstance().setListener((NodeDataCallback) null);
        ThemeManager.removeThemeChangeListener(this);
        UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
        if (curUserInfo != null) {
            curUserInfo.removeUserInfoListener(this);
        }
        dispatchEvent(3);
    }

    /**
     * 切换皮肤
     */
    @Override
    public void changeBackground() {
        // Reapplies the title background from titleStyle so the VIP look survives a theme switch;
        // relies on navBar having been created in onFinishInflate.
        super.changeBackground();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        navBar.changeBackground();
        setTitleBGRes(titleStyle.get() == 1);
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoadUserInfoFinish() {
        // Refreshes the nav bar title through message 4 and, when online, reloads node configs
        // after login.
        handler.sendEmptyMessage(4);
        if (isConnected(getContext())) {
            ServePageNodeManager.getInstance().requestNodes(this);
        }
    }

    /**
     * Runs UI work on the looper of the thread that created it in onFinishInflate: 9 applies
     * vipState, 4 sets the nav bar title, 3 and 23 show alert dialogs, and 8 goes to PaySupport
     * with the current activity when a UI manager exists; other codes are ignored.
     */
    class ServePageHandler extends Handler {
        private ServePageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    DialogUtils.showAlertDialog(
                            getContext(),
                            getContext().getResources().getString(
                                    R.string.revise_notice),
                            getContext().getResources().getString(
                                    R.string.order_request_fail));
                    break;
                case 4:
                    if (navBar != null) {
                        // 设置标题
                        navBar.setActionBarTitle();
                    }
                    break;
                case 23:
                    DialogUtils.showAlertDialog(
                            getContext(),
                            getContext().getResources().getString(R.string.error),
                            getContext().getResources().getString(
                                    R.string.order_auth_error));

                    break;
                case 8: {
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        PaySupport.getInstance().handleMessage(msg,
                                uiManager.getActivity());
                    }
                    break;
                }
                case 9:
                    setTitleStyle(vipState.get());
                    break;
                default:
                    break;
            }
        }
    }
}
