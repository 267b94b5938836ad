/*
 * Mutable bag of public string and flag fields plus a private key-to-value map, which parseParams
 * fills from "key=value" strings and setParams replaces outright.
 */
package unnamed;

import java.util.HashMap;

public class ConfigParams {
    public String hash;
    public boolean enabled;
    public long timestamp;
    public String source;
    public String extra;
    public String channel;
    private HashMap<String, String> params;

    public String category;
    public String scheme;
    public String host;
    public String name;
    public String icon;
    public String signature;

    /**
     * Null or empty input returns before the map exists. Otherwise the map is created lazily and
     * new entries are added to any already there. An entry is kept only if it splits into exactly
     * two non-empty parts: "a=1" is stored, while "a=", "=1" and "a=1=2" are dropped. A repeated
     * key keeps its last value.
     */
    public void parseParams(String[] paramsArray) {
        if (paramsArray == null || paramsArray.length <= 0) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        for (String param : paramsArray) {
            if (param == null || !param.contains("=")) {
                continue;
            }

            String[] key_value = param.split("=");
            if ((key_value.length == 2) && (key_value[0].length() > 0) && (key_value[1].length() > 0)) {
                params.put(key_value[0], key_value[1]);
            }
        }
    }

    /**
     * Null until parseParams has received a non-empty array or setParams has been called.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String token;
    public String label;
    public String path;
    public String url;
    public String version;
}
