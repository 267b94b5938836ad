/*
 * Runs the app's main screen. onCreate connects the shared AppFrame to a new TabUIManager, which
 * posts tab changes back through handler, then builds the tab bar and registers screen and
 * home-key receivers. The lifecycle callbacks record activityState and inBackground and pass on to
 * AppFrame and the push and connection services. Intent extras, back presses, activity results and
 * turns to landscape become page jumps. The receivers from onCreate are unregistered in onDestroy,
 * and the dialogs in dialogQueue are dismissed both on message 28 and on destroy.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.QuitWeiTuoReceiver;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.hximclient.photo.Photo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.LinkedList;
import java.util.List;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.AppFrame;
import unnamed.FloatWindowManager;
import unnamed.FrameIdHelper;
import unnamed.HexinUrlJumper;
import unnamed.ManagerRegistry;
import unnamed.PageInfo;
import unnamed.PaySupport;
import unnamed.AppPushManager;
import unnamed.RuntimeDataManager;
import unnamed.TabUIManager;
import unnamed.TabViewData;

/**
 * The main activity: the title bar, the current page and the bottom tabs that TabUIManager
 * drives through this activity's handler.
 */
public class Hexin extends TranStatusParentActivity implements TabUIManager.ActivityCallback {
    /**
     * Lifecycle codes stored in activityState; canShowDialog checks only for STATE_RESUMED.
     */
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_RESUMED = 6;
    public static final int STATE_DESTROYED = 7;
    /** Set when the app is told to exit, and when the activity is destroyed. */
    public static final int FLAG_EXITING = 2;
    /**
     * Bits in flags, read through isFlagSet; the code only ever sets them and never clears them.
     */
    public static final int FLAG_DESTROYED = 4;
    /**
     * Request code for LandscapeActivity; onActivityResult acts on it only when the result code is
     * 1.
     */
    static final int REQUEST_LANDSCAPE = 1;
    /** Browser.FILECHOOSER_RESULTCODE: a browser page's file chooser. */
    static final int FILECHOOSER_RESULTCODE = 1001;

    /**
     * Created in onCreate and also handed to AppFrame; onResume and onActivityResult hand it to
     * AppFrame again.
     */
    private TabUIManager uiManager;
    private AppFrame appFrame;
    private int activityState;
    private int flags;
    /**
     * True from onStop until the next onResume.
     */
    private boolean inBackground;
    /**
     * Dialogs added through getDialogQueue; dismissDialogs empties it.
     */
    private final LinkedList<Dialog> dialogQueue = new LinkedList<Dialog>();
    private QuitWeiTuoReceiver quitWeiTuoReceiver;
    private HomeKeyEventBroadCastReceive homeKeyReceiver;
    private LinearLayout tabBar;

