/*
 * Receives an IpcConnection answer on the main thread: bundle or exception.
 */
package com.evtanix.imsdk.ipc.listener;

import android.os.Bundle;

import com.evtanix.imsdk.ipc.exception.IpcExcption;

public interface OnIpcActionListener {

    void onSuccess(Bundle bundle);

    void onFailure(IpcExcption excption);
}
