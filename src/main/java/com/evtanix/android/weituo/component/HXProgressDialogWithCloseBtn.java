/*
 * Progress view with a spinning image and a close area, plus a factory for a non-cancelable dialog
 * that hosts it. showWaitingView starts a task that rotates the image matrix by -20 degrees every
 * 80 ms and stores the close listener. hideDialogView stops the task and clears the listener, so a
 * close tap after hiding does nothing.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

public class HXProgressDialogWithCloseBtn extends RelativeLayout implements View.OnClickListener {

	private ImageView waitingView;
	private TextView contentText;
	private View closeView;
	private CloseListener closeListener;

	public HXProgressDialogWithCloseBtn(Context context) {
		super(context);
	}
	
	public HXProgressDialogWithCloseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		contentText = (TextView) findViewById(R.id.content);
		waitingView = (ImageView) findViewById(R.id.waiting_view);
		closeView = findViewById(R.id.closeLayout);
		closeView.setOnClickListener(this);
	}
	
	/**
	 * With showPic false both the spinner and the close area are hidden; true leaves their
	 * visibility unchanged.
	 */
	public void setDialogContent(String text, boolean showPic) {
		contentText.setText(text);
		if (!showPic) {
			waitingView.setVisibility(View.GONE);
			closeView.setVisibility(View.GONE);
		}
	}
	
	public void showWaitingView(CloseListener listener) {
		if (waitingView != null) {
			handler.postDelayed(rotateTask, 80);
		}
		closeListener = listener;
	}
	
	public void hideDialogView() {
		if (waitingView != null) {
			handler.removeCallbacks(rotateTask);
		}
		closeListener = null;
	}

	@Override
	public void onClick(View view) {
		// Ignores clicks when no listener is stored, for example before showWaitingView or after
		// hideDialogView.
		if (view == closeView && closeListener != null) {
			closeListener.onClose();
		}
	}
	
	private Handler handler = new Handler();
	private Runnable rotateTask = new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself, so it keeps running until removeCallbacks. The pivot is the view's
			// centre; for example, a 48x48 view turns around (24, 24).
			if (waitingView != null) {
				Matrix matrix = waitingView.getImageMatrix();
				matrix.postRotate(-20, waitingView.getWidth() * 1.0f / 2, waitingView.getHeight() * 1.0f / 2);
				waitingView.invalidate();
				handler.postDelayed(rotateTask, 80);
			}
		}
	};
	
	public interface CloseListener {
		void onClose();
	}
	
	/**
	 * Returns null when the middleware has no host activity. Otherwise the dialog cannot be closed
	 * by back or an outside touch and is as wide as its content, so closing depends on the close
	 * listener or code.
	 */
	public static Dialog createDialog(View view) {
		if (MiddlewareProxy.getHexin() != null) {
			Dialog dialog = new Dialog(MiddlewareProxy.getHexin(), R.style.JiaoYiDialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.hexin_middle_tip_dialog_bg);
			dialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
			return dialog;
		}
		return null;
	}
}
