/*
 * Checks that AlarmResponseParser reads the status and id from set and delete replies, and gives
 * null for a reply with no status or for input that is not XML.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmResponseParserTest {

    private static ByteArrayInputStream xml(String s) throws Exception {
        // The parser takes a stream, so each test reply is turned into UTF-8 bytes.
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    @Test
    public void setAndDeleteRepliesGiveStatusAndIdAndBadRepliesNothing() throws Exception {
        AlarmResponseParser parser = AlarmResponseParser.getInstance();
        AlarmResponseParser.SetValueResult set = parser.parseSetValueResult(xml("<root><status>1</status><id>17</id></root>"));
        assertEquals(1, set.getStatus());
        assertEquals("17", set.getAlarmId());
        assertEquals(0, parser.parseDeleteResult(xml("<root><status>0</status></root>")).getStatus());
        // A reply without a status element gives null, not a result with a default status.
        assertNull(parser.parseDeleteResult(xml("<root><msg>busy</msg></root>")));
        assertNull(parser.parseSetValueResult(xml("not xml")));
    }
}
