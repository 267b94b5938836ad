/*
 * Queries the server for the account bound to the current user and stores the answer on the user
 * object and in shared preferences. request sends a text query tagged with an instance id bound to
 * this object, and receive handles the reply. receive releases the id, parses the binary body as
 * XML into a QueryResult and hands it to handleQueryResult, which builds an AccountInfo and passes
 * it to saveAccountInfo. A temporary user is given a null account info and no request is sent.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 查询资金账号
 */
public class AccountInfoQuery implements DataChannel {

	@Override
	public void request() {
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null && !userInfo.isTemporary()) {
			// The user id is formatted into the query; for example, user id 42 gives
			// "...&userid=42&source=sh".
			String content = String.format("host=auth\r\nurl=verify?reqtype=lj_query_userinfo&userid=%s&source=sh", userInfo.getUserId());
			int _id = InstanceIdManager.acquireInstanceIdQuietly(this);
			MiddlewareProxy.request(4302, 1101, _id, content, true, true);

		} else if (userInfo != null) {
			userInfo.setAccountInfo((AccountInfo) null);// 游客
		}
	}

	@Override
	public void receive(ServerMessage message) {
		// The id is released before the type check, so it is freed even when the message is not a
		// BinaryResponse and nothing else happens.
		InstanceIdManager.releaseInstanceId(this);
		if (message instanceof BinaryResponse) {
			BinaryResponse response = (BinaryResponse) message;
			ByteArrayInputStream is = new ByteArrayInputStream(response.getData());
			QueryResult qr = new QueryResult();
			HexinUtils.stuffXml(is, qr);// Xml解析

			handleQueryResult(qr);
		}
	}

	/**
	 * 处理查询结果
	 *
	 * @param qr 查询结果
	 */
	private void handleQueryResult(QueryResult qr) {
		if (qr != null) {
			if (TextUtils.equals(qr.tagName, "lj_query_userinfo")) {
				// A code of "0" uses only the first item's fields, and an empty item list or a
				// null first map saves nothing. Any other code saves an empty AccountInfo, which
				// goes through the same user-id check in saveAccountInfo.
				if (TextUtils.equals(qr.code, "0")) {
					if (!qr.items.isEmpty()) {
						HashMap<String, String> map = qr.items.get(0);
						if (map != null) {
							String flag = map.get("flag");
							String userId_lj = map.get("userid_lj");
							String account_lj = map.get("account_lj");
							String userId = map.get("userid");
							String status = map.get("status");
							String bankCode = map.get("bankcode");
							String khzj = map.get("khzj");
							String khyk = map.get("khyk");
							AccountInfo accountInfo = new AccountInfo(userId_lj, account_lj, userId, flag, status, bankCode, khzj, khyk);
							saveAccountInfo(accountInfo);
						}
					}
				} else {
					AccountInfo info = new AccountInfo();
					saveAccountInfo(info);
				}
			}

		}

	}

	private void saveAccountInfo(AccountInfo accountInfo) {

		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		// The info is kept only if its user id matches the current user's id. A reply that does
		// not match falls to the else branch, which clears the user's account info.
		if (userInfo != null && accountInfo != null && TextUtils.equals(userInfo.getUserId(), accountInfo.getUserId())) {
			SharedPrefs.saveString("sp_chicang_line_state", "sp_key_gold_trade_userinfo_" + userInfo.getUserId(), accountInfo.toString());
			userInfo.setAccountInfo(accountInfo);
			// Only a non-empty account id is recorded as a login account and announced with
			// notifyAccountChanged. Otherwise the info is stored without a notification.
			if (!TextUtils.isEmpty(accountInfo.getAccountId())) {
				String accountId = accountInfo.getAccountId();
				AccountManager.getInstance().saveLoginAccount(accountId, 1, "0");
				userInfo.notifyAccountChanged();
			}
		} else if (userInfo != null) {
			userInfo.setAccountInfo((AccountInfo) null);// 游客
		}
	}

}
