/*
 * Builds "|"-separated behaviour records for page views and events and hands them to the
 * middleware's user behaviour logger. It also keeps the page-runtime state that those records
 * read. Every record entry point funnels into buildEventStringFull, which combines the event name
 * and current page title with the back type, login, orientation, theme, page id, tag, stock, and
 * the frame data of the previous and last runtimes. Runtime state lives in the middleware's
 * RuntimeDataManager behind null-checked wrappers. updatePageStack, updateRuntimePage and
 * handleBack update that state on page changes so later records carry it. The rest maps page ids,
 * chart periods and indicator codes to names or flags.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;

public class StatHelper {

	public static void trackCode(int eventcode){}

	public static void trackLabel(String eventLabel){}

	public static void trackCount(String string, int i){}

	public static void trackTiming(String string, int i, long amount, int partition, int state){}

	public static void trackClick(String eventName){}

	public static void trackEvent(String eventName){}

	public static void trackPage(String eventName){}


	public static void trackPair(int eventcode, int amount){}

	public static void trackArgs(Object...obj){}

	/**
	 * Forwards with no tag and no stock; the given runtime is installed before the record is built
	 * (see recordStockEvent).
	 */
	public static void recordEvent(int type, String eventName, CbasJumpPageModel runtime, boolean useUser) {
		recordEventWithTag(type, eventName, useUser, null, runtime);
	}

	/**
	 * Page variants fix the type at 1. recordPage always prefixes the page title, the others let
	 * the caller choose, and recordPageWithTag also fills the tag field.
	 */
	public static void recordPage(String pageName, CbasJumpPageModel runtime) {
		recordEventWithTag(1, pageName, true, null, runtime);
	}

	public static void recordPageFlagged(String pageName, CbasJumpPageModel runtime, boolean useUser) {
		recordEventWithTag(1, pageName, useUser, null, runtime);
	}

	public static void recordPageWithTag(String pageName, CbasJumpPageModel runtime, boolean useUser, String tag) {
		recordEventWithTag(1, pageName, useUser, tag, runtime);
	}

	public static void recordEventWithTag(int type, String eventName, boolean useUser, String tag, CbasJumpPageModel runtime) {
		recordStockEvent(type, eventName, useUser, tag, null, runtime);
	}

	/**
	 * Central runtime-carrying path. It installs the given runtime, reads the back type from the
	 * current runtime (0 if none), and builds the record with the given runtime as the source of
	 * the last three fields. It sends the record only if non-empty, then writes the event's name
	 * onto the current runtime via setCbasObj.
	 */
	public static void recordStockEvent(int type, String eventName, boolean useUser, String tag, EQBasicStockInfo stockInfo, CbasJumpPageModel runtime) {
		// Runs before getCurrentRuntime so the back type is read after the manager has taken this
		// runtime.
		setRuntime(runtime);
		CbasJumpPageModel currentRuntime = getCurrentRuntime();
		int backType = 0;
		if (currentRuntime != null) {
			backType = currentRuntime.backType;
		}
		// buildEventString takes the back type before the type, so the back type fills the second
		// field and the caller's type the third.
		String eventString = buildEventString(eventName, backType, useUser, type, tag, stockInfo, runtime);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
		// The stored name mirrors the record's name prefix: "gj_Quotes.buy" with useUser, else
		// "gj_buy". A null title contributes nothing, giving "gj_.buy" as the record does.
		if (currentRuntime != null && !TextUtils.isEmpty(eventName)) {
			String pageTitle = getCurrentPageTitle();
			currentRuntime.setCbasObj(useUser ? "gj_" + (pageTitle != null ? pageTitle : "") + "." + eventName : "gj_" + eventName);
		}
	}

	/**
	 * Sends without touching runtime state. The caller's type is passed in the back-type slot and
	 * the type field is 0, so type 3 gives "|3|0|" right after the name.
	 */
	public static void recordStock(int type, String eventName, EQBasicStockInfo stockInfo) {
		String eventString = buildEventString(eventName, type, true, 0, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	public static void recordStockFlagged(int type, String eventName, EQBasicStockInfo stockInfo, boolean useUser) {
		String eventString = buildEventString(eventName, type, useUser, 0, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	/**
	 * Like recordStockEvent, but it installs no runtime and stores no name. With no runtime
	 * passed, the last three fields fall back to getLastRuntime.
	 */
	public static void sendStockEventFlagged(int type, String eventName, EQBasicStockInfo stockInfo, boolean useUser) {
		CbasJumpPageModel currentRuntime = getCurrentRuntime();
		int backType = 0;
		if (currentRuntime != null) {
			backType = currentRuntime.backType;
		}
		String eventString = buildEventString(eventName, backType, useUser, type, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	/**
	 * Same as sendStockEventFlagged with the page title always prefixed.
	 */
	public static void sendStockEvent(int type, String eventName, EQBasicStockInfo stockInfo) {
		CbasJumpPageModel currentRuntime = getCurrentRuntime();
		int backType = 0;
		if (currentRuntime != null) {
			backType = currentRuntime.backType;
		}
		String eventString = buildEventString(eventName, backType, true, type, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	/**
	 * Wraps the type as text in a new CbasJumpPageModel (3 becomes "3") and records the page id as
	 * a type-1 page event with that model as the runtime.
	 */
	public static void recordPageId(String pageId, int type, boolean useUser) {
		recordPageFlagged(pageId, new CbasJumpPageModel(type + ""), useUser);
	}

	/**
	 * recordNamed and recordStockNamed send type 1 and recordSecondary sends type 2. All three go
	 * through sendStockEventFlagged, so none of them changes the runtime.
	 */
	public static void recordNamed(String eventName, boolean useUser) {
		sendStockEventFlagged(1, eventName, null, useUser);
	}

	public static void recordStockNamed(String eventName, EQBasicStockInfo stockInfo, boolean useUser) {
		sendStockEventFlagged(1, eventName, stockInfo, useUser);
	}

	public static void recordSecondary(String eventName, boolean useUser) {
		sendStockEventFlagged(2, eventName, null, useUser);
	}

	/**
	 * Back type and type are both 0 and the title is always prefixed; recordStockFlagged below
	 * lets the caller drop the title.
	 */
	public static void recordStockSimple(String eventName, EQBasicStockInfo stockInfo) {
		String eventString = buildEventString(eventName, 0, true, 0, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	public static void recordStockFlagged(String eventName, EQBasicStockInfo stockInfo, boolean useUser) {
		String eventString = buildEventString(eventName, 0, useUser, 0, null, stockInfo, null);
		if (eventString != null && eventString.length() > 0) {
			sendBehavior(5001, eventString);
		}
	}

	/**
	 * Drops the record when the middleware has no behaviour logger or the string is empty.
	 * Otherwise it logs the record under the given action code with a timestamp from
	 * BehaviorLogger.
	 */
	private static void sendBehavior(int action, String cbas) {
		BehaviorLogger userBehaviorLogger = MiddlewareProxy.getUserBehaviorInstance();
		if (userBehaviorLogger != null && !TextUtils.isEmpty(cbas)) {
			userBehaviorLogger.logCbas(action, BehaviorLogger.secondsSince2011(), cbas);
		}
	}

	/**
	 * Fixes useRuntimeObject to true, so the previous-frame fields come from getPreviousRuntime
	 * and the fallback runtime is null.
	 */
	private static String buildEventString(String eventName, int backType, boolean useUser, int type, String tag, EQBasicStockInfo stockInfo, CbasJumpPageModel runtime) {
		return buildEventStringFull(eventName, backType, useUser, type, tag, stockInfo, runtime, true, null);
	}

	// Builds a "|"-separated record; returns "" when neither user name nor event name is present
	private static String buildEventStringFull(String eventName, int backType, boolean useUser, int type, String tag, EQBasicStockInfo stockInfo, CbasJumpPageModel runtime, boolean useRuntimeObject, CbasJumpPageModel fallbackRuntime) {
		// With useUser, title "Quotes" and event "buy", the name field is "gj_Quotes.buy"; without
		// useUser it is "gj_buy". Fifteen more "|"-terminated fields follow: back type, type,
		// login id, orientation, theme, page id, tag, stock code and market. Then come the
		// previous runtime's frame id, object and web id, and finally the frame id, stock code and
		// web id of the given or last runtime.
		StringBuilder stringBuilder = new StringBuilder("gj_");
		if (useUser) {
			String currentPageTitle = getCurrentPageTitle();
			if (!TextUtils.isEmpty(currentPageTitle)) {
				stringBuilder.append(currentPageTitle);
			}
		}
		if (!TextUtils.isEmpty(eventName)) {
			if (useUser) {
				stringBuilder.append(".");
			}
			stringBuilder.append(eventName);
		}
		// True only when nothing was written after "gj_". With useUser and a title but no event
		// name the record still goes ahead as "gj_Quotes".
		if (stringBuilder.length() == "gj_".length()) {
			return "";
		}
		stringBuilder.append("|");
		// -1 is written as 0 in both numeric fields, so a back type of -1 yields "|0|".
		if (backType == -1) {
			backType = 0;
		}
		stringBuilder.append(backType).append("|");
		if (type == -1) {
			type = 0;
		}
		stringBuilder.append(type).append("|");
		// These four lookups read live account, UI and theme state at build time, so identical
		// calls give different records as the login, orientation, theme or page changes.
		stringBuilder.append(getLastLoginQsId()).append("|");
		stringBuilder.append(getOrientation()).append("|");
		stringBuilder.append(getThemeName()).append("|");
		stringBuilder.append(getCurrentPageIdString()).append("|");
		// A null tag becomes an empty field, so the field positions stay fixed.
		if (tag == null) {
			tag = "";
		}
		stringBuilder.append(tag).append("|");
		stringBuilder.append(getStockCode(stockInfo)).append("|");
		stringBuilder.append(getStockName(stockInfo)).append("|");
		// Previous-runtime block. A runtime from the web, or on a page in isIgnoredPage's set,
		// contributes its web resource id, and any other runtime contributes its cbas object. The
		// frame id is taken either way, and the unused one of object or web id stays empty.
		// Without a previous runtime all three fields are empty.
		String frameId;
		String cbasobj = frameId = "";
		String webResourceId = cbasobj;
		CbasJumpPageModel currentRuntime;
		if ((currentRuntime = getPreviousRuntime()) != null && useRuntimeObject) {
			frameId = currentRuntime.getFrameId();
			if (currentRuntime.isFromWeb() || isIgnoredPageId(frameId)) {
				webResourceId = currentRuntime.getWebResourceId();
			} else {
				cbasobj = currentRuntime.getCbasObj();
			}
		} else if (!useRuntimeObject && fallbackRuntime != null) {
			frameId = fallbackRuntime.getFrameId();
			if (fallbackRuntime.isFromWeb() || isIgnoredPageId(frameId)) {
				webResourceId = fallbackRuntime.getWebResourceId();
			} else {
				cbasobj = fallbackRuntime.getCbasObj();
			}
		}
		if (cbasobj == null) {
			cbasobj = "";
		}
		if (webResourceId == null) {
			webResourceId = "";
		}
		stringBuilder.append(frameId).append("|");
		stringBuilder.append(cbasobj).append("|");
		stringBuilder.append(webResourceId).append("|");
		String empty;
		cbasobj = (empty = "");
		frameId = webResourceId = empty;
		// Second block: the runtime passed in wins over getLastRuntime. Its middle field is the
		// runtime's stock code, held in the reused cbasobj variable. Each null part becomes an
		// empty field.
		currentRuntime = runtime;
		if (runtime == null) {
			currentRuntime = getLastRuntime();
		}
		if (currentRuntime != null) {
			if (currentRuntime.getFrameId() != null) {
				frameId = currentRuntime.getFrameId();
			}
			if (currentRuntime.getStockCode() != null) {
				cbasobj = currentRuntime.getStockCode();
			}
			if (currentRuntime.getWebResourceId() != null) {
				webResourceId = currentRuntime.getWebResourceId();
			}
			if (frameId == null) {
				frameId = "";
			}
			if (cbasobj == null) {
				cbasobj = "";
			}
			if (webResourceId == null) {
				webResourceId = "";
			}
		} else {
			frameId = empty;
			cbasobj = empty;
			webResourceId = empty;
		}
		stringBuilder.append(frameId).append("|");
		stringBuilder.append(cbasobj).append("|");
		stringBuilder.append(webResourceId).append("|");
		// Pages in isSpecialPage's set get one extra empty field, so their records end in "||" and
		// have 17 fields instead of 16.
		if (isSpecialPage(-1)) {
			stringBuilder.append(getBlankTag()).append("|");
		}
		return stringBuilder.toString();
	}

	private static String getBlankTag() {
		return "";
	}

	/**
	 * Returns the current page's title untrimmed, or null when it is missing or only whitespace.
	 */
	public static String getCurrentPageTitle() {
		StockPageController stockPageController;
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null && (stockPageController = uiManager.getCurrentPage()) != null && stockPageController.getTitle() != null && stockPageController.getTitle().trim().length() > 0) {
			return stockPageController.getTitle();
		}
		return null;
	}

	/**
	 * Maps chart period codes to names; 8, 9 and any code outside 0–7, 10 and 11 give "".
	 */
	public static String getPeriodName(int periodType) {
		String result = "";
		switch (periodType) {
			case 0:
				result = "min1";
				break;
			case 1:
				result = "min5";
				break;
			case 2:
				result = "min15";
				break;
			case 3:
				result = "min30";
				break;
			case 4:
				result = "min60";
				break;
			case 5:
				result = "day";
				break;
			case 6:
				result = "week";
				break;
			case 7:
				result = "month";
				break;
			case 10:
				result = "hour2";
				break;
			case 11:
				result = "hour4";
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Theme code 1 gives "black", any other "white".
	 */
	private static String getThemeName() {
		return ThemeManager.getCurrentTheme() == 1 ? "black" : "white";
	}

	/**
	 * Picks between two fixed labels by whether the UI manager is a FrameManager.
	 */
	private static String getOrientation() {
		return (MiddlewareProxy.getUiManager() instanceof FrameManager) ? "heng" : "shu";
	}

	private static String getLastLoginQsId() {
		return MiddlewareProxy.getLastLoginAccountQsId();
	}

	/**
	 * A page id of -1 becomes an empty field; 2205 becomes "2205".
	 */
	private static String getCurrentPageIdString() {
		int pageId = MiddlewareProxy.getCurrentPageId();
		return pageId != -1 ? String.valueOf(pageId) : "";
	}

	private static String getStockCode(EQBasicStockInfo stockInfo) {
		return (stockInfo != null && !TextUtils.isEmpty(stockInfo.stockCode)) ? stockInfo.stockCode : "";
	}

	/**
	 * Fills the record's market field from the stock's market, empty when the stock or market is
	 * missing.
	 */
	private static String getStockName(EQBasicStockInfo stockInfo) {
		return (stockInfo != null && !TextUtils.isEmpty(stockInfo.market)) ? stockInfo.market : "";
	}

	/**
	 * Each runtime wrapper below does nothing or returns null when the middleware has no
	 * RuntimeDataManager, so callers must handle null results.
	 */
	public static void addRuntimeInfo(CbasJumpPageModel cbasJumpPageModel) {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.addRuntimeInfo(cbasJumpPageModel);
		}
	}

	public static void removeRuntimeInfo(CbasJumpPageModel cbasJumpPageModel) {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.removeRuntimeInfo(cbasJumpPageModel);
		}
	}

	public static CbasJumpPageModel getCurrentRuntime() {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		return (runtimeDataManager != null) ? runtimeDataManager.getCurrentRuntime() : null;
	}

	public static CbasJumpPageModel getPreviousRuntime() {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		return (runtimeDataManager != null) ? runtimeDataManager.getPreviousRuntime() : null;
	}

	public static void setRuntime(CbasJumpPageModel cbasJumpPageModel) {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.setRuntime(cbasJumpPageModel);
		}
	}

	public static CbasJumpPageModel getLastRuntime() {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		return (runtimeDataManager != null) ? runtimeDataManager.getLastRuntime() : null;
	}

	public static void setRuntimeMap(HashMap<String, String> runtimeMap) {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.setRuntimeMap(runtimeMap);
		}
	}

	public static HashMap<String, String> getRuntimeMap() {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		return (runtimeDataManager != null) ? runtimeDataManager.getRuntimeMap() : null;
	}

	public static String getRuntimeValue(String key) {
		HashMap<String, String> runtimeMap;
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		String value = null;
		if (runtimeDataManager != null && (runtimeMap = runtimeDataManager.getRuntimeMap()) != null) {
			value = runtimeMap.get(key);
		}
		return value;
	}

	/**
	 * With no map, a fresh one holding just this pair is installed; if the manager itself is
	 * absent, setRuntimeMap ignores it and the value is not kept. Otherwise the pair goes into the
	 * map that getRuntimeMap returned.
	 */
	public static void putRuntimeValue(String key, String value) {
		HashMap<String, String> map = getRuntimeMap();
		if (map == null) {
			map = new HashMap<String, String>();
			map.put(key, value);
			setRuntimeMap(map);
		} else {
			map.put(key, value);
		}
	}

	public static void removeRuntimeValue(String key) {
		RuntimeDataManager param = MiddlewareProxy.getmRuntimeDataManager();
		if (param != null) {
			HashMap<String, String> runtimeMap = param.getRuntimeMap();
			if (runtimeMap != null) {
				runtimeMap.remove(key);
			}
		}
	}

	// -1 means the current page
	private static boolean isSpecialPage(int numPageId) {
		boolean result = false;
		int pageId = numPageId;
		if (pageId == -1) {
			try {
				pageId = MiddlewareProxy.getCurrentPageId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (pageId) {
			case 2012:
			case 2015:
			case 2638:
			case 2639:
			case 11601:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Installs a new runtime carrying the back type, flagged as from-web when the current page is
	 * in isIgnoredPage's set. On other pages the runtime map is cleared first, so putRuntimeValue
	 * then starts a fresh map holding only "is_fanhui". On ignored pages the key joins the
	 * existing map. The back type is stored as text, so 1 becomes "1".
	 */
	public static void handleBack(int backType) {
		CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel();
		cbasJumpPageModel.backType = backType;
		cbasJumpPageModel.setFromWeb(isIgnoredPage(MiddlewareProxy.getCurrentPageId()));
		setRuntime(cbasJumpPageModel);
		if (!isIgnoredPage(MiddlewareProxy.getCurrentPageId())) {
			setRuntimeMap(null);
		}
		putRuntimeValue("is_fanhui", String.valueOf(backType));
		CbasJumpPageModel currentRuntime;
		// Clears fromClient2Web on whatever runtime is current once the new one is installed;
		// updatePageStack is what sets it.
		if ((currentRuntime = getCurrentRuntime()) != null && currentRuntime.fromClient2Web) {
			currentRuntime.fromClient2Web = false;
		}
	}

	public static void updatePageStack(ActionBase action) {
		StockPageController stockPageController;
		// The frame id comes from the current runtime, else from the current page id as text: 2205
		// gives "2205" and -1 gives "-1", which the final check then skips.
		CbasJumpPageModel currentRuntime = getCurrentRuntime();
		String frameId = null;
		if (currentRuntime != null) {
			frameId = currentRuntime.getFrameId();
		}
		if (TextUtils.isEmpty(frameId)) {
			frameId = MiddlewareProxy.getCurrentPageId() + "";
		}
		// With no current runtime, a new one is built and named "gj_" plus the page config's
		// title2 when present, as in "gj_Quotes". It is not installed with setRuntime, only handed
		// to addRuntimeInfo at the end.
		if (currentRuntime == null) {
			currentRuntime = new CbasJumpPageModel();
			String frameIdValue = frameId;
			if (frameId == null) {
				frameIdValue = "";
			}
			currentRuntime.setFrameId(frameIdValue);
			stockPageController = MiddlewareProxy.getCurrentPage();
			if (stockPageController != null && stockPageController.getConfig() != null) {
				String param = stockPageController.getConfig().getTitle2();
				if (!TextUtils.isEmpty(param)) {
					currentRuntime.setCbasObj("gj_" + param);
				}
			}
		}
		// When the last runtime came from the web or the frame is an ignored page, an unset web
		// resource id is filled from the runtime map's "id" entry (empty if absent); otherwise it
		// is cleared. With no last runtime, a blank one is installed and the web id is left as is.
		CbasJumpPageModel cbasJumpPageModel = getLastRuntime();
		if (cbasJumpPageModel != null) {
			if (cbasJumpPageModel.isFromWeb() || isIgnoredPageId(frameId)) {
				if (TextUtils.isEmpty(currentRuntime.getWebResourceId())) {
					String param = getRuntimeValue("id");
					currentRuntime.setWebResourceId(param != null ? param : "");
				}
			} else {
				currentRuntime.setWebResourceId(null);
			}
		} else {
			cbasJumpPageModel = new CbasJumpPageModel();
			setRuntime(cbasJumpPageModel);
		}
		// A request from a non-ignored frame to an ignored page marks the last runtime
		// fromClient2Web; handleBack clears that flag.
		if (action instanceof ActionRequest) {
			ActionRequest request = (ActionRequest) action;
			if (!isIgnoredPageId(frameId) && action != null && isIgnoredPage(request.getPageId())) {
				cbasJumpPageModel.fromClient2Web = true;
			}
		}
		// Back actions suffix both ids. Web id "abc" becomes "abc.back", and a non-empty object
		// becomes "gj_<title2>.back" when the page has a title2, else it stays as it was.
		if (action instanceof ActionBack) {
			if (!TextUtils.isEmpty(currentRuntime.getWebResourceId())) {
				currentRuntime.setWebResourceId(currentRuntime.getWebResourceId() + ".back");
			}
			if (!TextUtils.isEmpty(currentRuntime.getCbasObj())) {
				stockPageController = MiddlewareProxy.getCurrentPage();
				String param = null;
				if (stockPageController != null && stockPageController.getConfig() != null && !TextUtils.isEmpty(stockPageController.getConfig().getTitle2())) {
					param = stockPageController.getConfig().getTitle2();
				}
				if (param != null) {
					currentRuntime.setCbasObj("gj_" + param + ".back");
				}
			}
		}
		// Frames that are empty, "-1" or "2999" are not pushed. Any other runtime is added, and
		// then removeRuntimeInfo(null) is called, in that order.
		if (!TextUtils.isEmpty(currentRuntime.getFrameId()) && !currentRuntime.getFrameId().equals("-1") && !currentRuntime.getFrameId().equals("2999")) {
			addRuntimeInfo(currentRuntime);
			removeRuntimeInfo(null);
		}
	}

	/**
	 * Passes no action, so neither the request branch nor the back branch runs.
	 */
	public static void updatePageStackDefault() {
		updatePageStack(null);
	}

	/**
	 * Pages in this fixed set are handled like web pages by the runtime code: records and runtimes
	 * on them use the web resource id instead of the cbas object.
	 */
	public static boolean isIgnoredPage(int numPageId) {
		boolean result = false;
		int pageId = numPageId;
		switch (pageId) {
			case 1569:
			case 1721:
			case 1727:
			case 2209:
			case 2704:
			case 2729:
			case 2799:
			case 2804:
			case 2805:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Null, empty, or strings that HexinUtils.isDigital rejects give false. A digit string too
	 * large for int fails parseInt, leaves pageId at -1 and also gives false.
	 */
	public static boolean isIgnoredPageId(String strPageId) {
		boolean result = false;
		if (!TextUtils.isEmpty(strPageId) && HexinUtils.isDigital(strPageId)) {
			int pageId = -1;
			try {
				pageId = Integer.parseInt(strPageId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			result = isIgnoredPage(pageId);
		}
		return result;
	}

	/**
	 * Fixed id set; 2224 is also in isQueryPage's set, so it answers true to both.
	 */
	public static boolean isTradeListPage(int numPageId) {
		boolean result = false;
		int pageId = numPageId;
		switch (pageId) {
			case 2205:
			case 2210:
			case 2215:
			case 2224:
			case 2338:
			case 2340:
			case 2351:
			case 2354:
			case 2360:
			case 2362:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	public static boolean isQueryPage(int numPageId) {
		boolean result = false;
		int pageId = numPageId;
		switch (pageId) {
			case 2216:
			case 2217:
			case 2224:
			case 2225:
			case 2339:
			case 2341:
			case 2352:
			case 2355:
			case 2361:
			case 2363:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/** A name as statistics keys write it: lower case, "null" for none. */
	public static String formatStatName(String name) {
		// Locale.US keeps the lowering the same under every device locale, so "TITLE" becomes
		// "title" even where Turkish casing rules apply.
		return name == null ? "null" : name.toLowerCase(java.util.Locale.US);
	}

	/**
	 * Thirteen codes have fixed names. Any other code is looked up by pdt in TechManager's
	 * structs, and "VOL" is returned when none is found.
	 */
	public static String getIndicatorName(int pdt) {
		String indicatorName;
		if (pdt == 7136) {
			indicatorName = "MACDY";
		} else if (pdt == 7137) {
			indicatorName = "KDJY";
		} else if (pdt == 7138) {
			indicatorName = "WRY";
		} else if (pdt == 7139) {
			indicatorName = "RSIY";
		} else if (pdt == 7003) {
			indicatorName = "FSL";
		} else if (pdt == 7006) {
			indicatorName = "FUNDFIGHT";
		} else if (pdt == 7005) {
			indicatorName = "LIANGBI";
		} else if (pdt == 7032) {
			indicatorName = "DDJE";
		} else if (pdt == 7033) {
			indicatorName = "ZLJG";
		} else if (pdt == 7031) {
			indicatorName = "DDJL";
		} else if (pdt == 7030) {
			indicatorName = "BBD";
		} else if (pdt == 7101) {
			indicatorName = "xianfeng";
		} else if (pdt == 7007) {
			indicatorName = "CCL";
		} else {
			String defaultName = "VOL";
			TechManager.TechStructChild techStructChild;
			if ((techStructChild = TechManager.getInstance().getAllTechStructs().get(pdt)) != null) {
				indicatorName = techStructChild.getName();
			} else {
				indicatorName = defaultName;
			}
		}
		return indicatorName;
	}

	/**
	 * Only seven codes map to a key; every other code, such as 7003, returns null, so callers must
	 * check.
	 */
	public static String getIndicatorPdt(int pdt) {
		String indicatorName = null;
		if (pdt == 7136) {
			indicatorName = "pdt_pms_167";
		} else if (pdt == 7137) {
			indicatorName = "pdt_pms_168";
		} else if (pdt == 7138) {
			indicatorName = "pdt_pms_170";
		} else if (pdt == 7139) {
			indicatorName = "pdt_pms_169";
		} else if (pdt == 7101) {
			indicatorName = "pdt_pms_163_xianfeng";
		} else if (pdt == 7131) {
			indicatorName = "pdt_pms_163_ddjl";
		} else if (pdt == 1001) {
			indicatorName = "pdt_pms_163_radar";
		}
		return indicatorName;
	}

	public static boolean isKlineAverageOpen() {
		return SpUtils.getBoolean(HexinApplication.getInstance(), "sp_kline_average_open", "sp_key_kline_average_open", true);
	}

	/**
	 * Variant of updatePageStack for a caller-supplied page. The frame id falls back to
	 * computerId, and a new runtime's object is "gj_" plus cbasjump ("gj_null" for null). It has
	 * no action handling and pushes the runtime whatever its frame id is.
	 */
	public static void updateRuntimePage(int computerId, String cbasjump) {
		CbasJumpPageModel currentRuntime = getCurrentRuntime();
		String frameId = null;
		if (currentRuntime != null) {
			frameId = currentRuntime.getFrameId();
		}
		if (TextUtils.isEmpty(frameId)) {
			frameId = String.valueOf(computerId);
		}
		if (currentRuntime == null) {
			currentRuntime = new CbasJumpPageModel();
			String frameIdValue = frameId;
			if (frameId == null) {
				frameIdValue = "";
			}
			currentRuntime.setFrameId(frameIdValue);
			currentRuntime.setCbasObj("gj_" + cbasjump);
		}
		CbasJumpPageModel lastRuntime = getLastRuntime();
		if (lastRuntime != null) {
			if (lastRuntime.isFromWeb() || isIgnoredPageId(frameId)) {
				if (TextUtils.isEmpty(currentRuntime.getWebResourceId())) {
					// frameId is reused here to hold the "id" value and is not read after this
					// point.
					frameId = getRuntimeValue("id");
					currentRuntime.setWebResourceId(frameId != null ? frameId : "");
				}
			} else {
				currentRuntime.setWebResourceId(null);
			}
		} else {
			lastRuntime = new CbasJumpPageModel();
			setRuntime(lastRuntime);
		}
		addRuntimeInfo(currentRuntime);
		removeRuntimeInfo(null);
	}
}
