package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits "k1=v1<sep>k2=v2" into a JSON object of its keys and values; a part without "=" is
 * skipped and a repeated key keeps its last value.
 */
public class UrlParamParser {

    public static JSONObject parse(String text, String separator) {
        JSONObject json = new JSONObject();
        if (text == null || separator == null) {
            return json;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                try {
                    json.put(part.substring(0, eq), part.substring(eq + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public static JSONObject parseParams(String text, String separator) {
        return parse(text, separator);
    }
}
