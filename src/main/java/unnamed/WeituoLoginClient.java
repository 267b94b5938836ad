/*
 * Sends one trading-account login request and turns the reply, or a timeout, into success or
 * failure handling. loginWithConfig stores the parameters, builds a binary packet that carries an
 * instance id from InstanceIdManager, starts a 20-second timer and sends the packet through
 * MiddlewareProxy; receive then cancels the timer and dispatches. Both outcomes take qsId and
 * branch code from the stored account or the passed config, hand off to WeituoLoginManager and
 * post a message to ReLoginManager's handler. release stops timing, drops the parameters and
 * returns the instance id.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交易账号登录客户端
 * 
 */
public class WeituoLoginClient implements DataChannel {

	protected Timer timeoutTimer; // 登录超时控制器
	protected TimerTask timeoutTask;
	/**
	 * Defaults are replaced on every login call.
	 */
	protected int loginStage = 2;
	protected int sessionType = 1; // 分支SESSION类型
	protected BrokerGroup config;
	protected LoginRequest loginParams;

	@Override
	public void request() {
	}

	public void login(LoginRequest params, int loginStage, int sessionType) {
		loginWithConfig(params, loginStage, sessionType, null);
	}

	public void loginWithConfig(LoginRequest params, int loginStage, int sessionType, BrokerGroup config) {
		Logger.info("wt_login_", "WeituoLoginClient loginWeiTuo");
		this.loginStage = loginStage;
		this.sessionType = sessionType;
		this.loginParams = params;
		this.config = config;

		// Stage and session type are also written into params, so the managers that later receive
		// params see them.
		params.loginStage = loginStage;
		params.sessionType = sessionType;

		// enqueue registers this client for an instance id before sending; that id (-1 if the
		// queue is full) goes into the version field.
		byte[] buffer = buildLoginPacket(params.account, params.goal, params.brokerId, params.branchId, params.accountType, params.password, params.authPwd, "" + enqueue(), params.clientInfo);
		// The timeout starts before the request is sent, so a reply cannot arrive and cancel it
		// before it exists.
		startTimeout();
		MiddlewareProxy.request(11601, 22300, 70024, buffer, 0, buffer.length, false, false, true);
	}

