/*
 * Keeps MQTT connections in a static pool by key; each connection builds an MQClient and drives it
 * with Eclipse Paho listener types. It tracks one status value that every callback updates through
 * setStatus, which notifies the status listener only on a real change. connect reuses a live
 * session with the same client id, disconnects and reconnects for a different id, or otherwise
 * builds a fresh client. subscribe, unsubscribe and publish act only while connected and otherwise
 * fail at once with code 32104. Incoming messages are wrapped with the username and passed to the
 * message listener.
 */
package com.evtanix.imsdk.mq;

import android.content.Context;

import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.exceptions.MQToken;
import com.evtanix.imsdk.mq.expands.MQCallback;
import com.evtanix.imsdk.mq.expands.MQClient;
import com.evtanix.imsdk.mq.expands.MQMessage;
import com.evtanix.imsdk.mq.expands.MQOptions;
import com.evtanix.imsdk.mq.expands.MQSocketFactory;
import com.evtanix.imsdk.mq.expands.MQStatus;
import com.evtanix.imsdk.mq.interfaces.IMQConnection;
import com.evtanix.imsdk.mq.listeners.OnMQActionListener;
import com.evtanix.imsdk.mq.listeners.OnMQMessageListener;
import com.evtanix.imsdk.mq.listeners.OnMQStatusListener;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQConnection implements IMQConnection
{
	
	/**连接池**/
	private static final Map<String, MQConnection> connections;

	static
	{
		// Keyed by the caller's key, not by host or port.
		connections = new HashMap<String, MQConnection>();
	}
	
	//创建连接
	public static MQConnection create(String key,String host,String port,boolean tls)
	{
		MQConnection conn;
		// The first create for a key fixes host, port and tls; for example,
		// create("a","h1","1883",false) followed by create("a","h2","8883",true) returns the h1
		// connection both times.
		if (connections.containsKey(key))
		{
			conn = connections.get(key);
		}
		else
		{
			conn = new MQConnection(host,port,tls);
			// The scheme in this log line is only for display; the URI actually used comes from
			// generateServerUri.
			MQLogger.get().debug("Create MQConnection : "+(tls?"tls://":"tcp://")+host + ":" + port+"@"+key, null);
			connections.put(key, conn);
		}
		return conn;
	}
	
	/**
	 * 已经存在的连接
	 * @param key
	 * @return
	 */
	public static MQConnection get(String key)
	{
		if(connections.containsKey(key)){
			return connections.get(key);
		}else{
			return null;
		}
	}

	private static String generateServerUri(String host,String port,boolean tls)
	{
		return (tls?"ssl://":"tcp://")+ host + ":" + port;
	}

	
	private final String host;
	private final String port;
	private final boolean tls;
	
	// 回调事件
	private OnMQStatusListener statusListener = null;
	private OnMQMessageListener messageListener = null;
	
	// 状态
	private MQStatus status = MQStatus.NONE;
	
	// 配置
	private MQOptions options = null;
	
	// 客户端
	private MQClient client = null;

	private MQConnection(String host,String port,boolean tls)
	{
		this.host = host;
		this.port = port;
		this.tls = tls;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getClientId()
	{
		// Empty string until a client has been created.
		return client!=null?client.getClientId():"";
	}

	public String getServerUri()
	{
		return generateServerUri(host,port,tls);
	}

	public boolean isSSL()
	{
		return tls;
	}

	public boolean isConnecting()
	{
		return this.status.isConnecting();
	}

	public boolean isConnected()
	{
		return this.status.isConnected();
	}
	
	public boolean isClosed() {
		return this.status.isClosed();
	}
	
	public boolean isDisconnected() {
		return this.status.isDisconnected();
	}

	public boolean isAutomaticReconnect()
	{
		if(options!=null){
			return options.isAutomaticReconnect();
		}
		return false;
	}
	
	/**
	 * Null before the first connect; after that, the options actually used, including defaults.
	 */
	public MQOptions getOptions()
	{
		return options;
	}

	public String getUsername()
	{
		return options!=null?options.getUserName():"";
	}

    public String getPassword()
    {
        // Empty when there are no options or no password; otherwise the password chars are turned
        // into a String.
        return options!=null && options.getPassword()!=null? new String(options.getPassword()):"";
    }

	/*
	 * 创建客户端
	 */
	private MQClient createClient(Context context, String clientId) 
	{
		// The callback installed here moves the status on connect, loss and reconnect; doConnect
		// removes it from an old client before replacing that client.
		MQClient mqClient = new MQClient(context, getServerUri(),clientId);

		mqClient.setCallback(new MQCallback()
		{

			@Override
			public void connectComplete(boolean reconnect, String serverURI)
			{
				if (MQLogger.get().isDebug())
				{
					MQLogger.get().debug("connectComplete : reconnect[" + reconnect + "] serverURL[" + serverURI + "]", null);
				}
				// The connect action listener also sets CONNECT_SUCCESS, and setStatus skips the
				// repeat, so the status listener hears it once.
				if(reconnect){
					setStatus(MQStatus.RECONNECT_SUCCESS);
				}else{
					setStatus(MQStatus.CONNECT_SUCCESS);
				}
			}
			
			@Override
			public void connectionLost(Throwable cause) 
			{
				if (MQLogger.get().isDebug()) 
				{
					MQLogger.get().debug("connectionLost", cause);
				}

				// For example, a loss with a cause while automatic reconnect is on gives
				// RECONNECT_ING; a loss with no cause, or with reconnect off, gives DISCONNECTED;
				// if the status already counts as closed, it returns to NONE.
				if(!isClosed())
				{
					if(cause!=null && isAutomaticReconnect()){
						setStatus(MQStatus.RECONNECT_ING,cause);
					}else{
						setStatus(MQStatus.DISCONNECTED,cause);
					}
				}
				else
				{
					setStatus(MQStatus.NONE,cause);
				}
			}

			@Override
			public void messageArrived(String topic, MqttMessage message)
			{
				// The payload is decoded here only for the debug log, so any failure is ignored
				// and the message is still delivered.
				try {
					if (MQLogger.get().isDebug()) {
						String content = new String(message.getPayload());
						MQLogger.get().debug("messageArrived : " + content, null);
					}
				}catch (Exception e){}

				handleMessage(topic, message);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				
				if (MQLogger.get().isDebug()) {
					MQLogger.get().debug("deliveryComplete", null);
				}
				
			}


		});
		
		return mqClient;
	}

	/*
	 * 连接操作
	 */
	private void doConnect(final Context context,final String clientId,final MQOptions options,final OnMQActionListener actionListener) {
		
		try 
		{
			// For a tls connection without a socket factory, the default SSL factory is set on the
			// options in use, which can be the caller's own object.
			MQOptions connectOptions = (options==null?new MQOptions():options);
			if(isSSL() && connectOptions.getSocketFactory()==null){
				connectOptions.setSocketFactory(MQSocketFactory.getSSLDefaultSocketFactory());
			}

			// Stored before connecting so that isAutomaticReconnect and getUsername see these
			// options in later callbacks.
			this.options = connectOptions;

			// A previous client is detached and asked to disconnect before it is replaced.
			if (client != null)
			{
				// Removing the callback first keeps the old client's loss or completion events
				// from changing this connection's status; any error from its disconnect is
				// ignored.
				client.setCallback(null);
				try
				{
					client.disconnect(this, null);
				}
				catch (Exception ignored) {}
			}

			// 创建客户端
			client = createClient(context, clientId);
			
			// Set after the new client exists and before connect starts, so listeners see the
			// attempt before any result.
			setStatus(MQStatus.CONNECT_ING);
			// 开始连接
			client.connect(connectOptions, this , new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken token) {
					setStatus(MQStatus.CONNECT_SUCCESS);
					
					if (actionListener != null) {
						actionListener.onSuccess(new MQToken(token));
					}
					
				}

				@Override
				public void onFailure(IMqttToken token, Throwable cause) {

					setStatus(MQStatus.CONNECT_ERROR);
					
					if (actionListener != null) {
						actionListener.onFailure(new MQToken(token), new MQException(cause));
					}
					
				}
				
			});
			
		} catch (Exception e) {
			
			// A failure to start the attempt, including during client creation, is reported like a
			// failed connect, with a null token.
			setStatus(MQStatus.CONNECT_ERROR);
			
			if (actionListener != null) {
				actionListener.onFailure(new MQToken(null), new MQException(e));
			}
			
		}
		
	}

	private MQToken createToken(final IMqttToken token) 
	{
		return new MQToken(token);
	}


	@Override
	public void connect(final Context context,final String clientId, final MQOptions options, final OnMQActionListener actionListener) 
	{
		// A null or empty client id fails at once with code 2; on this path and on the same-id
		// path, actionListener is called directly, so it is required.
		if (clientId == null || "".equals(clientId)) 
		{
			actionListener.onFailure(new MQToken(null), new MQException(2));
			return;
		}
		
		MQLogger.get().debug("Connecting  : " + clientId, null);
		
		if (isConnected()) 
		{
			// With the same id, success is reported at once with an empty token; with a different
			// id, the new connect starts after disconnect finishes, whether it succeeded or
			// failed.
			if (clientId.equals(getClientId())) 
			{
				actionListener.onSuccess(createToken(null));
			} 
			else 
			{
				// 断开连接
				disconnect(new OnMQActionListener() {

					@Override
					public void onSuccess(MQToken asyncToken) {
						
						// 连接请求
						doConnect(context,clientId,options,actionListener);
						
					}

					@Override
					public void onFailure(MQToken asyncToken, MQException exception) {

						// 连接请求
						doConnect(context,clientId,options,actionListener);
						
					}
				});
			}
		}
		else
		{
			// Covers every state other than connected, including connecting, so a new client is
			// always built here.
			doConnect(context,clientId, options, actionListener);
		}
	}


	@Override
	public void disconnect(final OnMQActionListener actionListener) {

		if (isConnected()) 
		{
			MQLogger.get().debug("Disconnect  : " + getClientId(), null);
			
			try 
			{
				// Both outcomes drop the client reference, so a later connect must build a new
				// one; only success sets CONNECT_CLOSED, and failure sets NONE.
				client.disconnect(this, new IMqttActionListener() {

					@Override
					public void onSuccess(IMqttToken token) 
					{
						setStatus(MQStatus.CONNECT_CLOSED);

						client.setCallback(null);
						client = null;
						
						if (actionListener != null) {
							actionListener.onSuccess(createToken(token));
						}
					}

					@Override
					public void onFailure(IMqttToken token, Throwable cause) 
					{
						setStatus(MQStatus.NONE);

						client.setCallback(null);
						client = null;
						
						if (actionListener != null) 
						{
							actionListener.onFailure(createToken(token), new MQException(cause));
						}
					}
				});
				
			} catch (Exception e) {
				
				// If disconnect throws synchronously, the status becomes NONE but the client is
				// kept.
				setStatus(MQStatus.NONE);
				
				if (actionListener != null) 
				{
					actionListener.onFailure(createToken(null), new MQException(e));
				}
			}
		}
		else
		{
			if (actionListener != null) 
			{
				// subscribe, unsubscribe and publish use the same code 32104 when not connected.
				actionListener.onFailure(createToken(null), new MQException(32104));
			}
		}
	}

	@Override
	public void subscribe(String topicFilter, int qos, final OnMQActionListener actionListener) 
	{
		
		if (isConnected()) 
		{
			MQLogger.get().debug("Subscribe  : " + topicFilter + " qos = " + qos, null);
			
			try 
			{
				// Results are passed on unchanged; with a null actionListener the operation runs
				// with no report back.
				client.subscribe(topicFilter, qos, this, new IMqttActionListener() {

					@Override
					public void onSuccess(IMqttToken token) {
						
						if (actionListener != null) {
							actionListener.onSuccess(createToken(token));
						}
					}

					@Override
					public void onFailure(IMqttToken token, Throwable cause) {
						
						if (actionListener != null) {
							actionListener.onFailure(createToken(token), new MQException(cause));
						}
					}
					
				});
				
			} catch (Exception e) {
				
				if (actionListener != null) {
					actionListener.onFailure(createToken(null), new MQException(e));
				}
			}
		}
		else
		{
			if (actionListener != null) {
				actionListener.onFailure(createToken(null), new MQException(32104));
			}
		}
		
	}

	@Override
	public void unsubscribe(String topicFilter, final OnMQActionListener actionListener) {
		
		if (isConnected()) 
		{
			MQLogger.get().debug("Unsubscribe  : " + topicFilter, null);
			
			try 
			{
				client.unsubscribe(topicFilter, this, new IMqttActionListener() {

					@Override
					public void onSuccess(IMqttToken token) 
					{
						
						if (actionListener != null) {
							actionListener.onSuccess(createToken(token));
						}
					
					}

					@Override
					public void onFailure(IMqttToken token, Throwable cause) 
					{
						
						if (actionListener != null) {
							actionListener.onFailure(createToken(token), new MQException(cause));
						}
				
					}
				});
				
			} catch (Exception e) {
				
				if (actionListener != null) {
					actionListener.onFailure(createToken(null), new MQException(e));
				}
			}
		}
		else
		{
			 if (actionListener != null) {
				 actionListener.onFailure(createToken(null), new MQException(32104));
			 }
		}
		
	}

	@Override
	public void publish(String topic, byte[] payload, int qos, boolean retained, final OnMQActionListener actionListener) 
	{
		// "%c%" in the topic is replaced with the client id and "&u%" with the username, so
		// "a/%c%" with id "c1" becomes "a/c1". Both are literal replacements, so a '$' or '\' in the
		// id or username is kept as is.
		if (isConnected()) 
		{
			//处理发布信息
			topic 	 = topic.replace("%c%", getClientId())
						   .replace("&u%", getUsername() == null ? "" : getUsername());
			// A null payload is sent as zero bytes.
			payload = (payload==null?new byte[0]:payload);

			MQLogger.get().debug("Publish  : " + topic, null);
			
			try 
			{
				client.publish(topic, payload, qos,retained, this, new IMqttActionListener() {

					@Override
					public void onSuccess(IMqttToken token) 
					{
						if (actionListener != null) {
							actionListener.onSuccess(createToken(token));
						}
					}

					@Override
					public void onFailure(IMqttToken token, Throwable cause) 
					{
						if (actionListener != null) {
							actionListener.onFailure(createToken(token), new MQException(cause));
						}
					}

				});
				
			} catch (Exception e) {
				
				if (actionListener != null) {
					actionListener.onFailure(createToken(null), new MQException(e));
				}
			}
		}
		else
		{
			if (actionListener != null) {
				actionListener.onFailure(createToken(null), new MQException(32104));
			}
		}
		
	}

	@Override
	public void setOnMQMessageListener(OnMQMessageListener listener) {
		
		this.messageListener = listener;
		
	}

	@Override
	public void setOnMQStatusListener(OnMQStatusListener listener) {
		
		this.statusListener = listener;
		
	}
	
	private void handleMessage(String topic, MqttMessage message) {
		
		// The username comes from the current options, so it is empty before the first connect.
		MQMessage m = new MQMessage(getUsername(),topic, message);
		if (messageListener != null) {
			messageListener.onMessageReceived(m);
		}

	}

	private void setStatus(MQStatus status) {
		setStatus(status, null);
	}

	private void setStatus(MQStatus status, Throwable throwable) {

		// A null status or one equal to the current status is ignored; for example,
		// CONNECT_SUCCESS from both connectComplete and the connect listener notifies only once,
		// and the throwable is passed only with the change it came with.
		if (status != null && this.status != status) {
			
			this.status = status;
			
			MQLogger.get().debug("Status change  : " + status.name(), throwable);
			
			if (statusListener != null) {
				statusListener.onStatusChange(this, status, throwable);
			}
			
		}
		
	}
	
}
