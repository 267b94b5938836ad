/*
 * Handles a broadcast from another app asking to open this app at a given page. It clears any
 * earlier pending jump, builds a JumpTarget when the extras say "stock_assistant", and then starts
 * this app's launch activity. The JumpTarget is kept in a static field so code running after
 * launch can read it.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import unnamed.JumpTarget;

/**
 * 其他app横向跳转到本应用，跳到指定页面,带参数。
 * 
 * 
 */
public class JumpFromOtherAppReceiver extends BroadcastReceiver {
    // 滞后保存待跳转参数
    public static JumpTarget pendingJumpParam = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.evtanix.plat.android.uninstallException".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Broadcasts without a "param_type" extra are dropped and leave the old pendingJumpParam
        // in place; with any other param_type the old value is cleared and the app still launches
        // with no pending jump.
        if (extras == null || extras.get("param_type") == null) {
            return;
        }
        // 清空上一次残留的
        pendingJumpParam = null;
        String param_type = extras.get("param_type").toString();
        if ("stock_assistant".equals(param_type)) {
            // 构建pendingJumpParam
            buildJumpParam(extras);
        }

        PackageManager packageManager = context.getPackageManager();
        Intent ittent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(ittent);
    }

    private void buildJumpParam(Bundle extras) {
        String targetStockName = "", targetStockCode = "";
        int targetPageId = 2205; // 默认目标页面

        // 跳入目标页面时有效的页面列表
        int[] effectiveStockArray = null;

        // 当stock_assistant回跳时，用于指定替换的类对象等信息
        String replaceClassName = "";
        // 当stock_assistant回跳时，记录原有来自其他App跳过来的packageName
        String pkgName = "";

        // 当stock_assistant回跳时，标记要执行替换的界面
        boolean isReplaceAct = false;

        if (extras.get("param_stock_name") != null) {
            targetStockName = extras.get("param_stock_name").toString();
        }
        if (extras.get("param_stock_code") != null) {
            targetStockCode = extras.get("param_stock_code").toString();
        }
        // Example: extras without "param_target_pageid" give 2205, which the check below turns
        // into 2351; a sender asking for 2205 explicitly also gets 2351.
        targetPageId = extras.getInt("param_target_pageid", 2205);
        effectiveStockArray = extras.getIntArray("param_effective_pagelist");
        // The replace flag depends only on whether a page list was sent, so even an empty array
        // sets it.
        if (null != effectiveStockArray) {
            // 非null, 需要置标识
            isReplaceAct = true;
        }
        if (extras.get("param_class_name") != null) {
            replaceClassName = extras.get("param_class_name").toString();
        }
        if (extras.get("param_package_name") != null) {
            pkgName = extras.get("param_package_name").toString();
        }
        if (targetPageId == 2205) {
            targetPageId = 2351;
        }
        // Text fields default to empty strings when their extras are absent, while the page list
        // stays null.
        pendingJumpParam = new JumpTarget(targetStockName, targetStockCode, targetPageId,
                effectiveStockArray, replaceClassName, pkgName, isReplaceAct, "stock_assistant",
                true);
    }
}
