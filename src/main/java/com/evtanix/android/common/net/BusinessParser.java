/*
 * Reads each push request field from an Intent as a string extra under its IntentKey constant, one
 * getter per field. Each getter returns null when the extra is absent, as Intent.getStringExtra
 * does. Nothing is parsed or checked here, so callers must handle null.
 */
package com.evtanix.android.common.net;

import android.content.Intent;

import com.evtanix.android.pushservice.PushConstants.IntentKey;

/** Reads the fields of a push method request. */
public class BusinessParser {

    /**
     * The access-token extra is what this class calls the cert.
     */
    public String getCert(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_ACCESS_TOKEN);
    }

    public String getAppId(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_APP_ID);
    }

    public String getUID(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_UID);
    }

    public String getTags(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_TAGS);
    }

    public String getExtra(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_EXTRA);
    }

    public String getPackageName(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_COMPONENT_PACKAGENAME);
    }

    public String getMessageReceiverAction(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_MESSAGE_RECEIVER_ACTION);
    }

    public String getMessageReceiverName(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_MESSAGE_RECEIVER_NAME);
    }

    public String getPushId(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_PUSH_ID);
    }

    public String getFeedBackType(Intent intent) {
        return intent.getStringExtra(IntentKey.THS_KEY_FEEDBACK_TYPE);
    }
}
