/*
 * Shows a non-forced update prompt inside a dialog, which hands itself in through
 * setDialogReference. Inflation wires both buttons and logs UPDATE_OPEN with forceupdate=0. Ok
 * first checks that the SD card can be used. If it cannot, ok shows a notice and leaves this
 * dialog open; otherwise it starts the update, logs UPDATE_DO and dismisses. Cancel only
 * dismisses. Message text arrives through parseRuntimeParam and is set through the Handler, and
 * onForeground reapplies the theme colors.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.AutoUpdateManager;
import unnamed.DataChannel;
import unnamed.DialogComponent;
import unnamed.DialogFactory;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class UpdateFriendly extends LinearLayout implements PageComponent,
        DialogComponent.DialogOwner, DataChannel, View.OnClickListener {

    private Handler handler;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private String message = "";
    /**
     * Set by the hosting dialog and cleared after dismissal, so a second dismiss call does
     * nothing.
     */
    private DialogComponent dialogReference;

    public UpdateFriendly(Context context) {
        super(context);
    }

    public UpdateFriendly(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
    }

    public UpdateFriendly(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.content);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendUpdateOpenLog();
    }

    /**
     * 更新提示打开时发送打点日志
     */
    private void sendUpdateOpenLog() {
        // Builds a string such as "log=UPDATE_OPEN:updateid=<id>,forceupdate=0". The 0 flag
        // separates this prompt from UpdateForce, which sends 1.
        String mLogContent = "log=" + "UPDATE_OPEN" + ":" + "updateid" + "="
                + AutoUpdateManager.getInstance().getFileListManager().getUpdateId()
                + "," + "forceupdate" + "=" + "0";
        try {
            // The instance id is held only for this request and is released afterwards, including
            // when a QueueFullException drops the log.
            int instanceId = InstanceIdManager.acquireInstanceId(this);
            MiddlewareProxy.request(2019, 1005, instanceId, mLogContent, true,
                    true, false);
        } catch (QueueFullException e) {
        }
        InstanceIdManager.releaseInstanceId(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_ok:
                // Without a usable SD card, the update is not started. The user sees a notice with
                // a single ok button, and this dialog stays open.
                if (!HexinUtils.isCanUseSdcard()) {
                    final String title = getContext().getResources().getString(
                            R.string.notice);
                    final String prompt = getContext().getResources()
                            .getString(R.string.needSdcard);
                    final String leftButton = getContext().getResources()
                            .getString(R.string.label_ok_key);
                    DialogFactory.createPromptDialog(
                            getContext(), title, (CharSequence) prompt, leftButton).show();
                } else {
                    // Here the update starts before the UPDATE_DO log is sent, the reverse of
                    // UpdateForce's order. The dialog is dismissed last.
                    AutoUpdateManager.getInstance().getFileListManager().startUpdate();
                    sendUpdateDoLog();
                    dismissDialog();
                }
                break;
            case R.id.btn_cancel:
                // Cancel neither logs nor starts anything.
                dismissDialog();
                break;
            default:
                break;
        }
    }

    private void sendUpdateDoLog() {
        // Same shape as the open log but without the forceupdate flag.
        String mLogContent = "log=" + "UPDATE_DO" + ":" + "updateid" + "="
                + AutoUpdateManager.getInstance().getFileListManager().getUpdateId();
        try {
            int instanceId = InstanceIdManager.acquireInstanceId(this);
            MiddlewareProxy.request(2019, 1005, instanceId, mLogContent, true,
                    true, false);
        } catch (QueueFullException e) {
        }
        InstanceIdManager.releaseInstanceId(this);
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
        // The theme is reapplied on each return to the foreground.
        applyTheme();
    }

    private void applyTheme() {
        Context context = getContext();
        // The background drawables here are fixed resources rather than ThemeManager lookups; only
        // the text and line colors are themed.
        setBackgroundResource(R.drawable.shape_dialog_bg);

        int textDarkColor = ThemeManager.getColor(context, R.color.textcolor_dark);
        int textLightColor = ThemeManager.getColor(context, R.color.text_light_color);
        int dividerlinecolor = ThemeManager.getColor(context, R.color.dividerlinecolor);
        // 文字
        contentText.setTextColor(textDarkColor);
        cancelButton.setTextColor(textLightColor);
        cancelButton.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
        okButton.setTextColor(ThemeManager.getColor(context, R.color.new_blue));
        okButton.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
        TextView dialogTitleView = (TextView) findViewById(R.id.dialog_title);
        // The title is optional in the layout and is colored only when found.
        if (dialogTitleView != null) {
            dialogTitleView.setTextColor(textDarkColor);
        }
        // border
        findViewById(R.id.top_line).setBackgroundColor(dividerlinecolor);
        findViewById(R.id.vline1).setBackgroundColor(dividerlinecolor);
        findViewById(R.id.bottom_line).setBackgroundColor(dividerlinecolor);
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Only value type 26 is read, and its value is cast to String. A null or empty string
        // leaves the current text unchanged.
        if (param != null) {
            if (param.getValueType() == 26) {
                message = (String) param.getValue();
                if (message != null && !message.equals("")) {
                    // The Runnable reads the message field when it runs, so it shows the most
                    // recently assigned value.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            contentText.setText(message);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void unlock() {
    }

    @Override
    public void receive(ServerMessage message) {
    }

    @Override
    public void request() {
    }

    @Override
    public void setDialogReference(DialogComponent dialog) {
        // Supplied by the hosting DialogComponent. Until it is set, dismissDialog does nothing and
        // the clicks leave the dialog open.
        dialogReference = dialog;
    }

    private void dismissDialog() {
        // The null check makes repeated dismiss calls harmless, because the reference is dropped
        // after the first one.
        if (dialogReference != null) {
            dialogReference.dismissDialog();
            dialogReference = null;
        }
    }
}
