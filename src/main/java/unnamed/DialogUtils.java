/*
 * Builds and shows simple alert dialogs with a title, a message and one OK button that closes the
 * dialog. showAlertDialog shows the dialog and keeps no reference. createAlertDialog returns the
 * shown dialog so it can later be closed through dismissDialog. A null context, title or message
 * means nothing is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.evtanix.android.moneyshot.R;

public class DialogUtils {
    /**
     * 显示一个简单的通知对话框（只有确定按钮，无对话框取消事件处理）
     *
     * @param context
     * @param title   标题
     * @param message 内容
     */
    public static void showAlertDialog(Context context, String title, String message) {
        if (null != context && null != title && null != message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            // A null listener still lets the button dismiss the dialog; no cancel handling is
            // attached.
            builder.setPositiveButton(R.string.button_ok, null);
            builder.show();
        }
    }

    /**
     * 创建并显示一个简单的通知对话框
     */
    public static Dialog createAlertDialog(Context context,
                                           String title, String message) {
        Dialog dlg = null;
        do {
            if (null == context || null == title || null == message) {
                break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_ok, null);
            // show() both creates and displays the dialog; a null return means the arguments were
            // rejected.
            dlg = builder.show();
        } while (false);
        return dlg;
    }

    /**
     * 关闭由方法 createAlertDialog 创建的对话框
     */
    public static void dismissDialog(Dialog dlg) {
        if (null != dlg) {
            // cancel() also dismisses the dialog; the null returned for rejected arguments is
            // ignored here.
            dlg.cancel();
        }

    }
}
