/*
 * Drives the chat page's sign-in. login hands the user id to HXIMManager and relays the IPC
 * answer. requestAllocationUser posts HXIMClient's current user, read at call time, to the
 * allocation URL and turns the reply into an AlocationInfo. Each call ends in exactly one success
 * or fail callback on getViewState().
 */
package com.evtanix.hximclient.presenter;

import android.content.Context;
import android.os.Bundle;

import com.evtanix.android.moneyshot.R;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.constant.HXIMConstants;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.http.HttpError;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.logic.SupportLogic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the user in to the chat broker, then asks the allocation service for an advisor.
 */
public class LoinHXIMPresenter extends SupportLogic<LoinHXIMPresenter.IView> {

    /**
     * Callbacks the page implements; the fail callbacks get a status as text and a message.
     */
    public interface IView {
        void onLoadInfoSuccess(AlocationInfo alocationInfo);

        void onLoadInfoFail(String status, String message);

        void onLoginHXIMSuccess(Bundle result);

        void onLoginHXIMFail(String status, String message);
    }

    public void login(String userId) {
        HXIMManager.get().initLoginAccount(userId, new OnIpcActionListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                getViewState().onLoginHXIMSuccess(bundle);
            }

            @Override
            public void onFailure(IpcExcption excption) {
                // The numeric IPC code becomes text, matching the string status of the allocation
                // failure.
                getViewState().onLoginHXIMFail(String.valueOf(excption.getCode()), excption.getMessage());
            }
        });
    }

    /**
     * The reply is {"result":{"userid",...}}; a failure carries errorcode and errormsg instead.
     */
    public void requestAllocationUser(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put(HXIMConstants.PARAM_KEY_USER_ID, HXIMClient.get().getCurrentUser());
        HttpHandler.post(context.getString(R.string.hxim_alocation_url), params, new OnHttpListener() {
            @Override
            public void success(byte[] buff, String encode, String cookie) {
                // The encode argument is not consulted; the body is always read as UTF-8.
                String reply = new String(buff, java.nio.charset.Charset.forName("UTF-8"));
                AlocationInfo info = MessageUtil.parseJsonToAlocationInfo(reply);
                // A null from MessageUtil is treated as an error reply.
                if (info != null) {
                    getViewState().onLoadInfoSuccess(info);
                } else {
                    // A reply that is not a JSON object falls back to an empty one, so optString
                    // gives empty strings for both fields instead of throwing.
                    JSONObject error = null;
                    try {
                        error = new JSONObject(reply);
                    } catch (Exception e) {
                        error = new JSONObject();
                    }
                    getViewState().onLoadInfoFail(error.optString(HXIMConstants.JSON_KEY_ERRORCODE), error.optString(HXIMConstants.JSON_KEY_ERRORMSG));
                }
            }

            @Override
            public void error(HttpError error) {
                // A transport failure has no code, so status is null; the message is the
                // exception's text, or "null" if there is none.
                getViewState().onLoadInfoFail(null, String.valueOf(error.getException()));
            }
        });
    }
}