    /**
     * Bound to the main looper, so TabUIManager and other threads can send messages while the view
     * work below still runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Bundle data = msg.getData();
                    // The Bundle carries toTabIndex and isGoBack, and the bar's selection is
                    // refreshed after the manager switches tabs.
                    uiManager.changeTab(data.getInt("toTabIndex"), data.getBoolean("isGoBack"));
                    updateTabBar();
                    break;
                case 4:
                    // The new tab list comes in obj: the bar is rebuilt, then the selection is
                    // cleared if a tab is current, the same steps as in onCreate.
                    buildTabBar((List<TabViewData>) msg.obj);
                    if (uiManager.getCurrentTab() != null) {
                        uiManager.clearTabSelection();
                    }
                    break;
                case 7:
                    // The exit flag is set before finish, so code that checks
                    // isFlagSet(FLAG_EXITING) while the activity finishes already sees it.
                    flags |= FLAG_EXITING;
                    finish();
                    break;
                case 28:
                    dismissDialogs();
                    break;
                case 32:
                    MiddlewareProxy.gotoLoginActivity();
                    break;
                case 23:
                    // 设置屏幕亮度: the saved 0-255 value, or the system brightness while none (-1) is saved
                    int brightnessValue = getSharedPreferences("electric_setting.dat", MODE_PRIVATE).getInt("brighten", -1);
                    // For example, a saved 128 gives 128/255, about 0.50, as the window
                    // brightness.
                    if (brightnessValue != -1) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.screenBrightness = ((float) brightnessValue) / 255F;
                        getWindow().setAttributes(params);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static PendingIntent getPushPendingIntent(Context context) {
        Intent intent = new Intent(context, Hexin.class);
        intent.putExtra("ACCESS", "PUSH");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, and FLAG_IMMUTABLE stops other apps from changing them; the ACCESS extra leads
        // handleIntent to its push branch.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityState = STATE_CREATED;
        setContentView(R.layout.hexin_main);
        tabBar = (LinearLayout) findViewById(R.id.hexin_tabbar);
        // AppFrame comes from ManagerRegistry and must get the UI manager before onInit runs.
        appFrame = (AppFrame) ManagerRegistry.getController();
        uiManager = new TabUIManager(this, handler);
        // The callback is static on TabUIManager, so the most recently created Hexin registers
        // itself.
        TabUIManager.setActivityCallback(this);
        appFrame.setUIManager(uiManager);
        appFrame.onInit();
        quitWeiTuoReceiver = new QuitWeiTuoReceiver();
        // Screen-on and screen-off broadcasts go to QuitWeiTuoReceiver; both receivers are
        // unregistered in onDestroy.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(quitWeiTuoReceiver, screenFilter);
        homeKeyReceiver = new HomeKeyEventBroadCastReceive();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The page is refreshed before the tab bar is built from the manager's tab list.
        uiManager.refreshPage();
        buildTabBar(uiManager.getTabViews());
        if (uiManager.getCurrentTab() != null) {
            uiManager.clearTabSelection();
        }
        FloatWindowManager.onAppStart();
        // Brightness is applied through the handler, so it runs after onCreate returns.
        handler.sendEmptyMessage(23);
        // The launching intent's extras are handled here once; later intents arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Jumps asked for by the extras: a stock (from the stock assistant or the float window), a
     * web page, or a push message.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        String stockCode = extras.getString("param_stock_code");
        EQBasicStockInfo floatStock = (EQBasicStockInfo) extras.getSerializable("floatwindow_jumpdata_stockinfo");
        String jumpUrl = extras.getString("jumpurl");
        String floatUrl = extras.getString("floatwindow_jumpdata_url");
        // The checks run in order and only the first match acts: stock, then URL, then push. A
        // float-window stock object wins over a stock code and name pair.
        if (stockCode != null || floatStock != null) {
            EQBasicStockInfo info = floatStock != null ? floatStock
                    : new EQBasicStockInfo(extras.getString("param_stock_name"), stockCode);
            ActionRequest request = new ActionRequest(1, 2205);
            request.setParam(new ActionParam(1, info));
            MiddlewareProxy.executorAction(request);
        } else if (!TextUtils.isEmpty(jumpUrl) || !TextUtils.isEmpty(floatUrl)) {
            // jumpurl wins over the float-window URL when both are set.
            String url = !TextUtils.isEmpty(jumpUrl) ? jumpUrl : floatUrl;
            HexinUrlJumper.openClientUrl(url, extras.getString("title"), 2804);
        } else if ("PUSH".equals(extras.getString("ACCESS")) && extras.containsKey("PUSH_ID")) {
            int pushId = extras.getInt("PUSH_ID");
            if (extras.getBoolean("IS_HXIM_PUSH")) {
                AppPushManager.getInstance().openChat(pushId);
            } else {
                AppPushManager.getInstance().doPushMessage(pushId);
            }
        }
    }

    private void buildTabBar(List<TabViewData> tabs) {
        // The old tabs are removed first, so a null list leaves an empty bar.
        tabBar.removeAllViews();
        if (tabs == null) {
            return;
        }
        for (final TabViewData data : tabs) {
            TextView tab = new TextView(this);
            tab.setText(data.title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab's position is looked up by tabId at click time; -1 means the id is
                    // no longer in the manager and the click is ignored.
                    int index = uiManager.indexOfTabId(data.tabId);
                    if (index != -1) {
                        uiManager.handleTabClick(index);
                    }
                }
            });
            // A tab without a title is hidden but keeps its child index, so indexes in the bar
            // still match the manager's indexes for updateTabBar.
            tab.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
            // Width 0 with weight 1 shares the bar evenly among the visible tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabBar();
    }

    private void updateTabBar() {
        // Child i is selected only when i equals the current index; an index outside the bar
        // leaves no tab selected.
        int current = uiManager.getCurrentIndex();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == current);
        }
    }

    private void dismissDialogs() {
        // Takes out every dialog and dismisses only those still showing, so the queue is empty
        // afterwards.
        while (!dialogQueue.isEmpty()) {
            Dialog dialog = dialogQueue.removeFirst();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = STATE_STARTED;
        ((HexinApplication) getApplication()).resetQuitWeituo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = STATE_RESUMED;
        inBackground = false;
        // AppFrame is pointed at this activity's manager again on each resume.
        appFrame.setUIManager(uiManager);
        appFrame.onResume();
        AppPushManager.getInstance().setDialogContext(this);
        // The connection's notices (network lost, connected) show on the activity in front.
        if (CommunicationService.getInstance() != null) {
            CommunicationService.getInstance().bindActivity(this);
        }
        MiddlewareProxy.notifyJumpFromOtherApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = STATE_PAUSED;
        appFrame.onPause();
        // Push dialogs stop using this activity while it is paused.
        AppPushManager.getInstance().clearDialogContext();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = STATE_STOPPED;
        inBackground = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ((HexinApplication) getApplication()).scheduleQuitWeituo();
    }

    @Override
    protected void onDestroy() {
        // The flags and state are set before teardown, so anything that checks them while AppFrame
        // shuts down sees the activity as destroyed.
        flags |= FLAG_DESTROYED;
        activityState = STATE_DESTROYED;
        unregisterReceiver(quitWeiTuoReceiver);
        unregisterReceiver(homeKeyReceiver);
        dismissDialogs();
        appFrame.onDestroy();
        super.onDestroy();
    }

    /** A page on top that takes back itself (a browser with history) gets it first. */
    @Override
    public void onBackPressed() {
        PageInfo page = uiManager.getCurrentPage();
        // When the top page has a back listener, it takes the back press entirely; otherwise the
        // manager handles it.
        if (page != null && page.getOnBackActionOnTopListener() != null) {
            page.getOnBackActionOnTopListener().onBackAction();
        } else {
            uiManager.onBackPressed();
        }
    }

