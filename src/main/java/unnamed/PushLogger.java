/*
 * Wraps Android Log for error and debug output.
 */
package unnamed;

import android.util.Log;

public class PushLogger {


	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		// The caller's tag goes after the message, under one fixed log tag: tag "Svc" and msg "hi"
		// give "\nhi   #########Svc".
		Log.d("HexinPushSdk",  (new StringBuilder()).append("\n").append(msg).append("   #########").append(tag).toString());
	}


}
