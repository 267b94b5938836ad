/*
 * Turns a server message into a user notice, handling only DialogMessage instances with non-empty
 * content. The display work is posted to the UI manager's handler, so it runs on that handler's
 * thread. Inside the posted task, the show type picks either a modal AlertDialog with a single OK
 * button or a toast on the application context.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * 公告对话框获取管理类
 */
public class NoticeDialogManager {

	private static NoticeDialogManager instance;

	private NoticeDialogManager() {
	}

	public static NoticeDialogManager getInstance() {
		if (instance == null) {
			instance = new NoticeDialogManager();
		}
		return instance;
	}

	/**
	 * 显示公告对话框
	 */
	public void showNotice(final ServerMessage message) {
		if (message instanceof DialogMessage) {
			final String content = ((DialogMessage) message).getContent();
			// Null or empty content ends here, so nothing is posted and no dialog or toast
			// appears.
			if (content == null || "".equals(content)) {
				return;
			}
			UiManager ui = MiddlewareProxy.getUiManager();
			// If the UI manager or its handler is not available yet, the notice is dropped rather
			// than queued.
			if (ui != null && ui.getHandler() != null) {
				ui.getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (((DialogMessage) message).getShowType() == 2) {
							// The dialog path needs a live activity context, so it returns
							// silently when the main activity is finished; the toast path below
							// does not check this.
							if (HexinUtils.isHexinActivityFinished()) {
								return;
							}
							Context context = MiddlewareProxy.getUiManager()
									.getContext();
							String title = context
									.getString(R.string.notice);
							String message = content;
							String ok = context
									.getString(R.string.label_ok_key);
							AlertDialog notice = buildAlertDialog(context,
									title, message, ok);
							notice.show();
						} else {
							ToastUtil.showToast(HexinApplication.getInstance(),
									content,
									4000, 1);
						}
					}

				});
			}
		}
	}

	/**
	 * 创建一个AlertDialog
	 */
	private AlertDialog buildAlertDialog(final Context context,
			final String title, final String message, final String ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}
}