	/**
	 * 开始超时计时
	 */
	protected void startTimeout() {
		// The timer thread is created lazily; cancelTimer discards it after each outcome, so each
		// login gets a new one.
		if (timeoutTimer == null) {
			timeoutTimer = new Timer("timer_WeituoLogin");
		}
		if (timeoutTask != null) {
			cancelTimeout();
		}
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				onLoginFailed(null);
			}
		};
		// After 20000 ms with no reply, onLoginFailed runs with a null message on the timer
		// thread.
		timeoutTimer.schedule(timeoutTask, 20000L);
	}

	/**
	 * 取消对交易登录的超时倒计时
	 */
	protected void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}
	
	protected void cancelTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	/**
	 * 获取请求实例id
	 */
	protected int enqueue() {
		int instanceId = -1;
		try {
			instanceId = InstanceIdManager.acquireInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return instanceId;
	}

	/**
	 * 登录失败处理
	 * @param message
	 */
	protected void onLoginFailed(ServerMessage message) {
		cancelTimeout();
		
		cancelTimer();
		
		Logger.info("wt_login_", "WeituoLoginClient loginFailed");
		// The relogin handler is notified even when no login parameters are kept, for example
		// after release.
		ReLoginManager.getInstance().handler.sendEmptyMessage(4);
		
		if(loginParams == null || loginParams.account==null)
			return;
		
		UserAccount user = AccountManager.getInstance().findAccount(loginParams.account, loginParams.accountType);
		String qsId = "";
		String branchCode = "";
		if( user==null )
		{
			if( config != null )
			{
				qsId = config.qsId;
				branchCode = config.wtId;
			}
		}
		
		if (user != null && user.getLoginType() != null && user.getBranchCode() != null) {
            qsId = user.getLoginType();
            branchCode = user.getBranchCode();
        }
		
		WeituoLoginManager.getInstance().handleLoginFailure(this, message, branchCode, qsId, loginParams, loginStage);
	}
	
	private boolean isSuccessPayload(BinaryResponse response) {
		byte[] bs = response.getData();
		if (response == null || bs == null || bs.length < 16) {
			return false;
		}
		
		// Example: a 20-byte payload starting with sixteen 1s passes; a 0 in any of the first 16
		// bytes, or a payload shorter than 16 bytes, fails.
		for (int i = 0; i < 16; i++) {
			if (bs[i] != 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 登录到交易系统成功，准备开始处理业务
	 */
	protected boolean onLoginSuccess(ServerMessage message) {
		cancelTimeout();
		
		cancelTimer();
		
		Logger.info("wt_login_", "WeituoLoginClient loginSuccess");
		WeituoLoginManager manager = WeituoLoginManager.getInstance();
		
		if(loginParams != null && loginParams.account!=null)
		{
			UserAccount user = AccountManager.getInstance().findAccount(loginParams.account, loginParams.accountType);
			String qsId = "";
			String branchCode = "";
			if( user==null )
			{
				if( config != null )
				{
					qsId = config.qsId;
					branchCode = config.wtId;
				}
			}
			
			// Here a stored account wins as soon as its login type is non-null, so branchCode may
			// be null.
			if (user != null && user.getLoginType() != null ) {
	            qsId = user.getLoginType();
	            branchCode = user.getBranchCode();
	        }
			
			manager.handleLoginResult(message, branchCode, qsId, loginParams, sessionType, loginStage, config);
		}
		// After a stage-1 login, message 2 is delayed by 2000 ms; other stages send it at once.
		if(loginStage == 1)
		{
			ReLoginManager.getInstance().handler.sendEmptyMessageDelayed(2, 2 * 1000);
		}
		else
		{
			ReLoginManager.getInstance().handler.sendEmptyMessage(2);
		}
		
		return true;
	}


	@Override
	public void receive(ServerMessage message) {
		cancelTimeout();
		
		cancelTimer();
		
		// A binary reply succeeds only with result code 1 and a payload whose first 16 bytes all
		// equal 1, and fails otherwise. A reply that is not binary succeeds only as a dialog
		// message with id 3135.
		if (message instanceof BinaryResponse) {
			BinaryResponse response = (BinaryResponse) message;
			
			if (1 == (response.getResultCode())) {
				if (response != null
					&& response.getData() != null
					&& isSuccessPayload(response)) {
					if (!onLoginSuccess(message)) {
						onLoginFailed(message);
					}
				} else {
					onLoginFailed(message);
				}
				return;
			}
		}
		
		if (message instanceof DialogMessage && (((DialogMessage) message).getId() == 3135)) {
			onLoginSuccess(message);
		}else {
			onLoginFailed(message);
		}
	}

	public void release() {
		cancelTimeout();
		cancelTimer();
		loginParams = null;
		InstanceIdManager.releaseInstanceId(this);
	}

	/**
	 * 构造登录请求报文
	 * @return
	 */
	protected byte[] buildLoginPacket(String account, String goal, String brokerId, String branchId, String loginType, String password, String authPwd, String version, String clientInfo) {
		
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		PacketOutputStream dataArray = new PacketOutputStream(byteArray);

		byte[] out = null;

		try {

			int fieldCount;
			String hdInfo = MiddlewareProxy.getHdInfo(true);
			// The leading count is 9 without hardware info and 10 with it, matching whether the
			// optional trailing field is written.
			if (hdInfo == null || hdInfo.length() == 0) {
				fieldCount = 9;
			} else {
				fieldCount = 10;
			}
			dataArray.writeByte(fieldCount);

			// This first block writes an extra 0 byte after its tag. The later fields are a tag
			// byte, a short length and the raw bytes, and a null value writes length 0 and no
			// bytes.
			dataArray.writeByte(2); // field 2
			dataArray.writeByte(0);
			if (branchId != null) {
				dataArray.writeShort(branchId.length());// 数据长度
				dataArray.write(branchId.getBytes());
			} else {
				dataArray.writeShort(0);
			}

			dataArray.writeByte(1); // field 1
			if (loginType != null) {
				dataArray.writeShort(loginType.length());
				dataArray.write(loginType.getBytes());
			} else {
				dataArray.writeShort(0);
			}


			dataArray.writeByte(2); // field 2
			if (account != null) {
				dataArray.writeShort(account.getBytes().length);
				dataArray.write(account.getBytes());
			} else {
				dataArray.writeShort(0);
			}

			dataArray.writeByte(3); // field 3
			if (goal != null) {
				dataArray.writeShort(goal.length());
				dataArray.write(goal.getBytes());
			} else {
				dataArray.writeShort(0);
			}

			dataArray.writeByte(4); // field 4
			if (brokerId != null) {
				dataArray.writeShort(brokerId.length());// 券商id
				dataArray.write(brokerId.getBytes());
			} else {
				dataArray.writeShort(0);
			}

			dataArray.write(5); // field 5
			if (password != null) {
				dataArray.writeShort(password.length());
				dataArray.write(password.getBytes());
			}else {
				dataArray.writeShort(0);
			}

			dataArray.write(6); // field 6
			if (authPwd != null) {
				dataArray.writeShort(authPwd.length());
				dataArray.write(authPwd.getBytes());
			} else {
				dataArray.writeShort(0);
			}

			dataArray.write(7); // field 7
			dataArray.writeShort(version.length());
			dataArray.write(version.getBytes());

			dataArray.write(8); // field 8
			dataArray.writeShort(clientInfo.length());
			dataArray.write(clientInfo.getBytes());

			if ((fieldCount == 10) && (hdInfo != null)) {
				dataArray.write(9); // field 9
				dataArray.writeShort(hdInfo.length());
				dataArray.write(hdInfo.getBytes());
			}

			// If anything throws before this point, out stays null and the stream is still closed
			// in finally.
			out = byteArray.toByteArray();
		} catch (Exception exception) {

		} finally {
			try {
				dataArray.close();
			} catch (IOException e) {
			}
		}

		return out;
	}
}
