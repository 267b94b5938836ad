/*
 * Backs the chart indicator settings screen with static helpers over the indicator list held by
 * the TechManager singleton. Two parallel builders give the visible indicators, one as display
 * labels and one as internal codes, in matching order. findTechSetting turns an indicator's stored
 * child parameter map into a FuncListResult of editable rows, or into an explanation-only result
 * for indicators without editable parameters. The builders collectKlineParams and buildParamMap
 * read the user's EditText input back into a parameter map, clamped to the bounds in
 * techParamRanges, and isParamValid checks one value against the same bounds.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;

import com.evtanix.android.component.IndexSettingParamItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;

import unnamed.TechManager.TechStruct;
import unnamed.TechManager.TechStructChild;

public class TechParamManager {
	/**
	 * Maps indicator codes to labels shown to the user; codes with no entry fall back to the raw
	 * code in getTechDisplayNames.
	 */
	private static final HashMap<String, String> techDisplayNames = new HashMap<String, String>();
	/**
	 * Per-indicator parameter bounds, kept in the same order as the edit rows, so the index of a
	 * row is the index into its list; buildParamMap, isParamValid and getTechParamInfo all rely on
	 * that order.
	 */
	private static final HashMap<String, ArrayList<ParamRange>> techParamRanges = new HashMap<String, ArrayList<ParamRange>>();
	/**
	 * Snapshot of the visible indicator list shared by every caller of loadTechSettings; it is
	 * refilled only when that method is called with reload false, and starts empty when the class
	 * loads.
	 */
	public static LinkedList<TechManager.TechStruct> cachedTechStructs;
	
	static {
		// Only these codes get a fixed label here; a label from the tech manager's child map, when
		// present, still takes precedence in getTechDisplayNames.
		techDisplayNames.put("KLINE", "K线均线");
		techDisplayNames.put("SQDB", "神奇电波");
		techDisplayNames.put("DDJL", "大单净量");
		techDisplayNames.put("DDJE", "大单金额");
		techDisplayNames.put("ZLMM", "主力买卖");
		techDisplayNames.put("DPQYB", "大盘晴雨表");
		techDisplayNames.put("BBD", "大盘K线BBD");
		techDisplayNames.put("MACD_CLOUD", "MACD云参数");
		techDisplayNames.put("KDJ_CLOUD", "KDJ云参数");
		techDisplayNames.put("WR_CLOUD", "WR云参数");
		techDisplayNames.put("RSI_CLOUD", "RSI云参数");
		techDisplayNames.put("VOL", "成交量");
		techDisplayNames.put("CHENGJIAOE", "成交额");
		techDisplayNames.put("CCL", "持仓量");
		techDisplayNames.put("DXB_HPTP", "短线宝_横盘突破");
		
		// Each list below is built fresh and stored under its code, so no two indicators share a
		// list instance. The third and fourth numbers match the "min~max日" hint strings
		// findTechSetting shows, e.g. MACD DIF_S 5 and 40 against "5~40日".
		ArrayList<ParamRange> paramRangeList = new ArrayList<ParamRange>();
		// KLINE has one entry that collectKlineParams applies to every moving-average row, so each
		// line is clamped to 1..1000 whatever its position; VOL and CHENGJIAOE reuse it through
		// that method.
		paramRangeList.add(new ParamRange("PERIOD0", 0, 1, 1000));
		techParamRanges.put("KLINE", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("DIF_S", 12, 5, 40));
		paramRangeList.add(new ParamRange("DIF_L", 26, 10, 100));
		paramRangeList.add(new ParamRange("DEA", 9, 2, 40));
		techParamRanges.put("MACD", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("K", 9, 1, 100));
		paramRangeList.add(new ParamRange("D", 3, 2, 40));
		paramRangeList.add(new ParamRange("J", 3, 2, 40));
		techParamRanges.put("KDJ", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 6, 2, 100));
		paramRangeList.add(new ParamRange("PERIOD1", 12, 2, 100));
		paramRangeList.add(new ParamRange("PERIOD2", 24, 2, 100));
		techParamRanges.put("RSI", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 10, 2, 100));
		techParamRanges.put("WR", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 26, 5, 300));
		techParamRanges.put("VR", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("MD", 20, 5, 300));
		paramRangeList.add(new ParamRange("WIDTH", 2, 1, 10));
		techParamRanges.put("BOLL", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 6, 1, 300));
		paramRangeList.add(new ParamRange("PERIOD1", 12, 1, 300));
		paramRangeList.add(new ParamRange("PERIOD2", 24, 1, 300));
		techParamRanges.put("BIAS", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("DDD_S", 10, 2, 500));
		paramRangeList.add(new ParamRange("DDD_L", 50, 10, 500));
		paramRangeList.add(new ParamRange("AMA", 10, 1, 500));
		techParamRanges.put("DMA", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 14, 2, 100));
		techParamRanges.put("CCI", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("PERIOD0", 10, 1, 100));
		techParamRanges.put("SAR", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 14, 1, 300));
		paramRangeList.add(new ParamRange("M2", 6, 1, 300));
		techParamRanges.put("DMI", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("P1", 5, 1, 300));
		paramRangeList.add(new ParamRange("P2", 10, 1, 300));
		paramRangeList.add(new ParamRange("P3", 20, 1, 300));
		paramRangeList.add(new ParamRange("P4", 60, 1, 300));
		techParamRanges.put("EXPMA", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 26, 5, 300));
		paramRangeList.add(new ParamRange("M2", 10, 1, 300));
		techParamRanges.put("ASI", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 26, 1, 300));
		// ARBR is the one indicator whose bounds differ per row in a narrow band: M2 is capped at
		// 100 and M3 is held to 100..200, so a value valid for M1 can be clamped for M3.
		paramRangeList.add(new ParamRange("M2", 70, 1, 100));
		paramRangeList.add(new ParamRange("M3", 150, 100, 200));
		techParamRanges.put("ARBR", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 3, 1, 300));
		paramRangeList.add(new ParamRange("M2", 6, 1, 300));
		paramRangeList.add(new ParamRange("M3", 12, 1, 300));
		paramRangeList.add(new ParamRange("M4", 24, 1, 300));
		techParamRanges.put("BBI", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 12, 1, 300));
		paramRangeList.add(new ParamRange("M2", 20, 1, 300));
		techParamRanges.put("TRIX", paramRangeList);
		paramRangeList = new ArrayList<ParamRange>();
		paramRangeList.add(new ParamRange("M1", 20, 1, 300));
		paramRangeList.add(new ParamRange("M2", 10, 1, 300));
		paramRangeList.add(new ParamRange("M3", 6, 1, 300));
		techParamRanges.put("DPO", paramRangeList);
		
		// Created here so loadTechSettings can clear and refill it without a null check.
		cachedTechStructs = new LinkedList<TechStruct>();
	}

	/**
	 * Builds the label list shown in the indicator picker, in exactly the same order as
	 * getTechNames so index i of both lists refers to one indicator; keep the skip rules of the
	 * two methods identical or the lists drift apart.
	 */
	public static ArrayList<String> getTechDisplayNames() {
		final TechManager techMgr = TechManager.getInstance();
		final LinkedList<TechStruct> showTechList = techMgr.getTechStructs();
		final HashMap<String, TechStructChild> techChildMap = techMgr.getTechMap();
		final ArrayList<String> techNames = new ArrayList<String>();
		
		// 第一项始终是K线均线
		techNames.add(techDisplayNames.get("KLINE") == null ? "KLINE" : techDisplayNames.get("KLINE"));
		
		// 大屏显示成交量，成交额，持仓量
		if (HexinUtils.isBigScreen()) {
			// On a big screen volume, turnover and open interest are pinned right after KLINE,
			// which is why the loop below skips them to avoid listing them twice.
			techNames.add(techDisplayNames.get("VOL") == null ? "VOL" : techDisplayNames.get("VOL"));
			techNames.add(techDisplayNames.get("CHENGJIAOE") == null ? "CHENGJIAOE" : techDisplayNames.get("CHENGJIAOE"));
			techNames.add(techDisplayNames.get("CCL") == null ? "CCL" : techDisplayNames.get("CCL"));
		}

		// A null or empty visible list leaves only the pinned entries, so the result always holds
		// at least one item.
		if (showTechList != null && showTechList.size() > 0) {
			for (TechStruct techStruct : showTechList) {
				String techName = techStruct.getName();
				String displayName = null;
				
				// KLINE is skipped because it was already added as the first entry, whatever its
				// position in the stored list.
				if ("KLINE".equals(techName)) {
					continue;
				} // 大屏上忽略掉成交量、成交额、持仓量
				else if (HexinUtils.isBigScreen() && ("VOL".equals(techName) || "CHENGJIAOE".equals(techName) || "CCL".equals(techName)))
					continue;
	            
				// Label precedence is child-map name over the static table over the raw code; for
				// example a struct named "VOL" with no child entry yields "成交量", and a code absent
				// from both yields itself.
				if (techDisplayNames.get(techName) != null) {
					displayName = techDisplayNames.get(techName);
				}
				// The child map comes from the tech manager and may hold a server or user supplied
				// name that overrides the fixed label.
				if (techChildMap != null && techChildMap.get(techName) != null) {
					TechStructChild temp = techChildMap.get(techName);
					if (temp.getName() != null) {
						displayName = temp.getName();
					}
				}
				
	            // Null only when neither source had a label, so the code itself is shown rather
	            // than an empty row.
	            techNames.add(displayName == null ? techName : displayName);
			}
		}
		// Returned list is newly built on each call; callers may change it freely.
		return techNames;
	}
	
	/**
	 * Code counterpart of getTechDisplayNames, used when the index of a picked label must be
	 * turned back into the indicator code.
	 */
	public static ArrayList<String> getTechNames() {
		final LinkedList<TechStruct> showTechList = TechManager.getInstance().getTechStructs();
		final ArrayList<String> techNames = new ArrayList<String>();
		
		// 第一项始终是K线均线
		techNames.add("KLINE");
		
		// 大屏显示成交量，成交额，持仓量
		if (HexinUtils.isBigScreen()) {
			techNames.add("VOL");
			techNames.add("CHENGJIAOE");
			techNames.add("CCL");
		}

		// Same pinned-first, skip-duplicates rule as the label builder; for example with KLINE,
		// MACD and VOL stored and a big screen, the result is KLINE, VOL, CHENGJIAOE, CCL, MACD.
		if (showTechList != null && showTechList.size() > 0) {
			for (TechStruct techStruct : showTechList) {
				String techName = techStruct.getName();
				
				if ("KLINE".equals(techName)) {
					continue;
				} // 大屏上忽略掉成交量、成交额、持仓量
	            else if (HexinUtils.isBigScreen() && ("VOL".equals(techName) || "CHENGJIAOE".equals(techName) || "CCL".equals(techName)))
	            	continue;

	            // Stored codes are appended as-is, so a null name from a struct would enter the
	            // list as null.
	            techNames.add(techName);
			}
		}
		return techNames;
	}
	
	/**
	 * With reload false the shared snapshot is first replaced by the tech manager's current list;
	 * with reload true the earlier snapshot is reused, so edits made since then in the manager are
	 * not seen.
	 */
	public static FuncListResult loadTechSettings(String techName, boolean reload) {
		TechManager techMgr = TechManager.getInstance();
		
		// getTechStructs is not checked for null here, so a null list from the manager reaches
		// addAll.
		if (!reload) {
			LinkedList<TechStruct> showTechList = techMgr.getTechStructs();
			cachedTechStructs.clear();
			cachedTechStructs.addAll(showTechList);
		}
		
		// Lookup goes through findTechSetting, which still falls back to the full
		// default-plus-extra list when the snapshot lacks parameters.
		return findTechSetting(cachedTechStructs, techName);
	}
	
	/**
	 * Looks up settings against the default indicator list first and only tries the extra list
	 * when that gives null.
	 */
	public static FuncListResult getTechSetting(String techName) {
		TechManager techMgr = TechManager.getInstance();
		LinkedList<TechStruct> normalTechList = techMgr.getDefaultTechList();
		FuncListResult setting = findTechSetting(normalTechList, techName);
		
		// findTechSetting already falls back to the combined list for missing parameters, so this
		// second pass matters only when the first call returned null for another reason, such as
		// no UI manager or a recognised code with an empty map.
		if (setting == null) {
			LinkedList<TechStruct> extraTechList = techMgr.getExtraTechList();
			setting = findTechSetting(extraTechList, techName);
		}
		
		return setting;
	}
	
	/**
	 * Returns null when there is no UI manager, no list, no parameter map, or when a code with
	 * editable rows has an empty map; otherwise every path returns a non-null result, with success
	 * false for indicators that only show an explanation.
	 */
	private static FuncListResult findTechSetting(LinkedList<TechStruct> techList, String techName) {
		// Combined list used as the parameter source when the chosen struct has none; it is
		// rebuilt on every call.
		LinkedList<TechStruct> allTechList = new LinkedList<TechStruct>();
		allTechList.addAll(TechManager.getInstance().getDefaultTechList());
		allTechList.addAll(TechManager.getInstance().getExtraTechList());
		
    	// The activity is needed only to read the explanation string resources placed in nextPage.
    	UiManager uiMgr = MiddlewareProxy.getUiManager();
        if (uiMgr == null) {
            return null;
        }
        Activity activity = uiMgr.getActivity();
        
        // Checked after the UI lookup, so a null list still costs the combined-list copy above.
        if (techList == null) {
            return null;
        }
        
        HashMap<String, String> childMap = null;
        // The chosen list supplies parameters first so a user's customised values win over the
        // defaults.
        TechStruct techStruct = TechManager.findTech(techList, techName);
        if (techStruct != null) {
        	childMap = techStruct.getChildMap();
        }
        // 参数为空时从全部指标列表中取
        if ((childMap == null || childMap.size() == 0) && TechManager.findTech(allTechList, techName) != null) {
        	// Fallback to default or extra defaults when the chosen struct has no parameters or is
        	// absent, so a hidden indicator can still be edited with its stock values.
        	childMap = TechManager.findTech(allTechList, techName).getChildMap();
        }
        
        // No map from either source means nothing to show, and the caller gets null.
        if (childMap == null) {
            return null;
        }
        // Row count for the moving-average branches; the fixed-layout branches below only use it
        // to size the list and to require at least one parameter.
        int childSize = childMap.size();
        
        // The comparisons up to CCL and from DMI on ignore case, while the SQDB to DXB_HPTP group
        // uses exact equals, so a lower-case "sqdb" skips that group and lands in the generic else
        // branch.
        if ("KLINE".equalsIgnoreCase(techName)) { // K线均线单独处理
        	if (childMap.get("NONE") != null) { // K线均线为空
        		// The "NONE" marker is what collectKlineParams stores when the user cleared every
        		// line, so the screen gets the explanation with no rows.
        		FuncListResult result = new FuncListResult();
                result.items = null;
                result.hasMore = true;
                result.success = true;
                result.nextPage = activity.getResources().getString(R.string.index_setting_kline_declear);
                return result;
        	} else if (childSize > 0) {
        		// Rows are read from PERIOD0, PERIOD1, … in order, matching the consecutive keys
        		// collectKlineParams writes.
        		FuncListResult result = new FuncListResult();
        		result.hasMore = true;
        		result.success = true;
        		result.nextPage = activity.getResources().getString(R.string.index_setting_kline_declear);
        		
        		// At most six moving averages are shown; for example a map with eight periods
        		// gives six rows and hasMore false, while three periods give three rows and
        		// hasMore true.
        		if (childSize >= 6) {
        			childSize = 6;
        			result.hasMore = false;
        		}
	            ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
	            for (int i = 0; i < childSize; i++) {
	                FuncItem item = new FuncItem();
	                item.id = i;
	                item.summary = "日均线";
	                // A missing PERIODi key leaves that row's value null rather than failing.
	                item.date = childMap.get("PERIOD" + i);
	                item.isTop = true;
	                items.add(item);
	            }
	            result.items = items;
	            
	            return result;
        	}
        } else if ("VOL".equalsIgnoreCase(techName)) { // 成交量特殊处理
        	if (childMap.get("NONE") != null) { // 成交量均线为空
        		FuncListResult result = new FuncListResult();
                result.items = null;
                result.hasMore = true;
                result.success = true;
                result.nextPage = activity.getResources().getString(R.string.index_setting_vol_declear);
                return result;
        	} else if (childSize > 0) {
        		// Volume uses the same layout as KLINE but with a cap of five rows instead of six.
        		FuncListResult result = new FuncListResult();
        		result.hasMore = true;
        		result.success = true;
        		result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_vol_declear);
        		
        		// Five or more periods are cut to five and hasMore turns false; fewer keep hasMore
        		// true.
        		if (childSize >= 5) {
        			childSize = 5;
        			result.hasMore = false;
        		}
	            ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
	            for (int i = 0; i < childSize; i++) {
	                FuncItem item = new FuncItem();
	                item.id = i;
	                item.summary = "日均线";
	                item.date = childMap.get("PERIOD" + i);
	                item.isTop = true;
	                items.add(item);
	            }
	            result.items = items;
	            
	            return result;
        	}
        } else if ("CHENGJIAOE".equalsIgnoreCase(techName)) { // 成交额特殊处理
        	if (childMap.get("NONE") != null) { // 成交额均线为空
        		FuncListResult result = new FuncListResult();
                result.items = null;
                result.hasMore = true;
                result.success = true;
                result.nextPage = activity.getResources().getString(R.string.index_setting_cje_declear);
                return result;
        	} else if (childSize > 0) {
        		// Turnover mirrors the volume branch exactly, including the five-row cap,
        		// differing only in the explanation string.
        		FuncListResult result = new FuncListResult();
        		result.hasMore = true;
        		result.success = true;
        		result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_cje_declear);
        		
        		if (childSize >= 5) {
        			childSize = 5;
        			result.hasMore = false;
        		}
	            ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
	            for (int i = 0; i < childSize; i++) {
	                FuncItem item = new FuncItem();
	                item.id = i;
	                item.summary = "日均线";
	                item.date = childMap.get("PERIOD" + i);
	                item.isTop = true;
	                items.add(item);
	            }
	            result.items = items;
	            
	            return result;
        	}
        } else if ("CCL".equalsIgnoreCase(techName)) { // 持仓量特殊处理
        	// Open interest never gets editable rows: the result is returned whatever the map
        	// holds, with success false and only the explanation set.
        	FuncListResult result = new FuncListResult();
            result.items = null;
            result.hasMore = false;
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_ccl_declear);
            return result;
        } else if ("MACD".equalsIgnoreCase(techName)) {
            // An empty map for MACD falls through every branch to the final null return, as do the
            // other fixed-layout indicators below.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);

                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_macd_declear);

                // The three rows use the map keys DIF_S, DIF_L and DEA in the same order as the
                // MACD range list, so row id is the index isParamValid and buildParamMap use.
                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("DIF_S");
                item1.author = "短期";
                item1.summary = "日";
                item1.title = "DIFF:收盘价短期水平与长期平滑移动平均值的差";
                item1.url = "5~40日";
                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("DIF_L");
                item2.author = "长期";
                item2.summary = "日";
                item2.url = "10~100日";

                // The range hint text on each row is hand-written and must be kept in step with
                // techParamRanges by hand.
                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("DEA");
                item3.author = "    M";
                item3.title = "DEA:DIFF的M日平滑移动平均值";
                item3.url = "2~40日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        } else if ("KDJ".equalsIgnoreCase(techName)) {
            // KDJ rows read keys K, D and J, matching the order of the KDJ ranges.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_kdj_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("K");
                item1.url = "1~100日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("D");
                item2.url = "2~40日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("J");
                item3.url = "2~40日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        } else if ("RSI".equalsIgnoreCase(techName)) {
            // RSI rows read PERIOD0 to PERIOD2, all bounded 2..100 in the range table.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_rsi_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("PERIOD0");
                item1.url = "2~100日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("PERIOD1");
                item2.url = "2~100日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("PERIOD2");
                item3.url = "2~100日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        } else if ("WR".equalsIgnoreCase(techName)) {
            // Single-row indicator; its one PERIOD0 value is bounded 2..100.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_wr_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("PERIOD0");
                item1.url = "2~100日";
                item1.summary = "日";

                items.add(item1);
                result.items = items;
                return result;
            }
        } else if ("VR".equalsIgnoreCase(techName)) {
            // VR is the only fixed-layout branch that sets hasMore explicitly, to false.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                result.hasMore = false;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_vr_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("PERIOD0");
                item1.url = "5~300日";
                item1.summary = "日";

                items.add(item1);
                result.items = items;
                return result;
            }
        } else if ("BOLL".equalsIgnoreCase(techName)) {
            // BOLL rows read MD and WIDTH, matching the two BOLL ranges in order.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_boll_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("MD");
                item1.author = "标准差";
                item1.title = "DIFF:收盘价短期水平与长期平滑移动平均值的差";
                item1.url = "5~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("WIDTH");
                item2.author = "    宽度";
                item2.url = "1~10日";

                items.add(item1);
                items.add(item2);
                result.items = items;
                return result;
            }
        } else if ("BIAS".equalsIgnoreCase(techName)) {
            // BIAS rows read PERIOD0 to PERIOD2, each bounded 1..300.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_bias_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("PERIOD0");
                item1.url = "1~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("PERIOD1");
                item2.url = "1~300日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("PERIOD2");
                item3.url = "1~300日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        } else if ("DMA".equalsIgnoreCase(techName)) {
            // DMA rows read DDD_S, DDD_L and AMA, matching the DMA range order.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_dma_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("DDD_S");
                item1.author = "短期";
                item1.title = "DDD:短期均价与长期均价的差";
                item1.summary = "日";
                item1.url = "2~500日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("DDD_L");
                item2.author = "长期";
                item2.url = "10~500日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("AMA");
                item3.author = "    M";
                item3.title = "AMA:DDD的M日均值";
                item3.url = "1~500日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        } else if ("CCI".equalsIgnoreCase(techName)) {
            // CCI has a single PERIOD0 row bounded 2..100.
            if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                result.success = true;
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_cci_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("PERIOD0");
                item1.url = "2~100日";
                item1.author = "N：";
                item1.summary = "日";

                items.add(item1);
                result.items = items;
                return result;
            }
        } else if ("SAR".equalsIgnoreCase(techName)) {
            // This and the group up to DXB_HPTP are explanation-only: success false, no items,
            // whatever the parameter map holds.
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_sar_declear);
            return result;
        } else if ("SQDB".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_sqdb_declear);
            return result;
        } else if ("DPQYB".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_dpqyb_declear);
            return result;
        } else if ("DDJL".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_ddjl_declear);
            return result;
        } else if ("DDJE".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_ddje_declear);
            return result;
        } else if ("ZLMM".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_zlmm_declear);
            return result;
        } else if ("BBD".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_dpbbd_declear);
            return result;
        } else if ("MACD_CLOUD".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_macd_cloud_declear);
            return result;
        } else if ("KDJ_CLOUD".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_kdj_cloud_declear);
            return result;
        } else if ("WR_CLOUD".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_wr_cloud_declear);
            return result;
        } else if ("RSI_CLOUD".equals(techName)) {
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_rsi_cloud_declear);
            return result;
        } else if ("DXB_HPTP".equals(techName)) { // 短线宝
            FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_dxb_hptp);
            return result;
        }
        else if("DMI".equalsIgnoreCase(techName)) {
        	// DMI rows read M1 and M2, both bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_dmi_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "1~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~300日";
                item2.summary = "日";

                items.add(item1);
                items.add(item2);
                result.items = items;
                return result;
            }
        }
        else if("ASI".equalsIgnoreCase(techName)) {
        	// ASI rows read M1 bounded 5..300 and M2 bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_asi_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "5~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~300日";
                item2.summary = "日";

                items.add(item1);
                items.add(item2);
                result.items = items;
                return result;
            }
        }
        else if("EXPMA".equalsIgnoreCase(techName)) {
        	// EXPMA has four rows, P1 to P4, each bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_expma_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("P1");
                item1.url = "1~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("P2");
                item2.url = "1~300日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("P3");
                item3.url = "1~300日";
                item3.summary = "日";

                FuncItem item4 = new FuncItem();
                item4.id = 3;
                item4.date = childMap.get("P4");
                item4.url = "1~300日";
                item4.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                items.add(item4);
                result.items = items;
                return result;
            }
        }
        else if("ARBR".equalsIgnoreCase(techName)) {
        	// ARBR is the one layout whose rows carry three different bounds, mirroring its range
        	// entries.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_arbr_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "1~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~100日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("M3");
                item3.url = "100~200日";
                item3.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        }
        else if("BBI".equalsIgnoreCase(techName)) {
        	// BBI has four rows, M1 to M4, each bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_bbi_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "1~300日";
                item1.summary = "日";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~300日";
                item2.summary = "日";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("M3");
                item3.url = "1~300日";
                item3.summary = "日";

                FuncItem item4 = new FuncItem();
                item4.id = 3;
                item4.date = childMap.get("M4");
                item4.url = "1~300日";
                item4.summary = "日";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                items.add(item4);
                result.items = items;
                return result;
            }
        }
        else if("OBV".equalsIgnoreCase(techName)) {
        	// OBV is explanation-only and has no range entry.
        	FuncListResult result = new FuncListResult();
            result.success = false;
            result.nextPage = activity.getResources().getString(R.string.index_setting_obv_declear);
            return result;
        }
        else if("TRIX".equalsIgnoreCase(techName)) {
        	// TRIX rows read M1 and M2, both bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_trix_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "1~300日";
                item1.summary = "日";
                item1.author = "M1";
                item1.title = "三次M1日的指数移动平均";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~300日";
                item2.summary = "日";
                item2.author = "M2";
                item2.title = "M2日的移动平均";

                items.add(item1);
                items.add(item2);
                result.items = items;
                return result;
            }
        }
        else if("DPO".equalsIgnoreCase(techName)) {
        	// DPO rows read M1 to M3, each bounded 1..300.
        	if (childSize > 0) {
                FuncListResult result = new FuncListResult();
                ArrayList<FuncItem> items = new ArrayList<FuncItem>(childSize);
                result.success = true;
                result.nextPage = uiMgr.getActivity().getResources().getString(R.string.index_setting_dpo_declear);

                FuncItem item1 = new FuncItem();
                item1.id = 0;
                item1.date = childMap.get("M1");
                item1.url = "1~300日";
                item1.summary = "日";
                item1.author = "M1";
                item1.title = "M1日的移动平均";

                FuncItem item2 = new FuncItem();
                item2.id = 1;
                item2.date = childMap.get("M2");
                item2.url = "1~300日";
                item2.summary = "日";
                item2.author = "M2";
                item2.title = "M2周期前的移动平均";

                FuncItem item3 = new FuncItem();
                item3.id = 2;
                item3.date = childMap.get("M3");
                item3.url = "1~300日";
                item3.summary = "日";
                item3.author = "M3";
                item3.title = "M3日DPO的移动平均";

                items.add(item1);
                items.add(item2);
                items.add(item3);
                result.items = items;
                return result;
            }
        }
        else {
            FuncListResult result;
            String error = activity.getResources().getString(R.string.index_setting_other_declear);
            // Any other code may carry its own explanation in the application's extra parameters;
            // it wins over the generic text when present.
            Hashtable<String, String> extraParams = HexinApplication.getInstance().getExtraParams();
            result = new FuncListResult();
            result.success = false;
            if(extraParams != null && extraParams.get(techName)!= null){
            	result.nextPage = extraParams.get(techName);
            }else{
            	result.nextPage = error;
            }
            return result;
        }
		// Reached only when a branch that needs at least one parameter found an empty map, or when
		// KLINE, VOL or CHENGJIAOE had an empty map with no "NONE" marker.
		return null;
	}
	
	/**
	 * Gathers moving-average periods from the KLINE, VOL or CHENGJIAOE edit rows into keys
	 * PERIOD0, PERIOD1, …; a null view list yields an empty map, and an empty list or all rows
	 * blank yields only "NONE" = "1".
	 */
	public static HashMap<String, String> collectKlineParams(ArrayList<IndexSettingParamItem> klineParamViews) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (klineParamViews != null) {
			int count = klineParamViews.size();
			if (count > 0) {
				int index = 0;
				// Only the first KLINE range is used, so every row is bounded 1..1000 regardless
				// of its position.
				ArrayList<ParamRange> paramRangeList = techParamRanges.get("KLINE");
				for (int i = 0; i < count; i++) {
					EditText param = (EditText) klineParamViews.get(i).findViewById(R.id.index_param_edit);
					String val = param.getText().toString();
					// Blank and "0" rows are dropped, and the index below is not advanced for
					// them, so gaps close up: inputs "5", "", "0", "20" give PERIOD0 = 5 and
					// PERIOD1 = 20.
					if (val == null || "".equals(val) || "0".equals(val)) {
						continue;
					}
					
					ParamRange paramRange = paramRangeList.get(0);
					// Starts at the largest int so text that fails to parse, such as "abc", passes
					// through the clamp below and is stored as "1000".
					int valInt = Integer.MAX_VALUE;
					try {
						valInt = Integer.parseInt(val);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Out-of-range values are clamped rather than rejected; for example "-3"
					// becomes "1" and "5000" becomes "1000".
					if (valInt < paramRange.minValue) {
						params.put("PERIOD" + index, paramRange.minValue + "");
					} else if (valInt > paramRange.maxValue) {
						params.put("PERIOD" + index, paramRange.maxValue + "");
					} else {
						params.put("PERIOD" + index, valInt + "");
					}
					
					// Advanced only for kept rows, which keeps the PERIOD keys consecutive for the
					// readers in findTechSetting.
					index++;
				}
				
				// The "NONE" marker tells findTechSetting to show the explanation with no rows
				// instead of an empty list.
				if (index == 0) {
					params.put("NONE", "1");
				}
			} else {
				// An empty view list is treated the same as all rows blank.
				params.put("NONE", "1");
			}
		}
		// The map may hold both PERIOD keys and nothing else, or only "NONE", never both.
		return params;
	}
	
	/**
	 * Returns false for null and for the listed explanation-only codes; every other code,
	 * including ones not in the range table, counts as adjustable.
	 */
	public static boolean isParamAdjustable(String techName) {
		boolean ret = false;
		
		if (techName != null) {
			// Upper-cased with the default locale so "macd_cloud" is matched like "MACD_CLOUD".
			techName = techName.toUpperCase(Locale.getDefault());
			if (!"SAR".equals(techName) 
					&& !"SQDB".equals(techName)
					&& !"DPQYB".equals(techName)
					&& !"DDJL".equals(techName)
					&& !"ZLMM".equals(techName)
					&& !"BBD".equals(techName)
					&& !"MACD_CLOUD".equals(techName)
					&& !"KDJ_CLOUD".equals(techName)
					&& !"WR_CLOUD".equals(techName)
					&& !"RSI_CLOUD".equals(techName)
					&& !"DDJE".equals(techName)) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds the parameter map to save for an indicator from its edit rows; codes that are not
	 * adjustable or a null view list give an empty map.
	 */
	public static HashMap<String, String> buildParamMap(String techName, ArrayList<IndexSettingParamItem> paramViews) {
		HashMap<String, String> params;
		if (isParamAdjustable(techName) && paramViews != null) {
			// Exact-case check, unlike isParamAdjustable, so "kline" goes to the generic branch
			// below and looks up range list "kline".
			if("KLINE".equals(techName)) {
				params = collectKlineParams(paramViews);
			} else if ("VOL".equals(techName) || "CHENGJIAOE".equals(techName)) {
				params = collectKlineParams(paramViews); // 成交量、成交额的参数设置和均线参数的一致
			} else {
				// Generic indicators are keyed by range name, so row i must line up with entry i
				// of techParamRanges for that code.
				params = new HashMap<String, String>();
				if (paramViews != null) {
					ArrayList<ParamRange> paramRangeList = techParamRanges.get(techName);
					
					for (int i = 0; i < paramViews.size(); i++) {
						// Fetched by row index, so a view list longer than the range list would
						// reach past its end.
						ParamRange paramRange = paramRangeList.get(i);
						EditText param = (EditText) paramViews.get(i).findViewById(R.id.index_param_edit);
						String val = param.getText().toString();
						// An empty row saves the default instead of being dropped, unlike
						// collectKlineParams; for example a blank first MACD row stores DIF_S =
						// 12.
						if (val == null || "".equals(val)) {
							params.put(paramRange.name, paramRange.defaultValue + "");
							continue;
						}
						
						// Unparsable text keeps the largest int and so is clamped to the row's
						// maximum, e.g. "x" for MACD DEA becomes "40".
						int valInt = Integer.MAX_VALUE;
						try {
							valInt = Integer.parseInt(val);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Clamped into range; for MACD DIF_S, "3" is stored as "5" and "50" as
						// "40".
						if (valInt < paramRange.minValue) {
							params.put(paramRange.name, paramRange.minValue + "");
						} else if (valInt > paramRange.maxValue) {
							params.put(paramRange.name, paramRange.maxValue + "");
						} else {
							params.put(paramRange.name, valInt + "");
						}
					}
				}
			}
		} else {
			// Non-adjustable codes save no parameters at all.
			params = new HashMap<String, String>();
		}
		
		return params;
	}
	
	/**
	 * Checks one typed value against row paramIndex of the indicator's range, inclusive at both
	 * ends; for KDJ row 0, "100" is valid and "101" is not.
	 */
	public static boolean isParamValid(String techName, String val, int paramIndex) {
		boolean ret = false;
		
		// Any dot rejects the value before parsing, so "1.5" is invalid even though the row might
		// allow 1 or 2.
		if (val.indexOf(".") != -1) {
			return ret;
		}
		
		// The initial value is never used in the range test, since both parse failures return
		// false first.
		int valInt = Integer.MAX_VALUE;
		try {
			valInt = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return ret;
		} catch (Exception e) {
			return ret;
		}
		
		// Range lookup uses the code exactly as passed, with no upper-casing.
		ArrayList<ParamRange> paramRangeList = techParamRanges.get(techName);
		ParamRange paramRange = paramRangeList.get(paramIndex);
		if (valInt >= paramRange.minValue && valInt <= paramRange.maxValue) {
			ret = true;
		}
		
		return ret;
	}
	/**
	 * Pairs an indicator's struct with its parameter names in range-table order; both fields are
	 * set only on the successful path of getTechParamInfo.
	 */
	public static class TechParamInfo{
		public TechStruct techStruct;
		public ArrayList<String> paramNames;
	}
	
	/**
	 * 获取该指标的参数结构和参数名列表
	 */
	public static TechParamInfo getTechParamInfo(int techId){
		TechManager techMgr = TechManager.getInstance();
		LinkedList<TechStruct> techList = techMgr.getTechStructs();
		// Resolves the numeric id to a code; a null list or unknown id logs the inputs and returns
		// null.
		String techName = techMgr.getTechNameById(techId);
		if (techList == null || techName == null) {
			Logger.log("getTechStructParam", "showTechList ="+techList+" techName= "+techName+ "  techId ="+techId, true);
			return null;
		}
		TechStruct techStruct = TechManager.findTech(techList, techName);
        // Success needs a struct found in the visible list, a non-empty child map and a range
        // entry; for MACD the names come out as DIF_S, DIF_L, DEA.
        if (techStruct != null && techStruct.getChildMap() != null && techStruct.getChildMap().size() > 0) {
            TechParamInfo info = new TechParamInfo();
            info.techStruct = techStruct;
            ArrayList<String> paramsList = new ArrayList<String>();
            // Codes without a range entry, such as VOL or SQDB, fall through to the null return
            // even when the struct has parameters.
            ArrayList<ParamRange> paramRangeList = techParamRanges.get(techName);
            if(paramRangeList != null){
                for (int i = 0; i < paramRangeList.size(); i++) {
                    paramsList.add(paramRangeList.get(i).name);
                }
                info.paramNames = paramsList;
                return info;
            }
        }
        // A struct missing from the visible list is logged separately from the missing-parameters
        // case.
        if(techStruct ==null){
            Logger.log("getTechStructParam", "**techStruct = null techName= "+techName+ "  techId ="+techId, true);
            return null;
        }
        String name = techStruct.getName();
        // This loop only logs when the name appears in TechNameRegistry.techNames, noting the
        // child-map size or its absence; it never changes the result.
        for (int i = 0; i < TechNameRegistry.techNames.size(); i++) {
            if(TechNameRegistry.techNames.get(i).equals(name)){
                Logger.log("getTechStructParam", " techName= "+techName+ "  techId ="+techId, true);
                if(techStruct.getChildMap() !=null){
                    Logger.log("getTechStructParam", " techStruct.getChildMap().size() = "+techStruct.getChildMap().size(), true);
                }else {
                    Logger.log("getTechStructParam", "techStruct.getChildMap() = null ", true);
                }
                break;
            }
        }
        // Every path that did not return info above ends with null.
        return null;
	}

	
}