    /** Back after a jump from another app returns to that app. */
    @Override
    public void onBackStateChanged(boolean b) {
        // moveTaskToBack(true) moves the whole task to the back, whatever this activity's place in
        // it.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        appFrame.setUIManager(uiManager);
        // Every result goes to Photo first, whatever the request code.
        Photo.getInstance().onActivityResult(requestCode, resultCode, data);
        // A pay_result extra is handled for any request code.
        if (data != null && data.getStringExtra("pay_result") != null) {
            PaySupport.getInstance().handleUrl(data.getStringExtra("pay_result"), this);
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // Only the file-chooser request reaches the web upload handler, and only while one is
        // registered.
        if (requestCode == FILECHOOSER_RESULTCODE && runtimeDataManager != null
                && runtimeDataManager.getWebViewUploadFileCompact() != null) {
            runtimeDataManager.getWebViewUploadFileCompact().onActivityResult(resultCode, data);
        }
        if (requestCode == REQUEST_LANDSCAPE && resultCode == 1 && data != null) {
            int frameId = data.getIntExtra("portraitFrameId", 0);
            // 0 means no frame id came back, and nothing is opened.
            if (frameId != 0) {
                // The portrait page opens again on the stock that was handed to landscape.
                ActionRequest request = new ActionRequest(1, frameId);
                EQBasicStockInfo stock = ((HexinApplication) getApplication()).getCurrentStockInfo();
                // Without a saved stock the page opens with no parameter.
                if (stock != null) {
                    request.setParam(new ActionParam(1, stock));
                }
                MiddlewareProxy.executorAction(request);
            }
        }
    }

    /** Turning the device on a page with a landscape form opens it in LandscapeActivity. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PageInfo page = uiManager.getCurrentPage();
        // Only a turn to landscape with a current page acts; a return to portrait does nothing
        // here.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE || page == null) {
            return;
        }
        int landscapeFrameId = FrameIdHelper.getLandscapeFrameId(page.getId());
        // 0 means the page has no landscape form.
        if (landscapeFrameId != 0) {
            Intent intent = new Intent(this, LandscapeActivity.class);
            intent.putExtra("landscapeFrameId", landscapeFrameId);
            intent.putExtra("stockCode", page.getStockCode());
            intent.putExtra("stockName", page.getStockName());
            intent.putExtra("stockMarket", page.getMarketId());
            ((HexinApplication) getApplication()).setCurrentStockInfo(page.getStockCode() == null ? null
                    : new EQBasicStockInfo(page.getStockName(), page.getStockCode(), page.getMarketId()));
            // The stock was saved on the application so onActivityResult can reopen the portrait
            // page on it; a page with no stock code saves null.
            startActivityForResult(intent, REQUEST_LANDSCAPE);
        }
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }

    public LinkedList<Dialog> getDialogQueue() {
        return dialogQueue;
    }

    public int getActivityStateCode() {
        return activityState;
    }

    public boolean isInBackgroundState() {
        return inBackground;
    }

    public boolean canShowDialog() {
        // Dialogs are allowed only while the activity is resumed and not finishing.
        return !isFinishing() && activityState == STATE_RESUMED;
    }

    public TabUIManager getUiManager() {
        return uiManager;
    }
}
