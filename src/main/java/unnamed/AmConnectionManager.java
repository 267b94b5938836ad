/*
 * Parses incoming server packets and turns connection status reports into toasts, loading dialogs
 * and timeout prompts. parsePacket checks bounds, reads a header occupying the first 24 bytes,
 * acts on special header types, Snappy-decompresses the body when flagged, and hands the body to
 * KeyManager.parse. It then closes the timeout dialogs if the header id equals the controller's
 * package id. Status reports arrive through dispatchNetworkEvent: socket 0 drives the UI, while
 * socket 1 is only recorded. Most dialog work is posted to ConnectionStatusHandler, and the Timer
 * thread's TimeoutTask only posts messages; setActivity must supply an Activity before toasts or
 * prompts can appear.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.xerial.snappy.Snappy;

/**
 *  client与server 连接回调监听类
 */
public class AmConnectionManager implements ConnectionListener, NetworkEventListener {


    /**
     * Source of status reports and the package id, and target of the reconnect, stop-connect and
     * auth callbacks; destroy also destroys it.
     */
    private CommunicationManager controller;

    // 用于保存本类的引用
    private static AmConnectionManager instance = null;

    //启动解析的消息头模式
    protected int mode = 1;

    //登录状态
    private int currentStatus = -1;

    // Last status recorded for the secondary socket.
    private int recordedStatus = -1;


    /**
     * Milliseconds the toast for status 4 stays up.
     */
    private static final int DELAY_CONNECT_SUCCESS = 2000;
    // 状态提示消息显示时间
    private static final int DELAY_TIME_SHOW_STATES_MESSAGE = 2 * 1000;

    /**
     * Activity used for toasts and confirm dialogs; null after unregister, and then the status
     * toasts and the all-failed toast are skipped.
     */
    private Activity activity;
    protected int state = 0;

    //发送超时计时任务
    private TimeoutTask timeoutTask;
    /**
     * Single background thread that runs TimeoutTask; destroy sets it to null, after which
     * scheduleTimeout and cancelTimeout do nothing.
     */
    private Timer timer;

    //消息处理句柄
    private Handler handler = new ConnectionStatusHandler();

    private int timeoutDelay;

    /**
     * 超时提示对话框
     */
    private Dialog dialog;

    /**
     * 连接、切换服务器等状态提示对话框
     */
    private LoadingDialog statusDialog;
    /**
     * Spinner shown after a slow response; repeated slow responses reuse it, and it is dropped by
     * setActivity or by the close message.
     */
    private LoadingDialog timeoutDialog;

    /**
     * Each construction replaces the static instance returned by getInstance and starts a new
     * Timer thread. The handler field is built during construction, so it binds to the
     * constructing thread's Looper and all its messages run there.
     */
    public AmConnectionManager(Context context, CommunicationManager controller) {
        instance = this;
        this.controller = controller;
        timer = new Timer("timer_AMConnectionManager");
    }

    /**
     * 开启监听
     */
    public void registerStatusListener() {
        // Subscribes to connection status reports; unregister undoes it.
        controller.addStatusListener(this);
    }

    /**
     * 暂停监听
     */
    public void unregister() {
        // Besides unsubscribing, forgets the activity and resets currentStatus to -1, so after
        // registering again any status other than -1 passes the repeat check in
        // handleStatusChange.
        controller.removeStatusListener(this);
        activity = null;
        cancelStatusDialog();
        currentStatus = -1;
    }

    /**
     * 开启推送数据监听
     */
    public void registerConnectionListener() {
        controller.setPushListener(this);
    }

    /**
     * 关闭推送数据监听
     */
    public void reset() {
        // Stops push delivery and cancels any pending timeout task, then posts messages that close
        // the spinner and any confirm dialog on the handler thread.
        controller.clearPushListener();
        cancelTimeout();
        handler.obtainMessage(WHAT_CLOSE_TIMEOUT_DIALOG).sendToTarget();
        handler.obtainMessage(WHAT_CANCEL_CONFIRM_DIALOG).sendToTarget();
    }

