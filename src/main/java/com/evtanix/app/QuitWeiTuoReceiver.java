/*
 * Reacts to screen-off and screen-on broadcasts by having the application schedule or reset its
 * quit of the WeiTuo session, then reporting a matching state pair to the communication service.
 * It reaches the application through the UI manager's activity, so it does nothing until that
 * manager exists. The service step is skipped when no service instance exists.
 */
package com.evtanix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import unnamed.UiManager;
import unnamed.Logger;

public class QuitWeiTuoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action ends handling without side effects.
        if (intent == null)
            return;
        String action = intent.getAction();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }

        if (action == null) {
            return;
        }

        // On screen off the application schedules the quit and the service gets (true, false);
        // screen on resets it and passes the reverse pair (false, true).
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {

            // The cast requires the application context to be a HexinApplication; any other type
            // throws ClassCastException.
            HexinApplication application = (HexinApplication) uiManager.getActivity().
                    getApplicationContext();
            application.scheduleQuitWeituo();

            CommunicationService commService =
                    CommunicationService.getInstance();
            if (commService != null) {
                Logger.log("QuitWeiTuoReceiver", "QuitWeiTuoReceiver -> onReceive -> ACTION_SCREEN_OFF -> true ");
                commService.onAppStateChanged(true, false);
            }

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {

            HexinApplication application = (HexinApplication) uiManager.getActivity().
                    getApplicationContext();
            application.resetQuitWeituo();

            CommunicationService commService =
                    CommunicationService.getInstance();
            if (commService != null) {
                Logger.log("QuitWeiTuoReceiver", "QuitWeiTuoReceiver -> onReceive -> ACTION_SCREEN_ON -> false ");
                commService.onAppStateChanged(false, true);
            }
        }
    }
}
