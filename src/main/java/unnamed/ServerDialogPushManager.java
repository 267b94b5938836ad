/*
 * Shows server-pushed notice dialogs and carries out the action of the button tapped. receivePush
 * decodes a GBK JSON payload into a ServerDialogInfo, then, on the UI manager's handler, stores it
 * as pushInfo and shows it if its type is "Dialog". showServerDialog applies the display period
 * and cancel options before building a button list dialog whose clicks come back to onClick.
 * onClick maps the tapped view to one of up to three buttons, runs its operation and records a
 * statistics event. pushInfo is the shared state that onClick, applyCancelable and
 * showPendingDialog all read, holding the last push posted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDialogPushManager implements View.OnClickListener,
        DetailInfo {

    public static ServerDialogPushManager instance;
    private ServerDialogInfo pushInfo;
    private SafeShowDialog noticeDialog;

    /**
     * Parsed push content; missing JSON fields come through as empty strings because parsing uses
     * optString.
     */
    class ServerDialogInfo {

        private String id;
        private String type;
        private ArrayList<String> options;
        private String period;
        private String title;
        private String text;
        private ArrayList<ServerDialogButton> buttons = new ArrayList<ServerDialogButton>();

        public boolean isCancelable() {
            boolean cancel = false;
            // Returns true only when the options contain "BeCancel"; no options, or any other set,
            // yields false.
            if (options != null && options.contains("BeCancel")) {// BeCancel表示可以取消，UnCancel表示不能取消
                cancel = true;
            } else if (options != null && options.contains("UnCancel")) {
                cancel = false;
            }
            return cancel;
        }

        public boolean shouldShow() {
            boolean should = false;
            String acc = MiddlewareProxy.getCurrentAccount();
            // The match is exact on "Onceaday"; with a null account that value falls through to
            // the final branch and the dialog shows.
            if ("Onceaday".equals(period) && acc != null) {// OnceADay表示同一个账号一天只显示一次。
                // The last-shown time is stored per account and message id, so account a with id 7
                // uses key "a_7".
                String key = acc + "_" + id;
                long lastDate = SharedPrefs.getLong(HexinApplication.getInstance(),
                        "sp_status", key);// 此消息前一次显示时间
                long nowTime = System.currentTimeMillis();
                long delatime = nowTime - lastDate;
                long dayTime = 24 * 60 * 60 * 1000;
                // Fewer than 24 hours since the stored time hides the dialog; otherwise the
                // current time is written first, so the call itself counts as a showing even if
                // the caller later returns without showing.
                if (delatime < dayTime) {
                    should = false;
                } else {
                    SharedPrefs.putLong(HexinApplication.getInstance(), "sp_status",
                            key, nowTime);
                    should = true;
                }
            } else if ("Never".equals(period)) {// Never表示永远不显示。
                should = false;
            } else if ("Everytime".equals(period)) {// Everytime表示每一次都显示。
                should = true;
            } else {
                should = true;
            }
            return should;
        }
    }

    public class ServerDialogButton {
        public int color;
        public String text;
        public String operation;
        public String resource;

        public int getColor() {
            return HexinUtils.getTransformedColor(
                    color,
                    HexinApplication.getInstance());
        }

    }

    public static ServerDialogPushManager getInstance() {
        if (instance == null) {
            instance = new ServerDialogPushManager();
        }
        return instance;
    }

    public void receivePush(ServerMessage message) {
        // While a dialog is open, new pushes are dropped and only the cancel handling of the
        // current push is re-applied.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            if (pushInfo != null) {
                applyCancelable(pushInfo.isCancelable());
            }
            return;
        }

        if (message instanceof BinaryResponse) {
            BinaryResponse msg = (BinaryResponse) message;
            byte[] cb = msg.getBuffer();
            try {
                // The payload is decoded as GBK text; a JSON or encoding error is logged and
                // nothing is shown.
                String jsonStr = new String(cb, "GBK");
                System.out.println("ServerDialogPushManager receive jsonStr="
                        + jsonStr);
                JSONObject json = new JSONObject(jsonStr);
                final ServerDialogInfo info = parseDialogInfo(json);
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null && uiManager.getHandler() != null && info != null) {
                    uiManager.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // pushInfo is replaced on the handler thread before the type check, so
                            // even a non-dialog push becomes the info that onClick and
                            // showPendingDialog read.
                            pushInfo = info;
                            if ("Dialog".equals(info.type)) {
                                showServerDialog(info);
                            }
                        }

                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    private ServerDialogInfo parseDialogInfo(JSONObject json) {
        ServerDialogInfo info = new ServerDialogInfo();

        if (json != null) {
            JSONObject tip = json.optJSONObject("Tip");
            if (tip != null) {
                info.id = tip.optString("Id");
                info.type = tip.optString("Type");
                JSONArray options = tip.optJSONArray("Option");
                if (options != null && options.length() > 0) {
                    int len = options.length();
                    info.options = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        String opAttr = options.optString(i);
                        info.options.add(opAttr);
                    }
                }
                info.period = tip.optString("EffictivePeriod");
                info.title = tip.optString("Title");
                info.text = tip.optString("Text");
                JSONArray btnInfo = tip.optJSONArray("BtnInfo");
                // If any entry is not an object, the loop stops there and keeps only the buttons
                // parsed before it; a missing color defaults to black.
                if (btnInfo != null) {
                    try {
                        for (int i = 0; i < btnInfo.length(); i++) {
                            ServerDialogButton button = new ServerDialogButton();
                            JSONObject btn = btnInfo.getJSONObject(i);
                            button.color = btn.optInt("Color", Color.BLACK);
                            button.text = btn.optString("Text");
                            button.operation = btn.optString("Operation");
                            button.resource = btn.optString("Resource");
                            info.buttons.add(button);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    private void showServerDialog(ServerDialogInfo info) {
        if (info != null && info.shouldShow()) {
            if (HexinUtils.isHexinActivityFinished()
                    || MiddlewareProxy.getUiManager() == null) {
                return;
            }
            Context context = MiddlewareProxy.getUiManager().getContext();
            // An empty server title falls back to the app's default push dialog title.
            String title = !TextUtils.isEmpty(info.title) ? info.title
                    : context.getResources()
                            .getString(R.string.push_dialog_title);
            String message = info.text;

            if (context == null || TextUtils.isEmpty(message)) {
                return;
            }
            noticeDialog = DialogFactory.createButtonListDialog(context, title,
                    message, info.buttons, this);
            if (noticeDialog != null) {
                if (!info.isCancelable()) {
                    noticeDialog.setCancelable(false);
                }
                applyCancelable(info.isCancelable());

                noticeDialog.show();
            }
        }
    }

    /**
     * Acts only for a non-cancelable push whose id is "1", passing false to onDialogDismissed;
     * pushInfo must already be set.
     */
    private void applyCancelable(boolean cancelable) {
        if (!cancelable) {
            if ("1".equals(pushInfo.id)) {
                this.onDialogDismissed(cancelable);
            }
        }
    }

    public void onDialogDismissed(boolean isCancelled) {

    }

    /**
     * 消息推送弹窗点击后立即消失
     */
    private void dismissDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    private void openBrowser(String url, String title, boolean cancelable) {
        if (title == null) {
            title = "";
        }
        // Opens the URL in the common browser page through an action request, passing this manager
        // along with the title, which defaults to empty.
        ActionRequest request = new ActionRequest(1, 2804);
        request.setParam(new RuntimeParam(19, CommonBrowserLayout.createCommonBrowserEnity(title, url, this)));
        MiddlewareProxy.executorAction(request);
    }
    
    private void openFrame(String url){
        if(url != null){
            new HxURLIntent().loadResource(null, HexinApplication.getInstance(), url, null);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the button is resolved, so every tap closes it whatever
        // the operation.
        dismissDialog();

        ServerDialogButton button = null;
        // The cancel, middle and ok views map to buttons 0, 1 and 2, so the order of the server's
        // button list decides which action each view runs.
        if (v.getId() == R.id.cancel_btn) {
            button = pushInfo.buttons.get(0);
        } else if (v.getId() == R.id.middle_btn) {
            button = pushInfo.buttons.get(1);
        } else if (v.getId() == R.id.ok_btn) {
            button = pushInfo.buttons.get(2);
        }
        if (button != null) {
            // Each recognized operation builds an event "serverdialog.<id>.<operation>", so id 7
            // with Close gives "serverdialog.7.Close"; an unrecognized operation leaves it empty
            // and nothing is tracked.
            String statsiticEvent = "";// 统计事件
            if ("Close".equals(button.operation)) {// 关闭按钮
                statsiticEvent = String.format("serverdialog.%1$s.%2$s", pushInfo.id,
                        "Close");
                dismissDialog();
            } else if ("LogoutTrade".equals(button.operation)) {// 注销按钮
                statsiticEvent = String.format("serverdialog.%1$s.%2$s", pushInfo.id,
                        "LogoutTrade");
                AccountManager.getInstance().requestLogout();
            } else if ("GoURL".equals(button.operation)) {// 在新页面中打开地址
                statsiticEvent = String.format("serverdialog.%1$s.%2$s", pushInfo.id,
                        "GoURL");
                String url = button.resource;
                // GoURL and GoFrame do nothing when the resource is empty, though the event is
                // still tracked.
                if (!TextUtils.isEmpty(url)) {
                    openBrowser(url, pushInfo.title, pushInfo.isCancelable());
                }
            } else if("GoFrame".equals(button.operation)) {
                statsiticEvent = String.format("serverdialog.%1$s.%2$s", pushInfo.id,
                        "GoFrame");
                String url = button.resource;
                if (!TextUtils.isEmpty(url)) {
                    openFrame(url);
                }
            }
            if (!TextUtils.isEmpty(statsiticEvent)) {
                StatHelper.trackArgs(new Object[]{statsiticEvent});// 弹窗id，点击按钮id
            }
        }
    }

    @Override
    public void showPendingDialog() {

        // Re-shows the stored push only for id "1", when a latest account exists and the type is
        // "Dialog"; shouldShow still applies, so a once-a-day push already shown today stays
        // hidden.
        if (pushInfo != null && "1".equals(pushInfo.id)
                && AccountManager.getInstance().getLatestAccount() != null) {
            if ("Dialog".equals(pushInfo.type)) {
                showServerDialog(pushInfo);
            }
        }
    }

    @Override
    public void onDetailHide() {

    }
}
