package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON news feed: each top-level value under its key, and each array of objects as rows,
 * every field of a row appended to the values of its key. The number of rows is the length of the
 * longest array; "pages" gives the page count.
 */
public class JsonNewsParser implements StructParser {

    @Override
    public InfoStruct parse(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject root = new JSONObject(new String(bytes.toByteArray(), "utf-8"));
            JsonResponseData data = new JsonResponseData();
            int rows = 0;
            for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = root.get(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    rows = Math.max(rows, array.length());
                    for (int i = 0; i < array.length(); i++) {
                        Object element = array.get(i);
                        if (element instanceof JSONObject) {
                            JSONObject row = (JSONObject) element;
                            for (Iterator<String> fields = row.keys(); fields.hasNext(); ) {
                                String field = fields.next();
                                data.put(field, row.optString(field));
                            }
                        } else {
                            data.put(key, String.valueOf(element));
                        }
                    }
                } else {
                    data.put(key, String.valueOf(value));
                }
            }
            data.setRowCount(rows);
            data.setPageCount(root.optInt("pages"));
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
