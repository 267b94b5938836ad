/*
 * Shows a payment-result dialog chosen from a parameter string given earlier through setParams, so
 * setParams must come first. showDialog parses the string into mode, jumpUrl and sid, then builds
 * either a two-button dialog that can open jumpUrl in the in-app browser (mode 2) or a one-button
 * acknowledgement. Both dialogs report clicks to the caller's PayDialogCallback and log behaviour
 * strings keyed by sid, all through the one shared instance.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

public class PayDialogManager {
	private static PayDialogManager instance = null;
	public int mode;
	private String params = null;
	private String jumpUrl = null;
	/**
	 * Last sid value parsed; forms the behaviour keys pay.<sid>, pay.<sid>.ok and
	 * pay.<sid>.cancel.
	 */
	public String sid = null;

	public interface PayDialogCallback {
		void onConfirm();

		void onCancel();
	}

	private PayDialogManager() {
		params = null;
		jumpUrl = null;
		sid = null;
	}

	public static synchronized PayDialogManager getInstance() {
		if (instance == null) {
			instance = new PayDialogManager();
		}
		return instance;
	}

	public void showDialog(PayDialogCallback callback) {
		parseParams(params);
		Dialog dialog = null;
		// mode 2: a jump url is present, offer to open it
		if (mode == 2) {
			dialog = createConfirmDialog(callback);
		} else {
			dialog = createSuccessDialog(callback);
		}
		if (dialog != null) {
			MiddlewareProxy.saveBehaviorStr(String.format("pay.%s", sid));
			dialog.show();
		}
	}

	/**
	 * 一个确定按钮
	 */
	public Dialog createSuccessDialog(final PayDialogCallback callback) {
		final Context context = MiddlewareProxy.getUiManager().getActivity();
		// 从resid获取button的名字和title的名字
		String ok = context.getString(R.string.button_ok);
		String content = context.getString(R.string.pay_success);

		final Dialog dialog = DialogFactory.createPromptDialog(context,
		        context.getString(R.string.revise_notice), (CharSequence) content, ok);
		TextView contentView = (TextView) dialog.findViewById(R.id.prompt_content);
		if (contentView != null) {
			contentView.setGravity(Gravity.CENTER);
		}

		View ok_btn = dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here onConfirm runs before the dialog is dismissed, while the two-button dialog
				// dismisses first and then notifies the caller.
				if (callback != null) {
					callback.onConfirm();
				}
				MiddlewareProxy.saveBehaviorStr(String.format("pay.%s.ok", sid));
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 两个按钮
	 */
	public Dialog createConfirmDialog(final PayDialogCallback callback) {
		final Context context = MiddlewareProxy.getUiManager().getActivity();
		// 从resid获取button的名字和title的名字
		String cancel = context.getString(R.string.button_cancel);
		String ok = context.getString(R.string.button_ok);
		String content = context.getString(R.string.paysuccess_tips);

		final Dialog dialog = DialogFactory.createConfirmDialog(context,
		        context.getString(R.string.revise_notice), content, cancel, ok);
		TextView contentView = (TextView) dialog.findViewById(R.id.prompt_content);
		if (contentView != null) {
			contentView.setGravity(Gravity.CENTER);
		}
		View ok_btn = dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// jumpUrl is read when the button is pressed, not when the dialog is built, so a
				// later parse changes the page opened; the page title comes from a string
				// resource.
				String Title = context.getString(R.string.gzngh_introproduct_text);
				final ActionRequest request = new ActionRequest(1, 2804);
				request.setParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(Title,
				        jumpUrl)));
				MiddlewareProxy.executorAction(request);

				dialog.dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
				MiddlewareProxy.saveBehaviorStr(String.format("pay.%s.ok", sid));
			}
		});

		View cancel_btn = dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.onCancel();
				}
				MiddlewareProxy.saveBehaviorStr(String.format("pay.%s.cancel", sid));
			}
		});
		return dialog;
	}

	/**
	 * Splits on & and fills mode, jumpUrl and sid; params must be non-null. mode is reset to 1 on
	 * each call, but jumpUrl and sid keep their earlier values when the string lacks those keys.
	 */
	private void parseParams(String params) {
		String[] strs = params.split("&");
		mode = 1;
		// Walking backwards means that for a repeated key the leftmost piece is applied last and
		// wins: for sid=a&jumpurl=x&sid=b, i=2 sets sid=b, then i=0 sets sid=a.
		for (int i = strs.length - 1; i >= 0; i--) {
			if (strs[i].contains("jumpurl=")) {
				// The value is cut after the key's length, which assumes the piece begins with the
				// key; it is then URL-decoded and trimmed, so jumpurl=%20 becomes empty.
				jumpUrl = strs[i].substring("jumpurl=".length(), strs[i].length());
				jumpUrl = Uri.decode(jumpUrl).trim();
				// A non-empty decoded URL sets mode 2; an empty one leaves mode unchanged.
				if (!TextUtils.isEmpty(jumpUrl)) {
					mode = 2;
				}
			}
			if (strs[i].contains("sid=")) {
				sid = strs[i].substring("sid=".length(), strs[i].length());
			}
		}
	}

	public void setParams(String params) {
		this.params = params;
	}
}
