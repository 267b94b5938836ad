/*
 * Handles a reply carrying the user's profile data. The raw bytes are cached under the user id,
 * then parsed. When the parsed result has both ckemail and ckmobile values, the user object gets
 * the mobile number, email, online state, operator, area and gcx flag, and the mobile number is
 * recorded under the returned user id. The user object is then notified and the time of the update
 * is stored. request sends nothing; the constructor binds an instance id. clearMobileCache removes
 * the cached bytes for the current user.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayInputStream;

/**
 * 获取用户信息查询
 *
 */
public class UserInfoReceiver implements DataChannel {

	private int requestId;

	public UserInfoReceiver() {
		// If acquiring the id throws QueueFullException, the exception is printed and requestId
		// stays -1.
		int _id = -1;
		try {
			_id = InstanceIdManager.acquireInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		setRequestId(_id);

	}

	@Override
	public void receive(ServerMessage message) {
		InfoStruct fs = null;

		InstanceIdManager.findClientByInstanceId(requestId);

		if (message instanceof BinaryResponse) {

			BinaryResponse response = (BinaryResponse) message;
			if (response.getData() != null) {
				MobileDataCache mobileDataCache = MiddlewareProxy.getMobileDataCache();
				UserInfo userInfo = MiddlewareProxy.getUserInfo();

				if (mobileDataCache != null && userInfo != null && userInfo.getUserId() != null) {
					// The bytes are cached before parsing, so they are stored even when parsing
					// yields no JsonResponseData or the required fields are missing.
					MiddlewareProxy.getMobileDataCache().saveUserInfo(response.getData(), userInfo.getUserId());
				}
				fs = XmlParser.parse(null, new ByteArrayInputStream(response.getData()));
				if (fs instanceof JsonResponseData) {
					JsonResponseData rf = (JsonResponseData) fs;

					// Both ckemail and ckmobile need at least one value, otherwise the user object
					// is left unchanged. Only the first value of each field is used.
					if (rf.getValues("ckemail") != null && rf.getValues("ckmobile") != null && rf.getValues("ckemail").length > 0 && rf.getValues("ckmobile").length > 0) {
						String ckemail, ckmobile;
						ckmobile = rf.getValues("ckmobile")[0];
						ckemail = rf.getValues("ckemail")[0];

						String ckmobile_sp = null;// 运营商类型
						if (rf.getValues("ckmobile_sp") != null && rf.getValues("ckmobile_sp").length >= 1) {
							ckmobile_sp = rf.getValues("ckmobile_sp")[0];
						}
						String ckmobile_area = null;// 手机号码归属地
						if (rf.getValues("ckmobile_area") != null && rf.getValues("ckmobile_area").length >= 1) {
							ckmobile_area = rf.getValues("ckmobile_area")[0];
						}
						String online = null;
						if (rf.getValues("online") != null && rf.getValues("online").length >= 1) {
							online = rf.getValues("online")[0];

						}
						UserInfo info = MiddlewareProxy.getUserInfo();
						if (info != null) {
							info.setMobile(ckmobile);
							info.setEmail(ckemail);
							info.setOnline(online);
							info.setMobileOperator(ckmobile_sp);
							info.setMobileArea(ckmobile_area);
							// A missing or empty flag_gcx array sets the flag to "0". A first
							// value that is null or empty leaves the previous flag unchanged.
							if (rf.getValues("flag_gcx") != null && rf.getValues("flag_gcx").length > 0) {
								String gcx = rf.getValues("flag_gcx")[0];
								if (gcx != null && !"".equals(gcx)) {
									info.setGcxFlag(gcx);
								}
							} else {
								info.setGcxFlag("0");
							}

							// The number is recorded only when a non-empty userid comes back. A
							// null ckmobile is stored as "", and the number is trimmed before
							// storing.
							String user_id = "";
							if (rf.getValues("userid") != null && rf.getValues("userid").length > 0) {
								user_id = rf.getValues("userid")[0];
							}
							if (!"".equals(user_id)) {
								String phoneNum = null == ckmobile ? "" : ckmobile;
								SharedPrefs.putString(HexinApplication.getInstance(), "sp_userinfo_mobile_record", user_id, phoneNum.trim());
							}

							info.notifyUserInfoChanged();
							// The current time in milliseconds is written each time an update
							// reaches this point.
							SharedPrefs.putLong(HexinApplication.getInstance(), "_sp_request_time", "sp_key_request_queryaccount",
									System.currentTimeMillis());

						}
					}

				}
			}

		}

	}

	@Override
	public void request() {

	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public static void clearMobileCache() {
		// Uses the same guard as receive: nothing is removed unless the cache, the user and the
		// user's id all exist.
		MobileDataCache mobileDataCache = MiddlewareProxy.getMobileDataCache();
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (mobileDataCache != null && userInfo != null && userInfo.getUserId() != null) {
			MiddlewareProxy.getMobileDataCache().removeUserInfo(userInfo.getUserId());
		}
	}
}