    /**
     * Returns null for a null or out-of-range buffer, a mode other than 1, a rejected header, an
     * auth reply or a failed decompression; otherwise it returns what KeyManager.parse builds.
     * offset and length mark one packet inside receivedBytes.
     */
    public ServerMessage parsePacket(byte[] receivedBytes, int offset,
                                   int length, int socketIndex, int required, PackageDeliverer con) {
        ServerMessage dataMgr = null;
        if (receivedBytes == null) {
            return null;
        }
        int dataLen = receivedBytes.length;
        // OR-ing the three values gives a negative result exactly when one of them is negative.
        // Example: a 100-byte buffer with offset 10 and length 95 passes the sign test, but 95 >
        // 90, so the packet is dropped.
        if (((dataLen - offset) | offset | length) < 0 || length > dataLen - offset) {// 访问越界,非法操作
            return null;
        }
        if (mode == 1) {
            // 包含minihead
            PacketHeader head = PacketHeader.parse(receivedBytes, offset, length);
            if (head == null) {
                return null;
            }
            Logger.debug("AM_REALDATA",
                    "AMConnectionManager_dataReceived():PacketHeader head="
                            + head);

            if (Logger.isTraceEnabled()) {
                Logger.trace("info", -1, -1, -1, "准备解析的packageid =" + head.getId());
            }

            // 服务器应答的登陆认证，不做解析处理
            if (socketIndex == 1
                    && head.getType() == 6) {
                // Only socket 1 packets of type 6 reach here. The page id carries the verdict, and
                // in both cases the method returns null, so the reply is never parsed as data.
                if (head.getPageId() != 0) {
                    // 服务器拒绝
                    if (controller != null) {
                        controller
                                .notifyConnectCallback(1);
                    }
                } else {
                    // 服务器同意
                    if (controller != null) {
                        controller.onCbasAuthResult(true);
                    }
                }
                return null;
            } else if (head.getType() == 150994944) {
                //server 主动请求，要求设置积累用户使用状态上传频率
                int pushCount = head.getFrameId();
                BehaviorLogger behaviorLogger = MiddlewareProxy
                        .getUserBehaviorInstance();
                // The frame id is passed on unchanged as the interval in seconds; nothing happens
                // when no behavior logger is available.
                if (behaviorLogger != null) {
                    if (pushCount >= 0) {
                        behaviorLogger.setIntervalSeconds(pushCount);
                    } else {
                        //上传标识小于0时重置
                        behaviorLogger.reset(true);
                    }
                }
            } else if ((head.getType() & 0xf0) == 144) {
                // 发送数据成功，处理发送记录
                RequestRecordManager.getInstance().resend(head.getId());
                // The new-push flag is written later by WHAT_MARK_NEW_PUSH, which needs an
                // activity.
                handler.obtainMessage(WHAT_MARK_NEW_PUSH).sendToTarget();
            }
            String mInfo = String.valueOf(head.getType());

            Logger.debug("headType", mInfo);

            // Rejects a header shorter than 24 bytes or one whose header, data and text lengths
            // add up past this packet. Example: head 24, data 80 and text 30 with length 120 give
            // 134 > 120, so null is returned. The type branches above have already run by this
            // point.
            if (head.getHeadLength() < 24
                    || (head.getHeadLength() + head.getDataLength()
                    + head.getTextLength() > length)) {
                return null;
            }

            Logger.trace(FrameStats.getInstance().getFrameTag(head.getId()),
                    head.getPageId(), head.getPageIdAgain(), 8,
                    "FRAME_MINIHEAD_PARSE_FINISH");
            // The frame is marked parsed and its request record is removed once the header checks
            // pass, before the body is decoded, so a body that later fails still clears its
            // record.
            FrameStats.getInstance().markParsed(head.getId());
            RequestRecordManager.getInstance().remove(head.getId());

            int handlerId = head.getPageIdAgain();
            // OR-ing 0xa touches only the low bits, so it cannot change the compression test
            // below, which reads bits 12 to 15.
            if (handlerId == 8888) {
                // 使用此字段记录handler id
                head.setType(head.getType()
                        | 0xa);
            }

            //解压缩
            int packLength = length - 24;
            byte[] tempByte;
            // The body is compressed when bits 12 to 15 of the type equal 1. packLength is
            // everything after the 24 header bytes; for example, length 124 gives 100.
            if ((head.getType() & 0xf000) == 4096 && packLength > 0) {
                Logger.debug("AMConnectionManager", "解压前数据长度：" + packLength);
                int textLength = head.getTextLength();
                // The text must fit inside the compressed body; a negative or oversized value ends
                // parsing.
                if (textLength < 0 || textLength > packLength) {
                    return null;
                }
                // The 24 header bytes are kept aside so they can be put back in front of the
                // uncompressed body. textByte takes the first textLength bytes of the body.
                byte[] key = new byte[24];
                byte[] textByte = new byte[textLength];
                tempByte = new byte[packLength];
                System.arraycopy(receivedBytes, offset, key, 0, 24);
                System.arraycopy(receivedBytes, offset + 24, tempByte, 0, packLength);
                System.arraycopy(receivedBytes, offset + 24, textByte, 0, textLength);
                byte[] dataByteUnpressed = null;
                try {
                    // An invalid buffer, a negative size, or a size that would overflow once 24
                    // header bytes are added leaves dataByteUnpressed null. An IOException does
                    // the same, so the packet is dropped just below.
                    if (Snappy.isValidCompressedBuffer(tempByte, 0, tempByte.length)) {
                        int unpressedLength = Snappy.uncompressedLength(tempByte, 0, tempByte.length);
                        if (unpressedLength >= 0 && unpressedLength <= Integer.MAX_VALUE - 24) {
                            dataByteUnpressed = new byte[unpressedLength];
                            Snappy.uncompress(tempByte, 0, tempByte.length, dataByteUnpressed, 0);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (dataByteUnpressed == null) {
                    Logger.error("AMConnectionManager", "dataByteUnpressed == null");
                    return null;
                }
                // Rebuilds one buffer holding the header bytes followed by the uncompressed body,
                // and resets offset to 0 so the body again starts at offset + 24. Example: 100
                // compressed bytes that expand to 300 give a 324-byte buffer and a packLength of
                // 300.
                receivedBytes = new byte[24 + dataByteUnpressed.length];
                System.arraycopy(key, 0, receivedBytes, 0, 24);
                System.arraycopy(dataByteUnpressed, 0, receivedBytes, 24, dataByteUnpressed.length);
                offset = 0;
                if (textByte.length > 0) {
                    Logger.debug("AMConnectionManager", "文本数据长度：" + textByte.length);
                    try {
                        // The text length becomes the uncompressed length read from textByte; on
                        // an IOException it keeps its old value.
                        head.setTextLength(Snappy.uncompressedLength(textByte, 0, textByte.length));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //重置文本数据长度和包体长度
                head.setDataLength(dataByteUnpressed.length);
                packLength = receivedBytes.length - 24;
                Logger.debug("AMConnectionManager", "解压hou数据长度：" + packLength);
            }

            //解析包内容
            dataMgr = KeyManager.parse(receivedBytes,
                    offset
                            + 24, packLength,
                    head, con);

            //包头处理
            onMiniHead(head);

            // The parsed result is inspected only after onMiniHead has handled the header.
            handleResult(dataMgr);
        }
        return dataMgr;
    }

    /**
     * Only instruction 1 of a BinaryResponse is acted on: a missing version calls
     * controller.clearDesCipher(). Any other result is ignored.
     */
    private void handleResult(ServerMessage dataMgr) {
        if (dataMgr instanceof BinaryResponse) {
            BinaryResponse binResponse = (BinaryResponse) dataMgr;
            switch (binResponse.getInstruction()) {
                case 1:
                    String version = binResponse.getVersion();
                    if (version == null) {
                        controller.clearDesCipher();
                    }
                    break;
            }
        }
    }

    /**
     * Closes the spinner and the confirm dialog only when the packet id equals the id the
     * controller currently reports.
     */
    private void checkPackageId(int packageId) {
        if (controller.getPackageId() == packageId) {
            resetDialogs();
        }
    }

    /**
     * Destroys the controller, clears the singleton and stops the timer thread. Afterwards
     * scheduleTimeout and cancelTimeout see a null timer and return.
     */
    public void destroy() {
        controller.destroy();
        instance = null;
        timer.cancel();
        timer = null;
    }

    @Override
    public void onSlowResponse(int connectionId, int slowCount) {
        // 计数大于0时，显示等待对话框
        if (slowCount > 0) {
            // The message is handled later on the handler's thread, where scheduleTimeout reads
            // timeoutDelay.
            // This is the only place timeoutDelay is set. Until the first slow response it is 0,
            // so a timeout task would fire at once.
            timeoutDelay = 20000;
            handler.obtainMessage(WHAT_SHOW_AFTERCONNECT_TIMEOUT_DIALOG)
                    .sendToTarget();
        }
    }

    /**
     * Ids Integer.MAX_VALUE and -1 never close dialogs. The method is synchronized, so concurrent
     * packets compare ids one at a time.
     */
    public synchronized void onMiniHead(PacketHeader head) {
        if (head.getId() != Integer.MAX_VALUE && head.getId() != -1) {
            checkPackageId(head.getId());
        }
    }

    /**
     * 关闭对话框
     */
    private void resetDialogs() {
        handler.obtainMessage(WHAT_CLOSE_TIMEOUT_DIALOG).sendToTarget();
        handler.obtainMessage(WHAT_CANCEL_CONFIRM_DIALOG).sendToTarget();

    }

    /**
     * 保存当前Activity 便于显示超时提示对话框
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        // Dialogs of the previous activity are dismissed only while that activity is still
        // running. Their references are dropped in every case, so new dialogs are built for the
        // new activity.
        if (timeoutDialog != null) {
            try {
                if (timeoutDialog.isShowing() && this.activity != null
                        && !this.activity.isFinishing()) {
                    timeoutDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeoutDialog = null;
        }

        if (statusDialog != null) {
            try {
                if (statusDialog.isShowing() && this.activity != null
                        && !this.activity.isFinishing()) {
                    statusDialog.dismiss();
                }
            } catch (Exception e) {
            }
            statusDialog = null;
        }

        this.activity = activity;
    }

    @Override
    public void onNetworkEvent(int region, int flag) {
        // Network events carry no error code, so -1 is passed on.
        dispatchNetworkEvent(region, flag, -1);
    }

    /**
     * 根据不同的socket index，作出不同的状态展示效果
     *
     * @param socketIndex
     * @param status
     * @param errorCode
     */
    public void dispatchNetworkEvent(int socketIndex, int status, int errorCode) {
        // Socket 0 drives dialogs and toasts, and socket 1 only updates recordedStatus and the
        // exception counters. Other indexes are ignored.
        if (socketIndex == 0) {
            handleStatusChange(status, errorCode);
        } else if (socketIndex == 1) {
            recordStatus(status);
        }
    }

    public void handleStatusChange(int status, int errorCode) {
        // Repeats are dropped except for statuses 9, 1 and 10. Example: two reports of 6 in a row
        // show the disconnect toast once, while two reports of 9 show the failure toast twice.
        if (status != currentStatus || status == 9 || status == 1 || status == 10) {
            currentStatus = status;
            // Queued show-dialog messages are dropped and a cancel is posted first. Cases 7, 10
            // and 12 below therefore queue their new dialog after that cancel, so only the newest
            // status dialog stays up.
            handler.removeMessages(WHAT_SHOW_STATES_DIALOG);
            handler.obtainMessage(WHAT_CONNECTED_STATUS_CHANGE).sendToTarget();
            switch (status) {
                // 手机网络不可用
                case 1:
                    MiddlewareProxy.recordNetException(2, -1);
                    if (Logger.isTraceEnabled()) {
                        Logger.trace("no_answer", -1, -1, -1,
                                "AMConnectionManager_handleHangqingStatusChange:"
                                        + "status=" + status + ":info="
                                        + "手机网络不可用");
                    }

                    // Every toast in this switch needs both the push manager's dialog context and
                    // a stored activity.
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null) {
                        showToast(HexinApplication.getInstance().getString(R.string.network_not_avaliable), DELAY_TIME_SHOW_STATES_MESSAGE, 3);
                    }
                    break;
                case 3:
                    // 所有服务器都连接不上
                    if (Logger.isTraceEnabled()) {
                        Logger.trace("no_answer", -1, -1, -1,
                                "AMConnectionManager_handleHangqingStatusChange:"
                                        + "status=" + status
                                        + ":info="
                                        + "所有服务器都链接不上");
                    }
                    MiddlewareProxy.recordNetException(3, -1);
                    // The all-failed toast is shown on the handler thread, and that path checks
                    // only the activity.
                    handler.obtainMessage(WHAT_ALL_FAILED).sendToTarget();
                    break;
                // 连接成功
                case 4:
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null) {
                        showToast("连接成功", DELAY_CONNECT_SUCCESS, 2);
                    }
                    break;
                // 关闭无应答提示
                case 5:
                    handler.obtainMessage(WHAT_CLOSE_TIMEOUT_DIALOG).sendToTarget();
                    break;
                // 连接断开
                case 6:
                    // 关闭无应答提示
                    handler.obtainMessage(WHAT_CLOSE_TIMEOUT_DIALOG)
                            .sendToTarget();
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null) {
                        showToast("与服务器的连接断开,errorCode="
                                + errorCode, DELAY_TIME_SHOW_STATES_MESSAGE,
                                3);
                    }
                    break;
                // 网络连接中
                case 7:
                    // Unlike case 10, statuses 7 and 12 post their dialog without checking the
                    // dialog context; the handler then uses the UI manager's current activity.
                    showStatusDialog("正在连接服务器...");
                    break;
                // 连接失败
                case 9:
                    if (Logger.isTraceEnabled()) {
                        Logger.trace("no_answer", -1, -1, -1,
                                "AMConnectionManager_handleHangqingStatusChange:"
                                        + "status=" + status
                                        + ":info="
                                        + "连接失败，请检查你的网络！");
                    }
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null) {
                        showToast(HexinApplication.getInstance().getResources().getString(R.string.network_not_avaliable), DELAY_TIME_SHOW_STATES_MESSAGE, 3);
                    }
                    break;
                // 切换已连接的服务器
                case 10:
                    if (Logger.isTraceEnabled()) {
                        Logger.trace("no_answer", -1, -1, -1,
                                "AMConnectionManager_handleHangqingStatusChange:"
                                        + "status=" + status
                                        + ":info="
                                        + "正在切换服务器！");
                    }
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null) {
                        showStatusDialog("正在切换服务器...");
                    }
                    break;
                // 连接VIP专线服务器成功
                case 11:
                    if (AppPushManager.getInstance().getDialogContext() != null && activity != null)
                        showToast("您已连接到VIP专线服务器!", 2000, 5);
                    break;
                // 准备网络连接
                case 12:
                    showStatusDialog("正在准备网络连接......");
                    break;

                default:
                    break;
            }
        }
    }

