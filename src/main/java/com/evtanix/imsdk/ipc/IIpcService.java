package com.evtanix.imsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of IpcService. The service runs in the app's own process, so the binder is
 * always the local Stub.
 */
public interface IIpcService extends IInterface {

    void setListener(IIpcActionListener listener) throws RemoteException;

    void onAction(int action, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IIpcService {

        private static final String DESCRIPTOR = "com.evtanix.imsdk.ipc.IIpcService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIpcService asInterface(IBinder binder) {
            return binder == null ? null : (IIpcService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
