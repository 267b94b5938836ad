/*
 * Abstract bound service that hands clients a binder stub. A client registers one listener and
 * sends actions through the stub, and each action goes to the subclass's onRequest. The subclass
 * reports results through onActionSuccess or onActionFailure, which call that listener across the
 * process boundary. The listener is a single field shared by the stub and the outer service, so a
 * later setListener replaces the earlier one.
 */
package com.evtanix.imsdk.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evtanix.imsdk.ipc.IIpcActionListener;
import com.evtanix.imsdk.ipc.IIpcService;
import com.evtanix.imsdk.ipc.exception.IpcExcption;

public abstract class IpcService extends Service
{

    //监听数据
    private IIpcActionListener messageActionListener = null;

    @Override
    public final IBinder onBind(Intent intent)
    {
        return new MessageServiceImpl();
    }

    /**
     * Does nothing while no listener is registered; a RemoteException from the remote side is only
     * printed, so the caller never learns that delivery failed.
     */
    public final void onActionSuccess(int action,Bundle bundle)
    {
        if(messageActionListener!=null)
        {
            try {
                messageActionListener.onSuccess(action,bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void onActionFailure(int action,IpcExcption exception)
    {
        if(messageActionListener!=null)
        {
            Bundle bundle = new Bundle();
            // The exception travels inside the bundle as a Serializable under "ipc_exception", so
            // the receiving side must read it from that key.
            bundle.putSerializable("ipc_exception",exception);
            try {
                messageActionListener.onFailure(action,bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public abstract void onRequest(int action,Bundle bundle);


    /**
     *暴露IPC服务接口
     */
    class MessageServiceImpl extends IIpcService.Stub
    {

        private MessageServiceImpl() {}

        @Override
        public void setListener(IIpcActionListener listener) throws RemoteException
        {
            // Replaces any earlier listener; passing null stops all result callbacks.
            messageActionListener = listener;
        }

        @Override
        public void onAction(int action, Bundle bundle) throws RemoteException
        {
            onRequest(action,bundle);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        {
            // If dispatch throws, the exception is dropped and true is returned, so the binder
            // caller sees the call as handled.
            boolean result = true;
            try
            {
                result = super.onTransact(code, data, reply, flags);
            }
            catch (Exception e)
            {
               //吞了这个异常
            }
            return result;
        }
    }


}
