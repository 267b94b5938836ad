/*
 * Requests server info through the middleware and hands the reply to a listener.
 * requestHQServerInfo acquires an instance id, sends the request with it, and schedules
 * HANDLER_TIME_OUT 20 seconds later. receive cancels that timeout, stores non-empty DialogMessage
 * content in RuntimeDataManager, notifies mHqInfoListener and releases the id. If no reply arrives
 * in time, the handler releases the id instead.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.DataChannel;
import unnamed.RuntimeDataManager;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.DialogMessage;

public class HangqingServerInfoNetwork implements DataChannel {
	private OnHangqingServerInfoReceiveListener mHqInfoListener;
	private static final long TIME_INTERVAL_TWENTY_SEC = 20000L;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			InstanceIdManager.releaseInstanceId(HangqingServerInfoNetwork.this);
		};
	};

	@Override
	public void receive(ServerMessage msg) {
		// The pending timeout is cancelled first, so a reply stops the delayed second release of
		// the same id.
		mHandler.removeMessages(HANDLER_TIME_OUT);
		if (msg instanceof DialogMessage) {
			String serverInfo = ((DialogMessage) msg).getContent();
			if (serverInfo != null && !"".equals(serverInfo)) {
				RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
				if (runtimeDataManager != null) {
					// 存放服务器信息
					runtimeDataManager.setServerInfo(serverInfo);
				}
				if (mHqInfoListener != null) {
					mHqInfoListener.onHangqingServerInfoReceive(serverInfo);
				}
			}
		}
		// The id is released for every message, including non-DialogMessage replies and empty
		// content.
		InstanceIdManager.releaseInstanceId(this);
	}

	@Override
	public void request() {
		
	}
	public void requestHQServerInfo(){
		MiddlewareProxy.request(7001, 1256, getInstanceid(), "",
				true, true, false);
		mHandler.sendEmptyMessageDelayed(HANDLER_TIME_OUT,
				TIME_INTERVAL_TWENTY_SEC);
	}
	private static final int HANDLER_TIME_OUT =1;
	/**
	 * Returns -1 when InstanceIdManager throws QueueFullException; the request is then sent with
	 * -1.
	 */
	private int getInstanceid() {
		int id = -1;
		try {
			id = InstanceIdManager.acquireInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return id;
	}

	public OnHangqingServerInfoReceiveListener getmHqInfoListener() {
		return mHqInfoListener;
	}

	public void setmHqInfoListener(OnHangqingServerInfoReceiveListener mHqInfoListener) {
		this.mHqInfoListener = mHqInfoListener;
	}

	public interface OnHangqingServerInfoReceiveListener {
		/**
		 * 返回服务端获取的行情服务器信息
		 * 
		 * @param serverInfoString
		 */
		void onHangqingServerInfoReceive(String serverInfoString);

	}
}