    public void recordStatus(int status) {
        // recordedStatus is kept apart from currentStatus, so a status recorded here does not
        // count as the last status in handleStatusChange. Only 9 and 1 repeat here.
        if (status != recordedStatus || status == 9 || status == 1) {
            recordedStatus = status;
            // Only statuses 5 and 6 are reported, as net exception kinds 4 and 5; other statuses
            // only update recordedStatus.
            switch (status) {
                case 5:
                    MiddlewareProxy.recordNetException(4, -1);
                    break;
                case 6:
                    MiddlewareProxy.recordNetException(5, -1);
                    break;
            }
        }
    }

    /**
     * Message codes for ConnectionStatusHandler; each code below has a case there.
     */
    private static final int WHAT_CONNECTED_STATUS_CHANGE = 1;

    private static final int WHAT_ALL_FAILED = 3;

    private static final int WHAT_SHOW_STATES_DIALOG = 4;

    private static final int WHAT_CLOSE_TIMEOUT_DIALOG = 5;

    private static final int WHAT_SHOW_AFTERCONNECT_TIMEOUT_DIALOG = 6;

    private static final int WHAT_SHOW_SEND_TIMEOUT_DIALOG = 7;

    private static final int WHAT_CANCEL_CONFIRM_DIALOG = 8;

