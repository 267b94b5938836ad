/*
 * Offers to replace the watch list with codes from another source, and applies a server table of
 * codes and names directly. showSyncDialog builds a confirm dialog on the application context.
 * Confirming joins the codes and hands them to SelfCodeSyncManager.setSelfCodes, which stores,
 * saves and name-syncs them. receive clears the local list, writes the table's codes and names,
 * then posts a message so a toast confirms the sync.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class SelfStockSyncDialog implements DataChannel, AppExitListener {

    private static SelfStockSyncDialog instance;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first calls getInstance; the toast for message 1 runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(HexinApplication.getInstance(), "已同步自选股",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        };
    };

    private SelfStockSyncDialog() {
    }

    public static SelfStockSyncDialog getInstance() {
        if (instance == null) {
            instance = new SelfStockSyncDialog();
        }
        return instance;
    }

    @Override
    public void receive(ServerMessage message) {
        if (message instanceof StuffTableStruct) {
            StuffTableStruct struct = (StuffTableStruct) message;
            String[] codes = struct.getData(4);// 获取代码数据
            String[] names = struct.getData(55);// 获取股票名称
            // The list is replaced only when both columns exist and have the same length, so
            // mismatched data leaves the current list untouched.
            if (codes != null && names != null) {
                if (codes.length == names.length) {
                    // 清除自选股
                    MiddlewareProxy.clearSelfCodeList();
                    // 同步股票到自选股
                    MiddlewareProxy.syncSelfstock(codes, names);
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public void request() {

    }

    @Override
    public void onAppExit() {
        InstanceIdManager.releaseInstanceId(this);
    }

    /**
     * 自选股同步对话框
     */
    public void showSyncDialog(final String[] selfCode) {
        Logger.info("AM_LOGIN", "SelfListSyncManager showSyncSelfCodeDialog="
                + selfCode);
        // A null array shows nothing; an empty array still shows the dialog, but confirming then
        // passes null on, which syncSelfCodes turns into an empty string.
        if (selfCode != null) {
            final Context context = HexinApplication.getInstance();

            final Dialog dialog = DialogFactory.createConfirmDialog(context,
                    "提示",
                    context.getResources().getString(
                            R.string.third_sync_selfcode_tips), context
                            .getResources().getString(R.string.button_cancel),
                    context.getResources().getString(
                            R.string.third_sync_selfcode_button));
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 按钮获按键发送点击统计
                            MiddlewareProxy
                                    .saveBehaviorStr("third.sync.cancel");
                            dialog.dismiss();
                        }
                    });
            dialog.findViewById(R.id.ok_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 按钮获按键发送点击统计
                            MiddlewareProxy
                                    .saveBehaviorStr("third.sync.ok");
                            String codesStr = joinCodes(selfCode);
                            syncSelfCodes(codesStr);
                        }
                    });
            // The dialog is built on the application context rather than an activity, so it is
            // given a system alert window type instead of relying on an activity window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            ComponentName componentName = HexinUtils
                    .getTopActivity(HexinApplication.getInstance());
            // It is shown only while one of this app's own activities is on top, judged by the top
            // activity's package name.
            if (componentName != null
                    && componentName.getPackageName().equals(
                            "com.evtanix.android.moneyshot")) {
                dialog.show();
            }
        }
    }

    /**
     * 同步自选股
     */
    public void syncSelfCodes(String selfCodes) {
        // A null list is sent as an empty string; setSelfCodes then acts only if the stored list
        // is empty or differs from it.
        if (selfCodes == null) {
            selfCodes = "";
        }
        SelfCodeSyncManager manager = SelfCodeSyncManager.getInstance();
        manager.setSelfCodes(selfCodes);
    }

    /**
     * Unlike SelfCodeSyncManager.joinCodes, this keeps a trailing separator: ["A","B"] gives
     * "A|B|", which setSelfCodes strips, and an empty array gives null.
     */
    public String joinCodes(String[] codes) {
        String s = null;
        if (codes != null) {
            StringBuffer sb = new StringBuffer();
            int len = codes.length;
            if (len == 0) {
                return null;
            }
            for (int i = 0; i < len; i++) {
                String code = codes[i];
                sb.append(code).append("|");
            }
            s = sb.toString();
        }

        return s;
    }
}
