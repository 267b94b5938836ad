/*
 * Shows a forced install prompt with update and cancel buttons, both found by id and wired to this
 * view once inflation finishes. Update calls installUpdate on the AutoUpdateManager's file list
 * manager and then dispatches BackAction(1). Cancel calls MiddlewareProxy.exitApp.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AutoUpdateManager;
import unnamed.BackAction;

public class UpdateInstallForce extends LinearLayout implements View.OnClickListener {
    public static final int DIALOGID = 2814;
    private Button updateButton;
    private Button cancelButton;

    /**
     * defStyle is dropped; only context and attrs reach the superclass.
     */
    public UpdateInstallForce(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
    public UpdateInstallForce(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UpdateInstallForce(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateButton = (Button) findViewById(R.id.btn_update);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_cancel:
                // Unlike UpdateInstall, cancelling here does not dispatch a BackAction; it calls
                // exitApp.
                MiddlewareProxy.exitApp();
                break;

            case R.id.btn_update:
                // installUpdate runs before the BackAction is dispatched.
                AutoUpdateManager.getInstance().getFileListManager().installUpdate();
                MiddlewareProxy.executorAction(new BackAction(1));
                break;

            default:
                break;
        }
    }

}