    private static final int WHAT_MARK_NEW_PUSH = 9;

    /**
     * 消息处理
     */
    public class ConnectionStatusHandler extends Handler {

        /**
         * Runs on the handler's thread. Several cases swallow exceptions, so a failed dialog call
         * ends only that message.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case WHAT_SHOW_STATES_DIALOG: {
                    try {
                        String message = (String) msg.obj;
                        // The dialog is built on the UI manager's current activity rather than the
                        // stored one, and nothing is shown when there is none.
                        Activity activity = null;
                        if(MiddlewareProxy.getUiManager() != null){
                            activity = MiddlewareProxy.getUiManager().getCurrentActivity();
                        }

                        cancelStatusDialog();
                        if (activity != null) {
                            // Dismissing the status dialog stops the controller's connection
                            // attempt.
                            LoadingDialog.DismissListener listener = new LoadingDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    controller.stopConnect();
                                }

                            };

                            // One dialog is reused and only its message changes; the dismiss
                            // listener is attached once, when the dialog is created.
                            if (statusDialog == null) {
                                statusDialog = new LoadingDialog(activity);
                                statusDialog.setDismissListener(listener);
                            } else if (statusDialog.isShowing()) {
                                statusDialog.cancel();
                            }
                            statusDialog.setMessage(message);
                            statusDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // 发送超时
                case WHAT_SHOW_SEND_TIMEOUT_DIALOG:
                    try {

                        if (Logger.isTraceEnabled()) {
                            Logger.trace("timeout", -1, -1, -1,
                                    "AMConnectionManager_WHAT_SHOW_SEND_TIMEOUT_DIALOG::info=showTimeoutDialog");
                        }

                        // Clears the spinner and any earlier confirm dialog before a new prompt is
                        // stored in dialog.
                        if (timeoutDialog != null) {
                            timeoutDialog.cancel();
                        }

                        if (dialog != null) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                            dialog = null;
                        }

                        // 1，判断是否应该弹出小白设置框
                        // 2，小白设置框是否超过限制次数
                        if (ConfigHelper.shouldGuideWhiteList()) {
                            // A stored count below 4 (1 when unset) shows the white-list prompt;
                            // its cancel button adds 1 and its confirm button stores 4. Example: a
                            // stored 3 shows the prompt, and cancelling stores 4, so the next send
                            // timeout shows the plain timeout dialog.
                            if (SharedPrefs.getInt(
                                    "sp_sy_request_count",
                                    "sp_key_sy_request_count",
                                    1) < 4) {
                                showWhiteListDialog();
                            } else {
                                showTimeoutDialog();
                            }
                        } else {
                            showTimeoutDialog();
                        }
                        // Recorded after whichever dialog was chosen, so the statistic counts
                        // send-timeout prompts of both kinds.
                        recordWhiteListPrompt();
                    } catch (Exception e) {
                    }
                    break;
                // 关闭超时提示
                case WHAT_CLOSE_TIMEOUT_DIALOG:
                    // The task is cancelled first so that a pending timeout cannot later post the
                    // send-timeout prompt.
                    cancelTimeout();
                    try {
                        if (timeoutDialog != null
                                && timeoutDialog.isShowing()) {
                            timeoutDialog.dismiss();
                            timeoutDialog = null;
                        }
                    } catch (Exception e) {
                    }
                    break;
                // 所有连接都失败
                case WHAT_ALL_FAILED: {
                    // Uses the stored activity, not the UI manager's.
                    if (activity != null) {
                        ToastUtil.show(activity, HexinApplication
                                        .getInstance().getString(
                                                R.string.network_not_avaliable),
                                DELAY_TIME_SHOW_STATES_MESSAGE, 3);
                    }
                }
                break;
                // 网络连接状态切换、手机网络不可用
                case WHAT_CONNECTED_STATUS_CHANGE:
                    try {
                        // Any status change closes the connecting or switching dialog; statuses
                        // that want a dialog post a new show message after this one.
                        cancelStatusDialog();
                    } catch (Exception e) {
                    }
                    break;
                // 标记收到新推送
                case WHAT_MARK_NEW_PUSH:
                    if (!MiddlewareProxy.isUserInfoTemp() && activity != null) {
                        // Writes true into a private prefs file under the user id, or under
                        // is_new_push when there is no user info. The write is skipped for
                        // temporary users or when no activity is stored, and commit writes
                        // synchronously on this thread.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("push_setting.dat", Context.MODE_PRIVATE);
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            UserInfo userInfo = MiddlewareProxy.getUserInfo();
                            if (userInfo != null) {
                                editor.putBoolean(userInfo.getUserId(), true);
                            } else {
                                editor.putBoolean("is_new_push", true);
                            }
                            editor.commit();
                        }
                    }
                    break;

                case WHAT_SHOW_AFTERCONNECT_TIMEOUT_DIALOG:
                    try {
                        // Restarts the timeout: the old task is cancelled before a new one is
                        // scheduled with timeoutDelay, so only one task is pending. Nothing is
                        // shown or scheduled without an activity.
                        cancelTimeout();
                        if (activity != null) {
                            if (timeoutDialog == null) {
                                timeoutDialog = new LoadingDialog(activity,
                                        R.style.HXNoMessageDialogStyle);
                                timeoutDialog.show();
                            } else if (timeoutDialog != null && !timeoutDialog.isShowing()) {
                                timeoutDialog.show();
                            }
                            scheduleTimeout();
                        }
                    } catch (Exception e) {
                        // If showing fails, the spinner is released and forgotten so that the next
                        // slow response builds a new one.
                        if (timeoutDialog != null) {
                            timeoutDialog.release();
                        }
                        timeoutDialog = null;
                        e.printStackTrace();
                    }
                    break;

                case WHAT_CANCEL_CONFIRM_DIALOG:
                    try {
                        // Same cancel as in the send-timeout case, triggered here by reset,
                        // resetDialogs and checkPackageId.
                        if (dialog != null) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                            dialog = null;
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts to the handler instead of showing the dialog directly, so the dialog is built on the
     * handler's thread and handleStatusChange can still drop the pending message.
     */
    private void showStatusDialog(String message) {
        handler.obtainMessage(WHAT_SHOW_STATES_DIALOG, message).sendToTarget();
    }

