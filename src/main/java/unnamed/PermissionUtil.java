/*
 * Checks overlay permission through Android's AppOps service and launches intents from either an
 * Activity or a plain context. hasOverlayPermission treats anything below API 19 as granted and
 * otherwise asks checkOpAllowed, which calls AppOpsManager.checkOp through reflection.
 * startActivitySafely starts an intent for a result when given an Activity, and in a new task
 * otherwise.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class PermissionUtil {
    /**
     * Android版本 < Api 19 或者 已经获取了相应的权限, 返回true
     * Android版本 >= Api19, 需要进一步检测权限信息
     */
    public static boolean hasOverlayPermission(Context context) {
        // On API 18 and below this returns true without any check; on API 19 and above the op mode
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //OP_SYSTEM_ALERT_WINDOW = 24
            return checkOpAllowed(context, 24);
        }
        return true;
    }

    /**
     * 借助于AppOpsManager类来实现权限的检测工作
     *
     * @param context 上下文信息
     * @param op 操作的类型
     * @return 该操作是否被允许
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Looked up by reflection with the signature (int op, int uid, String package). A
                // missing method or any failure during invoke is logged and yields false.
                Method m = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns this process's own uid when not handling an
                // incoming binder call. Both MODE_ALLOWED and MODE_DEFAULT count as granted; any
                // other mode, such as MODE_IGNORED, does not.
                int result = (Integer) m.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                // MODE_ALLOWED = 0
                // MODE_DEFAULT = 3
                return result == AppOpsManager.MODE_ALLOWED || result == AppOpsManager.MODE_DEFAULT;
            } catch (Exception e) {
                Log.e("permissionUtil", Log.getStackTraceString(e));
            }
        } else {
            Log.e("permissionUtil", "Below API 19 cannot invoke!");
        }
        return false;
    }

    protected static void startActivitySafely(Context context, Intent intent) {
        // 上下文是Activity时以startActivityForResult方式启动,否则直接启动
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // setFlags replaces any flags the caller already put on the intent, unlike addFlags in
            // the other branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 以请求码4启动,结果返回给该Activity
            activity.startActivityForResult(intent, 4);
        } else {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and no
            // result comes back on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
