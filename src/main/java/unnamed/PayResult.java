/*
 * Wraps a raw payment result made of ;-separated key=value parts. The constructor extracts the
 * result part once into resultContent, and getResultValue reads &-separated keys from that cache,
 * while getResultStatus reparses the raw string on each call. Lookups that fail return null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果
 * 
 */
public class PayResult {
	private String resultContent = null;
	/**
	 * 原始内容
	 */
	String rawResult;

	/**
	 * 构造
	 * 
	 */
	public PayResult(String rawResult) {
		this.rawResult = rawResult;
		parseResult();
	}

	private String parseResult() {
		if (resultContent == null) {
			JSONObject json = UrlParamParser.parse(rawResult, ";");
			try {
				String result = json.getString("result");
				// Drops the first and last characters and then every double quote, e.g. {x="1"}
				// becomes x=1; if result is absent, resultContent stays null.
				resultContent = result.substring(1, result.length() - 1);
				resultContent = resultContent.replace("\"", "");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultContent;
	}

	/**
	 * 获取结果状态
	 */
	public String getResultStatus() {
		String status = null;
		try {
			JSONObject json = UrlParamParser.parse(rawResult, ";");
			status = json.getString("resultStatus");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 获取结果键值
	 */
	public String getResultValue(String name) {
		String value = null;
		if (resultContent != null) {
			try {
				JSONObject json = UrlParamParser.parse(resultContent, "&");
				value = json.getString(name);
			}
			catch (JSONException e) {
			}
		}
		return value;
	}
}
