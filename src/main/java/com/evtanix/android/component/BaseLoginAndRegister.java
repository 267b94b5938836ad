/*
 * A LinearLayout base for login and register pages that can receive activity results and
 * third-party SDK outcomes. Every hook here is empty, so a page overrides only the ones it needs.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.SinaWeiboOperationManager;

/**
 * A page of the login shell that takes activity results and third-party sign-in answers.
 */
public class BaseLoginAndRegister extends LinearLayout implements SinaWeiboOperationManager.ThirdSdkListener {

    public BaseLoginAndRegister(Context context) {
        super(context);
    }

    public BaseLoginAndRegister(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The three SDK callbacks split an outcome into success with data, failure with a message, and
     * cancel.
     */
    @Override
    public void onThirdSDKRequestSuccess(int requestCode, Object data) {
    }

    @Override
    public void onThirdSDKRequestFail(int requestCode, String msg) {
    }

    @Override
    public void onThirdSDKRequestCancel(int requestCode) {
    }
}
