package unnamed;

import java.util.HashMap;
import java.util.Vector;

/**
 * A query reply read by HexinUtils.stuffXml: the plain tag name, the ret code and message, and
 * one map of attributes an item.
 */
public class QueryResult {
    public String tagName;
    public String code;
    public String message;
    public String text;
    public Vector<HashMap<String, String>> items = new Vector<HashMap<String, String>>();
}
