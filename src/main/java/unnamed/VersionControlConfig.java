/*
 * Holds feature switches and settings as group-to-key-to-string maps parsed from JSON. reload()
 * first parses the cached file on the calling thread, then fetches the remote config on a
 * thread-pool thread. Only a non-empty response that differs from the cache is saved and parsed.
 * In each group every member is an object whose "open" value is kept; in the "switch" group that
 * value becomes whether the current internal version matches its list. The static accessors read
 * through the singleton under the lock on configMap.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionControlConfig {

	/**
	 * Created on the first getInstance call; every static accessor goes through it.
	 */
	private static VersionControlConfig instance = null;

	private HashMap<String, HashMap<String, String>> configMap;

	private VersionControlConfig() {
		configMap = new HashMap<String, HashMap<String, String>>();
	}

	public static VersionControlConfig getInstance() {
		if (instance == null) {
			instance = new VersionControlConfig();
		}
		return instance;
	}

	/**
	 * The cached config is live as soon as this returns. Until then, or when no cache exists, the
	 * getters return their defaults.
	 */
	public void reload() {
		String result = loadConfigFile();
		fetchConfig(result);
	}

	private void fetchConfig(final String result) {
		// result is the cached text, captured so that an unchanged remote config is not written or
		// parsed again.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				String content = HexinUtils
						.requestJsonString(StringResourceManager
								.getString(R.string.version_control_config));

				if (!TextUtils.isEmpty(content)
						&& !TextUtils.equals(result, content)) {
					saveConfigFile(content);
					parseConfig(content);
				}
			}
		});
	}

	private void saveConfigFile(String content) {
		FileCacheUtil.writeStringToCache("version_control_config.txt", content);
	}

	private String loadConfigFile() {
		String result = FileCacheUtil
				.readStringFromCache("version_control_config.txt");
		if (!TextUtils.isEmpty(result)) {
			parseConfig(result);
		}
		return result;
	}

	/**
	 * Invalid JSON leaves the map unchanged, because it is cleared only after parsing succeeds.
	 * Clearing and refilling both happen under the lock, so readers see either the old map or the
	 * complete new one.
	 */
	private void parseConfig(String result) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObj != null) {
			synchronized (configMap) {
				configMap.clear();
				Iterator<String> keyset = jsonObj.keys();
				while (keyset.hasNext()) {
					String key = keyset.next();
					if (!TextUtils.isEmpty(key)) {
						JSONObject temp = null;
						try {
							// A member that is not an object throws here and is skipped.
							temp = jsonObj.getJSONObject(key);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (temp != null) {
							// The empty map is added first, so a group with no valid members still
							// appears as an empty map.
							configMap.put(key, new HashMap<String, String>());
							parseGroup(temp, key);
						}
					}
				}
			}

		}
	}

	private void parseGroup(JSONObject group, String groupname) {
		if (group != null) {
			Iterator<String> itrKey = group.keys();

			while (itrKey.hasNext()) {
				String subKey = itrKey.next();
				if (!TextUtils.isEmpty(subKey)) {
					JSONObject subObj = null;
					try {
						subObj = group.getJSONObject(subKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (subObj != null) {
						// optString gives "" when "open" is missing, which in the "switch" group
						// becomes "false". Example:
						// {"switch":{"jinguisuohangqing":{"open":"100,120-130"}}} with current
						// version 125 stores "true".
						String value = subObj.optString("open");
						if (TextUtils.equals(groupname, "switch")) {
							value = String.valueOf(isVersionMatched(value));
						}
						if (configMap.get(groupname) != null) {
							configMap.get(groupname).put(subKey, value);
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(subKey, value);
							configMap.put(groupname, map);
						}
					}

				}
			}
		}
	}

	/**
	 * Checks each comma-separated entry. A numeric entry must equal the current version; any other
	 * entry must be "low-high", an inclusive range. For "100,120-130", version 125 matches the
	 * range, while 131 matches nothing. Returns false for an empty list or when the current
	 * version is -1. Entries like "a-b" or "1-2-3" are ignored.
	 */
	private boolean isVersionMatched(String vs) {
		boolean matched = false;
		if (!TextUtils.isEmpty(vs)) {
			int currentVersion = -1;
			if ((currentVersion = HexinUtils.getCurrentInternalVersion()) != -1) {
				String[] versions = vs.split(",");
				for (int i = 0; i < versions.length; i++) {
					if (!TextUtils.isEmpty(versions[i])) {
						if (HexinUtils.isNumerical(versions[i])) {
							int v = -1;
							try {
								v = Integer.valueOf(versions[i]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (v == currentVersion) {
								matched = true;
								break;
							}
						} else {
							if (versions[i].contains("-")) {
								String[] v = versions[i].split("-");
								if (v.length == 2) {
									try {
										int low = Integer.valueOf(v[0]);
										int high = Integer.valueOf(v[1]);
										if (currentVersion >= low && currentVersion <= high) {
											matched = true;
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
		return matched;
	}

	/**
	 * 
	 * @param key
	 *            开关名
	 * @param opt
	 *            未配置时的默认状态
	 */
	private boolean isSwitchOn(String key, boolean opt) {
		// An empty key gives false, and a missing or empty value gives opt. Otherwise the switch
		// is on only for the exact text "true". Parsed switch values are always "true" or "false",
		// so opt applies only to switches absent from the config.
		boolean isOn = false;
		if (TextUtils.isEmpty(key)) {
			return isOn;
		} else {
			String value = getConfigValue("switch", key);
			if (TextUtils.isEmpty(value)) {
				return opt;
			}
			if (TextUtils.equals(Boolean.toString(true), value)) {
				isOn = true;
			}
		}
		return isOn;
	}

	/**
	 * Returns null when either the group or the key is absent.
	 */
	private String getConfigValue(String group, String key) {
		String result = null;
		synchronized (configMap) {
			HashMap<String, String> map = configMap.get(group);
			if (map != null) {
				result = map.get(key);
			}
		}
		return result;
	}

	public static boolean isJinguiSuohangQingOn() {
		return getInstance().isSwitchOn("jinguisuohangqing", false);
	}

	public static int getTradeRetryLimit() {
		String result = getInstance().getConfigValue("conditionconfig",
				"traderetrylimit");
		// Returns 0 when the value is missing or not numerical.
		return HexinUtils.isNumerical(result) ? Integer.valueOf(result) : 0;
	}

	public static boolean isShenHuangJinTradeOn() {
		return getInstance().isSwitchOn("shenHuangJinTrade", false);
	}
	
	public static String getShenHuangJinTrade() {
		return getInstance().getConfigValue("conditionconfig", "shenHuangJinTrade");
	}

	public static boolean isShenHuangJinTradeDefault() {
		// Also true when the type is missing or not digits, since getShenHuangJinTradeType falls
		// back to 0.
		return getShenHuangJinTradeType() == 0;
	}

	public static int getShenHuangJinTradeType() {
		String result = getInstance().getConfigValue("conditionconfig",
				"shenHuangJinTradeType");
		int shenHuangJinTradeType = HexinUtils.isDigital(result) ? Integer
				.valueOf(result) : 0;
		return shenHuangJinTradeType;
	}

}
