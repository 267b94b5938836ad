/*
 * Loads the tab configuration JSON once at class load and keeps, for each market id string, the
 * list of tabs to show; that list is then filtered by a per-tab permission string. Static tables
 * map the config's "layoutid" to a tab type, a layout resource and a statistics key, and parseTab
 * combines them into each TabItem. getTabs falls back to the "0" market entry and returns a new
 * filtered list on each call, while the TabItem objects themselves are shared.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig {
	/**
	 * Maps a market id string to its tab list. Markets listed in one config entry share the same
	 * list instance, and a later entry for the same market replaces the earlier one.
	 */
	private static Map<String, List<TabItem>> tabsByMarket = new HashMap<String, List<TabItem>>();
	private static SparseIntArray tabLayoutIds = new SparseIntArray();
	private static SparseArray<String> tabNames = new SparseArray<String>();       //用来记录tab的名字
	/**
	 * Config layout ids that collapse to tab type 1; ids absent here keep their own value as the
	 * tab type.
	 */
	private static SparseIntArray tabTypeIds = new SparseIntArray();
    private static final int TAB_TYPE_FENSHI = 1;

    static {

        tabTypeIds.put(1, TAB_TYPE_FENSHI);
        tabTypeIds.put(17, TAB_TYPE_FENSHI);
        tabTypeIds.put(18, TAB_TYPE_FENSHI);
        tabTypeIds.put(19, TAB_TYPE_FENSHI);
        tabTypeIds.put(20, TAB_TYPE_FENSHI);
        tabTypeIds.put(21, TAB_TYPE_FENSHI);
        tabTypeIds.put(22, TAB_TYPE_FENSHI);
        tabTypeIds.put(23, TAB_TYPE_FENSHI);
        tabTypeIds.put(25, TAB_TYPE_FENSHI);
        tabTypeIds.put(26, TAB_TYPE_FENSHI);
    }

	static {
		tabLayoutIds.put(2, R.layout.page_fenshi_news_yanbao);
		tabLayoutIds.put(3, R.layout.page_tab_common_browser);
		tabLayoutIds.put(4, R.layout.page_fenshi_news_gg);
		tabLayoutIds.put(9, R.layout.page_bankuai_gganalyse);
		tabLayoutIds.put(13, R.layout.page_tab_common_browser);
		tabLayoutIds.put(14, R.layout.page_tab_common_browser);
		tabLayoutIds.put(15, R.layout.page_tab_caiwu_browser);
		tabLayoutIds.put(16, R.layout.component_stock_mmdl);
		tabLayoutIds.put(19, R.layout.fenshi_tab_pankou_dp);
		tabLayoutIds.put(24, R.layout.page_tab_common_browser);

		tabLayoutIds.put(27, R.layout.page_tab_common_browser);
		tabLayoutIds.put(28, R.layout.page_fenshi_news_gg);
		tabLayoutIds.put(29, R.layout.page_fenshi_news_gg);
		initTabNames();
		// Runs after the tables above are filled, because parseTab reads them and static blocks
		// execute in source order. With the empty path, the "tabconfig" asset is used whenever
		// readStringCache returns null.
		loadConfig(HexinApplication.getInstance(), "");
	}

    /**
     * If neither the cache file nor the asset yields text, IllegalArgumentException is thrown,
     * which in the static block fails class initialization. JSON errors are only logged, leaving
     * tabsByMarket with whatever entries were stored before the failure.
     */
    public static void loadConfig(Context context, String configFilePath) {
        if(context == null || configFilePath == null){
			Logger.e("TabConfig", "parseConfig():context=" + context + ", filePath=" + configFilePath);
            return;
        }

        String jsonStr = HexinUtils.readStringCache(new File(configFilePath));
        if (jsonStr == null) {
            AssetManager assetManager = context.getAssets();
            jsonStr = HexinUtils.readStringFromAssets(assetManager, "tabconfig");
        }

		if (jsonStr == null) {
			throw new IllegalArgumentException("Tab Config Is Error!");
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			parseTabConfigs(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("TabConfig", "parseConfig():JSONException=" + e);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("TabConfig", "parseConfig():Exception=" + e);
		}
	}

	private static void parseTabConfigs(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			// getJSONArray throws when "data" is missing, which ends the whole parse.
			JSONArray jsonDatas = jsonObject.getJSONArray("data");
			if (jsonDatas != null) {
				int count = jsonDatas.length();
				for (int i = 0; i < count; i++) {
					Object object = jsonDatas.get(i);
					if (object instanceof JSONObject) {
						JSONObject data = (JSONObject) object;
						List<TabItem> tabList = parseTabs(data
								.getJSONArray("tabs"));
						// Entries whose tab list is empty are skipped without reading their
						// markets.
						if (tabList != null && tabList.size() > 0) {
							String[] markets = parseMarkets(data
									.getJSONArray("market"));
							if (markets != null && markets.length > 0) {
								for (int j = 0; j < markets.length; j++) {
									tabsByMarket.put(markets[j], tabList);
								}
							} else {
								Logger.e("TabConfig",
										"parse():markets is empty!");
							}
						}
					}
				}
			}
		}
	}

	private static String[] parseMarkets(JSONArray jsonArray)
			throws JSONException {
		String[] markets = null;
		if (jsonArray != null) {
			int count = jsonArray.length();
			markets = new String[count];
			for (int i = 0; i < count; i++) {
				markets[i] = jsonArray.getString(i);
			}
		}
		return markets;
	}

	private static List<TabItem> parseTabs(JSONArray tabsJsonArray)
			throws JSONException {
		List<TabItem> tabList = null;
		if (tabsJsonArray != null) {
			int count = tabsJsonArray.length();
			tabList = new ArrayList<TabItem>();
			for (int i = 0; i < count; i++) {
				Object tabsObject = tabsJsonArray.get(i);
				if (tabsObject instanceof JSONObject) {
					JSONObject tabJsonObject = (JSONObject) tabsObject;
					TabItem tab = parseTab(tabJsonObject);
					if (tab != null) {
						tabList.add(tab);
					} else {
						Logger.e("TabConfig",
								"parseData():Tab item is empty, jsonObject="
										+ tabJsonObject);
					}
				}
			}
		}
		return tabList;
	}

	private static TabItem parseTab(JSONObject tabJsonObject)
			throws JSONException {
		TabItem tab = null;
		if (tabJsonObject != null) {
			tab  = new TabItem();
			String tabName = tabJsonObject.getString("tabname");
			int layoutId = tabJsonObject.getInt("layoutid");
			// optInt and optString give 0 and "" for absent keys. A missing "tabname" or
			// "layoutid" throws and ends loadConfig's parse.
			int dataSrc = tabJsonObject.optInt("datasrc");
			String tabUrl = tabJsonObject.optString("url");
			String permission = tabJsonObject.optString("permission");
			int dataSrcId = tabJsonObject.optInt("datasrc");

			tab.setTabName(tabName);
			tab.setUrl(tabUrl);
			tab.setDataSrc(dataSrc);
			tab.setPermission(permission);

			// SparseIntArray.get returns 0 for unmapped ids, and 0 selects the raw layout id.
			// Example: layoutid 17 gives type 1, key "pankou" and layout 0; layoutid 13 gives type
			// 13, key "gonggao" and page_tab_common_browser.
			int tabtype = tabTypeIds.get(layoutId);
			tab.setTabType(tabtype == 0 ? layoutId : tabtype);

			tab.setTabKey(tabNames.get(tab.getTabType())); // 用tabtype的id去map中取对应的名字
			tab.setLayoutId(tabLayoutIds.get(layoutId));
			tab.setDataSrc(dataSrcId);
			tab.setBackType(tabJsonObject.optString("backtype"));
			tab.setSelectBackId(tabJsonObject.optString("selectbackid"));

			tab.setUnselectBackId(tabJsonObject.optString("unselectbackid"));
		}
		return tab;
	}

	/**
	 * Unknown markets fall back to the "0" entry. Returns null when no list exists, the list is
	 * empty, or productCode is null; otherwise returns a new list of the shared TabItem objects
	 * that pass shouldShowTab.
	 */
	public static List<TabItem> getTabs(String marketId, String productCode) {
		List<TabItem> allTabs = tabsByMarket.get(marketId) == null ? tabsByMarket
				.get("0") : tabsByMarket.get(marketId);
		List<TabItem> tabList = null;
		if (allTabs != null && allTabs.size() != 0 && productCode != null) {
			tabList = new ArrayList<TabItem>();
			int tabnum = allTabs.size();
			boolean specialMarket = isSpecialMarket(marketId, productCode);

			for (int i = 0; i < tabnum; i++) {
				TabItem tab = allTabs.get(i);
				if (shouldShowTab(tab.getPermission(),specialMarket)) {
					tabList.add(tab);
				}
			}
		}
		return tabList;
	}


	/**
	 * Each permission character is a flag, checked in order: '1' at index 0 always shows, index 1
	 * needs permission 17 or 21, index 2 needs 12, and index 3 needs a special market. Example:
	 * "0010" shows only when hasPermission(12) is true; null or blank always shows.
	 */
	public static boolean shouldShowTab(String permission, boolean specialMarket) {
			if (permission == null || "".equals(permission.trim())) {
				return true;
			}
		return (permission.length() > 0 && permission.charAt(0) == '1')
				|| isFlag1Enabled(permission)
				|| isFlag2Enabled(permission)
				|| isFlag3Enabled(permission,specialMarket);
	}

	public static boolean isFlag3Enabled(String permission, boolean specialMarket) {
		return permission.length() > 3 && permission.charAt(3) == '1'&& specialMarket;
	}

	public static boolean isFlag2Enabled(String permission) {
		return permission.length() > 2 && permission.charAt(2) == '1'
				&& HexinUtils.hasPermission(12);
	}

	public static boolean isFlag1Enabled(String permission) {
		return permission.length() > 1 && permission.charAt(1) == '1'
				&& (HexinUtils.hasPermission(17) || HexinUtils.hasPermission(21));
	}

	/**
	 * Example: market "48" with a product code starting "885" is special; market "48" with "600"
	 * as its first digits is not.
	 */
	public static boolean isSpecialMarket(String marketId, String productCode) {
		return "48".equals(marketId)
				&& productCode != null
				&& productCode.startsWith("885");
	}

	/**
	 * Keys are tab types, not layout ids, so parseTab looks up a name only after mapping; a type
	 * with no entry gets a null key.
	 */
	public static void initTabNames() {
		tabNames.put(TAB_TYPE_FENSHI, "pankou");
		tabNames.put(2, "yanbao");
		tabNames.put(3, "yanbao");
		tabNames.put(4, "xinwen");
		
		tabNames.put(5, "lungu");
		tabNames.put(6, "lingzhang");
		tabNames.put(7, "lingdie");
		tabNames.put(9, "gainianjiexi");
		tabNames.put(13, "gonggao");
		tabNames.put(14, "jiankuang");
		tabNames.put(15, "caiwu");
		tabNames.put(16, "maimaiduilie");
		tabNames.put(24, "zhiboshi");
		tabNames.put(27,"gaishu");
		tabNames.put(28,"jiepan");
		tabNames.put(29,"jingping");
	}
}
