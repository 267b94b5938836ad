/*
 * Lets named string resources be overridden at runtime and reports which ones are overridden for a
 * debug list. A lookup resolves a resource name to its string id, then returns the override stored
 * under that id if there is one, or else the packaged string. parseItems builds the debug list
 * from JSON, and getItems refreshes each item's enabled flag from the current overrides.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串资源管理器
 *
 */
public class StringResourceManager {
    private static StringResourceManager instance;
    private Context context;
    /**
     * Overrides are keyed by resource id; an entry that is present, even with a null value, takes
     * precedence over the packaged string.
     */
    private SparseArray<String> overrideStrings;
    private List<DebugUrlItem> items;
    private boolean initialized = false;
    private boolean testMode = false;

    private StringResourceManager() {
        this.context = HexinApplication.getInstance();
        this.overrideStrings = new SparseArray<String>();
    }

    public static class DebugUrlItem {
        public String name = "";            // 资源名称
        public String chineseName = "";        // 中文描述
        public String value = "";            // 当前值
        public String testUrl = "";        // 测试地址
        public boolean enabled;            // 是否可用（指测试环境的地址是否生效）
        public String message = "";        // 提示信息
    }

    public static StringResourceManager getInstance() {
        if (instance == null) {
            instance = new StringResourceManager();
        }
        return instance;
    }

    public List<DebugUrlItem> getItems() {
        if (items == null) {
            return null;
        }

        // Recomputed on each call and written into the shared items, so enabled is true exactly
        // when the item's name resolves to an id that has an override; any message is cleared.
        for (DebugUrlItem item : items) {
            int id = context.getResources().getIdentifier(item.name, "string", context.getPackageName());
            if (id != 0 && overrideStrings.indexOfKey(id) >= 0) {
                item.enabled = true;
            } else {
                item.enabled = false;
            }
            item.message = "";
        }
        return items;
    }

    public void putOverrideString(String resourceName, String value) {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        // Names that are not string resources of this package resolve to id 0 and are ignored.
        if (id != 0) {
            overrideStrings.put(id, value);
        }
    }

    public void removeOverrideString(String resourceName) {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if (id != 0) {
            overrideStrings.remove(id);
        }
    }

    public String getStringByName(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            // An unknown name returns this fixed placeholder text rather than null.
            return "无对应地址";
        }

        return getStringById(id);
    }

    public String getStringById(int id) {
        if (overrideStrings != null && overrideStrings.indexOfKey(id) >= 0) {
            return overrideStrings.get(id);
        }

        String value = "";
        try {
            // If the id cannot be loaded, the exception is logged and an empty string is returned.
            value = context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getString(int id) {
        return getInstance().getStringById(id);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void parseItems(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves the previous items untouched.
        if (json == null) {
            return;
        }

        JSONArray jsonItems = json.optJSONArray("hexin");
        // A missing "hexin" array also keeps the old list; when the array is present, the list is
        // rebuilt and entries that are not objects are skipped.
        if (jsonItems != null) {
            items = new ArrayList<DebugUrlItem>();
            int length = jsonItems.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonItem = jsonItems.optJSONObject(i);
                if (jsonItem == null) {
                    continue;
                }

                DebugUrlItem item = new DebugUrlItem();
                item.name = jsonItem.optString("name");
                item.chineseName = jsonItem.optString("cname");
                item.testUrl = jsonItem.optString("testurl");
                // The value is captured once, so it reflects the overrides in effect at parse time
                // and getItems does not refresh it.
                item.value = getStringByName(item.name);
                item.enabled = false;
                items.add(item);
            }
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
