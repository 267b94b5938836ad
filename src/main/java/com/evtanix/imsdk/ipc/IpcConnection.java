/*
 * Routes requests from app code to a local IpcService and carries their answers back. Each
 * postRequest takes an id from a counter. That id keys the caller's listener and goes to the
 * service as the action number, and the IIpcActionListener callbacks bring it back to answer().
 * Until the binder arrives, ids and bundles wait in the pending queues. A failed bind or a lost
 * service fails them with SERVICE_DISCONNECT. The instance lock guards the shared state.
 */
package com.evtanix.imsdk.ipc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of an IpcService: binds it on the first request, queues requests until bound, and
 * hands each answer to the listener of its request on the main thread.
 */
public class IpcConnection {

    private final Context context;
    private final Class<? extends Service> serviceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only between a successful onServiceConnected and the next failure or disconnect; it
     * decides whether postRequest sends at once or queues.
     */
    private IIpcService service = null;
    /**
     * Stays true once bindService succeeds, so only the first queued request starts binding.
     */
    private boolean binding = false;
    /**
     * The first request gets id 1.
     */
    private int lastId = 0;
    private final SparseArray<OnIpcActionListener> listeners = new SparseArray<>();
    /**
     * A list keeps queued requests in posting order; the SparseArray holds each one's bundle.
     */
    private final List<Integer> pendingIds = new ArrayList<>();
    private final SparseArray<Bundle> pendingRequests = new SparseArray<>();

    public IpcConnection(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public synchronized void postRequest(Bundle bundle, OnIpcActionListener listener) {
        int id = ++lastId;
        // Without a listener nothing is stored, and the answer for this id is dropped.
        if (listener != null) {
            listeners.put(id, listener);
        }
        if (service != null) {
            send(id, bundle);
            return;
        }
        pendingIds.add(id);
        pendingRequests.put(id, bundle);
        if (!binding) {
            // A false return means no connection will ever arrive, so the queued requests fail at
            // once.
            binding = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
            if (!binding) {
                failPending();
            }
        }
    }

    private void send(int id, Bundle bundle) {
        try {
            service.onAction(id, bundle);
        } catch (RemoteException e) {
            // A RemoteException fails only this request; the service reference is kept.
            answer(id, null, new IpcExcption(IpcExcption.SERVICE_DISCONNECT, e));
        }
    }

    /**
     * Answers every queued id with SERVICE_DISCONNECT and empties both queues.
     */
    private synchronized void failPending() {
        for (int id : pendingIds) {
            answer(id, null, new IpcExcption(IpcExcption.SERVICE_DISCONNECT));
        }
        pendingIds.clear();
        pendingRequests.clear();
    }

    /**
     * The listener is removed under the lock, so each id is answered at most once; a later answer
     * for the same id finds nothing.
     */
    private void answer(final int id, final Bundle result, final IpcExcption exception) {
        final OnIpcActionListener listener;
        synchronized (this) {
            listener = listeners.get(id);
            listeners.remove(id);
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(exception);
                }
            }
        });
    }

    private final IIpcActionListener actionListener = new IIpcActionListener.Stub() {
        @Override
        public void onSuccess(int action, Bundle bundle) {
            answer(action, bundle, null);
        }

        @Override
        public void onFailure(int action, Bundle bundle) {
            // A missing bundle or "ipc_exception" entry becomes an UNKOWN-coded exception.
            IpcExcption exception = bundle == null ? null : (IpcExcption) bundle.getSerializable("ipc_exception");
            answer(action, null, exception == null ? new IpcExcption(IpcExcption.UNKOWN) : exception);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (IpcConnection.this) {
                service = IIpcService.Stub.asInterface(binder);
                // asInterface uses queryLocalInterface, so a binder from another process yields
                // null and fails the queue.
                if (service == null) {
                    binding = false;
                    failPending();
                    return;
                }
                try {
                    // The listener is registered before the flush so answers to flushed requests
                    // reach answer().
                    service.setListener(actionListener);
                } catch (RemoteException e) {
                    service = null;
                    binding = false;
                    failPending();
                    return;
                }
                for (int id : pendingIds) {
                    send(id, pendingRequests.get(id));
                }
                pendingIds.clear();
                pendingRequests.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (IpcConnection.this) {
                service = null;
                binding = false;
                // Every id still holding a listener was sent but never answered; queuing these ids
                // makes failPending report SERVICE_DISCONNECT to each.
                for (int i = 0; i < listeners.size(); i++) {
                    pendingIds.add(listeners.keyAt(i));
                }
            }
            failPending();
        }
    };
}
