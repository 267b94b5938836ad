/*
 * Shows a forced update prompt whose content text, two buttons and themed borders come from its
 * inflated layout. When inflation finishes, it wires both buttons to itself and sends an
 * UPDATE_OPEN log with forceupdate=1 through MiddlewareProxy. Tapping ok sends an UPDATE_DO log
 * and starts the update through the AutoUpdateManager's file list manager, while cancel calls
 * MiddlewareProxy.exitApp. The message text arrives through parseRuntimeParam and is set through
 * the Handler, and onForeground reapplies the theme colors.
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

import unnamed.AutoUpdateManager;
import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class UpdateForce extends LinearLayout implements PageComponent, DataChannel, View.OnClickListener {

    /**
     * Created only in the two-argument constructor; parseRuntimeParam posts the text update
     * through it.
     */
    private Handler handler;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    /**
     * Holds the last value taken from a type-26 runtime param. The posted Runnable reads this
     * field when it runs, so a later param changes the text it shows.
     */
    private String message = "";
    public static final int DIALOGID = 2050;

    public UpdateForce(Context context) {
        super(context);
    }

    public UpdateForce(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
    }

    public UpdateForce(Context context, AttributeSet attrs, int defStyle) {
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
        // The open event is logged once per inflation, after both buttons are wired.
        sendUpdateOpenLog();
    }

    /**
     * 更新提示打开时发送打点日志
     */
    private void sendUpdateOpenLog() {
        // Builds a string such as "log=UPDATE_OPEN:updateid=<id>,forceupdate=1", with the id read
        // from the file list manager at call time.
        String mLogContent = "log=" + "UPDATE_OPEN" +
                ":" + "updateid" + "=" + AutoUpdateManager.getInstance().getFileListManager().getUpdateId() + "," +
                "forceupdate" + "=" + "1";
        try {
            // The instance id is held only for this one request. A QueueFullException drops the
            // log silently, and the id is released in both cases.
            int instanceId = InstanceIdManager.acquireInstanceId(this);
            MiddlewareProxy.request(2019, 1005, instanceId, mLogContent, true, true, false);
        } catch (QueueFullException e) {
        }
        InstanceIdManager.releaseInstanceId(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_cancel:
                MiddlewareProxy.exitApp();
                break;

            case R.id.btn_ok:
                // The log is sent before startUpdate, so the update id is read before the update
                // begins.
                sendUpdateDoLog();
                AutoUpdateManager.getInstance().getFileListManager().startUpdate();
                break;
            default:
                break;
        }
    }

    private void sendUpdateDoLog() {
        // Same shape as the open log but without the forceupdate flag, for example
        // "log=UPDATE_DO:updateid=<id>".
        String mLogContent = "log=" + "UPDATE_DO" +
                ":" + "updateid" + "=" + AutoUpdateManager.getInstance().getFileListManager().getUpdateId();
        try {
            int instanceId = InstanceIdManager.acquireInstanceId(this);
            MiddlewareProxy.request(2019, 1005, instanceId, mLogContent, true, true, false);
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
        // Colors are reloaded each time the page returns to the foreground, so a theme change made
        // while it was hidden is picked up.
        applyTheme();
    }

    private void applyTheme() {
        Context context = getContext();
        int globalBgColor = ThemeManager.getColor(context, R.color.global_bg);
        int buttonDrawableId = ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_dialog_btn_bg);

        // AutoUpdate 主界面背景色
        setBackgroundColor(globalBgColor);
        // update reminder 底部 bar
        findViewById(R.id.bottom_bar).setBackgroundColor(globalBgColor);
        int textDarkColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
        int textLightColor = ThemeManager.getColor(getContext(), R.color.text_light_color);
        int blueColor = ThemeManager.getColor(getContext(), R.color.new_blue);
        // 文字
        contentText.setTextColor(textDarkColor);
        cancelButton.setTextColor(textLightColor);
        cancelButton.setBackgroundResource(buttonDrawableId);
        okButton.setTextColor(ThemeManager.getColor(getContext(), R.color.new_blue));
        okButton.setBackgroundResource(buttonDrawableId);
        TextView dialogTitleView = (TextView) findViewById(R.id.dialog_title);
        // The title view is optional in the layout and is colored only when found. The other
        // looked-up views are used without a null check.
        if (dialogTitleView != null) {
            dialogTitleView.setTextColor(textDarkColor);
        }
        // border
        findViewById(R.id.top_line).setBackgroundColor(blueColor);
        findViewById(R.id.vline1).setBackgroundColor(blueColor);
        findViewById(R.id.bottom_line).setBackgroundColor(blueColor);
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
                    // Posting defers setText to the thread whose looper the Handler was created
                    // on.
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

}
