/*
 * Tab bar that intercepts taps on tabs with data id 1277 or 2813 when there is no user or only a
 * temporary one, and fires the same action GGButton uses to send temporary users to log in,
 * instead of switching tabs. A StateHolder follows the page lifecycle: onForeground sets 3,
 * onBackground 2 and onRemove 4. When the state is 3 the action fires at once; otherwise it fires
 * after a one-second delay.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.view.ButtonBar;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionBase;
import unnamed.ActionWithFlag;
import unnamed.ActionParam;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StateHolder;
import unnamed.UserInfo;

public class GGPriceButtonBar extends ButtonBar implements PageComponent {
    
    /**
     * Runs once after the delay and dispatches without checking the state again.
     */
    class RetryRunnable implements Runnable {
        
        @Override
        public void run() {
            dispatchSelectionChange();
        }
        
    }
    
    class ProxyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            
        }
    }
    
    private ProxyHandler messageHandler = null;
    
    private StateHolder stateHolder;

    private void loadDataIds() {
        messageHandler = new ProxyHandler();
        stateHolder = new StateHolder();
    }
    
    public GGPriceButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDataIds();
    }
    
    public GGPriceButtonBar(Context context) {
        super(context);
        loadDataIds();
    }

    
    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {
        // do nothing
    }

    @Override
    public void unlock() {
        // do nothing
    }
    
    @Override
    public void onClick(View v) {
        // Each tab is assumed to be a TextView held in tabViews; any other tap goes on to
        // ButtonBar's own handling.
        TextView tv = (TextView) v;
        int position = tabViews.indexOf(tv);
        int dataId = getDataId(position);
        if (dataId == 1277 || dataId == 2813) {
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo == null || userInfo.isTemporary()) {
                loadNodeData();
                return;
            }
        }
        super.onClick(v);
    }

    private void loadNodeData() {
        // When not in the foreground, a single retry is posted on messageHandler. Its
        // handleMessage ignores messages, but posted Runnables still run.
        if (stateHolder.state != 3) {
            messageHandler.postDelayed(new RetryRunnable(), 1000);
        } else {
            dispatchSelectionChange();
        }
    }

    private void dispatchSelectionChange() {
        ActionParam param = new ActionParam(25, null);
        ActionBase action = new ActionWithFlag(1, 0, false);
        action.setParam(param);
        MiddlewareProxy.executorAction(action);
    }
    
    public String getCurrentCbas() {
        // Returns "moren" when no tab statistics id has been set.
        return this.tabCbasId != null ? this.tabCbasId : "moren";
    }

    @Override
    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onBackground() {
        stateHolder.state = 2;
    }

    @Override
    public void onForeground() {
        stateHolder.state = 3;
        initThemeAndView();
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {
        stateHolder.state = 4;
    }

}