    /**
     * Uses the stored activity; the callers check it for null first.
     */
    private void showToast(String msg, int delay, int icon) {
        ToastUtil.show(activity, msg, delay,icon);
    }

    /**
     * Cancels without clearing the field, so the WHAT_SHOW_STATES_DIALOG case can reuse the same
     * dialog.
     */
    private void cancelStatusDialog() {
        if (statusDialog != null) {
            statusDialog.cancel();
        }
    }

    /**
     * Runs on the Timer thread, so it only posts messages; the handler first closes the spinner
     * and then shows the send-timeout prompt.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(WHAT_CLOSE_TIMEOUT_DIALOG).sendToTarget();
            handler.obtainMessage(WHAT_SHOW_SEND_TIMEOUT_DIALOG).sendToTarget();
        }
    }

    /**
     * Replaces timeoutTask; callers cancel the previous task first. Does nothing once destroy has
     * nulled the timer.
     */
    private void scheduleTimeout() {
        if (timer != null) {
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, timeoutDelay);
        }
    }

    private void cancelTimeout() {
        if (timer != null && timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Returns the most recently constructed manager, or null before any construction and after
     * destroy.
     */
    public static AmConnectionManager getInstance() {
        return instance;
    }

    /**
     * 显示超时提示对话框
     */
    private void showTimeoutDialog() {
        // Needs a non-null stored activity.
        String title = activity.getResources().getString(
                R.string.network_request_timeout_message);
        String content = activity.getResources().getString(
                R.string.network_request_timeout_message);
        String cancel = activity.getResources().getString(
                R.string.button_cancel);
        String confirm = activity.getResources().getString(
                R.string.reconnect_network);
        dialog = DialogFactory.createConfirmDialog(activity, title, content,
                cancel, confirm);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if ((dialog != null)) {
                                dialog.dismiss();
                            }

                        }
                    });
            dialog.findViewById(R.id.ok_btn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Resetting currentStatus to 0 lets the next status report pass the
                            // repeat check in handleStatusChange; for example, a second 6 after
                            // reconnecting still shows its toast.
                            currentStatus = 0;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            controller
                                    .reConnectAllServer(7);
                        }
                    });
            // Clearing the field on dismiss lets the send-timeout and cancel-confirm cases skip a
            // dialog that is already gone.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dialog = null;
                }
            });
            dialog.show();
        }
    }

    /**
     * 引导用户将应用添加到白名单
     */
    private void showWhiteListDialog() {
        String title = activity.getResources().getString(
                R.string.add_to_white_list);
        String content = activity.getResources().getString(
                R.string.SY_request_content);
        String cancel = activity.getResources().getString(
                R.string.button_cancel);
        String confirm = activity.getResources().getString(R.string.to_setting);
        dialog = DialogFactory.createConfirmDialog(activity, title, content,
                cancel, confirm);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(
                    new View.OnClickListener() {
                        // Cancel still reconnects, and it raises the stored prompt count by one.
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            controller
                                    .reConnectAllServer(7);
                            int value = SharedPrefs.getInt(
                                    "sp_sy_request_count",
                                    "sp_key_sy_request_count", 0);
                            value += 1;
                            SharedPrefs
                                    .putInt("sp_sy_request_count",
                                            "sp_key_sy_request_count",
                                            value);
                        }
                    });
            dialog.findViewById(R.id.ok_btn).setOnClickListener(
                    new View.OnClickListener() {
                        // Storing 4 stops the send-timeout case from offering this prompt again;
                        // the white-list settings are then opened.
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            controller
                                    .reConnectAllServer(7);
                            // 设为不弹
                            SharedPrefs
                                    .putInt("sp_sy_request_count",
                                            "sp_key_sy_request_count",
                                            4);
                            ConfigHelper.openWhiteListSetting();
                        }
                    });
            // Clears the field on dismiss, as in showTimeoutDialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dialog = null;
                }
            });
            dialog.show();
        }
    }

    /**
     * 记录超时提示的统计
     */
    private void recordWhiteListPrompt() {
        // Records one named statistic event per send-timeout prompt.
        StatHelper.recordNamed("wlchaoshi", true);
    }
}
