/*
 * Lets a web page ask the app to place a phone call. onEventAction parses the JSON event data into
 * a map holding phoneNumber and numberMessage, then showCallPhoneDialog shows a confirm dialog
 * built by DialogFactory. An empty number only produces a toast. Otherwise the dialog shows the
 * number, optionally followed by the message, and its confirm button records a stat event and
 * passes the number to HexinUtils.startPhoneCallActivity. Nothing happens when the WebView is null
 * or the data is empty.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogFactory;
import unnamed.StatHelper;
import unnamed.ToastUtil;

/**
 * <p>Description: 网页拨打电话接口</p>
 */
public class WebCallPhoneJsInterface extends BaseJavaScriptInterface {

    /**
     * phoneNumber属性值不合法
     */
    private String PHONENUMBER_ISEMPTY_MESSAGE = "此号码无效";

    private String JSON_KEY_PHONENUMBER = "phoneNumber";

    private String JSON_KEY_NUMBERMESSAGE = "numberMessage";

    @Override
    public void onEventAction(WebView webView, String event, final String data) {
        super.onEventAction(webView, event, data);
        if (webView != null && !TextUtils.isEmpty(data)) {
            Context context = webView.getContext();
            HashMap<String, String> callPhoneParam = getWebCallData(data);
            showCallPhoneDialog(context, callPhoneParam);
        }
    }

    /**
     * Always returns a map. Missing keys become empty strings through optString, and malformed
     * JSON yields an empty map, which showCallPhoneDialog then treats as an invalid number.
     */
    public HashMap<String, String> getWebCallData(String data) {
        HashMap<String, String> callPhoneParam = new HashMap<String, String>();
        try {
            JSONObject jsonObj = new JSONObject(data);
            String phoneNumber = jsonObj.optString(JSON_KEY_PHONENUMBER);
            String numberMessage = jsonObj.optString(JSON_KEY_NUMBERMESSAGE);
            callPhoneParam.put(JSON_KEY_PHONENUMBER, phoneNumber);
            callPhoneParam.put(JSON_KEY_NUMBERMESSAGE, numberMessage);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return callPhoneParam;
    }

    public void showCallPhoneDialog(final Context context, HashMap<String, String> data) {
        Resources res = context.getResources();
        final String phoneNumber = data.get(JSON_KEY_PHONENUMBER);
        String numberMessage = data.get(JSON_KEY_NUMBERMESSAGE);

        // A null number (from malformed JSON) and an empty one both end here with the
        // invalid-number toast, and no dialog is shown.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(context, PHONENUMBER_ISEMPTY_MESSAGE, 2000, 4).show();
        }
        else {
            final Dialog dialog = DialogFactory.createConfirmDialog(context, "", phoneNumber, res
                    .getString(R.string.button_cancel), res.getString(R.string.wt_call_phone));
            // The title and the line under it are hidden, so only the prompt text and the two
            // buttons remain. These lookups expect the confirm-dialog layout to contain these ids.
            View title = dialog.findViewById(R.id.dialog_title);
            title.setVisibility(View.GONE);
            View topLine = dialog.findViewById(R.id.top_line);
            topLine.setVisibility(View.GONE);

            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
            Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
            TextView promptContent = (TextView) dialog.findViewById(R.id.prompt_content);
            String content = phoneNumber;
            // With a message, content is the webcallphone_add_mes format applied to the number,
            // with the message appended after it; without a message, the bare number is shown.
            if (!TextUtils.isEmpty(numberMessage)) {
                String messageBody = res.getString(R.string.webcallphone_add_mes);
                content = String.format(messageBody, phoneNumber) + numberMessage;
            }
            // The same dimension is used as top and bottom padding, and the text is centred within
            // the prompt.
            int padding = res.getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_5);
            promptContent.setPadding(0, padding, 0, padding);
            promptContent.setText(content);
            promptContent.setGravity(Gravity.CENTER);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat is recorded before the call activity starts, and the dialog is
                    // dismissed afterwards.
                    StatHelper.recordNamed("wangye.kefu.boda", false);
                    HexinUtils.startPhoneCallActivity(context, phoneNumber);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
