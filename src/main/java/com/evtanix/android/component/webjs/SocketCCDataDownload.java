/*
 * Sends a request text from page JavaScript through MiddlewareProxy and returns the raw response
 * to the page as URL-encoded text. onEventAction stores requestText in mRequestText and calls
 * RequestClient.request. That method acquires an instance id from InstanceIdManager and sends a
 * newline-separated Host/Url/flag body. The response arrives later in receive. onInterfaceRemoved
 * releases the instance id when the page goes away.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;

/**
 * 长链取数据
 */
public class SocketCCDataDownload extends BaseJavaScriptInterface {
    private static final String CODE = "code";
    private static final String CONTENT = "content";
    private static final String REQUESTTEXT = "requestText";
    private static final int CODE_FAILD = 0;
    private static final int CODE_SUCCESS = 1;
    private String mRequestText = null;
    private RequestClient mClient = new RequestClient();

    @Override
    public void onEventAction(WebView webView, String cbid, String controlName, String params) {
        super.onEventAction(webView, cbid, controlName, params);
        // Empty params are answered at once with code "0" and empty content.
        if (params == null || "".equals(params)) {
            onActionCallBack(getResponseJsonObj(null, CODE_FAILD));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing key gives "", and that is still sent; only a JSON parse failure sets null,
            // which makes request() reply with failure.
            mRequestText = jsonObject.optString(REQUESTTEXT);
        } catch (JSONException e) {
            e.printStackTrace();
            mRequestText = null;
        }

        mClient.request();
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Frees the id taken in registerClient so that it can be used again.
        if (mClient != null) {
            InstanceIdManager.releaseInstanceId(mClient);
        }
    }

    protected JSONObject getResponseJsonObj(String contentStr, int code) {
        if (contentStr == null)
            contentStr = "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CODE, "" + code);
            // URLEncoder turns spaces into '+' and the replace turns those into %20, so "a b"
            // becomes "a+b" and then "a%20b". A literal plus sign is already encoded as %2B, so
            // the replace leaves it alone.
            jsonObject.put(CONTENT, URLEncoder.encode(contentStr, "utf-8").replaceAll("[+]", "%20"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sends a fixed request text through the same path that onEventAction uses.
     */
    public void test() {
        mRequestText = "mobi_getdata_t.php?func=get_account&userid=12345678&param=";
        mClient.request();
    }

    class RequestClient implements DataChannel {
        private int registerClient() {
            // -1 means no id could be acquired because InstanceIdManager threw QueueFullException;
            // request() treats it as a failure.
            int instanceId = -1;
            try {
                instanceId = InstanceIdManager.acquireInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }

            return instanceId;
        }

        @Override
        public void request() {
            if (mRequestText == null) {
                onActionCallBack(getResponseJsonObj(null, CODE_FAILD));
                return;
            }

            int instanceid = registerClient();
            if (instanceid == -1) {
                onActionCallBack(getResponseJsonObj(null, CODE_FAILD));
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Host=xcs")
                    .append("\n")
                    .append("Url=")
                    .append(mRequestText)
                    .append("\n")
                    .append("flag=get");
            // The answer is delivered to receive on this client, which was registered under
            // instanceid.
            MiddlewareProxy.request(4200, 1101, instanceid, sb.toString(), true, true);
        }

        @Override
        public void receive(ServerMessage message) {
            // Only BinaryResponse messages produce a callback, and any other message type is
            // ignored; the bytes are decoded with the platform default charset.
            if (message instanceof BinaryResponse) {
                BinaryResponse binaryResponse = (BinaryResponse) message;
                byte[] data = binaryResponse.getData();
                String res = new String(data);
                onActionCallBack(getResponseJsonObj(res, CODE_SUCCESS));
            }
        }
    }
}
