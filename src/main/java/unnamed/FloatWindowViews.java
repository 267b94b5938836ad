/*
 * Shows and hides two overlay windows, a small one and a big one, through the system
 * WindowManager. All state is static: at most one view of each kind exists, the LayoutParams for
 * each window are built once and reused, and the WindowManager is fetched from the first context
 * passed in and then cached. Show calls do nothing when that view already exists. Hide calls
 * remove, destroy and clear the view, so the next show builds a fresh one. dpToPx converts dp
 * sizes using the application's display density.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.evtanix.android.floatwindow.FloatWindowBigView;
import com.evtanix.android.floatwindow.FloatWindowSmallView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

public class FloatWindowViews {
    /**
     * 小悬浮窗 View 的实例
     */
    private static FloatWindowSmallView smallView;

    /**
     * 大悬浮窗的实例
     */
    private static FloatWindowBigView bigView;

    /**
     * 小悬浮窗 View 的参数
     */
    private static LayoutParams smallParams;

    /**
     * 大悬浮窗 View 的参数
     */
    private static LayoutParams bigParams;

    /**
     * 用于在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;


    /**
     * 在屏幕上显示小悬浮窗,回调为空
     */
    public static void showSmallWindow(Context context) {
        // Passes a null callback to the small view.
        showSmallWindowWithCallback(context, null);
    }

    /**
     * 在屏幕上显示小悬浮窗
     * @param context 上下文
     * @param callback 回调
     */
    public static void showSmallWindowWithCallback(Context context, FloatWindowManager.ConfirmCallback callback) {
        // 完成窗口管理
        WindowManager windowManager = getWindowManager(context);
        // 完成当前设置的高和宽
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // The height is read on every call but used only when the params are first built, so later
        // shows keep the first y offset even if the screen size has changed. For example, a height
        // of 1920 gives y = 960 px below the top edge, because gravity is TOP.
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // 如果当前的 smallView内容为空,则进行实例化
        if (smallView == null) {
            // 生成新的悬浮窗View
            smallView = new FloatWindowSmallView(context,callback);
            // 生成悬浮窗参数信息
            if (smallParams == null) {
                // 表示的是当前悬浮窗的属性信息
                smallParams = new LayoutParams();
                // 悬浮窗的类型
                smallParams.type = LayoutParams.TYPE_PHONE;
                // 设置成为RGBA_8888
                smallParams.format = PixelFormat.RGBA_8888;
                // 不获取焦点,窗口外的触摸事件交给后面的窗口处理
                smallParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // 位于右上方
                smallParams.gravity = Gravity.RIGHT | Gravity.TOP;
                // 当前的宽度和高度
                smallParams.width = FloatWindowSmallView.viewWidth;
                // Width and height are copied from static fields on the view class when the params
                // are first built. With RIGHT gravity, an x of 0 keeps the window flush with the
                // right edge.
                smallParams.height = FloatWindowSmallView.viewHeight;
                // 位于画布中的x轴上
                smallParams.x = 0;
                // 位于画布中的y轴上,出现在屏幕高度一半的位置
                smallParams.y = screenHeight / 2;
            }
            // 设置当前的view的布局
            smallView.setParams(smallParams);
            // 借助WindowManager将当前的小悬浮窗View添加进去
            try {
                // If addView throws, smallView is destroyed and cleared, so a later show call
                // tries again.
                windowManager.addView(smallView, smallParams);
            } catch (Exception e) {
                e.printStackTrace();
                smallView.destroy();
                smallView = null;
            }
        }
    }


    /**
     * 在屏幕上进行小悬浮窗的移除
     */
    public static void hideSmallWindow(Context context) {
        // Calling hide when no small window exists only resets the field.
        if (smallView != null) {
            // 首先进行通过上下文生成当前窗口管理器
            WindowManager windowManager = getWindowManager(context);
            try {
                // A failed remove is only logged; the view is still destroyed and the field
                // cleared below.
                windowManager.removeView(smallView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallView.destroy();
        }
        smallView = null;
    }

    /**
     * 显示大悬浮窗
     * @param context 上下文
     */
    public static void showBigWindow(Context context, boolean isRight) {
        WindowManager windowManager = getWindowManager(context);
        // isRight and the layout choices below apply only when a new view is created. If a big
        // view already exists, the call just records the stat.
        if (bigView == null) {
            bigView = new FloatWindowBigView(context);
            // Params are created once, so type and format persist, while size and gravity are
            // reassigned each time a view is created.
            if (bigParams == null) {
                bigParams = new LayoutParams();
                bigParams.type = LayoutParams.TYPE_PHONE;
                bigParams.format = PixelFormat.RGBA_8888;
            }
            // The true branch keeps the layout's own margins and uses a flat color background. The
            // false branch centres the window, adds side margins from a dimension resource, and
            // uses a drawable background.
            if (isRight) {
                bigParams.width = FloatWindowBigView.viewWidth;
                bigParams.height = FloatWindowBigView.viewHeight;
                // 设置出现在左下方位置
                bigParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // 设置背景资源
                bigView.findViewById(R.id.big_window_layout)
                        .setBackgroundResource(R.color.float_window_big_bg);

            } else {
                int padding = HexinApplication.getInstance().
                        getResources().
                        getDimensionPixelSize(R.dimen.dimen_10dp);
                bigParams.width = FloatWindowBigView.viewWidth;
                bigParams.height = FloatWindowBigView.viewHeight;
                bigParams.gravity = Gravity.CENTER;
                // The cast requires the parent of big_window_layout to be a LinearLayout;
                // otherwise it throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bigView
                        .findViewById(R.id.big_window_layout)
                        .getLayoutParams();
                // The margins are set on the view's existing params object, so they take effect
                // when the view is added below.
                layoutParams.setMargins(padding, 0, padding, 0);
                bigView.findViewById(R.id.big_window_layout)
                        .setBackgroundResource(R.drawable.float_window_big_bg);
            }
            try {
                // On failure the new view is destroyed and cleared, so a later call can try again.
                windowManager.addView(bigView, bigParams);
            } catch (Exception e) {
                e.printStackTrace();
                bigView.destroy();
                bigView = null;
            }
        }
        // Recorded on every call, including when the big view already existed or addView failed.
        StatHelper.recordNamed("dingpan.yingyan", false);
    }
    /**
     * 根据本地存储中的位置配置, 在屏幕上显示大悬浮窗
     */
    public static void showSmallWindowFromPrefs(Context context) {
        // Shows the big window, not the small one. isRight defaults to true when no position is
        // stored.
        boolean isRight = SharedPrefs.getBoolean(
                "sp_floatWindow",
                "sp_key_floatWindow_position",
                true
        );
        showBigWindow(context, isRight);
    }

    /**
     * 在屏幕上隐藏大悬浮窗
     */
    public static void hideBigWindow(Context context) {
        if (bigView != null) {
            WindowManager windowManager = getWindowManager(context);
            try {
                // As with the small window, a failed remove is only logged before the view is
                // destroyed.
                windowManager.removeView(bigView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bigView.destroy();
        }
        bigView = null;
    }

    /**
     * 如果WindowManager还未创建,则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager
     * @param context 上下文
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // Cached from whichever context is passed first; contexts passed in later calls are
        // ignored.
        if (windowManager == null) {
            // 从环境中获取到窗口管理器
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 根据设备的分辨率从 dp 的单位 转换为px
     *
     * @param dpValue 需要转化的数值
     * @return 转化之后的结果
     */
    public static int dpToPx(float dpValue) {
        float scale = HexinApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28, and at density 1.5 gives 15.5, which truncates to 15.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 获取小悬浮窗的View的实例
     *
     * @return 当前小悬浮窗的View的实例
     */
    public static FloatWindowSmallView getSmallView() {
        // Null when no small window is showing or when the last add failed.
        return smallView;
    }

    /**
     * 获取大悬浮窗的View的实例
     *
     * @return 当前大悬浮窗的View的实例
     */
    public static FloatWindowBigView getBigView() {
        return bigView;
    }

}
