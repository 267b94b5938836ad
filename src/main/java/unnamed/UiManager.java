/*
 * Wraps one activity and its handler, and gives many alias getters for them, for the current page
 * and for the title bar. The navigation entry points dispatchAction, dispatchPacket and
 * sendRequest all funnel into handleRequest, which does nothing here. The current-page lookups
 * return null until getCurrentPageView and getCurrentTabItem are overridden. It keeps at most one
 * waiting dialog, builds toasts and alert dialogs on the activity, swaps page views into the page
 * container and relays cookie-URL loads to web views.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.view.TitleBar;
import com.evtanix.util.business.CookieUpdateWebView;

import java.util.ArrayList;

/**
 * The main activity's page host: it receives navigation requests, knows the current page and
 * shows the activity's dialogs. TabUIManager fills in the tab logic.
 */
public class UiManager {
    protected Activity activity;
    protected Handler handler;
    private ProgressDialog waitingDialog;
    /**
     * The browser told to reload when updatePage reports a fresh cookie; it is set by
     * registerCookieListener and is not cleared here.
     */
    private WebView cookieListener;
    private WebPayListener webPayListener;

    public UiManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getUiHandler() {
        return handler;
    }

    public Handler getFrameHandler() {
        return handler;
    }

    public UiManager getUiController() {
        return this;
    }

    public void dispatchAction(ActionRequest request) {
        handleRequest(request);
    }

    public void dispatchPacket(ActionRequest request) {
        handleRequest(request);
    }

    public void sendRequest(ActionRequest request) {
        handleRequest(request);
    }

    /**
     * Does nothing in this class, so every dispatch alias is a no-op until this is overridden.
     */
    public void handleRequest(ActionRequest request) {
    }

    public PageInfo getCurrentPageView() {
        return null;
    }

    public AbstractTab getCurrentTabItem() {
        return null;
    }

    public PageInfo getCurrentPage() {
        return getCurrentPageView();
    }

    public PageInfo getCurrentFrame() {
        return getCurrentPage();
    }

    public PageInfo getController() {
        return getCurrentPage();
    }

    public PageInfo getHost() {
        return getCurrentPage();
    }

    public PageNode getCurrentPageNode() {
        AbstractTab tab = getCurrentTabItem();
        // Null when there is no current tab, which is the case here unless getCurrentTabItem is
        // overridden.
        return tab != null ? tab.getConfig() : null;
    }

    public TitleBar getTitleBar() {
        View view = activity.findViewById(R.id.hexin_titlebar);
        // Null when the id is missing or the view is not a TitleBar, so callers must check.
        return view instanceof TitleBar ? (TitleBar) view : null;
    }

    public TitleBar getFrame() {
        return getTitleBar();
    }

    public View getTabBar() {
        return activity.findViewById(R.id.hexin_tabbar);
    }

    public void onBackPressed() {
    }

    public void onTabSelected(int tabId) {
    }

    public void onEvent(LandscapeFrameInfo event) {
    }

    public void showFrame(LandscapeFrameInfo frameInfo) {
        onEvent(frameInfo);
    }

    public void onPause() {
    }

    public void pause() {
        onPause();
    }

    public void refresh() {
        AbstractTab tab = getCurrentTabItem();
        if (tab != null) {
            // State code 6 goes to the current tab; nothing happens without one.
            tab.onStateChange(6);
        }
    }

    protected ViewGroup getPageContainer() {
        return (ViewGroup) activity.findViewById(R.id.hexin_page_container);
    }

    /** Puts the page's view in the activity's page area. */
    public void showPage(AbstractTab page) {
        ViewGroup pageContainer = getPageContainer();
        View view = page.getContainer();
        // Returns early when there is no container or no page view, or when the view is already
        // shown there, so repeated calls do not add it again.
        if (pageContainer == null || view == null || view.getParent() == pageContainer) {
            return;
        }
        // A view can have only one parent, so it is detached from any other group first; otherwise
        // addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The container holds only the current page; earlier pages are removed.
        pageContainer.removeAllViews();
        pageContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void update() {
        refresh();
    }

    public void destroyTabs() {
    }

    protected void releaseTabState() {
        TabStateHolder.resetTabType();
    }

    public void destroy() {
        dismissWaitingDialog();
        destroyTabs();
    }

    public void createMenu(int menuId) {
        activity.openOptionsMenu();
    }

    public void showWaitingDialog(DialogInterface.OnCancelListener listener, String title, String message) {
        // Dismissing first keeps only one dialog on screen and the field pointing at it.
        dismissWaitingDialog();
        // Indeterminate and cancelable; the listener runs when the user backs out of it.
        waitingDialog = ProgressDialog.show(activity, title, message, true, true, listener);
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /** A toast on this activity, 2 s when short and 4 s otherwise, in the middle when asked. */
    public void showToast(String text, boolean isToastLengthShort, boolean isToastInCenter) {
        // Null or empty text shows nothing.
        if (text == null || "".equals(text)) {
            return;
        }
        CustomToast toast = ToastUtil.makeToast(activity, text, isToastLengthShort ? 2000 : 4000, 0);
        if (isToastInCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public void showTipDialog(String title, String message) {
        showAlert(title, message);
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.button_ok, null).show();
    }

    /** Shows the dialog (its OK opens page pageId); false when the activity is going away. */
    public boolean showAlertDialog(String title, String message, int pageId) {
        // Checked before the dialog is built, so nothing is shown on an activity that is
        // finishing; callers learn this from the false result.
        if (activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request with 1 and pageId goes through the middleware only when OK
                        // is tapped; Cancel just closes the dialog.
                        com.evtanix.middleware.MiddlewareProxy.executorAction(new ActionRequest(1, pageId));
                    }
                }).setNegativeButton(R.string.button_cancel, null).show();
        return true;
    }

    public void showPushDialog(String content, int pushId) {
        // pushId is not read; the content shows as an untitled alert.
        showAlert(null, content);
    }

    public void showPushPopup(String content, int pushId, ArrayList<String> backReportList) {
        // The same untitled alert as showPushDialog; the id and the back-report list are not read.
        showAlert(null, content);
    }

    public void registerCookieListener(WebView browser) {
        cookieListener = browser;
    }

    /** The cookie web view calls this when the login cookie is fresh; the registered browser reloads. */
    public void updatePage(boolean reload, String url) {
        // Reloads only when asked, when a browser is registered and when the url is present;
        // otherwise nothing happens.
        if (reload && cookieListener != null && url != null) {
            cookieListener.loadUrl(url);
        }
    }

    /** Loads the login-cookie URL in the main window's cookie web view, on the UI thread. */
    public void loadUrl(final String url) {
        // Posted to the handler, so the view lookup and load run on the handler's thread even when
        // this is called from elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = activity.findViewById(R.id.cookie_webview);
                // Skipped silently if the layout has no such view or the view is another type.
                if (view instanceof CookieUpdateWebView) {
                    ((CookieUpdateWebView) view).loadCookieUrl(url);
                }
            }
        });
    }

    public void setWebPayListener(WebPayListener listener) {
        webPayListener = listener;
    }

    public WebPayListener getWebPayListener() {
        return webPayListener;
    }

    public void startDownload(EQSiteInfoBean bean) {
        // Passes null as the second argument to the shared download manager.
        ApkDownloadManager.getInstance().startDownload(bean, null);
    }

    /** Files such as pubkey.dat are read through FileCacheUtil, which falls back to the assets. */
    public void prepareFiles() {
    }
}
