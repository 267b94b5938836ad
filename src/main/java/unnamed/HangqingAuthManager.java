/*
 * Runs the quote-server login handshake and applies the server's reply. When the session reports a
 * connection, onConnect sends an AuthRequest: type 0 sends the stored auth blob through
 * sendChampionsData, and type 1 sends a user-auth packet through sendUserAuth. The server's binary
 * answer comes back through onMessage to handleOpenSessionReply, which reads it field by field. It
 * updates the random seed, the stored auth code, the user name, the SID and the account info. Its
 * validity byte then decides whether to clear files and reconnect, switch servers, restart, or
 * mark the user authenticated and notify listeners. The auth blob is kept both as an enciphered
 * private file and in a FileStore, and loadAuthBytes tries the file first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HangqingAuthManager implements ServerMessageListener, CommunicationManager.ConnectCallback
{
	/**
	 * Static, so every instance shares it; the constructor overwrites it and readChampionsFile
	 * fetches it again when it is null.
	 */
	private static HardwareInfo hangqingConfig;
	protected UserInfo userData;
	private Context context;
	private CommunicationManager session;
	private FileStore fileStore;
	/**
	 * Static flag shared by all instances. It becomes true only after an accepted reply, and false
	 * on a type-0 connect or when flag 0x20 is set; addAuthListener reads it to call late
	 * listeners at once.
	 */
	protected static boolean authenticated = false;
	/**
	 * Guarded by locking on the list itself in add, remove, clear and the notify loop.
	 */
	private List<AuthListener> authListeners;
	
	/**
	 * A new instance never has userData yet, so the null check always passes and a fresh UserInfo
	 * is built here.
	 */
	public HangqingAuthManager(Context context)
	{
		this.context = context;
		if (userData == null)
		{
			userData = new UserInfo(null, context);
		}
		hangqingConfig = MiddlewareProxy.getHangqingConfigManager();
		fileStore = new FileStore(context);
		authListeners = new ArrayList<AuthListener>();
	}

	public void setSession(CommunicationManager session)
	{
		this.session = session;
		// The session calls back onConnect once connected, and onConnect starts the handshake.
		session.setConnectCallback(this);
	}

	/**
	 * Reads "open_push" from a private preferences file; both a missing key and a null preferences
	 * object count as open.
	 */
	public boolean isPushOpen()
	{
		SharedPreferences settings = context.getSharedPreferences("push_setting.dat", 0);
		if (settings != null)
		{
			return settings.getBoolean("open_push", true);
		}
		return true;
	}

	/**
	 * Parses the reply to an AuthRequest. A DialogMessage only forwards its text to the relay. A
	 * BinaryResponse holds a validity byte, a short seed, a length-prefixed auth code, a name
	 * present only with flag 0x80, a notice string and a skipped packet, followed by optional
	 * trailing blocks that are read only while bytes remain.
	 */
	private void handleOpenSessionReply(ServerMessage struct, ServerRequest relay)
	{
		if (struct instanceof DialogMessage)
		{
			String text = ((DialogMessage) struct).getText();
			if (relay != null)
			{
				relay.handleText(text);
			}
		}
		else if (struct instanceof BinaryResponse)
		{
			byte buffer[] = ((BinaryResponse) struct).getBuffer();
			if (buffer == null)
			{
				Logger.error("openHqSessionReply -> buffer = null");
				return;
			}
			DataInputWrapper reader = new DataInputWrapper(
					new ByteArrayInputStream(buffer));

			try
			{
				// 9 is the smallest fixed prefix: validity 1 + seed 2 + auth-code length 2 +
				// notice length 2 + packet length 2, with an empty auth code and flag 0x80 clear.
				// A shorter reply is dropped without any effect.
				if (reader.available() >= 9)
				{
					byte validity = reader.readByte();
					short randomSeed = reader.readShort();
					// The seed reaches the session before any later field can fail, so it stays
					// applied even if the parse stops.
					session.setRandom(randomSeed);

					short authCodeLen = reader.readShort();
					boolean authCodeChanged = false;
					// A positive length replaces the stored blob; saveChampions deletes the old
					// copies first. authCodeChanged is later passed on to the listeners.
					if (authCodeLen > 0)
					{
						// A declared length larger than the remaining bytes throws IOException,
						// which ends the parse in the catch below before any later field is read.
						checkLength(reader, authCodeLen);
						byte[] authCodeBuffer = new byte[authCodeLen];
						reader.read(authCodeBuffer);
						saveChampions(authCodeBuffer);

						authCodeChanged = true;
						if (MiddlewareProxy.getmRuntimeDataManager() != null)
						{
							MiddlewareProxy.getmRuntimeDataManager().updateState(6, HexinApplication.getInstance(), 3);
						}
						
					}

					String userName = null;
					// The name block is present only when the high bit of validity is set, and its
					// bytes are decoded as GBK.
					if ((validity & 0x80) == 0x80)
					{
						short nameLength = reader.readShort();
						if (nameLength > 0)
						{
							checkLength(reader, nameLength);
							byte dst[] = new byte[nameLength];
							reader.read(dst, 0, nameLength);
							userName = new String(dst, "GBK");
						}
					}

					int requestId = struct.getRequestId();
					short notifyLen = reader.readShort();
					if (notifyLen > 0)
					{
						checkLength(reader, notifyLen);
						String jsonStr = reader.readString(notifyLen);
						// The notice text is passed on only for request 1001; for other requests
						// it is read just to move past it.
						if (requestId == 1001)
						{
							relay.handleText(jsonStr);
						}
					}

					short packetLen = reader.readShort();
					if (packetLen > 0)
					{
						reader.skipBytes(packetLen);
					}

					// The trailing blocks are optional, and each is guarded by available(), so a
					// reply that ends early still parses up to that point.
					if (reader.available() > 0)
					{
						byte zippedPacketLen = reader.readByte();
						if (zippedPacketLen > 0)
						{
						}

						if (reader.available() > 0)
						{
							short packetLen1 = reader.readShort();
							if (packetLen1 > 0)
							{
								reader.skipBytes(packetLen1);
							}
						}
					}

					String bakUserSID = null;
					if (reader.available() > 0)
					{
						// Unlike the GBK name, the SID bytes are decoded with the platform default
						// charset.
						short userSIDLen = reader.readShort();
						if (userSIDLen > 0)
						{
							checkLength(reader, userSIDLen);
							byte dst[] = new byte[userSIDLen];
							reader.read(dst, 0, userSIDLen);
							bakUserSID = new String(dst);
						}
					}

					if (reader.available() > 0)
					{
						// This block is read to keep the reader aligned with the cbas block that
						// follows.
						short serverIDentify = reader.readShort();
						if (serverIDentify > 0)
						{
							checkLength(reader, serverIDentify);
							byte dst[] = new byte[serverIDentify];
							reader.read(dst, 0, serverIDentify);
							String server_index = new String(dst).trim();
						}
					}

					String cbasInfo = null;
					if (reader.available() > 0)
					{
						short cbasLen = reader.readShort();
						if (cbasLen > 0)
						{
							checkLength(reader, cbasLen);
							byte dst[] = new byte[cbasLen];
							reader.read(dst, 0, cbasLen);
							cbasInfo = new String(dst).trim();
						}
					}

					// 判断userSID
					String bakUserSIDCopy = MiddlewareProxy.getSidFromLocal();
					// The previous SID was read on the line above before this overwrite, so the
					// VIP comparison below still sees the old value.
					MiddlewareProxy.saveUserSidToLocal(bakUserSID);
					userData.setUserName(userName);

					saveLastUsername();

					userData.setSid(bakUserSID);
					
					BehaviorLogger userBehaviorInstance = MiddlewareProxy.getUserBehaviorInstance();
					if (userBehaviorInstance != null)
					{
						userBehaviorInstance.updateCbasInfo(cbasInfo);
					}

					// 加载黄金账号
					String userId = null;

					// Uses the blob that saveChampions may have just replaced. It is parsed as
					// CRLF-separated key=value lines, and the last "userid" line wins; for example
					// "signauthver=1\r\nuserid=abc\r\n" gives "abc". A value that itself contains
					// '=' splits into more than two parts and is ignored.
					byte[] userInfoData = loadAuthBytes();
					if (userInfoData != null)
					{
						String userInfoStr = new String(userInfoData, "GBK");

						String[] infoPairs = userInfoStr.split("\r\n");
						for (int i = 0; i < infoPairs.length; i++)
						{
							String[] rawData = infoPairs[i].split("=");
							if (rawData[0].equals("userid") && rawData.length == 2)
							{
								userId = rawData[1];
							}
						}
					}

					// A user id turns quote speed off and loads the account info stored under that
					// id; without one, the id becomes "" and the account info is cleared.
					if (userId != null)
					{
						userData.setUserId(userId);
						HexinApplication.getInstance().setQuoteSpeedEnabled(false);
						String goldJsonStr = SharedPrefs.getString("sp_chicang_line_state", "sp_key_gold_trade_userinfo_" + userId);
						AccountInfo accountInfo = AccountInfo.fromJson(goldJsonStr);
						userData.setAccountInfo(accountInfo);
					}
					else
					{
						// userid为空
						userData.setUserId("");
						userData.setAccountInfo(null);
						HexinApplication.getInstance().setQuoteSpeedEnabled(true);
					}
					
					// saveLastUserId skips empty ids, so the "" set above leaves the last saved id
					// in place.
					saveLastUserId();
					
					if (reader.available() > 0)
					{
						short userInfoLen = reader.readShort();
						// The block is skipped only when it fits in the remaining bytes; otherwise
						// the reader is left where it is.
						if (userInfoLen > 0 && userInfoLen <= reader.available())
						{
							reader.skip(userInfoLen);
						}
					}

					// Flags 0x8 and 0x10 only delete the stored auth files, and then processing
					// continues.
					if ((validity & 0x8) == 0x8)
					{
						clearSessionFiles();
					}
					if ((validity & 0x10) == 0x10)
					{
						clearSessionFiles();
					}
					// Checked before 0x02, so when both flags are set this full reconnect wins and
					// nothing below runs, including listener notification.
					if ((validity & 0x20) == 0x20)
					{
						clearSessionFiles();
						authenticated = false;
						session.disconnect(false);
						session.reConnectAllServer(7);
						return;
					}

					// 切换到另外一台服务器
					if ((validity & 0x02) == 0x02)
					{
						session.disconnect(false);
						Logger.info("sendlog", "HQAuth before connectNext m_bUserValid=" + validity);
						session.connectNext();
						return;
					}
					boolean isBakUserVIP = HexinUtils.isUserVIP(bakUserSIDCopy);
					boolean isUserVIP = HexinUtils.isUserVIP(userData.getSid());
					Logger.debug("HangqingAuthManager", "HangqingAuthManager+openHqSessionReply:isBakUserVIP=" 
							+ bakUserSIDCopy + " ,isUserVIP=" + userData.getSid() + " ,userName="+ userData.getUserName());
					
					// The reply is accepted when the SID is unchanged or its VIP status is the
					// same. For example, a previous non-VIP SID followed by a new VIP SID goes to
					// restartConnect instead.
					if (TextUtils.equals(bakUserSIDCopy, userData.getSid()) || (isUserVIP == isBakUserVIP))
					{
						// A changed SID with the same VIP status resets the recorded server type
						// to -1.
						if (!TextUtils.equals(bakUserSIDCopy, userData.getSid()))
						{
							MiddlewareProxy.recordUserSelectedServerType(-1);
						}

						session.onHangqingAuthResult(true);

						authenticated = true;
						// Errors from pausing the controller are swallowed, so cleanup, notice
						// fetch and listener calls still run.
						try
						{
							ManagerRegistry.getController().onPause();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// Only request ids 2201 to 2299 trigger the default requests.
						if (isSpecialAccount(requestId))
						{
							session.sendDefaultRequests();
						}

						// Every accepted reply cleans up its request and fetches the notice.
						if (requestId != 1001)
						{
							relay.onCleanup();
							fetchNotice();
						}
						else
						{
							relay.onCleanup();
							fetchNotice();
						}

						relay.onCode(requestId);

						if (authListeners != null)
						{
							// A password login (1001) tells them too, like a bind (1025): it is a
							// new user. The list lock keeps add and remove from changing the list
							// during the loop.
							if (authListeners.size() > 0)
							{
								// 通知认证监听器
								synchronized (authListeners)
								{
									// The count is read under the lock, so it matches the list for
									// the whole loop.
									int count = authListeners.size();
									for (int i = 0; i < count; i++)
									{
										authListeners.get(i).onAuthSuccess(authCodeChanged);
									}
								}
							}
						}
					}
					else
					{
						// Rejected replies skip the relay cleanup for requests 1001 and 1025 and
						// leave the authenticated flag as it is.
						if (requestId != 1001 && requestId != 1025)
						{
							relay.onCleanup();
						}
						 Logger.debug("HangqingAuthManager",
						 "HangqingAuthManager_onUserSIDChanagerForVip:bakUserSID="
						 + bakUserSIDCopy + ",userSID=" +
						 userData.getSid()+",userid="+ userData.getUserId());
						session.restartConnect();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Logger.error("openHqSessionReply ERROR:" + e.toString());
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			Logger.error("openHqSessionReply -> !(struct instanceof StuffResourceStruct)");
		}
	}

	/**
	 * Lets a length field be checked against the bytes left before an array of that size is
	 * allocated and read.
	 */
	private static void checkLength(DataInputWrapper reader, int length) throws IOException
	{
		int available = reader.available();
		if (length > available)
		{
			throw new IOException("field length " + length + " exceeds available " + available);
		}
	}

	/**
	 * Runs on a pool thread. The notice is shown only when the JSON holds both a non-empty "id"
	 * and "content", and showNotice is called from that same thread.
	 */
	private void fetchNotice()
	{
		ThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String url = StringResourceManager.getString(R.string.wxts_base_url) + buildAuthParams();
				String result = HexinUtils.requestJsonString(url);
				if (TextUtils.isEmpty(result))
				{
					return;
				}
				try
				{
					JSONObject object = new JSONObject(result);

					if (object == null)
					{
						return;
					}

					// optString with a null fallback lets a missing key fall through to the empty
					// check below.
					String id = object.optString("id", null);
					String content = object.optString("content", null);

					if (TextUtils.isEmpty(id) || TextUtils.isEmpty(content))
					{
						return;
					}

					showNotice(content, id);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the query string from three fields joined by an encoded separator. The default "for"
	 * value is replaced by the push manager's config item whenever a push manager exists, even if
	 * that item is null.
	 */
	private String buildAuthParams()
	{
		String forValue = "ths_metal_gphone_login";
		
		CommunicationService shell = CommunicationService.getInstance();
		if (shell != null)
		{
			HangqingAuthManager pushMgr = shell.getPushManager();
			if (pushMgr != null)
			{
				forValue = pushMgr.getConfigItem("for");
			}
		}

		String userid = MiddlewareProxy.getUserId();
		String params = "for=" + forValue + "%5Eapp_version=GJ037.08.212%5Euserid=" + userid;

		return params;
	}

	/**
	 * Ids that are null, empty or "0" are plain notices: they are shown at once with TabUIManager,
	 * and otherwise stored on the runtime data manager. Other ids are shown only when
	 * shouldShowWxts allows it, push is open and the stored show time is not -2.
	 */
	private void showNotice(String replyContent, String replyId)
	{
		AppFrame mainFrame = ((AppFrame) ManagerRegistry.getController());
		UiManager uiManager = MiddlewareProxy.getUiManager();

		if (uiManager == null || replyContent == null || "".equals(replyContent)
				|| replyContent.trim().length() <= 0 || mainFrame == null)
		{
			return;
		}

		if (replyId == null || "".equals(replyId) || "0".equals(replyId))
		{
			if (uiManager instanceof TabUIManager)
			{
				String noticeTitle = uiManager.getContext().getResources()
						.getString(R.string.notice);
				uiManager.showAlert(noticeTitle, replyContent);
			}
			else
			{
				if (MiddlewareProxy.getmRuntimeDataManager() != null
						&& (replyId == null || "".equals(replyId) || "0".equals(replyId)))
				{
					MiddlewareProxy.getmRuntimeDataManager().setNoticeContent(replyContent);
				}
			}

			return;
		}

		boolean canShowWxts = mainFrame.shouldShowWxts(replyId, userData);
		String sp_login_record_file = "_sp_login_record_state";
		String sp_login_record_key = "login_show_time";
		long showTime = SharedPrefs.getLong(context, sp_login_record_file, sp_login_record_key);
		boolean popWxtsNotNotify = (showTime != -2);
		if (canShowWxts && isPushOpen() && popWxtsNotNotify)
		{
			// With no current page the id is stored for later, and the record is saved as not
			// shown.
			if (uiManager.getCurrentPage() != null)
			{
				String noticeTitle = uiManager.getContext().getResources()
						.getString(R.string.dialog_alert_title);
				String popupSus = "false";
				// popupSus records whether showAlertDialog reported that the dialog appeared.
				if (uiManager.showAlertDialog(noticeTitle, replyContent, 1))
				{
					popupSus = "true";
				}

				mainFrame.saveWxtsRecord(replyId, userData.getUserName(), popupSus, replyContent);
			}
			else
			{
				if (MiddlewareProxy.getmRuntimeDataManager() != null)
				{
					MiddlewareProxy.getmRuntimeDataManager().setNoticeId(replyId);
					mainFrame.saveWxtsRecord(replyId, userData.getUserName(), "false", replyContent);
				}
			}
		}
	}

	/**
	 * Temporary users and blank names are never saved, so the last real name is kept.
	 */
	private void saveLastUsername()
	{
		String userProperty = "_sp_last_username";
		String userProperyName = "last_username";
		String username = userData.getUserName();
		if (!userData.isTemporary() && username != null && !"".equals(username.trim()))
		{
			SharedPrefs.putString(context, userProperty, userProperyName,
					username);
		}
	}
	
	private void saveLastUserId()
	{
		String userProperty = "_sp_last_username";
		String propertyName = "login_userid";
		String userId = userData.getUserId();
		if (!TextUtils.isEmpty(userId))
		{
			SharedPrefs.putString(context, userProperty, propertyName, userId);
		}
	}

	/**
	 * Inclusive range check used to decide whether default requests follow a successful login.
	 */
	private boolean isSpecialAccount(int requestId)
	{
		return requestId >= 2201 && requestId <= 2299;
	}

	/**
	 * Unlike getConfigItem, this does not check for null, so it needs hangqingConfig to be set.
	 */
	public String getConfigValue()
	{
		return hangqingConfig.buildDeviceInfo();
	}

	public String getConfigItem(String key)
	{
		if (hangqingConfig != null)
		{
			return hangqingConfig.getConfig(key);
		}
		return null;
	}

	/**
	 * Sends the stored blob together with the device info string, or an empty string in its place.
	 * The info is left out only when a blob exists, sending is not forced and the blob is
	 * unchanged. It counts as changed when the file copy's version differs from the app version
	 * string, or when only the store holds it and the store version differs.
	 */
	private void sendChampionsData(boolean forceSending)
	{
		byte[] buffer = readChampionsFile();

		boolean authCodeChanged = (buffer != null && !"GJ037.08.212.10.32".equals(fileStore.getFileVersion()));
		if (buffer == null)
		{
			buffer = readChampionsFromStorage();
			if (buffer != null)
			{
				// A store copy with a matching version is copied into the enciphered file and
				// keeps authCodeChanged false.
				if ("GJ037.08.212.10.32".equals(fileStore.getStoreVersion()))
				{
					writeEncryptedFile(buffer, "champions.dat");
					fileStore.updateVersion();
				}
				else
				{
					authCodeChanged = true;
				}
			}
		}

		String verStr = null;
		if (buffer != null && !forceSending && !authCodeChanged)
		{
			verStr = "";
		}
		else
		{
			verStr = getConfigValue();
		}

		// The package id is reset before the handshake packet is built.
		session.resetPackageId();

		int clientDataLen = 0;
		if (buffer != null)
		{
			clientDataLen = buffer.length;
		}

		PacketHeader head = new PacketHeader();
		head.setId(0);
		head.setType(head.getType() | 0x70000);
		// writeChars writes 2 bytes per char, plus two 2-byte length fields and the blob. For
		// example, "ab" and a 10-byte blob give 4 + 2 + 2 + 10 = 18.
		head.setDataLength(verStr.length() * 2 + 2 + 2 + clientDataLen);
		head.setPageId(0xFFFFFF00);
		head.setFrameId(0);
		head.setTextLength(0);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		PacketOutputStream out = new PacketOutputStream(baos);
		head.write(out);
		try
		{
			out.writeShort(verStr.length());
			out.writeChars(verStr);
			out.writeShort(clientDataLen);
			if (clientDataLen > 0)
			{
				out.write(buffer, 0, clientDataLen);
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			try
			{
				out.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

		byte[] mBuffer = baos.toByteArray();

		session.sendBuffer(mBuffer, true, 100, 0);
	}

	/**
	 * Sends the stored blob only when it decodes to a userid line; otherwise it sends a fresh blob
	 * built from the equipment id, prefixed with the session tag.
	 */
	private void sendUserAuth()
	{
		byte[] buffer = loadAuthBytes();
		String userIdStr = null;

		if (buffer != null)
		{
			try
			{
				String userInfo = new String(buffer, "GBK");

				String[] infoPairs = userInfo.split("\r\n");
				for (int i = 0; i < infoPairs.length; i++)
				{
					String[] rawData = infoPairs[i].split("=");
					if (rawData[0].equals("userid") && rawData.length == 2)
					{
						userIdStr = rawData[1];
					}
				}
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
		}
		
		// All three conditions fall back to buildAuthBytes: no blob, no "userid" text, or no
		// parsable userid value.
		if (buffer == null || (new String(buffer)).indexOf("userid") < 0 || userIdStr == null)
		{
			buffer = buildAuthBytes();
		}

		String tempStr = session.getSessionTag();

		int clientDataLen = 0;
		if (buffer != null)
		{
			clientDataLen = buffer.length;
		}

		int tempLen = 0;
		if (tempStr != null)
		{
			tempLen = tempStr.length();
		}

		PacketHeader head = new PacketHeader();
		head.setId(0);
		head.setType(head.getType() | 0x70000);
		head.setDataLength(tempLen + 2 + 2 + clientDataLen);
		head.setPageId(0xFFFFFF00);
		head.setFrameId(0);
		head.setTextLength(0);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		PacketOutputStream out = new PacketOutputStream(baos);
		head.write(out);
		try
		{
			out.writeShort(tempLen);
			if (tempLen > 0)
			{
				out.writeString(tempStr);
			}
			out.writeShort(clientDataLen);
			if (clientDataLen > 0)
			{
				out.write(buffer, 0, clientDataLen);
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			try
			{
				out.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

		byte[] mBuffer = baos.toByteArray();

		session.sendBufferToSession(mBuffer, true, 8891, 0, 1);
	}

	/**
	 * The layout is a 2-byte total length, a 1-byte flag 0x05, a 2-byte type 0x0004, and then the
	 * text. For example, 60 chars of text give a 65-byte buffer whose length field is 65.
	 */
	private byte[] buildAuthBytes()
	{
		// short length;
		// byte flag;
		// short authType;
		// byte[] authCode;
		String equipId = HexinUtils.getEquipId(context);
		String signAuthVersion = "1";

		// 组装认证包
		StringBuffer sb = new StringBuffer();
		sb.append("signauthver=").append(signAuthVersion).append("\r\n");
		sb.append("account=").append(equipId).append("\r\n");
		sb.append("userid=").append(equipId).append("\r\n");
		sb.append("AppVer=").append("GJ037.08.212.10.32").append("\r\n");

		byte authType1 = 0x05;

		short tmpLen1 = (short) (sb.length() + 5);
		byte[] tempBuffer1 = new byte[tmpLen1];

		// length
		int start = 0;
		System.arraycopy(HexinUtils.shortToByte(tmpLen1), 0, tempBuffer1,
				start, 2);
		start += 2;

		// flag
		System.arraycopy(new byte[] { authType1 }, 0, tempBuffer1, start, 1);
		start += 1;

		// authType
		System.arraycopy(HexinUtils.shortToByte((short) 0x0004), 0, tempBuffer1,
				start, 2);
		start += 2;
		// authCode
		System.arraycopy(sb.toString().getBytes(), 0, tempBuffer1, start,
				sb.length());

		return tempBuffer1;
	}

	/**
	 * Same steps as the 0x20 reply path, except that the authenticated flag is left unchanged.
	 */
	public void resetSession()
	{
		clearSessionFiles();
		session.disconnect(false);
		session.reConnectAllServer(7);
	}

	/**
	 * Both copies are wiped before both are rewritten, and the store version is then updated so
	 * the next sendChampionsData treats the blob as current.
	 */
	private void saveChampions(byte[] data)
	{
		clearCachedFiles();
		fileStore.clear();
		writeEncryptedFile(data, "champions.dat");
		fileStore.write(data, "champions.dat");
		fileStore.updateVersion();
	}

	/**
	 * Enciphers a clone, so the caller's array stays plain. A failure to open or write is
	 * swallowed, and the file may then be missing or partial.
	 */
	private void writeEncryptedFile(byte[] data, String name)
	{
		OutputStream fos = null;
		try
		{
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		if (fos != null)
		{
			try
			{
				byte[] tempBuffer = data.clone();
				ResourceConfig.applyCipher(tempBuffer, true);
				fos.write(tempBuffer);
				fos.flush();
			}
			catch (IOException e)
			{

			}
			finally
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{

				}
			}
		}
	}

	private void clearSessionFiles()
	{
		clearCachedFiles();
		fileStore.clear();
	}

	/**
	 * Deletes only files whose names start with "passport", plus champions.dat, from the app's
	 * private files directory.
	 */
	private void clearCachedFiles()
	{
		if (context != null)
		{
			File files[] = context.getFilesDir().listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if (!TextUtils.isEmpty(file.getName()))
					{
						if (file.getName().startsWith("passport"))
						{
							
							file.delete();
						}
						else if ("champions.dat".equals(file.getName()))
						{
							
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * The enciphered file copy is tried first, and the FileStore copy is used only when the file
	 * read returns null.
	 */
	private byte[] loadAuthBytes()
	{
		byte[] buffer = readChampionsFile();
		if (buffer == null)
		{
			buffer = readChampionsFromStorage();
		}
		return buffer;
	}

	/**
	 * Reads champions.dat and deciphers the bytes in place with the same cipher used by
	 * writeEncryptedFile.
	 */
	private byte[] readChampionsFile()
	{
		if (hangqingConfig == null)
		{
			hangqingConfig = MiddlewareProxy.getHangqingConfigManager();
		}
		byte[] buffer = FileCacheUtil.readBytes("champions.dat");
		ResourceConfig.applyCipher(buffer, false);
		return buffer;
	}

	private byte[] readChampionsFromStorage()
	{
		if (fileStore == null)
		{
			fileStore = new FileStore(context);
		}
		return fileStore.read("champions.dat");
	}

	/**
	 * The type picks the request: 0 sends the stored blob, 1 sends the user auth, and any other
	 * value sends nothing. Only type 0 clears the authenticated flag first.
	 */
	@Override
	public void onConnect(int type)
	{
		if (type == 0)
		{
			authenticated = false;
		}
		showLoginPrompt();
		sendRequest(new AuthRequest(type));
	}
	
	/**
	 * When an update is needed, the stored auth files and login state are cleared. The UI handler
	 * then gets message 32; with no handler, the prompt is marked as shown instead.
	 */
	private void showLoginPrompt()
	{
		if (WeiXinUnionHelper.getInstance().needUnionUpdate())
		{
			clearSessionFiles();
			LoginManager.getInstance().clear();
			if (MiddlewareProxy.getUiManager() != null)
			{
				Handler handler = MiddlewareProxy.getUiManager().getHandler();
				if (handler != null)
				{
					handler.sendEmptyMessage(32);
				}
				else
				{
					WeiXinUnionHelper.getInstance().setPromptShown(true);
				}
			}
		}
	}
	
	public UserInfo getDataManager()
	{
		return userData;
	}

	/**
	 * Registers this manager as the listener before sending, so the reply arrives at onMessage.
	 */
	public void sendRequest(MessageRelay relay)
	{
		relay.setListener(this);
		relay.request();
	}

	/**
	 * Only priority-1 relays that are ServerRequests reach the reply parser; everything else is
	 * ignored.
	 */
	@Override
	public void onMessage(ServerMessage struct, MessageRelay relay)
	{
		switch (relay.getPriority())
		{
		case 1:
			if (relay instanceof ServerRequest)
			{
				handleOpenSessionReply(struct, (ServerRequest) relay);
			}
			break;
		}
	}

	/**
	 * Inner class, so request() can call the outer send methods. The instance id is released only
	 * after the type-1 user-auth send.
	 */
	public class AuthRequest extends ServerRequest
	{
		private boolean sendFlag = false;
		private int requestType = 0;

		public AuthRequest(int requestType)
		{
			super();
			this.requestType = requestType;
		}

		@Override
		public void request()
		{
			if (requestType == 0)
			{
				sendChampionsData(sendFlag);
			}
			else if (requestType == 1)
			{
				sendUserAuth();
				InstanceIdManager.releaseInstanceId(this);
			}
		}
	}
	
	/**
	 * Duplicates are ignored. If the user is already authenticated, the listener is called at once
	 * with false, outside the lock.
	 */
	public void addAuthListener(AuthListener listener)
	{
		synchronized (authListeners)
		{
			if (!authListeners.contains(listener))
			{
				authListeners.add(listener);
			}
		}
		if (authenticated)
		{
			listener.onAuthSuccess(false);
		}
	}

	public void clearAuthListeners()
	{
		synchronized (authListeners)
		{
			authListeners.clear();
		}
	}
	
	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeAuthListener(AuthListener listener)
	{
		synchronized (authListeners)
		{
			if (authListeners.contains(listener))
			{
				authListeners.remove(listener);
			}
		}
	}
}
