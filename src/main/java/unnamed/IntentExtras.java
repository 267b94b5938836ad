/*
 * Reads string extras from an Intent, with each getter returning the value stored under one fixed
 * key, such as "access_token" or "push_id". A null Intent gives null, and Intent.getStringExtra
 * also gives null for a missing key or a non-string value.
 */
package unnamed;

import android.content.Intent;

public class IntentExtras {

	public String getAccessToken(Intent intent) {
		return intent == null ? null : intent.getStringExtra("access_token");
	}

	public String getAppId(Intent intent) {
		return intent == null ? null : intent.getStringExtra("app_id");
	}

	public String getUid(Intent intent) {
		return intent == null ? null : intent.getStringExtra("uid");
	}

	public String getTags(Intent intent) {
		return intent == null ? null : intent.getStringExtra("tags");
	}

	public String getExtra(Intent intent) {
		return intent == null ? null : intent.getStringExtra("extra");
	}

	/**
	 * The key is "packagename" with no underscore, unlike "app_id" or "push_id".
	 */
	public String getPackageName(Intent intent) {
		return intent == null ? null : intent.getStringExtra("packagename");
	}

	public String getMessageReceiverAction(Intent intent) {
		return intent == null ? null : intent.getStringExtra("message_receiver_action");
	}

	public String getMessageReceiverName(Intent intent) {
		return intent == null ? null : intent.getStringExtra("message_receiver_name");
	}

	public String getType(Intent intent) {
		return intent == null ? null : intent.getStringExtra("type");
	}

	public String getPushId(Intent intent) {
		return intent == null ? null : intent.getStringExtra("push_id");
	}


}
