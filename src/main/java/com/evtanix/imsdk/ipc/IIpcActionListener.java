package com.evtanix.imsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback from IpcService to the client; action is the id the client gave the request.
 */
public interface IIpcActionListener extends IInterface {

    void onSuccess(int action, Bundle bundle) throws RemoteException;

    void onFailure(int action, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IIpcActionListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
