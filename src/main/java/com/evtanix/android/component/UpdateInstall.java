/*
 * Shows an install prompt with update and cancel buttons, both wired to this view when inflation
 * finishes. Cancel dispatches BackAction(1) through MiddlewareProxy. Update dispatches the same
 * action and then calls installUpdate on the AutoUpdateManager's file list manager. DIALOGID is a
 * public constant that is not read here.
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

public class UpdateInstall extends LinearLayout implements View.OnClickListener {
    public static final int DIALOGID = 2057;
    private Button updateButton;
    private Button cancelButton;

    /**
     * The defStyle argument is not passed on; only context and attrs reach the superclass.
     */
    public UpdateInstall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
    public UpdateInstall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UpdateInstall(Context context) {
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
                MiddlewareProxy.executorAction(new BackAction(1));
                break;

            case R.id.btn_update:
                // The BackAction is dispatched before installUpdate, which is the reverse of
                // UpdateInstallForce's order.
                MiddlewareProxy.executorAction(new BackAction(1));
                AutoUpdateManager.getInstance().getFileListManager().installUpdate();
                break;

            default:
                break;
        }
    }

}
