/*
 * Both public methods create a result and share parse, which scans every start tag, reads the
 * status element as an integer and, only for SetValueResult, the id element as text; the result is
 * returned only when a status was read, otherwise null.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the alarm gateway's replies to setalarmvalue and deletealarm: UTF-8 XML holding
 * &lt;status&gt; (1 done, 0 failed) and, for a set, the alarm's &lt;id&gt;.
 */
public class AlarmResponseParser {
    private static final AlarmResponseParser INSTANCE = new AlarmResponseParser();

    public static class DeleteResult {
        /**
         * -1 means no status was read; parse uses it to decide success.
         */
        int status = -1;

        public int getStatus() {
            return status;
        }
    }

    public static class SetValueResult extends DeleteResult {
        String alarmId;

        public String getAlarmId() {
            return alarmId;
        }
    }

    public static AlarmResponseParser getInstance() {
        return INSTANCE;
    }

    public SetValueResult parseSetValueResult(InputStream is) {
        SetValueResult result = new SetValueResult();
        return parse(is, result) ? result : null;
    }

    public DeleteResult parseDeleteResult(InputStream is) {
        DeleteResult result = new DeleteResult();
        return parse(is, result) ? result : null;
    }

    private boolean parse(InputStream is, DeleteResult result) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Tags match by name at any depth, and a later status or id replaces an earlier one.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("status".equals(parser.getName())) {
                    // Non-numeric text throws NumberFormatException, caught below, so the caller
                    // gets null.
                    result.status = Integer.parseInt(parser.nextText().trim());
                } else if ("id".equals(parser.getName()) && result instanceof SetValueResult) {
                    ((SetValueResult) result).alarmId = parser.nextText().trim();
                }
            }
            // A status element holding -1 is treated like a missing one.
            return result.status != -1;
        } catch (Exception e) {
            return false;
        }
    }
}
