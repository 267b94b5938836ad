package unnamed;

import com.evtanix.util.HexinUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a query reply's XML into a JsonResponseData: each attribute of each item row is put under
 * its name, one row per item.
 */
public class XmlParser {

    public static InfoStruct parse(JsonResponseData target, InputStream in) {
        QueryResult result = new QueryResult();
        HexinUtils.stuffXml(in, result);
        JsonResponseData data = target == null ? new JsonResponseData() : target;
        for (HashMap<String, String> item : result.items) {
            for (Map.Entry<String, String> attribute : item.entrySet()) {
                data.put(attribute.getKey(), attribute.getValue());
            }
        }
        data.setRowCount(result.items.size());
        return data;
    }
}
