/*
 * Static helpers that parse shortcut JSON into ChargeFuncData and store or load the raw string in
 * a per-user file under the app cache directory. saveToLocal and readFromLocal both resolve the
 * file through getSavePath, so they use the same file for the same user name. readFromLocal passes
 * whatever it reads through parseData.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;

public class ChargeFuncShortCutUtil {
	
	/**
	 * 保存到本地
	 * @param userName
	 * @param content
	 */
	public static void saveToLocal(String userName, String content) {
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(content)) {
			String savePath = getSavePath(userName);
			Log.i("ChargeFuncShortCutUtil", "saveDataToLocal():savePath=" + savePath);
			HexinUtils.writeStringCache(new File(savePath), content);
		}
	}

	/**
	 * 从本地读取
	 * @param userName
	 */
	public static ChargeFuncData readFromLocal(String userName) {
		ChargeFuncData result = null;
		if (!TextUtils.isEmpty(userName)) {
			Log.i("ChargeFuncShortCutUtil", "readShortCutInfoFromLocal():userName=" + userName);
			String savePath = getSavePath(userName);
			File chargefuncfile = new File(savePath);
			String chargefuncData = HexinUtils.readStringCache(chargefuncfile);
			result = parseData(chargefuncData);
		}
		return result;
	}
	
	/**
	 * 解析数据
	 * @param content json串
	 */
	public static ChargeFuncData parseData(String content) {
		// Returns null for empty content or when parseFromJson reports failure. A parsed state
		// other than 1 still yields an object, which isValid later rejects.
		ChargeFuncData result = null;
		if (!TextUtils.isEmpty(content)) {
			ChargeFuncData data = new ChargeFuncData();
			if (data.parseFromJson(content)) {
				result = data;
			} else {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * 是否是同步的消息
	 * @param message
	 */
	public static boolean isSyncStateMessage(String message) {
		// Case-insensitive substring test: "SyncState" or "SYNCSTATE" anywhere in the text both
		// match. A null message gives false.
		boolean result = false;
		if (message != null) {
			String lowerJson = message.toLowerCase();
			if (lowerJson.contains("syncstate")) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * For user name "u1" the path is <cacheDir>/shortcut/u1.cfg. The name is appended unchanged.
	 */
	private static String getSavePath(String userName) {
		StringBuilder sb = new StringBuilder();
		Context context = HexinApplication.getInstance();
		File cacheFolder = context.getCacheDir();
		sb.append(cacheFolder.getAbsolutePath());
		sb.append(File.separator);
		sb.append("shortcut");
		sb.append(File.separator);
		sb.append(userName);
		sb.append(".cfg");

		return sb.toString();
	}
}
