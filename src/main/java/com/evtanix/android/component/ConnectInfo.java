/*
 * Shows connection details: the current server, a hangqing user ID, a weituo session token and the
 * full hangqing server list. refreshInfoTexts shows values cached in RequestManager and
 * RuntimeDataManager and requests any that are missing. notifyReceiveSucc stores the 2200 and 2699
 * replies in RequestManager and calls refreshInfoTexts again, which then finds and shows them. The
 * server list comes from a HangqingServerInfoNetwork request whose result is posted to the view.
 * onFinishInflate registers with RequestManager, and onRemove must be called to unregister and
 * release the pending request.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.component.webjs.HangqingServerInfoNetwork;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;

import unnamed.BinaryResponse;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.RequestManager;
import unnamed.RuntimeDataManager;

public class ConnectInfo extends FrameLayout implements RequestManager.ReceiveListener {

    private TextView hangqingInfoView;
    private TextView weituoInfoView;
    private TextView currentInfoView;
    private TextView allHangqingInfoView;

    /**
     * Prefixes for the user ID and session token lines.
     */
    private final String hangqingLabel = "行情：";
    private final String weituoLabel = "委托：";

    private HangqingServerInfoNetwork serverInfoNetwork;

    /**
     * Bound to the main looper so RequestManager replies update the text views on the UI thread.
     */
    private Handler handler;

    public ConnectInfo(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public ConnectInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hangqingInfoView = (TextView) findViewById(R.id.hangqing_info_detail);
        weituoInfoView = (TextView) findViewById(R.id.weituo_info_detail);
        currentInfoView = (TextView) findViewById(R.id.current_info_detail);
        allHangqingInfoView = (TextView) findViewById(R.id.all_hangqing_info_detail);
        RequestManager.getInstance().addListener(this);
        refreshInfoTexts();
    }

    /**
     * Without a CommunicationService instance, the server, user ID and token lines stay unchanged,
     * but the server list is still refreshed.
     */
    private void refreshInfoTexts() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            String currentServer = service.getServerInfo();
            currentInfoView.setText(currentServer);
            String userID = RequestManager.getInstance().getUserId();
            // An empty user ID sends request 2200 instead of showing a value; the reply arrives
            // through notifyReceiveSucc.
            if (TextUtils.isEmpty(userID)) {
                RequestManager.getInstance().request(2200);
            } else {
                hangqingInfoView.setText(hangqingLabel + userID);
            }
            // The token line is handled only while a current account is set; otherwise neither the
            // token nor request 2699 is touched.
            if (!TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
                String sessionToken = RequestManager.getInstance().getSessionToken();
                if (TextUtils.isEmpty(sessionToken)) {
                    RequestManager.getInstance().request(2699);
                } else {
                    weituoInfoView.setText(weituoLabel + sessionToken);
                }
            }
        }
        RuntimeDataManager mRuntimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (mRuntimeDataManager != null) {
            String allHangqingInfo = mRuntimeDataManager.getHangqingServerInfo();
            if (allHangqingInfo != null && !"".equals(allHangqingInfo)) {
                allHangqingInfoView.setText(allHangqingInfo);
            } else {
                // Any previous request is detached and its instance ID released before a new one
                // is made, so only the newest request can call setServerInfo.
                if (serverInfoNetwork != null) {
                    serverInfoNetwork.setmHqInfoListener(null);
                    InstanceIdManager.releaseInstanceId(serverInfoNetwork);
                }
                serverInfoNetwork = new HangqingServerInfoNetwork();
                serverInfoNetwork
                        .setmHqInfoListener(new HangqingServerInfoNetwork.OnHangqingServerInfoReceiveListener() {

                            @Override
                            public void onHangqingServerInfoReceive(String result) {
                                setServerInfo(result);
                            }
                        });
                serverInfoNetwork.requestHQServerInfo();
            }
        }
    }

    /**
     * The result is posted to the view's queue so the text is set on the UI thread.
     */
    private void setServerInfo(final String info) {
        post(new Runnable() {

            @Override
            public void run() {
                if (allHangqingInfoView != null) {
                    allHangqingInfoView.setText(info);
                }
            }
        });
    }

    @Override
    public void notifyReceiveSucc(final ServerMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message instanceof BinaryResponse) {
                    BinaryResponse rt = (BinaryResponse) message;
                    int mid = rt.getMessageId();
                    byte[] buf = rt.getBody();
                    // The body is decoded with the platform default charset. If it is empty, the
                    // stored value stays empty and the refresh sends the same request again.
                    if (mid == 2200) {
                        String userId = new String(buf);
                        RequestManager.getInstance().setUserId(userId);
                        refreshInfoTexts();
                    } else if (mid == 2699) {
                        String sessionToken = new String(buf);
                        RequestManager.getInstance().setSessionToken(sessionToken);
                        refreshInfoTexts();
                    }
                }
            }
        });
    }

    /**
     * Unregisters from RequestManager, then detaches and releases any pending server-list request
     * so no later result reaches this view.
     */
    public void onRemove() {
        RequestManager.getInstance().removeListener(this);
        if (serverInfoNetwork != null) {
            serverInfoNetwork.setmHqInfoListener(null);
            InstanceIdManager.releaseInstanceId(serverInfoNetwork);
            serverInfoNetwork = null;
        }
    }
}
