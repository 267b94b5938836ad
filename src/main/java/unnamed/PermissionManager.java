/*
 * Decides whether the app may draw overlay windows and, when it may not, asks the user through a
 * confirm dialog. requestPermission is the entry point: with permission it shows the float window
 * directly; otherwise applyPermission picks a path by API level and ROM checks. Every apply path
 * ends in the same dialog. Its buttons report 0 for a refusal, or 2 or 3 depending on
 * RomUtil.checkAfterGrant after the user confirms. The single lazily created instance keeps the
 * current dialog in a field, so a new request dismisses any dialog still showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.moneyshot.R;

public class PermissionManager {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PermissionManager instance = null;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }
    // 权限确定之后的回调
    public interface ResultCallback {
        // 用户拒绝: 0
        // 权限申请成功: 2
        // 权限申请后检测未通过: 3
        void onResult(int result);
    }
    // 弹窗按钮点击之后的回调
    public interface BooleanCallback {
        /**
         * ok is true for the confirm button and false for the cancel button.
         */
        void onDialogClick(boolean ok);
    }

    /**
     * Holds the dialog currently on screen, and is set back to null when either button is pressed.
     */
    private Dialog permissionDialog = null;
    /**
     * 已有悬浮窗权限时直接显示悬浮窗,否则进行权限的申请
     *
     * @param callback 回调,用于让外部控制流程
     * @param confirmCallback 确定回调
     */
    public void requestPermission(final Context context, final ResultCallback callback, final FloatWindowManager.ConfirmCallback confirmCallback) {
        // 已经获取到权限,直接显示悬浮窗
        if (checkPermission(context)) {
            // The ResultCallback is not called on this path; only confirmCallback is passed on to
            // the float window.
            FloatWindowManager.showFloatWindowWithCallback(confirmCallback);
        }
        // 如果当前上下文没有获取到权限,进行权限的申请
        else {
            // The float window is not shown on this path; callback receives 0, 2 or 3 once the
            // user answers the dialog.
            applyPermission(context, callback);
        }
    }

    /**
     * 检测当前悬浮框权限是否打开,不同的厂商进行不同的检测工作
     *
     * @return true表示当前权限已经被打开,可以进行窗口的添加、移除以及更新、false表示当前权限没有获取,无法正常执行上述的操作
     */
    public boolean checkPermission(Context context) {
        // 首先对当前android 的sdk系统进行判断,版本号是否低于23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // isMiui 方法返回当前ROM是否为Xiaomi的
            if (RomUtil.isMiui()) {
                // Below API 23 the first matching ROM check wins. Each of the four delegates to
                // the same AppOps check, and a ROM that matches none of them falls through to the
                // common check.
                return checkMiuiPermission(context);
            } else if (RomUtil.isMeizu()) {
                return checkMeizuPermission(context);
            } else if (RomUtil.isHuawei()) {
                return checkHuaweiPermission(context);
            } else if (RomUtil.is360()) {
                return check360Permission(context);
            }
        }
        // Reached on API 23 and above for every ROM, and below API 23 for ROMs that none of the
        // checks match.
        return checkCommonPermission(context);
    }

    /**
     * 华为手机,6.0以下权限检测
     */
    private boolean checkHuaweiPermission(Context context) {
        return PermissionUtil.hasOverlayPermission(context);
    }

    /**
     * 小米手机,6.0以下权限检测
     */
    private boolean checkMiuiPermission(Context context) {
        return PermissionUtil.hasOverlayPermission(context);
    }

    /**
     * 魅族手机权限检测
     */
    private boolean checkMeizuPermission(Context context) {
        return PermissionUtil.hasOverlayPermission(context);
    }

    /**
     * 360手机,6.0以下权限检测
     */
    private boolean check360Permission(Context context) {
        return PermissionUtil.hasOverlayPermission(context);
    }

    /**
     * 通用权限检测,魅族手机走魅族的检测
     */
    private boolean checkCommonPermission(Context context) {
        // This ROM check routes to its own checker at every API level, so those devices never
        // reach the Settings check below.
        if (RomUtil.isMeizu() ) {
            return checkMeizuPermission(context);
        }
        // Both branches below overwrite this initial value.
        Boolean result = true;
        // 首先从android的版本进行判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Settings.canDrawOverlays is called through reflection. Any failure, including a
                // missing method, counts as no permission.
                result = (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
                Logger.debug("floatwindow", "commonROMPermissionCheck(), result1=" + result);
            } catch (Exception e) {
                result = false;
                Logger.error("PermissionManager", Log.getStackTraceString(e));
                Logger.debug("floatwindow", "commonROMPermissionCheck(), result2=" + result);
            }
        } else {
            // Below API 23 the AppOps-based check decides.
            result = PermissionUtil.hasOverlayPermission(context);
            Logger.debug("floatwindow", "commonROMPermissionCheck(), result3=" + result);
        }
        Logger.debug("floatwindow", "commonROMPermissionCheck(), result4=" + result);

        return result;
    }

    /**
     * 根据ROM类型进行权限的申请
     * @param context 当前的上下文信息
     * @param callback 回调,向上层的回调信息
     */
    private void applyPermission(Context context, ResultCallback callback) {
        Logger.debug("floatwindow", "applyPermission()");
        // All branches show the same dialog and report results the same way. They differ only in
        // the log line written on refusal, and the common path checks the ROM again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtil.isHuawei()) {
                applyHuaweiPermission(context, callback);
            } else if (RomUtil.isMiui()) {
                applyMiuiPermission(context, callback);
            } else if (RomUtil.isMeizu()) {
                applyMeizuPermission(context, callback);
            } else if (RomUtil.is360()) {
                apply360Permission(context, callback);
            } else {
                applyCommonPermission(context, callback);
            }
        } else {
            // API 23 and above always takes the common path, which still sends one ROM to its own
            // path.
            applyCommonPermission(context, callback);
        }
    }

    /**
     * 华为手机,6.0以下权限申请
     */
    private void applyHuaweiPermission(final Context context, final ResultCallback callback) {
        showPermissionDialog(context, new BooleanCallback() {
            @Override
            public void onDialogClick(boolean ok) {
                // On confirm, RomUtil.checkAfterGrant decides between 2 (granted) and 3 (still not
                // granted); cancel reports 0. The other apply paths follow the same pattern.
                if (ok) {
                    if (RomUtil.checkAfterGrant(context)) {
                        callback.onResult(2);
                    } else {
                        callback.onResult(3);
                    }
                } else {
                    Log.e("PermissionManager", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * 小米手机,6.0以下权限申请
     */
    private void applyMiuiPermission(final Context context, final ResultCallback callback) {
        showPermissionDialog(context, new BooleanCallback() {
            @Override
            public void onDialogClick(boolean ok) {
                if (ok) {
                    if (RomUtil.checkAfterGrant(context)) {
                        callback.onResult(2);
                    } else {
                        callback.onResult(3);
                    }
                } else {
                    Log.e("PermissionManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * 魅族手机权限申请
     */
    private void applyMeizuPermission(final Context context, final ResultCallback callback) {
        showPermissionDialog(context, new BooleanCallback() {
            @Override
            public void onDialogClick(boolean ok) {
                if (ok) {
                    if (RomUtil.checkAfterGrant(context)) {
                        callback.onResult(2);
                    } else {
                        callback.onResult(3);
                    }
                } else {
                    Log.e("PermissionManager", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * 360手机,6.0以下权限申请
     */
    private void apply360Permission(final Context context, final ResultCallback callback) {
        showPermissionDialog(context, new BooleanCallback() {
            @Override
            public void onDialogClick(boolean ok) {
                if (ok) {
                    if (RomUtil.checkAfterGrant(context)) {
                        callback.onResult(2);
                    } else {
                        callback.onResult(3);
                    }
                } else {
                    Log.e("PermissionManager", "ROM:360, user manually refuse OVERLAY_PERMISSION");
                    callback.onResult(0);
                }
            }
        });
    }

    /**
     * 通用ROM权限申请
     */
    private void applyCommonPermission(final Context context, final ResultCallback callback) {
        // Repeats the ROM check so that API 23 and above devices with this ROM use its path and
        // its refusal log.
        if(RomUtil.isMeizu()){
            applyMeizuPermission(context, callback);
        } else {
            showPermissionDialog(context, new BooleanCallback() {
                @Override
                public void onDialogClick(boolean ok) {
                    if (ok) {
                        if (RomUtil.checkAfterGrant(context)) {
                            callback.onResult(2);
                        } else {
                            callback.onResult(3);
                        }
                    } else {
                        Log.d("PermissionManager", "user manually refuse OVERLAY_PERMISSION");
                        callback.onResult(0);
                    }
                }
            });
        }
    }

    /**
     * 创建一个弹窗,提醒用户做一些设置操作
     * @param context 上下文
     * @param callback 对话框回调结果
     */
    private void showPermissionDialog(Context context, final BooleanCallback callback) {
        // A dialog still showing from an earlier request is dismissed first, so only one
        // permission dialog is on screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // All four texts come from string resources of the given context.
        permissionDialog = DialogFactory.createConfirmDialog(
                context,
                context.getResources().getString(R.string.floatwindow_permission_title),
                context.getResources().getString(R.string.floatwindow_permission_content),
                context.getResources().getString(R.string.floatwindow_permission_cancel_btn_text),
                context.getResources().getString(R.string.floatwindow_permission_ok_btn_text));

        // If the factory returns null, no dialog appears and the callback is never called.
        if (permissionDialog != null) {
            Button cancelBtn = (Button) permissionDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is cleared before the callback runs, so a callback that starts
                    // another request finds no dialog left to dismiss.
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    callback.onDialogClick(false);
                }
            });
            Button okBtn = (Button) permissionDialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    callback.onDialogClick(true);
                }
            });

            // Not cancelable, so the back key and outside touches cannot close it; the only way
            // out is a button, which always calls the callback.
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        }
    }
}
