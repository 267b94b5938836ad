/*
 * Starts crash monitoring. It first submits the stack-trace files saved under the exception
 * directory, then installs an ExceptionHandler that wraps the previous default handler.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import android.content.Context;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.SubmitHistoryInfo;

public class ExceptionMonitor {

    private final static String DIR_PATH = CommonInfo.ROOT_PATH + "/performancemonitor/exception/";
    private static final String TAG = "ExceptionMonitor";

    /**
     * 注册异常捕获处理程序，上保存的异常堆栈文件上传
     */
    public static void start(Context ctx) {
        SubmitHistoryInfo.submitStackTraces(ctx, DIR_PATH);
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This check keeps repeated start calls from wrapping one ExceptionHandler inside another.
        if (!(oldHandler instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ctx, oldHandler));
        }
    }

}
