/*
 * Holds one shortcut entry read from a JSON string where a "state" of 1 means a "data" object with
 * id, url, title and iconurl follows. parseFromJson fills the fields, toJson rebuilds the same
 * shape, and isValid accepts the entry only for state 1 with a non-empty title and url.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeFuncData {
	private int state;

	private int id;
	private String iconUrl;
	private String title;
	private String url;

	/**
	 * Returns true once the string is parsed, even when state is not 1 and only the state is read.
	 * Returns false for empty input or any exception, for example a state of 1 with no "data"
	 * object.
	 */
	public boolean parseFromJson(String jsonStr) {
		boolean result = false;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				state = jobj.optInt("state");
				if (state == 1) {
					JSONObject dataObj = jobj.optJSONObject("data");
					id = dataObj.optInt("id");
					url = dataObj.optString("url");
					title = dataObj.optString("title");
					iconUrl = dataObj.optString("iconurl");
				}
				result = true;
			} catch (JSONException e) {
				Log.e("ChargeFuncDataModel", "parse:JSONException=" + e);
			} catch (Exception e) {
				Log.e("ChargeFuncDataModel", "parse:Exception=" + e);
			}
		}
		return result;
	}

	/**
	 * 转换到JSON对象
	 */
	public JSONObject toJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("state", state);
			JSONObject dataObj = null;
			if (state == 1) {
				dataObj = new JSONObject();
				dataObj.put("id", id);
				dataObj.put("url", url);
				dataObj.put("title", title);

				dataObj.put("iconurl", this.iconUrl);
			}
			// For a state other than 1, dataObj stays null. org.json treats putting a null value
			// as removing the key, so the output then holds only "state".
			result.put("data", dataObj);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 是否是合法数据
	 */
	public boolean isValid() {
		return state == 1 && (!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(url));
	}

	@Override
	public String toString() {
		return "ChargeFuncDataModel [state=" + state + ", id=" + id
				+ ", iconUrl=" + iconUrl + ", title=" + title + ", url=" + url
				+ "]";
	}

}
