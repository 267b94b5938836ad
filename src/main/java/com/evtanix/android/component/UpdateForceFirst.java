/*
 * Shows an update prompt whose ok button installs the update and whose cancel button only
 * dispatches BackAction(1) through MiddlewareProxy. The ok button dispatches the same action right
 * after calling installUpdate. Unlike the other prompts, it sends no log and applies no theme. The
 * message text comes from parseRuntimeParam and is posted through a Handler that only the
 * two-argument constructor creates.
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
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AutoUpdateManager;
import unnamed.BackAction;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class UpdateForceFirst extends LinearLayout implements
		PageComponent, View.OnClickListener {

	private Handler handler;
	private TextView contentText;
	private Button okButton;
	private Button cancelButton;
	private String message = "";
	public UpdateForceFirst(Context context) {
		super(context);
	}

	public UpdateForceFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.handler = new Handler();
	}
	public UpdateForceFirst(Context context, AttributeSet attrs, int defStyle) {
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
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btn_cancel:
			MiddlewareProxy.executorAction(new BackAction(1));
			break;

		case R.id.btn_ok:
			// installUpdate is called before the BackAction is dispatched, which is the reverse of
			// the order in UpdateInstall.
			AutoUpdateManager.getInstance().getFileListManager().installUpdate();
			MiddlewareProxy.executorAction(new BackAction(1));
			break;

		default:
			break;
		}
	}

	/**
	 * Always returns 0; the argument is not read.
	 */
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
		if (param != null) {
			if (param.getValueType() == 26) {
				// Only value type 26 is read. A null or empty string leaves the text unchanged,
				// and the posted Runnable reads the field when it runs.
				message = (String) param.getValue();
				if (message != null && !message.equals("")) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							contentText.setText(message) ;
						}
					});


				}
			}
		}
	}


	@Override
	public void unlock() {
	}

}
